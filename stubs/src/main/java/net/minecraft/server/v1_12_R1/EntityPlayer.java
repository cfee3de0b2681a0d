// Stand-in (stubs/): the v1_12_R1 server's player entity, with its connection to the client.
package net.minecraft.server.v1_12_R1;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(StandInPlayer player) {
        playerConnection = new PlayerConnection(player);
    }
}
