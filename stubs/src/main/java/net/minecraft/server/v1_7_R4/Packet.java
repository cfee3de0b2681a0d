// Stand-in (stubs/): a packet of the v1_7_R4 server to its client; showTo is what the client shows.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public interface Packet {
    void showTo(StandInPlayer player);
}
