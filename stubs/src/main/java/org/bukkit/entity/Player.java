// Stand-in (stubs/): Bukkit's player; org.bukkit.craftbukkit.entity.StandInPlayer implements it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapView;

/**
 * Unlike Bukkit's Player, this extends only CommandSender, not HumanEntity.
 */
public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean isOnline();

    World getWorld();

    PlayerInventory getInventory();

    void updateInventory();

    void sendMap(MapView map);

    boolean performCommand(String command);
}
