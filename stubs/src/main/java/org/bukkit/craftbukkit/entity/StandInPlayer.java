// Stand-in (stubs/): a player on the stand-in server. What the player would see is printed: chat,
// window items, the held slot, inventory updates, and each map it is sent, written as a PNG.
package org.bukkit.craftbukkit.entity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftMapView;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapView;

public abstract class StandInPlayer implements Player {
    private static final AtomicInteger MAPS_SHOWN = new AtomicInteger();
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private volatile boolean op;
    private volatile boolean online = true;
    private volatile double y = 64;

    protected StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] chat: " + ChatColor.stripColor(message));
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public PlayerInventory getInventory() {
        // This inventory only prints the slot it is given; it holds no items, unlike a real
        // player's.
        return slot -> server.print("[" + name + "] held slot: " + slot);
    }

    @Override
    public void updateInventory() {
        server.print("[" + name + "] inventory updated: the real items are shown");
    }

    @Override
    public void sendMap(MapView map) {
        // The render is saved as a PNG rather than sent to a client; the map must come from this
        // server's createMap, or the cast throws.
        seeMap(map.getId(), ((CraftMapView) map).render(this));
    }

    /**
     * A window-items packet: the slots that hold something.
     */
    public void seeWindowItems(int windowId, List<?> items) {
        StringBuilder line = new StringBuilder("[" + name + "] window " + windowId + " items:");
        for (int slot = 0; slot < items.size(); slot++) {
            String item = String.valueOf(items.get(slot));
            if (!item.startsWith("AIR")) {
                line.append(" slot ").append(slot).append("=").append(item);
            }
        }
        server.print(ChatColor.stripColor(line.toString()));
    }

    /**
     * A map's 128x128 colour bytes, written as a PNG in the server's maps/ folder.
     */
    public void seeMap(int mapId, byte[] colours) {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 128 * 128; i++) {
            image.setRGB(i % 128, i / 128, MapPalette.getColor(colours[i]).getRGB());
        }
        File file = new File(server.getFolder(), "maps/" + name + "-" + MAPS_SHOWN.incrementAndGet() + ".png");
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
            server.print("[" + name + "] map " + mapId + " shown: " + file.getPath());
        } catch (IOException e) {
            server.print("[" + name + "] map " + mapId + " could not be written: " + e);
        }
    }
}
