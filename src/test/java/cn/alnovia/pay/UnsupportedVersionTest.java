/*
 * A server of a version with no adapter logs that version as unsupported and leaves the plug-in
 * disabled.
 */
package cn.alnovia.pay;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class UnsupportedVersionTest {

    @Test
    void serverWithoutAdapterDisablesThePlugin() throws Exception {
        Harness h = new Harness(org.bukkit.craftbukkit.v1_99_R1.CraftServer::new, null);
        h.expect("[INFO] [PayPay] 检测到不支持的版本: v1_99_R1");
        assertFalse(h.plugin.isEnabled());
    }
}
