// Stand-in (stubs/): a Bukkit server that runs plug-ins, in place of a real Minecraft server. It
// loads the jars in plugins/, ticks 20 times a second, and takes typed lines for its console and
// its players; what a player would see is printed, a line each. Each server version subclasses it
// as its own org.bukkit.craftbukkit.<version>.CraftServer.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.StandInPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.map.MapView;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class StandInServer implements Server {
    private final File folder;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftPluginManager pluginManager = new CraftPluginManager(this);
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<String>());
    private final BlockingQueue<Runnable> typed = new LinkedBlockingQueue<>();
    private final World world = new World() {
    };
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private int nextMapId;
    private volatile boolean running = true;

    protected StandInServer(File folder) {
        this.folder = folder;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + ChatColor.stripColor(record.getMessage()));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /**
     * The version's own player, e.g. org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer.
     */
    protected abstract StandInPlayer newPlayer(String name);

    public File getFolder() {
        return folder;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Loads and enables each plug-in jar in plugins/.
     */
    public void loadPlugins() {
        // Jars are loaded and enabled in the order listFiles gives, with no sorting by depend or
        // softdepend as a real server does.
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                loaded.add(pluginManager.loadPlugin(jar));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        for (JavaPlugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /**
     * The server thread: 20 ticks a second until stop.
     */
    public void run() {
        long next = System.nanoTime();
        while (running) {
            Runnable line;
            while (running && (line = typed.poll()) != null) {
                line.run();
            }
            scheduler.tick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * A line typed on the console, handled on the server thread; the future ends once it is.
     * <ul>
     * <li>{@code join NAME}: a player joins; {@code op NAME}: the player is made operator;</li>
     * <li>{@code NAME: /command}: the player types a command ({@code NAME: text} says text);</li>
     * <li>{@code jump NAME}: the player moves one block up; {@code quit NAME}: the player leaves;</li>
     * <li>{@code stop}: the plug-ins are disabled and the server stops;</li>
     * <li>anything else is a console command.</li>
     * </ul>
     */
    public Future<?> type(String line) {
        FutureTask<?> task = new FutureTask<Void>(() -> handle(line.trim()), null);
        typed.add(task);
        return task;
    }

    private void handle(String line) {
        String[] words = line.split(" ", 2);
        StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        if (words[0].matches("op|jump|quit") && player == null) {
            print("No player online named " + (words.length > 1 ? words[1] : ""));
            return;
        }
        switch (words[0]) {
            case "join":
                if (player == null && words.length > 1) {
                    // No join event is called, unlike a real server, so listeners for joins never
                    // see the player.
                    players.put(words[1].toLowerCase(), newPlayer(words[1]));
                    print(words[1] + " joined the game");
                }
                return;
            case "op":
                player.setOp(true);
                print("Made " + player.getName() + " a server operator");
                return;
            case "jump":
                // Only a height is modelled: both locations sit at x and z 0 in one bare world,
                // and only the target's y is kept if the move goes ahead.
                PlayerMoveEvent move = new PlayerMoveEvent(player, new Location(world, 0, player.getY(), 0), new Location(world, 0, player.getY() + 1, 0));
                pluginManager.callEvent(move);
                if (!move.isCancelled()) {
                    player.setY(move.getTo().getY());
                }
                print(player.getName() + " moved to y=" + player.getY());
                return;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
                players.remove(player.getName().toLowerCase());
                print(player.getName() + " left the game");
                return;
            case "stop":
                stop();
                return;
            default:
                int colon = line.indexOf(": ");
                StandInPlayer speaker = colon > 0 ? players.get(line.substring(0, colon).toLowerCase()) : null;
                if (speaker == null) {
                    dispatchCommand(console, line);
                } else if (line.startsWith("/", colon + 2)) {
                    speaker.performCommand(line.substring(colon + 3));
                } else {
                    print("<" + speaker.getName() + "> " + line.substring(colon + 2));
                }
        }
    }

    public void stop() {
        print("Stopping the server");
        pluginManager.disablePlugins();
        scheduler.shutdown();
        running = false;
    }

    /**
     * Prints one line of what the server shows, and keeps it.
     */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    void register(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    @Override
    public String getVersion() {
        String version = getClass().getPackage().getName();
        // A real server gives its build and Minecraft version; this gives the last part of the
        // subclass's package, e.g. v1_12_R1.
        return "stand-in " + getName() + " (" + version.substring(version.lastIndexOf('.') + 1) + ")";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed, where a real server reports its online-mode setting.
        return false;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public StandInPlayer getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Colour, style and flags are ignored; the bar only keeps its title and players.
        return new CraftBossBar(this, title);
    }

    @Override
    public synchronized MapView createMap(World world) {
        // Ids count up from 0 and the map starts with no renderer, where a real server adds one
        // that draws the world.
        return new CraftMapView(nextMapId++);
    }

    /**
     * A command of a plug-in runs it; any other line sent by the console is run as a server command
     * and printed as such.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Runs of spaces count as one, so no empty argument arises; Bukkit splits on each single
        // space.
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            // An unknown console line is only printed as run, where a real server would try it as
            // a vanilla command.
            if (sender == console) {
                print("[console] ran: " + commandLine);
                return true;
            }
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            return command.execute(sender, words[0], args);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            return false;
        }
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
