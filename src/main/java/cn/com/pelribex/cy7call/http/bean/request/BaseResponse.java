package cn.com.pelribex.cy7call.http.bean.request;

/**
 * Every reply: code 0 with data on success, otherwise another code and msg.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
