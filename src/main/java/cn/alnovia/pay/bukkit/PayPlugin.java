/*
 * Runs a Bukkit payment plugin. On enable it loads the config, builds the order manager from sid
 * and key, loads a version-specific NMS implementation by reflection, and starts two async timers
 * over PayManager's shared scan map. The one-second timer drops entries for offline players,
 * expired entries, and players flagged in syncRemove, and shows the boss bar to waiting players.
 * The three-second timer queries each online player's orders and delivers them. On a successful
 * delivery it flags the player in syncRemove, so the next fast run closes that scan.
 */
package cn.alnovia.pay.bukkit;

import cn.alnovia.pay.bukkit.command.PayCommand;
import cn.alnovia.pay.bukkit.controller.BukkitOrderManager;
import cn.alnovia.pay.bukkit.handler.PayManager;
import cn.alnovia.pay.bukkit.nms.NMS;
import cn.alnovia.pay.common.controller.AbstractOrderManager;
import cn.alnovia.pay.common.data.PlayerScanData;
import cn.alnovia.pay.common.data.ServerData;
import cn.alnovia.pay.common.data.UserOrderSet;
import cn.alnovia.pay.common.enums.ScanType;
import cn.alnovia.pay.common.utils.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class PayPlugin extends JavaPlugin {

    /**
     * Handle of the one-second cleanup timer; it stays null if onEnable returns before scheduling
     * it.
     */
    private BukkitTask bukkitTask;
    /**
     * Handle of the three-second delivery-check timer; it is null in the same early-return case.
     */
    private BukkitTask bukkitTaskCheck;

    /**
     * Assigned first in onEnable, so getInstance and getString work only after that point.
     */
    private static PayPlugin instance;
    /**
     * Concurrent set because async timers and command code all touch it: the check timer adds to
     * it, the cleanup timer consumes from it, and PayCommand clears a stale flag before a new
     * order.
     */
    private Set<UUID> syncRemove = ConcurrentHashMap.newKeySet();
    public Set<String> overrideOrdersCache = new HashSet<>();
    private BukkitOrderManager bukkitOrderManager;
    public String version;
    public static NMS nms;
    private BossBar bossBar;

    @Override
    public void onEnable() {
        instance = this;
        // Takes the fourth dot-separated segment of the server class's package; for example,
        // "org.bukkit.craftbukkit.v1_16_R3" splits into four parts and index 3 gives "v1_16_R3". A
        // package with fewer segments throws ArrayIndexOutOfBoundsException.
        version = getServer().getClass().getPackage().getName().split("\\.")[3];
        // Must run before sid, key and the boss bar text are read below.
        loadConfig();
        getCommand("paypay").setExecutor(new PayCommand());
        ServerData serverData = new ServerData();
        serverData.setSid(getConfig().getString("sid"));
        serverData.setKey(getConfig().getString("key"));
        // Replacing "&" with "§" turns config colour codes into formatting codes; one bar is
        // shared by all players, and only its player list changes.
        bossBar = Bukkit.createBossBar(getConfig().getString("message.actionBar-Paying").replace("&", "§"), BarColor.RED, BarStyle.SEGMENTED_12);
        bukkitOrderManager = new BukkitOrderManager(serverData);
        try {
            // The version string is the class name, so each supported version needs a same-named
            // class in the nms package. On any failure the plugin disables itself before the
            // timers are scheduled.
            nms = (NMS) Class.forName("cn.alnovia.pay.bukkit.nms." + version).newInstance();
            Bukkit.getLogger().warning("§e[7YPAY] §e监测到支持版本: " + version);
        }catch (ClassNotFoundException e){
            getLogger().info("检测到不支持的版本: " + version);
            getLogger().info("可能是本插件版本太低，请尝试更新插件到最新版，若最新版也不支持请联系插件开发者。");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // 启动检查
        if(!AbstractOrderManager.getInstance().checkRun()){
            Bukkit.getLogger().warning(" ");
            Bukkit.getLogger().warning("§e[7YPAY] §c插件未初始化 请前往插件配置文件填写 SID 与 KEY");
            Bukkit.getLogger().warning(" ");
            Bukkit.getLogger().warning("§e[7YPAY] §c若第一次使用，请访问网站 pay.example 开通服务器对接商户Y");
            Bukkit.getLogger().warning(" ");
            // Prints the warning again after 60 ticks, about three seconds at 20 ticks per second.
            Bukkit.getScheduler().runTaskLater(this, new Runnable() {
                @Override
                public void run() {
                    Bukkit.getLogger().warning("§e[7YPAY] §c插件未初始化 请前往插件配置文件填写 SID 与 KEY");
                    Bukkit.getLogger().warning(" ");
                    Bukkit.getLogger().warning("§e[7YPAY] §c若第一次使用，请访问网站 https://pay.example 开通服务器对接商户Y");
                    Bukkit.getLogger().warning(" ");
                }
            }, 60L);
        }else{
            Bukkit.getLogger().info("§e[7YPAY] §b插件初始化成功！");
            // The HTTP check runs off the main thread so a slow response does not stall startup.
            Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
                @Override
                public void run() {
                    Bukkit.getLogger().info("§e[7YPAY] §f--------------------------------");
                    Bukkit.getLogger().info("§e[7YPAY] §f开始检测网络通信是否正常...");
                    try {
                        HttpUtil.checkUrl("https://pay.example");
                        Bukkit.getLogger().info("§e[7YPAY] §f网络链接正常，插件可用！");
                    } catch (Exception e) {
                        Bukkit.getLogger().warning("§e[7YPAY] §c网络网络链接失败, 插件可能无法正常使用");
                        e.printStackTrace();
                    }
                    Bukkit.getLogger().info("§e[7YPAY] §f--------------------------------");
                }
            });
        }
        // First run after 20 ticks, then every 20 ticks.
        bukkitTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<UUID, PlayerScanData>> entries = PayManager.getPlayerScanDataMap().entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<UUID, PlayerScanData> next = entries.next();
                    Player player = Bukkit.getServer().getPlayer(next.getKey());
                    if (player == null || !player.isOnline()) {
                        // Iterator.remove deletes the entry during the walk without a
                        // ConcurrentModificationException on ordinary maps.
                        entries.remove();
                    } else {
                        // Set.remove returns true only when a flag was present and consumes it, so
                        // each delivery closes the scan once; updateInventory resyncs the client's
                        // inventory.
                        if (syncRemove.remove(next.getKey())) {
                            entries.remove();
                            player.updateInventory();
                            bossBar.removePlayer(player);
                        } else if (System.currentTimeMillis() > next.getValue().getEnd()) {
                            entries.remove();
                            PayManager.getPayHandler().callEnd(player);
                        } else {
                            // Only WAIT entries get the bar; the LOADING entry that PayCommand
                            // inserts does not.
                            if(next.getValue().getScanType() == ScanType.WAIT && !bossBar.getPlayers().contains(player)) {
                                bossBar.addPlayer(player);
                            }
                        }
                    }
                }
            }
        }, 20, 20);
        // First run after 60 ticks, then every 60 ticks.
        bukkitTaskCheck = Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<UUID, PlayerScanData>> entries = PayManager.getPlayerScanDataMap().entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<UUID, PlayerScanData> next = entries.next();
                    System.out.println("1");
                    Player player = Bukkit.getServer().getPlayer(next.getKey());
                    // Offline entries are left in place here; the cleanup timer removes them.
                    if (player == null || !player.isOnline()) {
                        continue;
                    } else {
                        UserOrderSet userOrderData = null;
                        try {
                            userOrderData = BukkitOrderManager.getInstance().getUserOrderData(player.getName(), true);
                        } catch (UnsupportedEncodingException e) {
                            player.sendMessage("§7[§c!§7]§f 加密异常，无法查询订单");
                            e.printStackTrace();
                            // Returning ends this whole run, so the remaining entries are checked
                            // again on the next 60-tick run.
                            return;
                        }
                        boolean result = PayPlugin.getInstance().getBukkitOrderManager().delivery(player, userOrderData, false);
                        if (result) {
                            // Consumed by the cleanup timer above, which removes the entry and the
                            // boss bar.
                            syncRemove.add(player.getUniqueId());
                        }
                    }
                }
            }
        }, 60 ,60);
        int pluginId = 15638;
        // Registers bStats metrics for this plugin id.
        new Metrics(this, pluginId);
    }

    @Override
    public void onDisable() {
        // Timers are cancelled first so no new runs touch the scan map while it is walked below.
        // They are null when onEnable disabled the plugin before starting them.
        if (bukkitTask != null) bukkitTask.cancel();
        if (bukkitTaskCheck != null) bukkitTaskCheck.cancel();
        // Resyncs the inventory of every scanning player still known to the server, so the client
        // view is refreshed on shutdown.
        for (PlayerScanData value : PayManager.getPlayerScanDataMap().values()) {
            Player player = Bukkit.getServer().getPlayer(value.getPlayer());
            if (player != null) {
                player.updateInventory();
            }
        }
    }

    public void loadConfig() {
        // Writes the bundled config only if none exists; reloadConfig then rereads the file, so
        // /paypay reload picks up edits.
        saveDefaultConfig();
        reloadConfig();
    }

    public static PayPlugin getInstance() {
        return instance;
    }

    public Set<UUID> getSyncRemove() {
        return syncRemove;
    }

    public BukkitOrderManager getBukkitOrderManager() {
        return bukkitOrderManager;
    }

    /**
     * For example, getString("message.reload", true) returns the configured prefix plus that
     * message, with & codes translated; a missing key contributes "".
     */
    public static String getString(String key, boolean prefix) {
        return ChatColor.translateAlternateColorCodes('&', (prefix ? instance.getConfig().getString("message.prefix") : "") +
                instance.getConfig().getString(key, ""));
    }

    public Class getNmsClass(String string) throws ClassNotFoundException {
        // Needs the version segment from onEnable; getPlayServerClass and getUnversionedNmsClass
        // below build names without it.
        return Class.forName("net.minecraft.server." + version + "." + string);
    }

    public Class getPlayServerClass(String string) throws ClassNotFoundException {
        return Class.forName("net.minecraft.network.play.server." + string);
    }

    public Class getUnversionedNmsClass(String string) throws ClassNotFoundException {
        return Class.forName("net.minecraft.server." + string);
    }

    public Class getCbClass(String string) throws ClassNotFoundException {
        // Resolves a CraftBukkit class under the same version package.
        return Class.forName("org.bukkit.craftbukkit." + version + "." + string);
    }

    /**
     * Shared bar whose player list the timers and other code add to and remove from.
     */
    public BossBar getBossBar() {
        return bossBar;
    }
}
