// Stand-in (stubs/): Bukkit's item stack: type, amount, durability and meta.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private short durability;
    private List<String> lore;

    public ItemStack(Material type) {
        this(type, 1, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    /**
     * A copy, as Bukkit hands out: changes show only once it is set back.
     */
    public ItemMeta getItemMeta() {
        // Only the lore is carried, and air gets a meta too, unlike Bukkit, which gives null for
        // air.
        return new Meta(lore);
    }

    public void setItemMeta(ItemMeta meta) {
        // A null meta throws here, while Bukkit takes null to clear the meta.
        lore = meta.getLore();
    }

    @Override
    public String toString() {
        return type + (durability != 0 ? ":" + durability : "") + " x" + amount + (lore != null ? " " + lore : "");
    }

    private static final class Meta implements ItemMeta {
        private List<String> lore;

        private Meta(List<String> lore) {
            this.lore = lore;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }
    }
}
