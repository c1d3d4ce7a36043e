package cn.com.pelribex.cy7call.http.bean.request;

import java.util.List;

/**
 * The orders being made and the orders called to be collected.
 */
public class CallInfoResponse {
    private List<Item> makeList;
    private List<Item> calledList;

    public List<Item> getMakeList() {
        return makeList;
    }

    public List<Item> getCalledList() {
        return calledList;
    }

    public static class Item {
        private String orderCode;

        public String getOrderCode() {
            return orderCode;
        }
    }
}
