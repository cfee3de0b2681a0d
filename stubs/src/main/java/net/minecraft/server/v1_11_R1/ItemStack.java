// Stand-in (stubs/): the v1_11_R1 server's item; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_11_R1 compiles; this version does not run here.
package net.minecraft.server.v1_11_R1;

public final class ItemStack {
    public static final ItemStack a = new ItemStack();
}
