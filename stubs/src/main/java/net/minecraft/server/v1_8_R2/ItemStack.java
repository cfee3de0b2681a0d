// Stand-in (stubs/): the v1_8_R2 server's item; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_8_R2 compiles; this version does not run here.
package net.minecraft.server.v1_8_R2;

public final class ItemStack {
}
