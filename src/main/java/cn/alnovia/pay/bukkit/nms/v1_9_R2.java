/*
 * Sends a player window contents and map data on a v1_9_R2 server by constructing packets through
 * reflection and writing them to the player's connection. sendWindowsItems builds 46 stacks, air
 * by default, copies the caller's items over the front and sends them for window id 0.
 * sendPacketPlayOutMap passes id 31767, the byte 4, an empty collection, the map bytes and the
 * ints 0, 0, 128, 128 to the eight-argument map constructor. Reflection errors are printed and
 * swallowed, so nothing reaches the player then.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_9_R2.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_9_R2 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Air padding to 46 entries fixes the packet size regardless of how many items are
            // given.
            List<net.minecraft.server.v1_9_R2.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }
            // Index i of the input replaces air at index i, so more than 46 inputs cannot fit the
            // list.
            for (int i = 0; i < itemStacks.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");

            // The packet class comes from a name lookup; the constructor needs the exact (int,
            // List) parameter types.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, List.class).newInstance(0, is);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");

            // getConstructor needs the exact parameter types, so byte.class and the four int.class
            // entries must stay primitive.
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
            // Only printed; the caller is not told that the packet was skipped.
            e.printStackTrace();
        }
    }
}
