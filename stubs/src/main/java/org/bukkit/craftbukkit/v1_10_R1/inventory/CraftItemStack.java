// Stand-in (stubs/): turns items between Bukkit's and the v1_10_R1 server's; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_10_R1 compiles; this version does not run here.
package org.bukkit.craftbukkit.v1_10_R1.inventory;

import net.minecraft.server.v1_10_R1.ItemStack;

public final class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        throw new UnsupportedOperationException();
    }
}
