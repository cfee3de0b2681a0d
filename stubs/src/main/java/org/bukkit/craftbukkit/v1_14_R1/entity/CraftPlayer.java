// Stand-in (stubs/): a player of the v1_14_R1 server; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_14_R1 compiles; this version does not run here.
package org.bukkit.craftbukkit.v1_14_R1.entity;

import net.minecraft.server.v1_14_R1.EntityPlayer;

public abstract class CraftPlayer {
    public abstract EntityPlayer getHandle();
}
