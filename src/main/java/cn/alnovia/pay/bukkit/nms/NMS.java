/*
 * Version-specific packet sender. One method pushes a list of items into a window the client
 * shows, and the other sends raw map pixel bytes; MapPayHandler uses both.
 */
package cn.alnovia.pay.bukkit.nms;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface NMS {
    void sendWindowsItems(Player player, List<ItemStack> items);

    void sendPacketPlayOutMap(Player player, byte[] bytes);
}
