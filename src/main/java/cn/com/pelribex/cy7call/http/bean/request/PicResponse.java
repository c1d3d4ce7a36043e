package cn.com.pelribex.cy7call.http.bean.request;

import java.util.List;

/**
 * The content area's pictures: a picture loop, a video or one picture. Paths are relative to the
 * server URL. showType is not sent; MainViewModel sets it.
 */
public class PicResponse {
    private int showType;
    private List<BannerBean> picUrls;
    /** Seconds between two pictures of the loop. */
    private int picLoopInterval;
    private String picLoopCode;
    private String videoUrl;
    private String picUrl;
    private String picCode;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public List<BannerBean> getPicUrls() {
        return picUrls;
    }

    public int getPicLoopInterval() {
        return picLoopInterval;
    }

    public String getPicLoopCode() {
        return picLoopCode;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicCode() {
        return picCode;
    }
}
