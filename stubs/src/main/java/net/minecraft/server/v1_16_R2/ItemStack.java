// Stand-in (stubs/): the v1_16_R2 server's item; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R2 compiles; this version does not run here.
package net.minecraft.server.v1_16_R2;

public final class ItemStack {
    public static final ItemStack a = new ItemStack();

    public static ItemStack a(NBTTagCompound tag) {
        throw new UnsupportedOperationException();
    }

    public boolean hasTag() {
        throw new UnsupportedOperationException();
    }

    public NBTTagCompound getTag() {
        throw new UnsupportedOperationException();
    }

    public void setTag(NBTTagCompound tag) {
        throw new UnsupportedOperationException();
    }
}
