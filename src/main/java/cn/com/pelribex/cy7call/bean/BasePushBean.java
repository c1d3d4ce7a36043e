package cn.com.pelribex.cy7call.bean;

/**
 * A message pushed on the web socket, e.g. {"pushAction":"refresh"}.
 */
public class BasePushBean {
    private String pushAction;

    public String getPushAction() {
        return pushAction;
    }
}
