// Stand-in (stubs/): the v1_16_R2 server's NBT compound; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R2 compiles; this version does not run here.
package net.minecraft.server.v1_16_R2;

public class NBTTagCompound {
    public void setInt(String key, int value) {
        throw new UnsupportedOperationException();
    }
}
