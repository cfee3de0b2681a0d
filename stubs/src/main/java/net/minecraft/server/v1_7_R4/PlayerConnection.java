// Stand-in (stubs/): the v1_7_R4 server's connection to one client: a packet sent is shown to it.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class PlayerConnection {
    private final StandInPlayer player;

    public PlayerConnection(StandInPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        packet.showTo(player);
    }
}
