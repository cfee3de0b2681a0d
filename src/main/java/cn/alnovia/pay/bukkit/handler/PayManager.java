/*
 * Static holder for the active IPayHandler, which defaults to MapPayHandler, and for a concurrent
 * map of per-player scan state keyed by UUID that handlers read and update.
 */
package cn.alnovia.pay.bukkit.handler;

import cn.alnovia.pay.bukkit.handler.impl.MapPayHandler;
import cn.alnovia.pay.common.data.PlayerScanData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayManager {
    /**
     * Built when the class loads, and MapPayHandler's constructor registers listeners through
     * PayPlugin.getInstance(), so the plugin instance must already exist.
     */
    private static IPayHandler payHandler = new MapPayHandler();

    private static Map<UUID, PlayerScanData> playerScanDataMap = new ConcurrentHashMap<>();

    public static IPayHandler getPayHandler() {
        return payHandler;
    }

    public static Map<UUID, PlayerScanData> getPlayerScanDataMap() {
        return playerScanDataMap;
    }

    public static void setPayHandler(IPayHandler payHandler) {
        PayManager.payHandler = payHandler;
    }
}
