/*
 * Strategy for showing a payment to a player (onStart) and for ending that display (callEnd).
 */
package cn.alnovia.pay.bukkit.handler;

import cn.alnovia.pay.common.data.StoreOrder;

import org.bukkit.entity.Player;

public interface IPayHandler {
    void onStart(Player player, StoreOrder.ResultData resultData);

    void callEnd(Player player);
}
