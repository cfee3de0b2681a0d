/*
 * Implements NMS for the v1_10_R1 server. Bukkit items are converted to server item copies, and
 * the window-items and map packets are built by reflection through PayPlugin.getNmsClass. Each
 * packet is written straight to the player's connection. Any reflection failure is printed and
 * swallowed, so the client simply receives nothing.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_10_R1.Packet;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_10_R1 implements NMS {

    @Override
    public void sendWindowsItems(Player player, List<ItemStack> items) {
        try {
            // This version's packet takes a plain List; 46 is only the starting capacity, and the
            // final size follows items.
            List<net.minecraft.server.v1_10_R1.ItemStack> is = new ArrayList<>(46);
            for (int i = 0; i<items.size(); i++){
                is.add(CraftItemStack.asNMSCopy(items.get(i)));
            }

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");
            // Window id 0 is the player's own inventory, so the client shows these items there
            // while the server-side inventory is left unchanged.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, List.class).newInstance(0, is);

            ((CraftPlayer)player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] bytes) {
        try {
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");

            // Arguments are map id 31767 (matching the item durability in MapPayHandler), scale 4,
            // the tracking flag, no icons, the pixel data, and a 128 by 128 area starting at 0,0.
            // A full image therefore needs 16384 bytes.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, Collection.class, byte[].class, int.class, int.class, int.class, int.class)
                    .newInstance(31767, (byte)4, true, Collections.emptyList(), bytes, 0, 0, 128, 128);

            ((CraftPlayer)player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
