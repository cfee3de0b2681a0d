/*
 * Sends the same two packets for an older server. It uses the versioned CraftBukkit and server
 * classes directly and looks up only the packet classes by name through PayPlugin. Items go out as
 * given, with no replacement of MAP items, and map bytes go straight into the packet under id
 * 31767.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R1.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_7_R1 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Starts from 46 air entries; given items overwrite from slot 0, and more than 46
            // items throws IndexOutOfBoundsException, which is not caught.
            List<net.minecraft.server.v1_7_R1.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }
            for (int i = 0; i < itemStacks.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }

            // The CraftPlayer cast on the send line throws an uncaught ClassCastException for any
            // other Player implementation.
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems"); // 客户端 windows id 是 0
            // This constructor takes only the window id and the plain list.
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
            // The bytes go in directly with map id 31767, with no area numbers around them.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte[].class).newInstance(31767, mapData);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

    }
}
