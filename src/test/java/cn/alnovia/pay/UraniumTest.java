package cn.alnovia.pay;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.junit.jupiter.api.Test;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UraniumTest {

    @Test
    void mapDrawnByPayMapRenderHoldsTheQr() throws Exception {
        Harness h = new Harness(CraftServer::new, null);
        h.expect("[WARNING] [7YPAY] 监测到支持版本: v1_7_R4");
        h.type("join Uma");
        h.type("Uma: /paypay wx 1");
        h.expect(chat("Uma", "message.startPay"));
        h.expect("[Uma] window 0 items: slot 40=MAP");
        assertEquals(h.lastOrder("Uma").link, Harness.scanMap(h.expect("[Uma] map ")));
    }
}
