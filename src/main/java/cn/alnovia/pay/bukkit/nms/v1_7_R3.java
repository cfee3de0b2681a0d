/*
 * Sends a player a window's item list and a map image on a v1_7_R3 server, building each packet by
 * reflection and writing it to the player's connection. sendWindowsItems starts from 46 air
 * stacks, copies the caller's items over the front, and sends them for window id 0.
 * sendPacketPlayOutMap passes the raw map bytes with the fixed id 31767. In both methods a
 * reflection failure is printed and swallowed, so no packet goes out.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R3.Packet;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_7_R3 implements NMS {

    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStack) {

        try {
            // Filling with air first gives every index a real stack, so the packet always carries
            // 46 entries even when the caller passes fewer items.
            List<net.minecraft.server.v1_7_R3.ItemStack> is = new ArrayList<>(46);
            while (is.size() < 46) {
                is.add(CraftItemStack.asNMSCopy(new ItemStack(Material.AIR)));
            }

            // Item i replaces the air at index i, so the caller's list must hold at most 46 items;
            // an empty list leaves all 46 slots as air.
            for (int i = 0; i < itemStack.size(); i++) {
                is.set(i, CraftItemStack.asNMSCopy(itemStack.get(i)));
            }

            // The packet class is looked up by name and its constructor by the exact (int, List)
            // signature.
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, List.class).newInstance(0, is);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // Only logged: the method returns normally and the caller cannot tell that nothing was
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {

        try {
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");


            Object packetPlayOutMap = packet.getConstructor(int.class, byte[].class).newInstance(31767, mapData);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
