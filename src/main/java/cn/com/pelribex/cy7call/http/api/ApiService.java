package cn.com.pelribex.cy7call.http.api;

import a.a.l;

import cn.com.pelribex.cy7call.http.bean.AppUpdateResponse;
import cn.com.pelribex.cy7call.http.bean.request.BaseRequest;
import cn.com.pelribex.cy7call.http.bean.request.BaseResponse;
import cn.com.pelribex.cy7call.http.bean.request.CallInfoResponse;
import cn.com.pelribex.cy7call.http.bean.request.PicResponse;
import cn.com.pelribex.cy7call.http.bean.request.RegResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every endpoint is a POST of a BaseRequest JSON body whose reply is wrapped in BaseResponse.
 */
public interface ApiService {

    /**
     * The leading "/" makes Retrofit resolve each path from the host root, dropping any path in
     * the base URL.
     */
    @POST("/cy7/canyin/ordererreceive/androidcallorder/regdev")
    l<BaseResponse<RegResponse>> regDev(@Body BaseRequest regBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/getcallorderinfo")
    l<BaseResponse<CallInfoResponse>> getCallOrderInfo(@Body BaseRequest regBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/appupdate")
    l<BaseResponse<AppUpdateResponse>> appUpdate(@Body BaseRequest updateBody);

    @POST("/cy7/canyin/ordererreceive/androidcallorder/picupdate")
    l<BaseResponse<PicResponse>> picUpdate(@Body BaseRequest detailBody);
}
