/*
 * Sends two reflected packets to a player on a 1.15 server. The first is a window-0 item list
 * built one-to-one from the given Bukkit items. The second is raw map pixels for the fixed map id
 * 31767. Packet classes come by name from the plugin instance, which must already be set up before
 * either call.
 */
package cn.alnovia.pay.bukkit.nms;

import cn.alnovia.pay.bukkit.PayPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_15_R1.NonNullList;
import net.minecraft.server.v1_15_R1.Packet;

import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class v1_15_R1 implements NMS {
    @Override
    public void sendWindowsItems(Player player, List<ItemStack> itemStacks) {
        try {
            // Each slot is filled from the input at the same index, so the slot count always
            // equals itemStacks.size(), and zero items gives an empty window update.
            NonNullList<net.minecraft.server.v1_15_R1.ItemStack> items = NonNullList.a(itemStacks.size(),
                    net.minecraft.server.v1_15_R1.ItemStack.a);
            for (int i = 0; i < itemStacks.size(); i++) {
                items.set(i, CraftItemStack.asNMSCopy(itemStacks.get(i)));
            }

            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutWindowItems");
            Object packetPlayOutWindowItems = packet.getConstructor(int.class, NonNullList.class).newInstance(0, items);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutWindowItems);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // A failed lookup or constructor call is printed and swallowed, and no packet goes
            // out.
            e.printStackTrace();
        }
    }

    @Override
    public void sendPacketPlayOutMap(Player player, byte[] mapData) {
        try {
            Class packet = PayPlugin.getInstance().getNmsClass("PacketPlayOutMap");
            // All arguments except mapData are fixed: map id 31767, byte 4, true and false, no
            // extra entries, and a 128 by 128 region at 0,0.
            Object packetPlayOutMap = packet.getConstructor(int.class, byte.class, boolean.class, boolean.class, Collection.class, byte[].class, int.class, int.class, int.class, int.class)
                    .newInstance(31767, (byte) 4, true, false, Collections.emptyList(), mapData, 0, 0, 128, 128);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket((Packet<?>) packetPlayOutMap);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
