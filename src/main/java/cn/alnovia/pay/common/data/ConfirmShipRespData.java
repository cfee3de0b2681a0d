/*
 * Sends a confirm-ship request with the order id and server sid through HttpUtil and keeps the
 * reply's code and msg.
 */
package cn.alnovia.pay.common.data;

import cn.alnovia.pay.common.utils.HttpUtil;

import com.google.gson.JsonObject;

/**
 * 发货确认
 */
public class ConfirmShipRespData {

    private int resultCode;
    private String resultMsg;


    public ConfirmShipRespData(ServerData serverData, String orderId) {
        String us = String.format("https://pay.vendor.example/api-server/confirmShip?orderId=%s&sid=%s", orderId, serverData.getSid());
        JsonObject object = HttpUtil.getUrlData(serverData, us);

        // With no reply, resultCode stays 0 and resultMsg stays null.
        if(object == null) return;

        this.resultCode = object.get("code").getAsInt();
        this.resultMsg = object.get("msg").getAsString();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
