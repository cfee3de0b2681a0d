// Stand-in (stubs/): a packet of the v1_16_R2 server; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R2 compiles; this version does not run here.
package net.minecraft.server.v1_16_R2;

public interface Packet<T> {
}
