/*
 * Checks whether a string is a dotted IPv4 address, using text only.
 */
package cn.com.pelribex.cy7call.util;

public class IpValidator {

    /**
     * True for four dot-separated numbers, each 0 to 255, e.g. "192.168.1.10".
     */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
