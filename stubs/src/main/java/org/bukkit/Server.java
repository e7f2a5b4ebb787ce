// Stand-in for the Paper server: hosts the plug-ins in plugins/*.jar and takes, on its console, the player
// actions that a real server gets from clients. Run it in the server folder: java -jar STUBS.jar [offline]
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementDisplay;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    static final String COMMANDS =
            "Commands: join NAME, chat NAME TEXT, death NAME TEXT, advancement NAME KEY, quit NAME, stop";
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, Player> players = new ConcurrentHashMap<>();
    final boolean onlineMode;
    private final File folder;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private volatile boolean running = true;

    public Server(File folder, boolean onlineMode, PrintStream out) {
        this.folder = folder; this.onlineMode = onlineMode; this.out = out;
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                // Prints the raw message, so {0}-style parameters stay unfilled, unlike output
                // from a java.util.logging Formatter.
                print("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + r.getMessage()
                        + (r.getThrown() == null ? "" : ": " + r.getThrown()));
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !Arrays.asList(args).contains("offline"), System.out);
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try { for (String line; (line = in.readLine()) != null; ) server.command(line); }
            catch (Exception e) { server.print("Console closed: " + e); }
        }, "Console");
        console.setDaemon(true);
        console.start();
        List<ClassLoader> jars = new ArrayList<>();
        File[] files = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : files == null ? new File[0] : files)
            jars.add(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        server.start(jars);
        System.exit(0);
    }

    /** The main thread: loads and enables each plug-in by its paper-plugin.yml, then ticks until stop. */
    public void start(List<ClassLoader> pluginLoaders) throws Exception {
        for (ClassLoader loader : pluginLoaders) {
            YamlConfiguration desc;
            try (InputStream in = loader.getResourceAsStream("paper-plugin.yml")) {
                desc = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            String name = desc.getString("name", null);
            print("Loading " + name);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(desc.getString("main", null))
                    .getDeclaredConstructor().newInstance();
            plugin.init(name, new File(folder, "plugins/" + name));
            plugins.add(plugin);
            pluginManager.enablePlugin(plugin);
        }
        print("Done. " + COMMANDS);
        while (running) { scheduler.tick(); Thread.sleep(50); }
        // Disables in load order; Bukkit's plug-in manager disables in reverse.
        for (JavaPlugin plugin : plugins) pluginManager.disablePlugin(plugin);
    }

    /** One console line; all but chat wait for the main thread to run them. */
    public void command(String line) {
        String[] a = line.trim().split(" ", 3);
        String name = a.length > 1 ? a[1] : "", text = a.length > 2 ? a[2] : "";
        if (a[0].equals("stop")) { running = false; return; }
        Player p = a[0].equals("join") ? new Player(name) : players.get(name);
        if (p == null || name.isEmpty()) { print(name.isEmpty() ? COMMANDS : name + " is not online"); return; }
        Object event = switch (a[0]) {
            case "join" -> new PlayerJoinEvent(p);
            case "quit" -> new PlayerQuitEvent(p);
            case "death" -> new PlayerDeathEvent(p, text);
            case "advancement" -> new PlayerAdvancementDoneEvent(p, new Advancement(new NamespacedKey(text),
                    text.startsWith("recipes/") ? null : new AdvancementDisplay(true)));
            case "chat" -> new AsyncPlayerChatEvent(p, text);
            default -> null;
        };
        if (event == null) print(COMMANDS);
        else if (event instanceof AsyncPlayerChatEvent chat) {
            pluginManager.callEvent(chat);
            if (!chat.isCancelled()) print("<" + name + "> " + text);
        } else CompletableFuture.runAsync(() -> {
            if (event instanceof PlayerJoinEvent) players.put(name, p);
            pluginManager.callEvent(event);
            if (event instanceof PlayerQuitEvent) players.remove(name);
        }, task -> scheduler.runTask(null, task)).join();
    }

    /** The console: colour codes are dropped. */
    public void print(String message) { out.println(ChatColor.stripColor(message)); }
}
