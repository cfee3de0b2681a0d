/*
 * Delivers an inventory view and a map image to one player on a v1_9_R1 server, instantiating
 * packets reflectively and writing them to the player's connection. sendWindowsItems lays the
 * caller's items over 46 air stacks and sends them as window id 0. sendPacketPlayOutMap calls the
 * eight-parameter map constructor with id 31767, the byte 4, an empty collection, the bytes and
 * the ints 0, 0, 128, 128. Any reflection failure is printed and swallowed, so the packet is then
 * skipped.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_9_R1.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_9_R1 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Every slot starts as an air copy, so indexes the caller does not fill still hold a
            // valid stack.
            List<net.minecraft.server.v1_9_R1.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }
            // The caller's list is copied index for index and must not exceed 46 entries, the
            // padded size.
            for (int i = 0; i < itemStacks.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }

            Class<?> packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");

            // Window id 0 is fixed here; the (int, List) constructor receives the full 46-entry
            // list.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, List.class).newInstance(0, is);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {

            Class<?> packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");

            // The constructor must match all eight parameter types in this order.
            Object packetPlayOutMap = packet.getConstructor(int.class,
                    byte.class, Collection.class, byte[].class,
                    int.class, int.class, int.class, int.class
            ).newInstance(31767,
                    (byte) 4,
                    Collections.emptyList(),
                    mapData,
                    0, 0, 128, 128
            );

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Failure is only logged, and the method returns as if the map had been sent.
            e.printStackTrace();
        }
    }
}
