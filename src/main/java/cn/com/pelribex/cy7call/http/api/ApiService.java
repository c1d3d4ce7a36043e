/*
 * Declares the four POST endpoints the app calls on the server: device registration, call-order
 * info, app update check and picture update. Each sends a BaseRequest as a JSON body through the
 * Gson converter set in ApiConfig. Each returns an RxJava Observable of a BaseResponse that wraps
 * that endpoint's payload type. The paths start with "/", so Retrofit resolves them against the
 * host of the base URL and drops any path the base URL has.
 */
package cn.com.pelribex.cy7call.http.api;

import io.reactivex.Observable;

import cn.com.pelribex.cy7call.http.bean.AppUpdateResponse;
import cn.com.pelribex.cy7call.http.bean.request.BaseRequest;
import cn.com.pelribex.cy7call.http.bean.request.BaseResponse;
import cn.com.pelribex.cy7call.http.bean.request.CallInfoResponse;
import cn.com.pelribex.cy7call.http.bean.request.PicResponse;
import cn.com.pelribex.cy7call.http.bean.request.RegResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("/cy7/canyin/ordererreceive/androidcallorder/regdev")
    Observable<BaseResponse<RegResponse>> register(@Body BaseRequest regBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/getcallorderinfo")
    Observable<BaseResponse<CallInfoResponse>> getCallInfo(@Body BaseRequest callInfoBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/appupdate")
    Observable<BaseResponse<AppUpdateResponse>> checkUpdate(@Body BaseRequest updateBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/picupdate")
    Observable<BaseResponse<PicResponse>> getPic(@Body BaseRequest detailBody);
}
