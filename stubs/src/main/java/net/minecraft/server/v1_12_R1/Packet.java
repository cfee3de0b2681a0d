// Stand-in (stubs/): a packet of the v1_12_R1 server to its client; showTo is what the client shows.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public interface Packet<T> {
    void showTo(StandInPlayer player);
}
