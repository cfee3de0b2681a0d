package cn.alnovia.pay;

import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.junit.jupiter.api.Test;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UraniumTest {

    @Test
    void eachOrderHoldsTheMapThatPayMapRenderDrawsItsQrOn() throws Exception {
        Harness h = new Harness(CraftServer::new, null);
        h.expect("[WARNING] [7YPAY] 监测到支持版本: v1_7_R4");
        for (String name : new String[] {"Uma", "Ulf"}) {
            h.type("join " + name);
            h.type(name + ": /paypay wx 1");
            h.expect(chat(name, "message.startPay"));
            String items = h.expect("[" + name + "] window 0 items: slot 40=MAP");
            String map = h.expect("[" + name + "] map ");
            String id = map.substring(map.indexOf("] map ") + 6, map.indexOf(" shown"));
            assertTrue(items.contains("slot 40=MAP" + (id.equals("0") ? "" : ":" + id) + " x1 "), items + " / " + map);
            assertEquals(h.lastOrder(name).link, Harness.scanMap(map));
        }
    }
}
