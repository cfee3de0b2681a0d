// Stand-in (stubs/): a packet of the v1_7_R3 server; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_7_R3 compiles; this version does not run here.
package net.minecraft.server.v1_7_R3;

public interface Packet {
}
