/*
 * Holds six feedback fields fixed at construction, plus a file path that stays null until
 * setFilePath is called.
 */
package com.pelribex.logfeedback;

public class FeedbackRequest implements FeedbackInfo {
    private final String contact;
    private final String productVersion;
    private final String orgInfo;
    private final String productName;
    private final String deviceInfo;
    private final String feedback;
    /**
     * The only mutable field; UploadManager.upload builds the file part from it, so it must be set
     * before an upload.
     */
    private String filePath;

    /**
     * Values are stored as given, with no checks, so empty strings pass through; LogFeedbackTest
     * shows LogFeedback.submitFeedback rejecting them instead.
     */
    public FeedbackRequest(String contact, String productVersion, String orgInfo,
                           String productName, String deviceInfo, String feedback) {
        this.contact = contact;
        this.productVersion = productVersion;
        this.orgInfo = orgInfo;
        this.productName = productName;
        this.deviceInfo = deviceInfo;
        this.feedback = feedback;
    }

    @Override
    public String getContact() {
        return contact;
    }

    @Override
    public String getProductVersion() {
        return productVersion;
    }

    @Override
    public String getOrgInfo() {
        return orgInfo;
    }

    @Override
    public String getProductName() {
        return productName;
    }

    @Override
    public String getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public String getFeedback() {
        return feedback;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
