/*
 * Pushes a window's item list and a map image to a player on a v1_8_R3 server through packets
 * built by reflection and sent on the player's connection. sendWindowsItems overlays the caller's
 * items onto 46 air stacks and sends them for window id 0. sendPacketPlayOutMap wraps the map
 * bytes with id 31767, the byte 4, an empty collection and the ints 0, 0, 128, 128. A missing
 * class or constructor, or a failing constructor, is printed and swallowed, so no packet is sent.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_8_R3.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_8_R3 implements NMS {

    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStack) {
        try {
            // The list is filled to 46 air stacks before any item is placed, so set always targets
            // an existing index.
            List<net.minecraft.server.v1_8_R3.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }

            // Item i lands at index i, so the input may hold at most 46 items; an empty input
            // sends 46 air stacks.
            for (int i = 0; i < itemStack.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStack.get(i)));
            }

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");

            // The class is resolved by name at run time, so a missing class surfaces as
            // ClassNotFoundException, caught below.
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

            // Collections.emptyList() fills the Collection parameter, and the primitive ints and
            // byte are boxed by newInstance.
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
            // Only printed: the caller gets no signal that the map was not delivered.
            e.printStackTrace();
        }
    }
}
