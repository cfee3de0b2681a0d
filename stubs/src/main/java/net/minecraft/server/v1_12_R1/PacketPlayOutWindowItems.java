// Stand-in (stubs/): the v1_12_R1 packet that sets every slot of a window.
package net.minecraft.server.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.entity.StandInPlayer;

public class PacketPlayOutWindowItems implements Packet<Object> {
    private final int windowId;
    private final List<ItemStack> items;

    public PacketPlayOutWindowItems(int windowId, NonNullList<ItemStack> items) {
        this.windowId = windowId;
        this.items = new ArrayList<>(items);
    }

    @Override
    public void showTo(StandInPlayer player) {
        player.seeWindowItems(windowId, items);
    }
}
