/*
 * Starts a server whose config.yml has a blank KEY. The plug-in logs the sign-up warning and twice
 * the not-initialised warning, and it answers usage, order and console reload with its
 * not-initialised message, so no order reaches the service.
 */
package cn.alnovia.pay;

import org.junit.jupiter.api.Test;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;

class StartTest {

    @Test
    void withoutKeyWarnsTwiceAndEveryCommandAnswersNotInit() throws Exception {
        Harness h = new Harness(org.bukkit.craftbukkit.v1_12_R1.CraftServer::new, "");
        h.expect("[WARNING] [7YPAY] 若第一次使用，请访问网站 https://pay.example 开通服务器对接商户Y");
        assertEquals(2, h.count("[WARNING] [7YPAY] 插件未初始化 请前往插件配置文件填写 SID 与 KEY"));
        h.type("join Zed");
        h.type("Zed: /paypay");
        h.type("Zed: /paypay wx 1");
        h.type("paypay reload");
        h.expect("[console] [扫码支付] 插件未初始化");
        assertEquals(2, h.count(chat("Zed", "message.notInit")));
        assertEquals(0, h.payService.getOrders().size());
    }
}
