// Stand-in (stubs/): a Uranium server (Forge with Bukkit) of version v1_7_R4, started with -Dstandin.server=uranium.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.File;

import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.entity.StandInPlayer;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;

public class CraftServer extends StandInServer {
    public CraftServer(File folder) {
        super(folder);
    }

    @Override
    public String getName() {
        return "Uranium";
    }

    @Override
    protected StandInPlayer newPlayer(String name) {
        return new CraftPlayer(this, name);
    }
}
