// Stand-in (stubs/): the v1_16_R3 server's NBT reader and writer; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_16_R3 compiles; this version does not run here.
package net.minecraft.server.v1_16_R3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NBTCompressedStreamTools {
    public static NBTTagCompound a(DataInput input) throws IOException {
        throw new UnsupportedOperationException();
    }

    public static void a(NBTTagCompound tag, DataOutput output) throws IOException {
        throw new UnsupportedOperationException();
    }
}
