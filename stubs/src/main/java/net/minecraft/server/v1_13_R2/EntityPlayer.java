// Stand-in (stubs/): the v1_13_R2 server's player entity; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_13_R2 compiles; this version does not run here.
package net.minecraft.server.v1_13_R2;

public class EntityPlayer {
    public PlayerConnection playerConnection;
}
