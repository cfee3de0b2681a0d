// Stand-in (stubs/): the v1_16_R3 server's NBT list; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R3 compiles; this version does not run here.
package net.minecraft.server.v1_16_R3;

public class NBTTagList {
    public boolean add(NBTTagCompound tag) {
        throw new UnsupportedOperationException();
    }
}
