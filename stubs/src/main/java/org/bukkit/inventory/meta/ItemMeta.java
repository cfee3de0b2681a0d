// Stand-in (stubs/): Bukkit's item meta; ItemStack holds a copy.
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {
    List<String> getLore();

    void setLore(List<String> lore);
}
