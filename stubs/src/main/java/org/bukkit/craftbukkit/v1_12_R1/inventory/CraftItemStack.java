// Stand-in (stubs/): turns a Bukkit item into the v1_12_R1 server's own.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import net.minecraft.server.v1_12_R1.ItemStack;

import org.bukkit.Material;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack item) {
        return item == null || item.getType() == Material.AIR ? ItemStack.a : new ItemStack(item.toString());
    }
}
