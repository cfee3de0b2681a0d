/*
 * Delivers paid store orders to an online player. For each order whose id is not yet in the
 * plugin's overrideOrdersCache, it first asks the payment backend through
 * getInstance().confirmShip to mark the order shipped. Only when that succeeds does it queue the
 * order's console commands on the main server thread. The cache is read before the remote call and
 * again inside the queued task, and the id is added only after the commands run, so an order
 * delivered in between is skipped. PayEvent is fired after each order's commands run.
 */
package cn.alnovia.pay.bukkit.controller;

import cn.alnovia.pay.bukkit.PayPlugin;
import cn.alnovia.pay.bukkit.event.PayEvent;
import cn.alnovia.pay.common.controller.AbstractOrderManager;
import cn.alnovia.pay.common.data.ConfirmShipRespData;
import cn.alnovia.pay.common.data.ServerData;
import cn.alnovia.pay.common.data.UserOrderSet;

import com.google.gson.JsonElement;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BukkitOrderManager extends AbstractOrderManager {
    public BukkitOrderManager(ServerData serverData) {
        super(serverData);
    }

    /**
     * Returns true when the player is offline, with nothing attempted, and also once the loop
     * finishes. Returns false on an error set, an empty or null order array, or a confirm reply
     * with no result message. The message flag only silences these failure notices; the success
     * notice in the task is always sent.
     */
    public boolean delivery(Player player, UserOrderSet userOrderData, boolean message) {
        if (!player.isOnline()) return true;
        if (userOrderData.isError()) {
            if (message) player.sendMessage(PayPlugin.getString("message.checkError", true));
            return false;
        }
        if (userOrderData.getOrderData() == null || userOrderData.getOrderData().length == 0) {
            if (message) player.sendMessage(PayPlugin.getString("message.checkNotFound", true));
            return false;
        }
        for (final UserOrderSet.OrderData orderData : userOrderData.getOrderData())
            if (!PayPlugin.getInstance().overrideOrdersCache.contains(orderData.getOrderId())) {
                final ConfirmShipRespData data = getInstance().confirmShip(orderData.getOrderId());
                // A null result message stops the whole loop with false, so later orders in the
                // set are left for a later call.
                if (data.getResultMsg() == null) {
                    Bukkit.getLogger().warning("§e[7YPAY]§f " + orderData.getOrderId() + " 设置已发货状态失败，发货命令未执行。 [ " + player.getName() + " ]");
                    if (message) player.sendMessage(PayPlugin.getString("message.confirmShipError", true));
                    return false;
                } else if (data.getResultCode() != 200) {
                    Bukkit.getLogger().warning("§e[7YPAY]§f " + orderData.getOrderId() + " 设置已发货状态失败，发货命令未执行。 [ " + player.getName() + " ]");
                    if (message) player.sendMessage(PayPlugin.getString("message.confirmShipPayWebSystemError", true)
                            .replace("%code%", String.valueOf(data.getResultCode()))
                            .replace("%msg%", data.getResultMsg()));
                    continue;
                }
                // runTask defers delivery to the main thread, so this method returns true before
                // any command has actually run.
                Bukkit.getScheduler().runTask(PayPlugin.getInstance(), () -> {
                    // Checked again because another task queued for the same order id may already
                    // have delivered it.
                    if (PayPlugin.getInstance().overrideOrdersCache.contains(orderData.getOrderId())) return;
                    // Placeholders are filled per command. For example, "give %player% gem
                    // %amount%" for player Steve with amount 3 becomes "give Steve gem 3".
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), orderData.getOrderCommand().replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(orderData.getOrderAmount()))
                            .replace("%money%", String.valueOf(orderData.getOrderPrice())));
                    for (JsonElement str : orderData.getCmds())
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), str.getAsString().replace("%player%", player.getName())
                                .replace("%amount%", String.valueOf(orderData.getOrderAmount()))
                                .replace("%money%", String.valueOf(orderData.getOrderPrice())));
                    // Recorded only after every command has been dispatched.
                    PayPlugin.getInstance().overrideOrdersCache.add(orderData.getOrderId());
                    Bukkit.getPluginManager().callEvent(new PayEvent(player, orderData));
                    player.sendMessage(PayPlugin.getString("message.confirmShipSuccess", true).replace("%order%", orderData.getOrderId()));
                    Bukkit.getLogger().info("§e[7YPAY]§f " + orderData.getOrderId() + " 发货命令已执行 发货成功 [ " + player.getName() + " ]");
                });
            }

        return true;
    }
}
