package cn.alnovia.pay.common.controller;

import cn.alnovia.pay.common.data.ConfirmShipRespData;
import cn.alnovia.pay.common.data.ServerData;
import cn.alnovia.pay.common.data.StoreOrder;
import cn.alnovia.pay.common.data.UserOrderSet;
import cn.alnovia.pay.common.enums.PayType;

import java.io.UnsupportedEncodingException;

/**
 * 这是接口对象 获取单例方法 若未初始化即为 null
 */
public abstract class AbstractOrderManager {

    /**
     * Holds the most recently constructed manager. Each constructor call replaces it, and it is
     * null until the first one.
     */
    private static AbstractOrderManager orderManager;
    private final ServerData serverData;

    public AbstractOrderManager(ServerData serverData) {
        orderManager = this;
        this.serverData = serverData;
    }

    /**
     * 构造订单对象
     * @param userName 玩家id
     * @param item 商品id
     * @param payType 支付类型
     * @param amount 购买数量
     * @return StoreOrder
     */
    public StoreOrder createOrder(String userName, String item, PayType payType, int amount) {
        // Only builds the order object. No HTTP request is made until StoreOrder.getResult is
        // called.
        return new StoreOrder(userName, serverData, item, payType, amount);
    }

    /**
     * 获取一个用户的订单列表 http 请求
     * @param userName userName
     * @param simple 是否使用缓存
     * @return set
     * @throws UnsupportedEncodingException err
     */
    public UserOrderSet getUserOrderData(String userName, boolean simple) throws UnsupportedEncodingException {
        // The UserOrderSet constructor sends the request and reads the reply before this returns.
        return new UserOrderSet(serverData, userName, simple);
    }

    /**
     * 确认发货
     * @param orderId 订单编号
     * @return ConfirmShipRespData
     */
    public ConfirmShipRespData confirmShip(String orderId) {
        // Sends the confirmation immediately. With no reply, the result code stays 0 and the
        // message stays null.
        return new ConfirmShipRespData(serverData, orderId);
    }

    /**
     * 检查必要参数
     * @return boolean
     */
    public boolean checkRun() {
        // Both key and sid must be non-null and non-empty. Either one missing gives false.
        return ((serverData.getKey() != null && !serverData.getKey().isEmpty()) && (serverData.getSid() != null && !serverData.getSid().isEmpty()));
    }

    /**
     * 获取单例对象
     * @return OrderManager
     */
    public static AbstractOrderManager getInstance() {
        // Returns null if no subclass has been constructed yet.
        return orderManager;
    }

}
