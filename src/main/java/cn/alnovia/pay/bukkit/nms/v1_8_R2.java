/*
 * Sends one player a window-items packet and a map packet on a v1_8_R2 server, creating both by
 * reflection and writing them to the player's connection. sendWindowsItems sends 46 stacks for
 * window id 0, air except where the caller's list has an item at that index. sendPacketPlayOutMap
 * uses the eight-argument map constructor with id 31767, the byte 4, an empty collection, the
 * given bytes and the ints 0, 0, 128, 128. A reflection failure is printed and swallowed, so the
 * player then receives nothing.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_8_R2.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_8_R2 implements NMS {


    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {

        try {
            // Pre-filling 46 air stacks lets set replace by index.
            List<net.minecraft.server.v1_8_R2.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }

            // Each set needs an index below 46, so at most 46 items may be passed; missing ones
            // stay air.
            for (int i = 0; i < itemStacks.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");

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


            // The argument order must follow the eight-parameter signature exactly, or
            // getConstructor fails with NoSuchMethodException.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, Collection.class, byte[].class, int.class, int.class, int.class, int.class).newInstance(
                    31767, (byte) 4, Collections.emptyList(),
                    mapData,
                    0, 0, 128, 128);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Logged only; the method returns normally whether or not the packet went out.
            e.printStackTrace();
        }
    }


}
