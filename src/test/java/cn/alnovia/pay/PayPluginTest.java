/*
 * Runs one plug-in on a v1_12_R1 server for the whole class, set up with the pay service's own SID
 * and KEY, and checks its commands, QR display, delivery and cleanup. Each test joins its own
 * player, so other tests' orders and lines don't match its checks. Most tests call mark first, so
 * expect and count see only the output that follows. Tests that change the API property or
 * config.yml put them back in finally, because every later test shares this server.
 */
package cn.alnovia.pay;

import cn.alnovia.pay.bukkit.PayPlugin;
import cn.alnovia.pay.bukkit.event.PayEvent;
import cn.alnovia.pay.bukkit.handler.PayManager;
import cn.alnovia.pay.common.controller.AbstractOrderManager;
import cn.alnovia.pay.common.enums.PayType;
import cn.alnovia.pay.common.utils.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.PayService;

import static cn.alnovia.pay.Harness.chat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of a set-up plug-in on a v1_12_R1 server, each by its own player.
 */
class PayPluginTest {
    private static Harness h;
    /**
     * Filled on the server thread while tests read it on theirs, hence the copy-on-write list; it
     * is never cleared, so each test picks its event by player or order id.
     */
    private static final List<PayEvent> events = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // A null key makes the harness write the pay service's own KEY, so signed requests are
        // accepted.
        h = new Harness(CraftServer::new, null);
        // Registered after the plug-in is enabled, with the plug-in as owner, to record every
        // PayEvent fired.
        h.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPay(PayEvent event) {
                events.add(event);
            }
        }, h.plugin);
    }

    @AfterAll
    static void stop() throws Exception {
        h.type("stop");
        h.payService.stop();
    }

    @Test
    void startLogsSuccessAndChecksNetwork() throws Exception {
        // Start-up lines come before any mark, and tests run in no fixed order, so the search
        // starts from the first line shown.
        h.rewind();
        h.expect("[INFO] [7YPAY] 插件初始化成功！");
        h.expect("[INFO] [7YPAY] 网络链接正常，插件可用！");
    }

    @Test
    void usageShowsReloadLineToOperatorsOnly() throws Exception {
        h.mark();
        h.type("join Ivy");
        h.type("Ivy: /paypay");
        h.expect("[Ivy] chat: [!] /paypay ck --- 查询订单");
        h.expect("[Ivy] chat: /paypay <wx|zfb> <商品ID> [数量]");
        assertEquals(0, h.count("/paypay reload"));
        h.type("op Ivy");
        h.type("Ivy: /paypay");
        h.expect("[Ivy] chat: [!] /paypay reload --- 重载插件配置");
    }

    @Test
    void orderShowsQrOnMapWithBossBar() throws Exception {
        h.mark();
        h.type("join Steve");
        // wx picks pay type 1, then come item 1 and amount 2, and the service's recorded order
        // must repeat all three.
        h.type("Steve: /paypay wx 1 2");
        h.expect(chat("Steve", "message.startPay"));
        PayService.Order order = h.lastOrder("Steve");
        assertEquals(1, order.item);
        assertEquals(1, order.payType);
        assertEquals(2, order.amount);
        // Window slot 40 is hotbar slot 4, since the player inventory window's hotbar starts at
        // slot 36; that is why held slot 4 is expected next.
        h.expect("[Steve] window 0 items: slot 40=MAP:31767 x1");
        // The QR drawn on map 31767 must decode to the same link the service issued for this
        // order.
        assertEquals(order.link, Harness.scanMap(h.expect("[Steve] map 31767 shown: ")));
        h.expect("[Steve] held slot: 4");
        h.expect("[Steve] boss bar shown: 正在支付");
    }

    @Test
    void orderErrorsLeaveThePlayerFreeToOrder() throws Exception {
        h.mark();
        h.type("join Erin");
        // Too few arguments gives the short usage line; next the console is refused, then a
        // non-numeric id and a non-numeric amount are each caught.
        h.type("Erin: /paypay wx");
        h.expect("[Erin] chat: [!] /paypay 支付方式(wx|zfb) 商品ID");
        h.type("paypay wx 1");
        h.expect("[console] [!] 非控制台命令");
        h.type("Erin: /paypay wx a");
        h.expect(chat("Erin", "message.idMustBeNumber"));
        h.type("Erin: /paypay wx 1 b");
        h.expect(chat("Erin", "message.amountMustBeNumber"));
        // Item 99 is unknown to the service, so creation fails and no order is recorded for Erin.
        h.type("Erin: /paypay zfb 99");
        h.expect(chat("Erin", "message.createOrderError"));
        assertEquals(null, h.lastOrder("Erin"));

        h.type("Erin: /paypay zfb 1");
        h.expect(chat("Erin", "message.startPay"));
        assertEquals(2, h.lastOrder("Erin").payType);
        assertEquals(1, h.lastOrder("Erin").amount);
        // A second order while the first is open is turned away, and the count below shows that no
        // new order reached the service.
        h.type("Erin: /paypay wx 1");
        h.expect(chat("Erin", "message.closePreviousOrder"));
        assertEquals(1, h.payService.getOrders().stream().filter(order -> order.player.equals("Erin")).count());
    }

    @Test
    void paidOrderIsDeliveredWhileQrIsOpen() throws Exception {
        h.mark();
        h.type("join Alex");
        h.type("Alex: /paypay wx 1 2");
        h.expect("[Alex] boss bar shown");
        PayService.Order order = h.lastOrder("Alex");
        // No command follows, so the give, the broadcast and the chat line must come from the
        // plug-in's own check while the QR is shown.
        order.paid = true;
        h.expect("[console] ran: give Alex diamond 2");
        h.expect("[console] ran: say Alex 购买了 2 个钻石，共 3.00 元");
        h.expect(chat("Alex", "message.confirmShipSuccess").replace("%order%", order.orderId));
        h.expect("[Alex] boss bar hidden");
        h.expect("[Alex] inventory updated");
        assertTrue(order.shipped);
        assertTrue(events.stream().anyMatch(event -> event.getPlayer().getName().equals("Alex")
                && event.getOrderData().getOrderId().equals(order.orderId)));
    }

    @Test
    void checkDeliversPaidOrderOnce() throws Exception {
        h.type("join Bob");
        // The order is made through the order manager rather than the command, so no QR is shown:
        // item 2, wechat, amount 1.
        assertNotNull(AbstractOrderManager.getInstance().createOrder("Bob", "2", PayType.WXPAY, 1).getResult());
        PayService.Order order = h.lastOrder("Bob");
        order.paid = true;
        h.mark();
        h.type("Bob: /paypay ck");
        h.expect(chat("Bob", "message.startCheck"));
        h.expect("[console] ran: lp user Bob parent add vip");
        h.expect(chat("Bob", "message.confirmShipSuccess").replace("%order%", order.orderId));
        PayEvent event = events.stream().filter(each -> each.getOrderData().getOrderId().equals(order.orderId)).findFirst().get();
        // The event carries the same online player object and the order's price of 30 for one item
        // 2.
        assertSame(h.server.getPlayer("Bob"), event.getPlayer());
        assertEquals(30, event.getOrderData().getOrderPrice().intValue());

        h.mark();
        // A second check finds nothing and the lp command does not run again, so a paid order
        // ships once.
        h.type("Bob: /paypay ck");
        h.expect(chat("Bob", "message.checkNotFound"));
        assertEquals(0, h.count("ran: lp user Bob"));
    }

    @Test
    void checkErrors() throws Exception {
        h.mark();
        h.type("join Cara");
        h.type("paypay ck");
        h.expect("[console] [!] 非控制台命令");
        h.type("Cara: /paypay ck");
        h.expect(chat("Cara", "message.checkNotFound"));
        // Points at a local address where nothing listens; since the property is read on each
        // request, this check fails to connect and shows checkError.
        System.setProperty(HttpUtil.API_PROPERTY, "http://127.0.0.1:1");
        try {
            h.type("Cara: /paypay ck");
            h.expect(chat("Cara", "message.checkError"));
        } finally {
            System.setProperty(HttpUtil.API_PROPERTY, h.payService.getBase());
        }
    }

    @Test
    void refusedConfirmShipSkipsOnlyThatOrder() throws Exception {
        // %s takes the order id, and %% comes out of format as one %, so the command reads give
        // Dave diamond %amount%, which the plug-in fills with amount 1.
        String order = "{\"orderId\":\"%s\",\"orderTitle\":\"钻石\",\"orderPlayerName\":\"Dave\",\"commands\":\"give Dave diamond %%amount%%\","
                + "\"itemType\":\"物品\",\"orderServer\":10001,\"orderPrice\":1.50,\"orderAmount\":1,\"cmds\":[],\"item\":1}";
        String list = "{\"code\":200,\"msg\":\"ok\",\"data\":[" + String.format(order, "A") + "," + String.format(order, "B") + "," + String.format(order, "C") + "]}";
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Replies by query: Dave's list holds orders A, B and C; any other player gets an
            // empty list; confirming A returns code 500 in the body, B returns 200, and C falls
            // through to an empty reply.
            String body = query.contains("player=Dave") ? list : query.contains("player=") ? "{\"code\":200,\"msg\":\"ok\",\"data\":[]}"
                    : query.contains("orderId=A") ? "{\"code\":500,\"msg\":\"系统繁忙\"}" : query.contains("orderId=B") ? "{\"code\":200,\"msg\":\"ok\"}" : "";
            // An empty body is sent as status 500 with length -1, which means no body; the other
            // replies use 0, a body of any length.
            exchange.sendResponseHeaders(body.isEmpty() ? 500 : 200, body.isEmpty() ? -1 : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        fake.start();
        System.setProperty(HttpUtil.API_PROPERTY, "http://127.0.0.1:" + fake.getAddress().getPort());
        try {
            h.mark();
            h.type("join Dave");
            h.type("Dave: /paypay ck");
            // A's refusal is shown with its code and message, B ships, C shows confirmShipError,
            // and only B's give runs, so one bad order doesn't stop the rest.
            h.expect(chat("Dave", "message.confirmShipPayWebSystemError").replace("%code%", "500").replace("%msg%", "系统繁忙"));
            h.expect(chat("Dave", "message.confirmShipSuccess").replace("%order%", "B"));
            h.expect(chat("Dave", "message.confirmShipError"));
            assertEquals(1, h.count("ran: give Dave diamond 1"));

            h.mark();
            h.type("Dave: /paypay ck");
            h.expect(chat("Dave", "message.confirmShipError"));
            assertEquals(0, h.count("ran: give Dave diamond 1"));
        } finally {
            System.setProperty(HttpUtil.API_PROPERTY, h.payService.getBase());
            fake.stop(0);
        }
    }

    @Test
    void qrExpiresAfterWaitMinutes() throws Exception {
        Path config = new File(h.plugin.getDataFolder(), "config.yml").toPath();
        byte[] original = Files.readAllBytes(config);
        // With wait 0 the QR view ends with no payment: the inventory comes back, a check message
        // follows, and Eve leaves the boss bar.
        Files.write(config, new String(original, StandardCharsets.UTF_8).replace("wait: 5", "wait: 0").getBytes(StandardCharsets.UTF_8));
        h.type("paypay reload");
        try {
            h.mark();
            h.type("join Eve");
            h.type("Eve: /paypay wx 1");
            h.expect("[Eve] inventory updated");
            h.expect(chat("Eve", "message.startCheck"));
            assertFalse(PayPlugin.getInstance().getBossBar().getPlayers().contains(h.server.getPlayer("Eve")));
        } finally {
            Files.write(config, original);
            h.type("paypay reload");
        }
    }

    @Test
    void jumpCancelsTheOrder() throws Exception {
        h.mark();
        h.type("join Finn");
        h.type("Finn: /paypay wx 1");
        h.expect("[Finn] boss bar shown");
        // Jumping while the QR is shown cancels the view: quit message, boss bar hidden, inventory
        // back, then a check message.
        h.type("jump Finn");
        h.expect(chat("Finn", "message.quit"));
        h.expect("[Finn] boss bar hidden");
        h.expect("[Finn] inventory updated");
        h.expect(chat("Finn", "message.startCheck"));
    }

    @Test
    void quitClearsTheQrAndLaterOrdersStayOpen() throws Exception {
        h.mark();
        h.type("join Gus");
        UUID id = h.server.getPlayer("Gus").getUniqueId();
        h.type("Gus: /paypay wx 1");
        h.expect(chat("Gus", "message.startPay"));
        h.type("quit Gus");
        h.expect("[Gus] inventory updated");
        // Removal from the scan map can lag behind the inventory line, so this polls up to 50
        // times at 100 ms, five seconds in all.
        for (int i = 0; i < 50 && PayManager.getPlayerScanDataMap().containsKey(id); i++) {
            Thread.sleep(100);
        }
        assertFalse(PayManager.getPlayerScanDataMap().containsKey(id));

        h.type("join Gus");
        h.type("Gus: /paypay wx 1");
        h.expect("[Gus] boss bar shown");
        h.mark();
        // For 1.5 s no inventory restore may appear, so nothing left over from the first session
        // closes the new QR view.
        Thread.sleep(1500);
        assertEquals(0, h.count("[Gus] inventory updated"));
    }

    @Test
    void reloadByOperatorOrConsoleOnly() throws Exception {
        Path config = new File(h.plugin.getDataFolder(), "config.yml").toPath();
        byte[] original = Files.readAllBytes(config);
        // The reload message is changed in the file first, so seeing the new text proves that the
        // file was read again.
        Files.write(config, new String(original, StandardCharsets.UTF_8).replace("配置文件已重新加载", "新配置已生效").getBytes(StandardCharsets.UTF_8));
        try {
            h.mark();
            h.type("join Hal");
            // Hal is not op yet, so this reload must show him nothing; the count of his chat lines
            // below checks that.
            h.type("Hal: /paypay reload");
            h.type("op Hal");
            h.type("Hal: /paypay reload");
            h.expect("[Hal] chat: [扫码支付] 新配置已生效");
            assertEquals(1, h.count("[Hal] chat"));
            h.type("paypay reload");
            h.expect("[console] [扫码支付] 新配置已生效");
        } finally {
            Files.write(config, original);
            h.type("paypay reload");
        }
    }
}
