// Stand-in (stubs/): the v1_12_R1 packet that draws a patch of a map's colours.
package net.minecraft.server.v1_12_R1;

import java.util.Collection;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class PacketPlayOutMap implements Packet<Object> {
    private final int mapId;
    private final byte[] colours;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    /**
     * This stub ignores scale, trackingPosition and icons, which Minecraft's packet keeps and
     * sends to the client.
     */
    public PacketPlayOutMap(int mapId, byte scale, boolean trackingPosition, Collection<?> icons, byte[] colours,
                            int x, int y, int width, int height) {
        this.mapId = mapId;
        this.colours = colours.clone();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void showTo(StandInPlayer player) {
        byte[] map = new byte[128 * 128];
        for (int row = 0; row < height; row++) {
            System.arraycopy(colours, row * width, map, (y + row) * 128 + x, width);
        }
        player.seeMap(mapId, map);
    }
}
