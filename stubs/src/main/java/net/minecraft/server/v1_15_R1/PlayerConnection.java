// Stand-in (stubs/): the v1_15_R1 server's connection to a client; only its shape, so that
// cn.alnovia.pay.bukkit.nms.v1_15_R1 compiles; this version does not run here.
package net.minecraft.server.v1_15_R1;

public class PlayerConnection {
    public void sendPacket(Packet<?> packet) {
        throw new UnsupportedOperationException("v1_15_R1 does not run on the stand-in server");
    }
}
