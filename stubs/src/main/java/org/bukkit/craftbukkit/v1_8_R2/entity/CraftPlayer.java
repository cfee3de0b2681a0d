// Stand-in (stubs/): a player of the v1_8_R2 server; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_8_R2 compiles; this version does not run here.
package org.bukkit.craftbukkit.v1_8_R2.entity;

import net.minecraft.server.v1_8_R2.EntityPlayer;

public abstract class CraftPlayer {
    public abstract EntityPlayer getHandle();
}
