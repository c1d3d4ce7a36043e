/*
 * Checks, without a server, how API replies and failures become results or user-facing text.
 * unwrap() parses a JSON envelope with Gson into BaseResponse<RegResponse> and passes it through
 * ResponseFlatMapper, giving an Observable that the test blocks on.
 */
package cn.com.pelribex.cy7call;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import cn.com.pelribex.cy7call.http.ApiErrors;
import cn.com.pelribex.cy7call.http.ResponseFlatMapper;
import cn.com.pelribex.cy7call.http.bean.request.BaseResponse;
import cn.com.pelribex.cy7call.http.bean.request.RegResponse;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

public class HttpTest {

    private static Observable<RegResponse> unwrap(String json) throws Exception {
        BaseResponse<RegResponse> response = new Gson().fromJson(json, new TypeToken<BaseResponse<RegResponse>>() {
        }.getType());
        // Observable.wrap adapts whatever source apply returns, so the test can call blockingFirst
        // on it.
        return Observable.wrap(new ResponseFlatMapper<RegResponse>().apply(response));
    }

    @Test
    public void successGivesTheDataAndAnyOtherCodeTheServersMessage() throws Exception {
        // Code 0 yields the data object; code 3 must fail with the reply's msg field as the
        // exception message, word for word.
        assertEquals("一号店", unwrap("{\"code\":0,\"data\":{\"shopName\":\"一号店\"}}").blockingFirst().getShopName());
        String message = null;
        try {
            unwrap("{\"code\":3,\"msg\":\"设备未登记\"}").blockingFirst();
        } catch (ApiErrors.ServerException e) {
            message = e.getMessage();
        }
        assertEquals("设备未登记", message);
    }

    @Test
    public void eachFailureKindHasItsText() {
        // One case for each branch of toMessage: a refused connection, a timeout, an HTTP error
        // with its code, a server message after a prefix, and any other error's message after a
        // generic prefix.
        assertEquals("无法连接服务器", ApiErrors.toMessage(new ConnectException("refused")));
        assertEquals("连接服务器超时", ApiErrors.toMessage(new SocketTimeoutException()));
        assertEquals("服务器错误：500", ApiErrors.toMessage(new HttpException(
                Response.error(500, ResponseBody.create(MediaType.get("text/plain"), "")))));
        assertEquals("服务器返回错误：忙", ApiErrors.toMessage(new ApiErrors.ServerException("忙")));
        assertEquals("请求失败：x", ApiErrors.toMessage(new IllegalStateException("x")));
    }
}
