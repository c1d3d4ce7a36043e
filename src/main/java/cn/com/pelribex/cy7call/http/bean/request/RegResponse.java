/*
 * Registration reply holding the shop name and the server's protocol version.
 */
package cn.com.pelribex.cy7call.http.bean.request;

public class RegResponse {
    private String shopName;
    private String protocolVersion;

    public String getShopName() {
        return shopName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }
}
