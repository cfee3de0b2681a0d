/*
 * On a v1_7_R4 server, each of two players orders and must get a map in window slot 40 whose QR,
 * read from the map shown, decodes to that player's order link. It then sends the adapter a single
 * stack.
 */
package cn.alnovia.pay;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.bukkit.inventory.ItemStack;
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
            // The map id sits between "] map " and " shown".
            String id = map.substring(map.indexOf("] map ") + 6, map.indexOf(" shown"));
            // Id 0 shows as "slot 40=MAP x1 " with no suffix; any other id, say 5, as "slot
            // 40=MAP:5 x1 ".
            assertTrue(items.contains("slot 40=MAP" + (id.equals("0") ? "" : ":" + id) + " x1 "), items + " / " + map);
            assertEquals(h.lastOrder(name).link, Harness.scanMap(map));
        }
        // The adapter also takes fewer stacks than the window's 45 slots, as the others do.
        PayPlugin.nms.sendWindowsItems(h.server.getPlayer("Uma"), Collections.singletonList(new ItemStack(Material.MAP)));
        h.expect("[Uma] window 0 items: slot 0=MAP x1");
    }
}
