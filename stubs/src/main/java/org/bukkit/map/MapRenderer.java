// Stand-in (stubs/): Bukkit's map renderer, called to draw a map for one player.
package org.bukkit.map;

import org.bukkit.entity.Player;

public abstract class MapRenderer {
    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
