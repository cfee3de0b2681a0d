// Stand-in (stubs/): Bukkit's 128x128 map canvas.
package org.bukkit.map;

import java.awt.Image;

public interface MapCanvas {
    void drawImage(int x, int y, Image image);
}
