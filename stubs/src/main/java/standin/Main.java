// Stand-in (stubs/): starts the stand-in pay service and the stand-in server in the working
// folder, loads the plug-in jars in its plugins/ folder, and reads typed lines from standard input
// (see StandInServer.type). -Dstandin.server=uranium starts a v1_7_R4 server named Uranium
// instead of a v1_12_R1 CraftBukkit one.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.craftbukkit.StandInServer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        PayService payService = PayService.start(0);
        System.setProperty("paypay.api", payService.getBase());
        System.out.println("Pay service stand-in at " + payService.getBase() + "  SID: " + payService.getSid() + "  KEY: " + payService.getKey());

        File folder = new File(".");
        StandInServer server = "uranium".equalsIgnoreCase(System.getProperty("standin.server"))
                ? new org.bukkit.craftbukkit.v1_7_R4.CraftServer(folder)
                : new org.bukkit.craftbukkit.v1_12_R1.CraftServer(folder);
        server.print("Starting " + server.getVersion() + " in " + folder.getAbsoluteFile().toPath().normalize());
        server.loadPlugins();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    server.type(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            server.type("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.run();
        payService.stop();
        System.exit(0);
    }
}
