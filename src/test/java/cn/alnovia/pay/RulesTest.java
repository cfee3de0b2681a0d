/*
 * Calls the plug-in's reply classes directly, with no server, against a pay service of its own. It
 * uses a ServerData with the right KEY or a wrong one, and down() switches the API property
 * between an unreachable address and the service. The tests cover replies that fail, are refused
 * or come back empty, plus the small rules of PayType.get, isNumeric and Md5Util.
 */
package cn.alnovia.pay;

import cn.alnovia.pay.bukkit.command.PayCommand;
import cn.alnovia.pay.common.data.ConfirmShipRespData;
import cn.alnovia.pay.common.data.ServerData;
import cn.alnovia.pay.common.data.StoreOrder;
import cn.alnovia.pay.common.data.UserOrderSet;
import cn.alnovia.pay.common.enums.PayType;
import cn.alnovia.pay.common.utils.HttpUtil;
import cn.alnovia.pay.common.utils.Md5Util;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.PayService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * How the plug-in reads the pay service's replies, and its small rules.
 */
class RulesTest {
    private static PayService payService;
    private static ServerData merchant;
    private static ServerData wrongKey;

    @BeforeAll
    static void start() throws Exception {
        payService = PayService.start(0);
        merchant = serverData(payService.getKey());
        wrongKey = serverData("not-the-key");
    }

    @AfterAll
    static void stop() {
        payService.stop();
    }

    /**
     * Same SID for both merchants; only the KEY differs.
     */
    private static ServerData serverData(String key) {
        ServerData data = new ServerData();
        data.setSid(payService.getSid());
        data.setKey(key);
        return data;
    }

    /**
     * HttpUtil reads the property on every request, so flipping it between calls changes where the
     * very next call goes.
     */
    private static void down(boolean down) {
        System.setProperty(HttpUtil.API_PROPERTY, down ? "http://127.0.0.1:1" : payService.getBase());
    }

    @Test
    void storeOrderReadsReplies() throws Exception {
        down(true);
        // With no connection the result is null, and with a refused signature it is null as well.
        assertNull(new StoreOrder("Rex", merchant, "1", PayType.WXPAY).getResult());
        down(false);
        assertNull(new StoreOrder("Rex", wrongKey, "1", PayType.WXPAY).getResult());
        // With the right key, ALIPAY and amount 3, the reply has code 200 and its image is 128 by
        // 128.
        StoreOrder.ResultData result = new StoreOrder("Rex", merchant, "1", PayType.ALIPAY, 3).getResult();
        assertEquals(200, result.getCode());
        BufferedImage image = result.asImage();
        assertEquals(128, image.getWidth());
        assertEquals(128, image.getHeight());
    }

    @Test
    void userOrderSetReadsReplies() throws Exception {
        down(true);
        UserOrderSet none = new UserOrderSet(merchant, "Rex", false);
        assertTrue(none.isError());
        assertNull(none.getOrderData());
        down(false);
        // A refused signature still reports the service's code, 403, but gives no order data.
        UserOrderSet refused = new UserOrderSet(wrongKey, "Rex", false);
        assertTrue(refused.isError());
        assertEquals(403, refused.getCode());
        assertNull(refused.getOrderData());
        // A player with no orders is no error and gets an empty array, not null.
        UserOrderSet empty = new UserOrderSet(merchant, "Nobody", true);
        assertFalse(empty.isError());
        assertEquals(0, empty.getOrderData().length);
    }

    @Test
    void confirmShipReadsReplies() {
        down(true);
        // With no reply the code stays 0 and the message null; an unknown order gives 404 with the
        // service's message.
        ConfirmShipRespData none = new ConfirmShipRespData(merchant, "1");
        assertEquals(0, none.getResultCode());
        assertNull(none.getResultMsg());
        down(false);
        ConfirmShipRespData unknown = new ConfirmShipRespData(merchant, "no-such-order");
        assertEquals(404, unknown.getResultCode());
        assertEquals("订单不存在", unknown.getResultMsg());
    }

    @Test
    void payTypeIsWechatForWxOnly() {
        // Only wx, in any case, means wechat with id 1; every other word, zfb or not, gives ALIPAY
        // with id 2.
        assertEquals(PayType.WXPAY, PayType.get("WX"));
        assertEquals(1, PayType.get("wx").getId());
        assertEquals(PayType.ALIPAY, PayType.get("zfb"));
        assertEquals(2, PayType.get("anything").getId());
    }

    @Test
    void numericMeansDigitsOnly() {
        // Only plain digits count: a leading zero is fine, while a sign, a decimal point or a
        // letter is not.
        assertTrue(PayCommand.isNumeric("0123"));
        assertTrue(PayCommand.isNumeric(""));
        assertFalse(PayCommand.isNumeric("-1"));
        assertFalse(PayCommand.isNumeric("1.5"));
        assertFalse(PayCommand.isNumeric("1a"));
    }

    @Test
    void md5IsLowerCaseHex() {
        // Output is the 32-character lowercase hex form of the digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.encode("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.encode(""));
    }
}
