package cn.com.pelribex.cy7call.http;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a request's failure into the text shown to the user.
 */
public class ApiErrors {

    /**
     * A reply whose code is not success; its message is the server's.
     */
    public static class ServerException extends RuntimeException {
        public ServerException(String message) {
            super(message);
        }
    }

    public static String toMessage(Throwable e) {
        if (e instanceof ServerException) {
            return "服务器返回错误：" + e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            return "连接服务器超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "无法连接服务器";
        } else if (e instanceof HttpException) {
            return "服务器错误：" + ((HttpException) e).code();
        }
        return "请求失败：" + e.getMessage();
    }
}
