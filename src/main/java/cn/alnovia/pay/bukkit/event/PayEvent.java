/*
 * Bukkit event carrying the player and the order whose commands were just run; BukkitOrderManager
 * fires it after each delivery.
 */
package cn.alnovia.pay.bukkit.event;

import cn.alnovia.pay.common.data.UserOrderSet;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PayEvent extends Event {
    /**
     * Bukkit needs the static getHandlerList and the instance getHandlers to return this same
     * shared list so that listeners can register for the event.
     */
    private static final HandlerList handlers = new HandlerList();
    private Player player;
    private UserOrderSet.OrderData orderData;

    public PayEvent(Player player, UserOrderSet.OrderData orderData) {
        this.player = player;
        this.orderData = orderData;
    }

    public Player getPlayer() {
        return player;
    }

    public UserOrderSet.OrderData getOrderData() {
        return orderData;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
