// Stand-in (stubs/): a CraftBukkit 1.12.2 server (v1_12_R1), the stand-in server's default.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.entity.StandInPlayer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;

/**
 * Built from just a folder, unlike CraftBukkit's own CraftServer.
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
        return new CraftPlayer(this, name);
    }
}
