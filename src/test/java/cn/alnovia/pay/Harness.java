package cn.alnovia.pay;

import cn.alnovia.pay.bukkit.PayPlugin;
import cn.alnovia.pay.common.utils.HttpUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;
import standin.PayService;

/**
 * The stand-in pay service and a stand-in server that loads the plug-in from target/classes as
 * it loads a jar, with its config.yml in a temporary folder.
 */
final class Harness {
    final PayService payService;
    final StandInServer server;
    final JavaPlugin plugin;
    private int mark;

    /**
     * @param key the merchant KEY written to config.yml; null for the pay service's own
     */
    Harness(Function<File, StandInServer> newServer, String key) throws Exception {
        payService = PayService.start(0);
        System.setProperty(HttpUtil.API_PROPERTY, payService.getBase());
        File folder = Files.createTempDirectory("paypay").toFile();
        File config = new File(folder, "plugins/PayPay/config.yml");
        config.getParentFile().mkdirs();
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8)
                .replace("sid: ''", "sid: '" + payService.getSid() + "'")
                .replace("key: ''", "key: '" + (key == null ? payService.getKey() : key) + "'");
        Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
        server = newServer.apply(folder);
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
        Thread thread = new Thread(server::run, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Types a line on the server's console and waits until the server has handled it.
     */
    void type(String line) throws Exception {
        server.type(line).get(10, TimeUnit.SECONDS);
    }

    /**
     * From here on, expect and count read only what the server shows next.
     */
    void mark() {
        mark = server.getOutput().size();
    }

    /**
     * Expect and count read all that the server has shown.
     */
    void rewind() {
        mark = 0;
    }

    /**
     * Waits for a line shown since the mark that holds the text, and returns it.
     */
    String expect(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> lines = server.getOutput();
            for (String line : lines.subList(mark, lines.size())) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Not shown: " + text + "\n" + String.join("\n", server.getOutput().subList(mark, server.getOutput().size())));
    }

    long count(String text) {
        List<String> lines = server.getOutput();
        return lines.subList(mark, lines.size()).stream().filter(line -> line.contains(text)).count();
    }

    /**
     * A configured message as the player's chat line shows it.
     */
    static String chat(String player, String key) {
        return "[" + player + "] chat: " + ChatColor.stripColor(PayPlugin.getString(key, true));
    }

    PayService.Order lastOrder(String player) {
        PayService.Order last = null;
        for (PayService.Order order : payService.getOrders()) {
            if (order.player.equals(player)) {
                last = order;
            }
        }
        return last;
    }

    /**
     * Reads the QR code of the map PNG named in a "map ... shown: PATH" line.
     */
    static String scanMap(String line) throws Exception {
        BufferedImage image = ImageIO.read(new File(line.substring(line.indexOf("shown: ") + 7)));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }
}
