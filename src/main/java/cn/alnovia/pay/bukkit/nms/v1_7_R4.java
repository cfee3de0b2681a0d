/*
 * Sends a player inventory contents and map data on a v1_7_R4 server, building packets by
 * reflection and writing them to the player's connection. sendWindowsItems builds exactly 45
 * stacks, air unless the caller supplies an item at that index. It then picks the packet class by
 * server name and constructs the packet for window id 0. sendPacketPlayOutMap passes the map bytes
 * with id 31767 and the byte 4 to a three-argument constructor. Reflection failures are printed
 * and swallowed, so in that case nothing is sent.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R4.Packet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_7_R4 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Padding to 45 air stacks keeps the packet at exactly 45 entries, whatever the input
            // length.
            List<net.minecraft.server.v1_7_R4.ItemStack> is = new ArrayList<>(45);
            while (is.size() < 45) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }

            // Reads at most 45 entries: extra entries are ignored, and slots past a shorter list
            // stay air.
            for (int i = 0; i < Math.min(45, itemStacks.size()); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }
            Class packet;
            // Server names are compared case-insensitively. On Uranium or Cauldron the class is
            // looked up as S30PacketWindowItems through getPlayServerClass instead.
            if ((!Bukkit.getServer().getName().equalsIgnoreCase("Uranium") && (!Bukkit.getServer().getName().equalsIgnoreCase("Cauldron")))) {
                packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");
            } else {
                packet = PayPlugin.getInstance().getPlayServerClass("S30PacketWindowItems");
            }
            // Both class choices are looked up for an (int, List) constructor; if the chosen class
            // has none, NoSuchMethodException is caught below and no packet is sent.
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, List.class).newInstance(0, is);


            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Printing is the only reaction, so a failed lookup is visible only in the server log.
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            System.out.println(Bukkit.getServer().getName());
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");


            // The constructor must match (int, byte[], byte) exactly; the byte 4 is boxed and
            // passed as the third argument.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte[].class, byte.class).newInstance(31767, mapData, (byte) 4);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // The exception is swallowed here, so the caller cannot tell that the map packet was
            // not sent.
            e.printStackTrace();
        }
    }
}
