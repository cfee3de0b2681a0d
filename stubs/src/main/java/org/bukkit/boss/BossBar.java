// Stand-in (stubs/): Bukkit's boss bar; org.bukkit.craftbukkit.CraftBossBar shows it to players.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);

    void removePlayer(Player player);

    List<Player> getPlayers();
}
