/*
 * Shows a payment image to a player as a map held in hand, without touching the real inventory.
 * onStart sends a client-only 46-slot item list that is all air except a map at index 40, then
 * either draws the image through a real MapView on v1_7_R4 Uranium or Cauldron servers, or sends a
 * raw map packet for a fixed map id. Moving up a block or quitting ends the session. Those paths
 * resend the real inventory and put the player's UUID into the plugin's sync-remove collection.
 * The last map keeps per-player timestamps so repeated end calls within a second are dropped.
 */
package cn.alnovia.pay.bukkit.handler.impl;

import cn.alnovia.pay.bukkit.PayPlugin;
import cn.alnovia.pay.bukkit.handler.IPayHandler;
import cn.alnovia.pay.bukkit.handler.PayManager;
import cn.alnovia.pay.bukkit.render.PayMapRender;
import cn.alnovia.pay.common.data.PlayerScanData;
import cn.alnovia.pay.common.data.StoreOrder;
import cn.alnovia.pay.common.enums.ScanType;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapView;

public class MapPayHandler implements IPayHandler, Listener {
    private static final int PLAYER_INVENTORY = 0;
    private static final int CRAFTING_SIZE = 5;
    private static final int ARMOR_SIZE = 4;
    private static final int MAIN_SIZE = 27;
    private static final int HOTBAR_SIZE = 9;

    /**
     * Registers itself as an event listener on construction, so each instance created adds another
     * listener.
     */
    public MapPayHandler() {
        PayPlugin.getInstance().getServer().getPluginManager().registerEvents(this, PayPlugin.getInstance());
    }

    @Override
    public void onStart(Player player, StoreOrder.ResultData resultData) {

        BufferedImage image = resultData.asImage();
        PlayerScanData data = PayManager.getPlayerScanDataMap().get(player.getUniqueId());

        if (PayPlugin.getInstance().version.equalsIgnoreCase("v1_7_R4") && (Bukkit.getServer().getName().equalsIgnoreCase("Uranium") || Bukkit.getServer().getName().equalsIgnoreCase("Cauldron"))) {
            //用于 Uranium
            ItemStack[] items = new ItemStack[46];
            for (int i = 0; i < items.length; ++i) {
                items[i] = new ItemStack(Material.AIR);
            }

            MapView map = Bukkit.createMap(player.getWorld());
            // The map item's damage value is the MapView id, which ties this item to the map
            // rendered below.
            ItemStack itemStack = new ItemStack(Material.MAP, 1, (short) map.getId());

            ItemMeta itemMeta = itemStack.getItemMeta();

            List<String> lore = new ArrayList<>();
            lore.add("§3§L7 y P a y");

            itemMeta.setLore(lore);
            itemStack.setItemMeta(itemMeta);

            items[40] = itemStack;
            if (data == null) return;
            PayPlugin.nms.sendWindowsItems(player, Arrays.asList(items));

            // Default renderers are removed so that only the payment image is drawn.
            map.getRenderers().clear();
            map.setScale(MapView.Scale.FARTHEST);

            Graphics g = image.createGraphics();
            g.drawImage(image, 0, 0, 128, 128, null);

            map.addRenderer(new PayMapRender(null, image));
            player.sendMap(map);

        } else {
            ItemStack[] items = new ItemStack[46];

            for (int i = 0; i < items.length; ++i) {
                items[i] = new ItemStack(Material.AIR);
            }

            ItemStack itemStack = new ItemStack(Material.MAP);
            // Set to the same id, 31767, that the NMS classes put in their map packet, so the
            // client draws that packet's pixels on this item.
            itemStack.setDurability((short) 31767);

            items[40] = itemStack;
            if (data == null) return;

            PayPlugin.nms.sendWindowsItems(player, Arrays.asList(items));
            // MapPalette.imageToBytes turns the image into map palette colour bytes for the raw
            // packet.
            PayPlugin.nms.sendPacketPlayOutMap(player, MapPalette.imageToBytes(image));

        }

        player.getInventory().setHeldItemSlot(4);

        data.setScanType(ScanType.WAIT);
        player.sendMessage(PayPlugin.getString("message.startPay", true));

    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (event.isCancelled()) return;
        if (!PayManager.getPlayerScanDataMap().containsKey(event.getPlayer().getUniqueId())) return;
        // Block Y values are whole numbers, so this fires only when the player enters a higher
        // block. For example, going from 64 to 65 passes because 64.5 < 65, while level, sideways
        // or downward moves do not.
        if (event.getFrom().getBlockY() + 0.5 < event.getTo().getBlockY()) {
            callEnd(event.getPlayer());
            event.getPlayer().sendMessage(PayPlugin.getString("message.quit", true));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (!PayManager.getPlayerScanDataMap().containsKey(event.getPlayer().getUniqueId())) return;
        // Resends the real inventory, which replaces the packet-only air and map items on the
        // client.
        event.getPlayer().updateInventory();
        PayPlugin.getInstance().getSyncRemove().add(event.getPlayer().getUniqueId());
    }

    private Map<UUID, Long> last = new HashMap<>();

    @Override
    public void callEnd(Player player) {
        // A second call for the same player within 1000 ms of the last recorded one is ignored,
        // for example when several move events arrive during one jump.
        if (last.containsKey(player.getUniqueId())) {
            if (System.currentTimeMillis() - last.get(player.getUniqueId()) < 1000) return;
        }
        last.put(player.getUniqueId(), System.currentTimeMillis());
        PayPlugin.getInstance().getBossBar().removePlayer(player);
        player.updateInventory();
        // Makes the player run the command "paypay ck".
        player.performCommand("paypay ck");
        PayPlugin.getInstance().getSyncRemove().add(player.getUniqueId());
    }
}
