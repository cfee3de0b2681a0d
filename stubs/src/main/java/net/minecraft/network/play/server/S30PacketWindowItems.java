// Stand-in (stubs/): the window-items packet of a v1_7_R4 Forge server (Uranium), under its
// Forge name.
package net.minecraft.network.play.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_7_R4.ItemStack;
import net.minecraft.server.v1_7_R4.Packet;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class S30PacketWindowItems implements Packet {
    private final int windowId;
    private final List<ItemStack> items;

    public S30PacketWindowItems(int windowId, List<ItemStack> items) {
        this.windowId = windowId;
        this.items = new ArrayList<>(items);
    }

    @Override
    public void showTo(StandInPlayer player) {
        player.seeWindowItems(windowId, items);
    }
}
