// Stand-in (stubs/): the v1_7_R1 server's player entity; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_7_R1 compiles; this version does not run here.
package net.minecraft.server.v1_7_R1;

public class EntityPlayer {
    public PlayerConnection playerConnection;
}
