package org.bukkit.craftbukkit.v1_99_R1;

import java.io.File;

/**
 * A server of a version that no nms adapter serves.
 */
public class CraftServer extends org.bukkit.craftbukkit.v1_12_R1.CraftServer {
    public CraftServer(File folder) {
        super(folder);
    }
}
