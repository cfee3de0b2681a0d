// Stand-in (stubs/): the server's boss bar; each player added or removed is told so.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class CraftBossBar implements BossBar {
    private final StandInServer server;
    private final String title;
    private final CopyOnWriteArrayList<Player> players = new CopyOnWriteArrayList<>();

    CraftBossBar(StandInServer server, String title) {
        this.server = server;
        this.title = title;
    }

    @Override
    public void addPlayer(Player player) {
        // Only prints a line, title uncoloured, where the real server sends the player the bar.
        if (players.addIfAbsent(player)) {
            server.print("[" + player.getName() + "] boss bar shown: " + ChatColor.stripColor(title));
        }
    }

    @Override
    public void removePlayer(Player player) {
        if (players.remove(player)) {
            server.print("[" + player.getName() + "] boss bar hidden: " + ChatColor.stripColor(title));
        }
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }
}
