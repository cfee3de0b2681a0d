/*
 * Fetches one player's orders from the pay server through HttpUtil and turns the JSON reply into
 * an array of OrderData. All work happens in the constructor. A missing reply or a code other than
 * 200 sets the error flag and leaves the array null, so callers should check isError before
 * getOrderData. Each OrderData copies its values from one element of the reply's data array.
 */
package cn.alnovia.pay.common.data;

import cn.alnovia.pay.common.utils.HttpUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 玩家的订单集合
 */
public class UserOrderSet {

    private int resultCode;
    private String resultMsg;
    private OrderData[] orderData;
    /**
     * True when the server gave no reply or a non-200 code. When there was no reply at all, code
     * stays 0 and msg stays null.
     */
    private boolean error = false; // 是否出现错误

    /**
     * 用户订单
     * @param serverData data
     * @param userName userName
     * @param useCache useCache
     * @throws UnsupportedEncodingException err
     */
    public UserOrderSet(ServerData serverData, String userName, boolean useCache) throws UnsupportedEncodingException {
        String player = URLEncoder.encode(userName, StandardCharsets.UTF_8.name());
        // The cache flag goes into the query as the literal text true or false.
        String us = String.format("https://pay.vendor.example/api-server/checkOrder?player=%s&sid=%s&cache=%s", player, serverData.getSid(), (useCache ? "true" : "false"));
        JsonObject object = HttpUtil.getUrlData(serverData, us);

        if(object == null) {
            this.error = true;
            return;
        }

        this.resultCode = object.get("code").getAsInt();
        this.resultMsg = object.get("msg").getAsString();

        // Example: a reply with code 403 keeps its code and msg readable through the getters, but
        // it sets error and skips the data array.
        if(this.resultCode != 200) {
            this.error = true;
            return;
        }

        JsonArray data = object.getAsJsonArray("data");
        // The array is sized to match data, so an empty data array gives a zero-length result
        // rather than null.
        orderData = new OrderData[data.size()];

        for(int i = 0; i < orderData.length; i++) {
            orderData[i] = new OrderData(data.get(i).getAsJsonObject());
        }

    }

    public int getCode() {
        return resultCode;
    }

    public String getMsg() {
        return resultMsg;
    }

    public OrderData[] getOrderData() {
        return orderData;
    }

    public boolean isError() {
        return error;
    }

    /**
     * One order, read from one JSON object whose keys differ from the field names:
     * orderPlayerName, orderServer and commands fill orderUserName, orderServerId and
     * orderCommand.
     */
    public static class OrderData {
        private final String orderId;
        private final String orderTitle;
        private final String orderUserName;
        private final String orderCommand;
        private final String itemType;
        private final int orderServerId;
        private final int orderAmount;
        private final BigDecimal orderPrice; // 总价格
        private final JsonArray cmds;

        private final long item;

        /**
         * Every key is required. Gson returns null for a missing member, so the following getAs
         * call throws a NullPointerException.
         */
        public OrderData(JsonObject object) {

            this.orderId = object.get("orderId").getAsString();
            this.orderTitle = object.get("orderTitle").getAsString();
            this.orderUserName = object.get("orderPlayerName").getAsString();
            this.orderCommand = object.get("commands").getAsString();
            this.itemType = object.get("itemType").getAsString();
            this.orderServerId = object.get("orderServer").getAsInt();
            this.orderPrice = object.get("orderPrice").getAsBigDecimal();
            this.orderAmount = object.get("orderAmount").getAsInt();
            // cmds is kept as the raw JsonArray, separate from the commands string.
            this.cmds = object.get("cmds").getAsJsonArray();
            this.item = object.get("item").getAsLong();

        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public BigDecimal getOrderPrice() {
            return orderPrice;
        }

        public int getOrderServerId() {
            return orderServerId;
        }

        public String getItemType() {
            return itemType;
        }

        public String getOrderCommand() {
            return orderCommand;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderTitle() {
            return orderTitle;
        }

        public String getOrderUserName() {
            return orderUserName;
        }

        public long getItem() {
            return item;
        }

        public JsonArray getCmds() {
            return cmds;
        }

        @Override
        public String toString() {
            return "OrderData{" +
                    "orderId='" + orderId + '\'' +
                    ", orderTitle='" + orderTitle + '\'' +
                    ", orderUserName='" + orderUserName + '\'' +
                    ", orderCommand='" + orderCommand + '\'' +
                    ", itemType='" + itemType + '\'' +
                    ", orderServerId=" + orderServerId +
                    ", orderAmount=" + orderAmount +
                    ", orderPrice=" + orderPrice +
                    ", cmds=" + cmds +
                    ", item=" + item +
                    '}';
        }
    }
}
