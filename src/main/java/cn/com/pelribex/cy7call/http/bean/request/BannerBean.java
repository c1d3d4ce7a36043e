package cn.com.pelribex.cy7call.http.bean.request;

public class BannerBean {
    /** Picture path relative to the server URL. */
    private String picLoopUrl;

    public String getPicLoopUrl() {
        return picLoopUrl;
    }
}
