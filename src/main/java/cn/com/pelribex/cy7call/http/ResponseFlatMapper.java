package cn.com.pelribex.cy7call.http;

import cn.com.pelribex.cy7call.http.bean.request.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Unwraps a reply: its data on success, otherwise an error with the reply's message.
 */
public class ResponseFlatMapper<T> implements Function<BaseResponse<T>, ObservableSource<T>> {

    @Override
    public ObservableSource<T> apply(BaseResponse<T> response) {
        if (response.isSuccess()) {
            return Observable.just(response.getData());
        }
        return Observable.error(new ApiErrors.ServerException(response.getMsg()));
    }
}
