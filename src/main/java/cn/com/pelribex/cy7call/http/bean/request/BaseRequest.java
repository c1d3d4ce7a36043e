package cn.com.pelribex.cy7call.http.bean.request;

/**
 * The JSON body of every request; the device is named by AuthInterceptor's header.
 */
public class BaseRequest {
}
