/*
 * Bridges a Paper server and a Discord webhook in both directions: player chat, joins, quits,
 * deaths and advancements are posted to the webhook, and an embedded HTTP server accepts chat,
 * token checks, reloads and version or player-list queries. onEnable loads the version and config,
 * blocks until webhook, token and port are all set, and only then registers the listener methods
 * and starts the server on the configured port. Listener methods build JSON with escapeJson and
 * pass it to runAsync, so postJson sends it off the server thread. The HTTP handlers share the
 * plugin instance, read form bodies through readBody and parseForm, and compare the token field
 * with authToken. Advancements are batched per player through pendingAdv and advTimers on a
 * single-thread scheduler.
 */
package emma;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.advancement.Advancement;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * “MC×Disc” – a Paper plug-in that bridges chat,
 * join/leave, deaths, advancements and moderation with Discord.
 */
public class MCxDiscord extends JavaPlugin implements Listener {

    // ── Config / runtime state ────────────────────────────────────────────────
    private String  webhookUrl, authToken, perspectiveUrl;
    /**
     * A value of 0 or below counts as missing and keeps the config invalid.
     */
    private int     httpPort;
    /**
     * configValid starts false and is set true only by reloadPluginConfig once webhook, token and
     * port are all present.
     */
    private boolean debug, moderationEnabled, configValid = false;
    private HttpServer server;
    /**
     * Stays "unknown" when the bundled descriptor or its version key is absent; /version serves
     * this value.
     */
    private String  cachedVersion = "unknown";

    /**
     * Join time in epoch milliseconds per player, removed on quit after the playtime footer is
     * computed.
     */
    private final Map<UUID, Long> sessionJoinTimes = new ConcurrentHashMap<>();
    /**
     * Advancement names gathered for a player during the 200 ms window before one embed lists them
     * all.
     */
    private final Map<UUID, List<String>> pendingAdv = new ConcurrentHashMap<>();
    /**
     * Holds the one pending flush per player; its presence is what stops a second timer being
     * scheduled.
     */
    private final Map<UUID, ScheduledFuture<?>> advTimers = new ConcurrentHashMap<>();
    /**
     * Single thread, so flush tasks run one at a time; a new one is created on every enable.
     */
    private ScheduledExecutorService advScheduler;

    // Discord webhook branding
    private static final String
            BOT_NAME   = "MC×Disc",
            BOT_AVATAR = "https://cdn.modrinth.com/data/l3UqzYGx/9aca66c04eef38ce55e85c642962e1fa0b29ba1c.png";

    // ─────────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────────
    @Override public void onEnable() {
        // Created before the config wait so advancement batching has an executor as soon as
        // listeners exist.
        advScheduler = Executors.newSingleThreadScheduledExecutor();
        // Writes the bundled config.yml only when no file exists yet, before reloadPluginConfig
        // reads it.
        saveDefaultConfig();
        loadVersion();
        reloadPluginConfig();
        // waitConfigLoop returns only after configValid turns true, so enabling stops here until
        // the file is fixed.
        if (!configValid) waitConfigLoop();
        if (configValid) {
            Bukkit.getPluginManager().registerEvents(this, this);
            startHttpServer();
        }
    }

    @Override public void onDisable() {
        // Stopping with delay 0 drops exchanges that are still in progress; its pool is shut down.
        if (server != null) { server.stop(0); ((ExecutorService) server.getExecutor()).shutdown(); }
        // Cancels pending advancement flushes; batches still waiting are dropped without being
        // sent.
        advScheduler.shutdownNow(); advTimers.clear(); pendingAdv.clear();
    }

