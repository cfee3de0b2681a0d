/*
 * Stops the server while a player's QR order is still open; disabling must give that player's
 * inventory back and log no error.
 */
package cn.alnovia.pay;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.Test;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;

class StopTest {

    @Test
    void stopGivesOpenQrPlayersTheirInventoryBack() throws Exception {
        Harness h = new Harness(CraftServer::new, null);
        h.type("join Stan");
        h.type("Stan: /paypay wx 1");
        h.expect(chat("Stan", "message.startPay"));
        h.mark();
        h.type("stop");
        h.expect("[Stan] inventory updated");
        assertEquals(0, h.count("Error occurred while disabling"));
    }
}
