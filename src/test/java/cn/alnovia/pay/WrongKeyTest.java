/*
 * With a wrong KEY the service refuses the signature, so each order, the retry too, answers
 * createOrderError and the service records no order.
 */
package cn.alnovia.pay;

import org.junit.jupiter.api.Test;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;

class WrongKeyTest {

    @Test
    void refusedSignatureAnswersCreateOrderError() throws Exception {
        Harness h = new Harness(org.bukkit.craftbukkit.v1_12_R1.CraftServer::new, "not-the-key");
        h.type("join Kim");
        h.type("Kim: /paypay wx 1");
        h.expect(chat("Kim", "message.createOrderError"));
        h.mark();
        h.type("Kim: /paypay wx 1");
        h.expect(chat("Kim", "message.createOrderError"));
        assertEquals(0, h.payService.getOrders().size());
    }
}