    private void loadVersion() {
        // Reads the version from the descriptor packed in the plugin jar, not from any file on
        // disk.
        try (InputStream is = getResource("paper-plugin.yml")) {
            if (is != null) {
                YamlConfiguration cfg = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(is, StandardCharsets.UTF_8));
                cachedVersion = cfg.getString("version", cachedVersion);
            } else getLogger().warning("Version info not found.");
        } catch (IOException e) { getLogger().warning("Error reading version: " + e.getMessage()); }
    }

    /**
     * Re-reads config.yml on every call; strings are trimmed, so whitespace-only values count as
     * missing. Example: a webhook set, token "  " and port 0 logs "Missing required config values:
     * token, port".
     */
    private void reloadPluginConfig() {
        try {
            reloadConfig();
            FileConfiguration cfg = getConfig();
            // Keys absent from the file fall back to the bundled defaults.
            cfg.options().copyDefaults(true);

            webhookUrl         = cfg.getString("webhook", "").trim();
            authToken          = cfg.getString("token",   "").trim();
            httpPort           = cfg.getInt   ("port",    0);
            moderationEnabled  = cfg.getBoolean("moderation", false);
            debug              = cfg.getBoolean("debug", false);
            perspectiveUrl     = cfg.getString("perspective-url", "").trim();

            List<String> missing = new ArrayList<>();
            if (webhookUrl.isEmpty()) missing.add("webhook");
            if (authToken.isEmpty())  missing.add("token");
            if (httpPort <= 0)        missing.add("port");

            if (!missing.isEmpty()) {
                getLogger().severe("Missing required config values: "
                        + String.join(", ", missing));
                configValid = false;
            } else configValid = true;
        } catch (Exception e) {
            getLogger().severe("Config load error: " + e.getMessage());
            configValid = false;
        }
    }

    /**
     * Blocks the calling thread, retrying reloadPluginConfig every 5 seconds while a second
     * executor logs a red reminder every 5 seconds from the start; interrupts are swallowed, so
     * the loop ends only when the config becomes valid.
     */
    private void waitConfigLoop() {
        getLogger().severe("Invalid config. Hanging until corrected...");
        ScheduledExecutorService hang = Executors.newSingleThreadScheduledExecutor();
        hang.scheduleAtFixedRate(() -> getLogger().severe(ChatColor.RED
                + "Config still invalid. Please fix config.yml"), 0, 5, TimeUnit.SECONDS);
        while (!configValid) try { Thread.sleep(5000); reloadPluginConfig(); }
            catch (InterruptedException ignored) {}
        hang.shutdownNow();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  HTTP server (plugin bridge endpoints)
    // ─────────────────────────────────────────────────────────────────────────
    private void startHttpServer() {
        try {
            // Binds the wildcard address on the configured port; a backlog of 0 leaves the system
            // default.
            server = HttpServer.create(new InetSocketAddress(httpPort), 0);
            server.createContext("/link",        new LinkHandler(this));
            server.createContext("/chat",        new ChatHandler(this));
            server.createContext("/version",     new VersionHandler(this));
            server.createContext("/reload",      new ReloadHandler(this));
            server.createContext("/playerlist",  new PlayerListHandler());
            // Four worker threads, so a slow moderation call in one /chat request does not hold up
            // the other endpoints.
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            getLogger().info("HTTP server started on port " + httpPort);
        } catch (IOException e) {
            getLogger().severe("HTTP start error: " + e.getMessage());
            // A bind failure, such as a port already in use, disables the plugin, which runs
            // onDisable.
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Event handlers
    // ─────────────────────────────────────────────────────────────────────────
    @EventHandler public void onChat(AsyncPlayerChatEvent e) {
        // The "@" check runs first, so such messages never reach the moderation request or the
        // webhook; only messages passing both checks are forwarded.
        Player p = e.getPlayer(); String msg = e.getMessage();
        if (msg.contains("@")) {
            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + "You are not allowed to send messages containing @.");
        } else if (moderationEnabled && isToxic(msg)) {
            e.setCancelled(true);
            p.sendMessage(ChatColor.RED + "This message could not be sent due to toxicity.");
        } else sendChat(p, msg);
    }

    @EventHandler public void onJoin(PlayerJoinEvent e) {
        sessionJoinTimes.put(e.getPlayer().getUniqueId(), System.currentTimeMillis());
        sendEmbed("Notification", "🟢 " + e.getPlayer().getName() + " Joined!", BOT_NAME, BOT_AVATAR);
    }

    @EventHandler public void onQuit(PlayerQuitEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // With no recorded join time the current time is used, so the footer reads 00:00:00.
        long joined = sessionJoinTimes.getOrDefault(id, System.currentTimeMillis());
        sessionJoinTimes.remove(id);
        // Example: a session of 3,725,000 ms becomes 3725 s and the footer "Playtime: 01:02:05".
        sendEmbedWithFooter("Notification", "🔴 " + e.getPlayer().getName() + " Left.",
                "Playtime: " + formatDuration(System.currentTimeMillis() - joined),
                BOT_NAME, BOT_AVATAR);
    }

    @EventHandler public void onDeath(PlayerDeathEvent e) {
        String dm = e.getDeathMessage();
        // Null or blank death messages are not posted.
        if (dm != null && !dm.isBlank()) sendEmbed("Player Death", dm, BOT_NAME, BOT_AVATAR);
    }

    @EventHandler public void onAdvancement(PlayerAdvancementDoneEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        Advancement advancement = e.getAdvancement();
        // Only advancements that have display data and announce to chat are batched; others send
        // nothing.
        if (advancement.getDisplay() != null
                && advancement.getDisplay().doesAnnounceToChat()) {
            // The key path is made readable, e.g. "story/mine_stone" becomes "Story: mine stone".
            String adv = formatAdvKey(advancement.getKey().getKey());
            pendingAdv.computeIfAbsent(id, k -> new ArrayList<>()).add(adv);
            // The first advancement schedules a flush 200 ms later; any others arriving before it
            // runs are appended to the same list and share one embed.
            if (!advTimers.containsKey(id)) {
                advTimers.put(id, advScheduler.schedule(() -> {
                    // Both entries are removed inside the task, the timer first, so the next
                    // advancement after the flush starts a fresh batch and timer.
                    advTimers.remove(id); List<String> list = pendingAdv.remove(id);
                    // The player's display name is read when the flush runs, on the scheduler
                    // thread.
                    if (list != null && !list.isEmpty())
                        sendEmbed("Advancement Unlocked",
                                e.getPlayer().getDisplayName() + " → " + String.join(", ", list),
                                BOT_NAME, BOT_AVATAR);
                }, 200, TimeUnit.MILLISECONDS));
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Moderation helpers
    // ─────────────────────────────────────────────────────────────────────────
    private boolean isToxic(String msg) {
        // Posts the message to perspectiveUrl asking for six attributes and returns true if any
        // summary score exceeds 0.8 (INSULT at 0.85 blocks, 0.8 exactly passes). Any exception,
        // including a non-2xx reply from getInputStream or a missing attributeScores object, logs
        // a warning and returns false, so the message goes through.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(perspectiveUrl).openConnection();
            c.setRequestMethod("POST"); c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            String payload = """
                    {
                      "comment": { "text": "%s" },
                      "requestedAttributes": {
                        "TOXICITY": {},
                        "SEVERE_TOXICITY": {},
                        "IDENTITY_ATTACK": {},
                        "INSULT": {},
                        "PROFANITY": {},
                        "THREAT": {}
                      }
                    }
                    """.formatted(escapeJson(msg));
            try (OutputStream os = c.getOutputStream()) { os.write(payload.getBytes(StandardCharsets.UTF_8)); }
            JsonObject root;
            // The reply is decoded with the platform default charset, as no charset is passed.
            try (InputStreamReader r = new InputStreamReader(c.getInputStream())) {
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
            JsonObject attrs = root.getAsJsonObject("attributeScores");
            // Returns at the first attribute over the threshold, so only that one is logged.
            for (String key : attrs.keySet()) {
                double score = attrs.getAsJsonObject(key).getAsJsonObject("summaryScore")
                        .get("value").getAsDouble();
                if (score > 0.8) {
                    getLogger().info("Blocked message due to " + key + " score: " + score);
                    return true;
                }
            }
            return false;
        } catch (Exception e) { getLogger().warning("Perspective error: " + e.getMessage()); }
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Discord helper methods
    // ─────────────────────────────────────────────────────────────────────────
    private void sendChat(Player p, String msg) {
        // Colour codes are stripped so the webhook username is plain text.
        String name = ChatColor.stripColor(p.getDisplayName());
        // In online mode the avatar is rendered from the player name by a public head service; in
        // offline mode the bot avatar is used.
        String avatar = Bukkit.getOnlineMode() ? "https://mc-heads.net/avatar/" + p.getName()
                :  BOT_AVATAR;
        sendWebhook(name, msg, avatar);
    }

    private void sendWebhook(String user, String content, String avatar) {
        String json = """
                {
                  "username":"%s",
                  "avatar_url":"%s",
                  "content":"%s"
                }
                """.formatted(escapeJson(user), escapeJson(avatar), escapeJson(content));
        // The JSON is built on the calling thread, but webhookUrl is read when the async task
        // runs.
        runAsync(() -> postJson(webhookUrl, json));
    }

    private void sendEmbed(String title, String desc, String user, String avatar) {
        String json = """
                {
                  "username":"%s",
                  "avatar_url":"%s",
                  "embeds":[{"title":"%s","description":"%s"}]
                }
                """.formatted(escapeJson(user), escapeJson(avatar),
                escapeJson(title), escapeJson(desc));
        runAsync(() -> postJson(webhookUrl, json));
    }

    private void sendEmbedWithFooter(String title, String desc, String footer,
                                     String user, String avatar) {
        String json = """
                {
                  "username":"%s",
                  "avatar_url":"%s",
                  "embeds":[{"title":"%s","description":"%s","footer":{"text":"%s"}}]
                }
                """.formatted(escapeJson(user), escapeJson(avatar),
                escapeJson(title), escapeJson(desc), escapeJson(footer));
        runAsync(() -> postJson(webhookUrl, json));
    }

    private void runAsync(Runnable r) { Bukkit.getScheduler().runTaskAsynchronously(this, r); }

    /**
     * Every failure is logged and swallowed, so event handlers never see webhook errors.
     */
    private void postJson(String urlStr, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(urlStr).openConnection();
            c.setRequestMethod("POST"); c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(json.getBytes(StandardCharsets.UTF_8)); }
            // Discord returns 204 for a webhook post without ?wait and 200 with it; any code
            // outside 2xx has its error body logged.
            if (c.getResponseCode() / 100 != 2) logErrors(c);
        } catch (Exception e) { getLogger().warning("Webhook error: " + e.getMessage()); }
    }

    /**
     * Reads the whole error body and joins its lines without separators into one warning.
     */
    private void logErrors(HttpURLConnection c) throws IOException {
        // getErrorStream is read for every code outside 2xx.
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(c.getErrorStream(), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = r.readLine()) != null) sb.append(line);
            getLogger().warning("Webhook error body: " + sb);
        }
    }

    // Utility
    private String escapeJson(String s) {
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled; only these three characters are rewritten. Example: a"b becomes a\"b.
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n");
    }
    private String formatDuration(long ms) {
        // Sub-second remainder is dropped and hours are not wrapped: 90,061,000 ms gives
        // "25:01:01".
        long s = ms / 1000; return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }
    private String formatAdvKey(String key) {
        // Example: "adventure/kill_a_mob" becomes "Adventure: kill a mob"; an empty key makes
        // charAt(0) throw.
        String f = key.replace("_", " ").replace("/", ": ");
        return Character.toUpperCase(f.charAt(0)) + f.substring(1);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  HTTP handler inner classes
    // ─────────────────────────────────────────────────────────────────────────
    private static class LinkHandler implements HttpHandler {
        /**
         * Lets the caller check a token; the reply carries only a status and no body.
         */
        private final MCxDiscord plugin;
        public LinkHandler(MCxDiscord plugin) { this.plugin = plugin; }

        @Override public void handle(HttpExchange ex) throws IOException {
            if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
                ex.sendResponseHeaders(405, -1); return;
            }
            // Extract token from “token=…” exactly like ChatHandler
            String body = plugin.readBody(ex);
            // A body without a token field gives null from the map, which equals never matches, so
            // the reply is 401.
            Map<String, String> p = plugin.parseForm(body);

            // Compare with our configured authToken (case-sensitive)
            boolean valid = plugin.authToken.equals(p.get("token"));

            // Reply 200 if valid, 401 if not
            ex.sendResponseHeaders(valid ? 200 : 401, -1);
        }
    }

    private static class ChatHandler implements HttpHandler {
        private final MCxDiscord plugin;
        public ChatHandler(MCxDiscord plugin) { this.plugin = plugin; }
        /**
         * Checks run in order: method (405), token and both fields (401), moderation (403), then
         * broadcast (200); a missing user or msg also answers 401.
         */
        @Override public void handle(HttpExchange ex) throws IOException {
            if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
                ex.sendResponseHeaders(405, -1); return;
            }
            Map<String, String> p = plugin.parseForm(plugin.readBody(ex));
            String token = p.get("token"), user = p.get("user"), msg = p.get("msg");
            if (!plugin.authToken.equals(token) || user == null || msg == null) {
                ex.sendResponseHeaders(401, -1); return;
            }
            if (plugin.moderationEnabled && plugin.isToxic(msg)) {
                ex.sendResponseHeaders(403, -1);
                if (plugin.debug) plugin.getLogger().info("Blocked " + user + "'s message due to toxicity.");
                return;
            }
            // Broadcasting is queued for the next tick on the main thread; the 200 is sent without
            // waiting for it. The result looks like "[Discord] user: text" with the prefix and
            // name in blue.
            Bukkit.getScheduler().runTask(plugin, () -> Bukkit.broadcastMessage(
                    "" + ChatColor.BLUE + "[Discord] " + user + ChatColor.RESET + ": " + msg));
            ex.sendResponseHeaders(200, -1);
        }
    }

    private static class VersionHandler implements HttpHandler {
        private final MCxDiscord plugin;
        public VersionHandler(MCxDiscord plugin) { this.plugin = plugin; }
        @Override public void handle(HttpExchange ex) throws IOException {
            if (!ex.getRequestMethod().equalsIgnoreCase("GET")) {
                ex.sendResponseHeaders(405, -1); return;
            }
            // Sending the exact byte length before writing lets the client read the body without
            // chunking.
            byte[] resp = plugin.cachedVersion.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, resp.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(resp); }
        }
    }

    private static class ReloadHandler implements HttpHandler {
        private final MCxDiscord plugin;
        public ReloadHandler(MCxDiscord plugin) { this.plugin = plugin; }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            // The 200 is sent before the reload is queued, so the caller gets its answer even
            // though onDisable then stops this server.
            if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
                ex.sendResponseHeaders(405, -1); return;
            }

            Map<String, String> p = plugin.parseForm(plugin.readBody(ex));
            String token = p.get("token");

            // Null is checked first, because the comparison is called on the request value.
            if (token == null || !token.equals(plugin.authToken)) {
                ex.sendResponseHeaders(401, -1); return;
            }

            ex.sendResponseHeaders(200, -1);
            // Runs on the main thread next tick: disabling calls onDisable, and enabling runs
            // onEnable again, which rereads the config and starts a fresh server on the configured
            // port.
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getLogger().info("Received remote reload request. Reloading plugin...");
                Bukkit.getPluginManager().disablePlugin(plugin);
                Bukkit.getPluginManager().enablePlugin(plugin);
            });
        }
    }
    /**
     * No token is checked; the list of online player names is open to any GET.
     */
    public static class PlayerListHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                    exchange.sendResponseHeaders(405, -1); // Method Not Allowed
                    return;
            }

            // Copies the online players so the loop works on a fixed snapshot.
            List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
            StringBuilder response = new StringBuilder();

            for (Player player : players) {
                    // One name per line with a trailing newline; an empty server gives 200 with a
                    // zero-length body.
                    response.append(player.getName()).append("\n");
            }

            byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);

            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);

            try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
            }
        }
    }

    
    // Helpers
    private String readBody(HttpExchange ex) throws IOException {
        // Lines are joined without separators, so any newlines in the body are dropped.
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder(); String line;
            while ((line = br.readLine()) != null) sb.append(line);
            return sb.toString();
        }
    }
    /**
     * Splits on "&" and then at the first "=", so values may contain "="; parts without "=" are
     * skipped and a repeated key keeps its last value. Example: "token=a%3Db&user=x+y" gives token
     * "a=b" and user "x y"; an empty body gives an empty map.
     */
    private Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        for (String part : body.split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2)
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }
}
