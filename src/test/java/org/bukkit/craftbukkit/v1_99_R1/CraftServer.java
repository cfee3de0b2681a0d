package org.bukkit.craftbukkit.v1_99_R1;

import java.io.File;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.entity.StandInPlayer;

/**
 * A server of a version that no nms adapter serves.
 */
public class CraftServer extends StandInServer {
    public CraftServer(File folder) {
        super(folder);
    }

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    protected StandInPlayer newPlayer(String name) {
        return new StandInPlayer(this, name) {
        };
    }
}
