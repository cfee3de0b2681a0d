// Stand-in (stubs/): Bukkit's map; org.bukkit.craftbukkit.CraftMapView draws it with its renderers.
package org.bukkit.map;

import java.util.List;

public interface MapView {
    int getId();

    List<MapRenderer> getRenderers();

    void addRenderer(MapRenderer renderer);

    void setScale(Scale scale);

    enum Scale {
        FARTHEST
    }
}
