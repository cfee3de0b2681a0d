// Stand-in (stubs/): the pay service that the plug-in orders from, on a loopback port, in place
// of the real one, which can't be reached from here. Its merchant (SID and KEY) and its items come
// from pay-service.json. Orders are made unpaid; nothing here pays one: only a test may, by
// setting Order.paid.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers requests under /api-server/<action> with a JSON object holding code, msg and optional
 * data. It answers other paths with plain text, and each answered request gets HTTP status 200
 * whatever the outcome. A query is accepted only when its sid matches the merchant and its
 * trailing sign equals the lowercase hex MD5 of everything before "&sign=" with the key appended;
 * it is then dispatched to createOrder, checkOrder or confirmShip. Orders live in an
 * insertion-ordered map that is read and changed only under the instance lock, through answer and
 * getOrders. checkOrder lists a player's orders that are paid and not yet shipped, and confirmShip
 * marks one shipped only after its paid flag is set.
 */
public class PayService {
    private final Data data;
    private final HttpServer http;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderCount;

    private PayService(Data data, HttpServer http) {
        this.data = data;
        this.http = http;
    }

    /**
     * Starts the service on a loopback port; 0 takes a free one.
     */
    public static PayService start(int port) throws IOException {
        Data data;
        try (Reader reader = new InputStreamReader(PayService.class.getResourceAsStream("/pay-service.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PayService service = new PayService(data, http);
        http.createContext("/", service::handle);
        http.start();
        return service;
    }

    public void stop() {
        http.stop(0);
    }

    public String getBase() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public String getSid() {
        return data.sid;
    }

    public String getKey() {
        return data.key;
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/api-server/")) {
            body = answer(path.substring("/api-server/".length()), exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            body = "pay service stand-in".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String action, String rawQuery) throws UnsupportedEncodingException {
        int signAt = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sign=");
        if (signAt < 0) {
            return reply(400, "缺少签名", null);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery.substring(0, signAt).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!data.sid.equals(params.get("sid"))) {
            return reply(403, "商户不存在", null);
        }
        if (!md5(rawQuery.substring(0, signAt) + data.key).equals(rawQuery.substring(signAt + "&sign=".length()))) {
            return reply(403, "签名错误", null);
        }
        switch (action) {
            case "createOrder":
                return createOrder(params);
            case "checkOrder":
                return checkOrder(params.get("player"));
            case "confirmShip":
                return confirmShip(params.get("orderId"));
            default:
                return reply(404, "接口不存在", null);
        }
    }

    private JsonObject createOrder(Map<String, String> params) {
        Item item = null;
        for (Item each : data.items) {
            if (String.valueOf(each.id).equals(params.get("item"))) {
                item = each;
            }
        }
        if (item == null) {
            return reply(404, "商品不存在", null);
        }
        int amount;
        int payType;
        try {
            amount = Integer.parseInt(params.get("amount"));
            payType = Integer.parseInt(params.get("payType"));
        } catch (NumberFormatException e) {
            return reply(400, "参数错误", null);
        }
        if (amount < 1 || (payType != 1 && payType != 2) || params.get("player") == null) {
            return reply(400, "参数错误", null);
        }
        String orderId = String.format("%d%04d", System.currentTimeMillis(), ++orderCount);
        Order order = new Order(orderId, params.get("player"), item, payType, amount, getBase() + "/pay/" + orderId);
        orders.put(orderId, order);
        JsonObject result = new JsonObject();
        result.addProperty("orderId", orderId);
        result.addProperty("img", "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(qrJpeg(order.link)));
        return reply(200, "下单成功", result);
    }

    private JsonObject checkOrder(String player) {
        JsonArray list = new JsonArray();
        for (Order order : orders.values()) {
            if (order.player.equals(player) && order.paid && !order.shipped) {
                JsonObject json = new JsonObject();
                json.addProperty("orderId", order.orderId);
                json.addProperty("orderTitle", order.itemData.title);
                json.addProperty("orderPlayerName", order.player);
                json.addProperty("commands", order.itemData.command);
                json.addProperty("itemType", order.itemData.itemType);
                json.addProperty("orderServer", Integer.parseInt(data.sid));
                json.addProperty("orderPrice", order.money);
                json.addProperty("orderAmount", order.amount);
                json.add("cmds", new Gson().toJsonTree(order.itemData.cmds));
                json.addProperty("item", order.item);
                list.add(json);
            }
        }
        return reply(200, "查询成功", list);
    }

    private JsonObject confirmShip(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return reply(404, "订单不存在", null);
        }
        if (!order.paid) {
            return reply(400, "订单未支付", null);
        }
        if (order.shipped) {
            return reply(400, "订单已发货", null);
        }
        order.shipped = true;
        return reply(200, "发货成功", null);
    }

    private static JsonObject reply(int code, String msg, com.google.gson.JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        if (data != null) {
            json.add("data", data);
        }
        return json;
    }

    private static byte[] qrJpeg(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Data {
        private String sid;
        private String key;
        private List<Item> items;
    }

    private static final class Item {
        private long id;
        private String title;
        private String itemType;
        private BigDecimal price;
        private String command;
        private List<String> cmds;
    }

    /**
     * An order as the service keeps it: unpaid and unshipped when made.
     */
    public static final class Order {
        public final String orderId;
        public final String player;
        public final long item;
        public final int payType;
        public final int amount;
        public final BigDecimal money;
        public final String link;
        public volatile boolean paid;
        public volatile boolean shipped;
        private final Item itemData;

        private Order(String orderId, String player, Item item, int payType, int amount, String link) {
            this.orderId = orderId;
            this.player = player;
            this.item = item.id;
            this.itemData = item;
            this.payType = payType;
            this.amount = amount;
            this.money = item.price.multiply(BigDecimal.valueOf(amount));
            this.link = link;
        }
    }
}
