package com.pelribex.logfeedback;

/**
 * What an upload sends beside the log archive.
 */
public interface FeedbackInfo {
    String getContact();

    String getProductVersion();

    String getOrgInfo();

    String getProductName();

    String getDeviceInfo();

    String getFeedback();

    String getFilePath();

    void setFilePath(String filePath);
}
