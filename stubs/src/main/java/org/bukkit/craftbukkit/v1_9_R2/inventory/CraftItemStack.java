// Stand-in (stubs/): turns items between Bukkit's and the v1_9_R2 server's; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_9_R2 compiles; this version does not run here.
package org.bukkit.craftbukkit.v1_9_R2.inventory;

import net.minecraft.server.v1_9_R2.ItemStack;

public final class CraftItemStack {
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        throw new UnsupportedOperationException();
    }
}
