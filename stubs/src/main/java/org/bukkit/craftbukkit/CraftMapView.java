// Stand-in (stubs/): the server's map: its renderers draw it on a 128x128 canvas for a player.
package org.bukkit.craftbukkit;

import java.awt.Image;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

public class CraftMapView implements MapView {
    private final int id;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();
    private Scale scale;

    CraftMapView(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public List<MapRenderer> getRenderers() {
        return renderers;
    }

    @Override
    public void addRenderer(MapRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    public void setScale(Scale scale) {
        this.scale = scale;
    }

    /**
     * The colour bytes that this map shows the player, row by row.
     */
    public byte[] render(Player player) {
        // A fresh blank canvas per call: unlike the real map, nothing of the world is drawn
        // beneath, and the scale set on it is unused.
        Canvas canvas = new Canvas();
        for (MapRenderer renderer : renderers) {
            renderer.render(this, canvas, player);
        }
        return canvas.pixels;
    }

    private static final class Canvas implements MapCanvas {
        private final byte[] pixels = new byte[128 * 128];

        @Override
        public void drawImage(int x, int y, Image image) {
            byte[] bytes = MapPalette.imageToBytes(image);
            int width = image.getWidth(null);
            for (int i = 0; i < bytes.length; i++) {
                int px = x + i % width;
                int py = y + i / width;
                if (bytes[i] != 0 && px >= 0 && px < 128 && py >= 0 && py < 128) {
                    pixels[py * 128 + px] = bytes[i];
                }
            }
        }
    }
}
