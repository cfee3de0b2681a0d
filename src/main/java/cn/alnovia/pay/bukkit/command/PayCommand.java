/*
 * Handles /paypay. After checking that the plugin is initialised, it prints usage for no arguments
 * or unknown ones, reloads the config for operators, looks up and delivers the sender's orders off
 * the main thread, or creates a WeChat or Alipay order. Order creation first inserts a LOADING
 * scan entry with an expiry, so a repeated command is refused while the order is pending. The
 * async order request then either removes that entry on failure or hands the result to
 * PayManager's handler.
 */
package cn.alnovia.pay.bukkit.command;

import cn.alnovia.pay.bukkit.PayPlugin;
import cn.alnovia.pay.bukkit.controller.BukkitOrderManager;
import cn.alnovia.pay.bukkit.handler.PayManager;
import cn.alnovia.pay.common.controller.AbstractOrderManager;
import cn.alnovia.pay.common.data.PlayerScanData;
import cn.alnovia.pay.common.data.StoreOrder;
import cn.alnovia.pay.common.data.UserOrderSet;
import cn.alnovia.pay.common.enums.PayType;
import cn.alnovia.pay.common.enums.ScanType;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PayCommand implements CommandExecutor {

    /**
     * Read when the executor is built in onEnable, after PayPlugin has set its instance.
     */
    private final PayPlugin instance = PayPlugin.getInstance();

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // 插件加载检测
        if(!AbstractOrderManager.getInstance().checkRun()) {
            commandSender.sendMessage(PayPlugin.getString("message.notInit", true));
            return true;
        }
        if (args.length == 0) {
            commandSender.sendMessage("§7[§c!§7]§f /paypay 支付方式(wx|zfb) 商品ID");
            commandSender.sendMessage("§7[§c!§7]§f /paypay ck --- 查询订单");
            if (commandSender.isOp()) {
                commandSender.sendMessage("§7[§c!§7]§f /paypay reload --- 重载插件配置");
            }
            // Returning false makes Bukkit also print the command's usage text.
            return false;
        }
        switch (args[0].toLowerCase()) {
            case "reload":
                // Non-operators get no reply, and true suppresses the usage text.
                if (commandSender.isOp()) {
                    instance.loadConfig();
                    commandSender.sendMessage(PayPlugin.getString("message.reload", true));
                }
                return true;
            case "ck":
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage("§7[§c!§7]§f 非控制台命令");
                    return true;
                }
                Player player = (Player) commandSender;
                // The order lookup runs asynchronously so the request does not block the main
                // thread.
                Bukkit.getScheduler().runTaskAsynchronously(instance, () -> {
                    player.sendMessage(PayPlugin.getString("message.startCheck", true));
                    UserOrderSet userOrderData = null;
                    try {
                        userOrderData = BukkitOrderManager.getInstance().getUserOrderData(player.getName(), false);
                    } catch (UnsupportedEncodingException e) {
                        commandSender.sendMessage("§7[§c!§7]§f 加密异常，无法查询订单");
                        e.printStackTrace();
                        return;
                    }
                    PayPlugin.getInstance().getBukkitOrderManager().delivery(player, userOrderData, true);
                });
                return true;
            case "zfb":
            // Both aliases share this branch; PayType.get receives args[0] in its original case,
            // since only the switch lowercases it.
            case "wx":
                if (args.length == 1) {
                    commandSender.sendMessage("§7[§c!§7]§f /paypay 支付方式(wx|zfb) 商品ID");
                    return true;
                }
                if (!(commandSender instanceof Player)) {
                    commandSender.sendMessage("§7[§c!§7]§f 非控制台命令");
                    return true;
                }
                Player payer = (Player) commandSender;
                // Allows one pending order per player: the entry lasts from here until the cleanup
                // timer or a failure removes it.
                if (PayManager.getPlayerScanDataMap().containsKey(payer.getUniqueId())) {
                    payer.sendMessage(PayPlugin.getString("message.closePreviousOrder", true));
                    return true;
                }
                // 处理数字
                if (!isNumeric(args[1])) {
                    payer.sendMessage(PayPlugin.getString("message.idMustBeNumber", true));
                    return true;
                }
                int amount = 1;
                // The amount is read only with exactly three arguments; with four or more it stays
                // 1.
                if(args.length == 3) {
                    if (!isNumeric(args[2])) {
                        payer.sendMessage(PayPlugin.getString("message.amountMustBeNumber", true));
                        return true;
                    }
                    try {
                        // Digits alone can still overflow int, for example "99999999999", which
                        // lands in the catch below.
                        amount = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        payer.sendMessage(PayPlugin.getString("message.amountMustBeNumber", true));
                        return true;
                    }
                }
                // A removal flag left by an earlier order that expired or was quit must not close
                // this one.
                instance.getSyncRemove().remove(payer.getUniqueId());
                // The wait is given in minutes with a default of 5: 60 × 5 × 1000 = 300000 ms from
                // now. The entry goes in before the async call so the check above blocks
                // duplicates.
                PayManager.getPlayerScanDataMap().put(payer.getUniqueId(), new PlayerScanData(payer.getUniqueId(), ScanType.LOADING, System.currentTimeMillis() + 60 * PayPlugin.getInstance().getConfig().getLong("wait", 5) * 1000));
                final int finalAmount = amount;
                Bukkit.getScheduler().runTaskAsynchronously(instance, () -> {
                    StoreOrder.ResultData resultData = null;
                    try {
                        resultData = BukkitOrderManager.getInstance().createOrder(commandSender.getName(), args[1], PayType.get(args[0]), finalAmount).getResult();
                    } catch (UnsupportedEncodingException e) {
                        payer.sendMessage(PayPlugin.getString("message.createOrderError", true));
                        e.printStackTrace();
                        return;
                    }
                    // Removing the entry lets the player retry at once; the exception branch above
                    // leaves it until it expires.
                    if(resultData == null) {
                        payer.sendMessage(PayPlugin.getString("message.createOrderError", true));
                        PayManager.getPlayerScanDataMap().remove(payer.getUniqueId());
                        return;
                    }
                    PayManager.getPayHandler().onStart(payer, resultData);
                });
                return true;
            default:
                commandSender.sendMessage("§7[§c!§7]§f /paypay 支付方式(wx|zfb) 商品ID");
                commandSender.sendMessage("§7[§c!§7]§f /paypay ck --- 查询订单");
                return true;
        }
    }

    public static boolean isNumeric(String str){
        // matches() tests the whole string, not a substring.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
