// Stand-in (stubs/): a player of the v1_16_R3 server; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R3 compiles; this version does not run here.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.EntityPlayer;

public abstract class CraftPlayer {
    public abstract EntityPlayer getHandle();
}
