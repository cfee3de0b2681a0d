// Stand-in (stubs/): Bukkit's player inventory, as far as the plug-in uses it.
package org.bukkit.inventory;

public interface PlayerInventory {
    void setHeldItemSlot(int slot);
}
