// Stand-in (stubs/): the v1_7_R4 server's player entity, with its connection to the client.
package net.minecraft.server.v1_7_R4;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(StandInPlayer player) {
        playerConnection = new PlayerConnection(player);
    }
}
