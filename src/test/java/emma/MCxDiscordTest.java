package emma;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.Perspective;
import stubs.Webhook;

/** Each job through the stand-in server, which loads the plug-in from the class path. */
class MCxDiscordTest {
    static Webhook hook;
    static Perspective perspective;
    ByteArrayOutputStream out;
    Server server;
    Thread main;
    Path config;
    int port;

    @BeforeAll static void stubs() throws Exception { hook = new Webhook(0); perspective = new Perspective(0); }

    /** Starts a server; with settings null the plug-in writes its default config.yml. */
    void start(boolean online, String settings) throws Exception {
        // Binding port 0 and closing at once yields a currently free port for the plug-in's own
        // HTTP server.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Path dir = Files.createTempDirectory("server");
        config = dir.resolve("plugins/MCxDiscord/config.yml");
        // When settings are given the file exists before start, so the plug-in keeps it instead of
        // writing its default.
        if (settings != null) { Files.createDirectories(config.getParent()); Files.writeString(config, config(settings)); }
        hook.received.clear();
        out = new ByteArrayOutputStream();
        server = new Server(dir.toFile(), online, new PrintStream(out, true, UTF_8));
        main = new Thread(() -> {
            // The plug-in is on the test class path, so the test's own loader serves its
            // paper-plugin.yml and classes.
            try { server.start(List.of(getClass().getClassLoader())); } catch (Exception e) { throw new RuntimeException(e); }
        });
        main.setDaemon(true);
        main.start();
        // waitsForConfig checks that Done. stays absent while config.yml is missing, so start
        // cannot wait for it there.
        if (settings != null) await("Done.");
    }

    String config(String extra) {
        // For example, with the webhook stub on 40001, port 40003, the Perspective stub on 40002
        // and extra "debug: true\n", the text is five lines: webhook, token s3cret, port 40003,
        // perspective-url, then debug: true.
        return "webhook: 'http://127.0.0.1:" + hook.server.getAddress().getPort() + "/'\ntoken: s3cret\nport: " + port
                + "\nperspective-url: 'http://127.0.0.1:" + perspective.server.getAddress().getPort()
                + "/v1alpha1/comments:analyze'\n" + extra;
    }

    /**
     * chat also calls this midway, before starting a second server.
     */
    @AfterEach void stop() throws Exception { server.command("stop"); main.join(5000); }

    void await(String text) throws InterruptedException {
        // Checks every 50 ms for at most 200 rounds, about ten seconds, then asserts so that a
        // timeout fails naming the missing text.
        for (int i = 0; i < 200 && !out.toString(UTF_8).contains(text); i++) Thread.sleep(50);
        assertTrue(out.toString(UTF_8).contains(text), "console lacks " + text);
    }

    JsonObject next() throws InterruptedException {
        // Posts come off the queue in order, so each expected post, such as the join notice, must
        // be taken before the one after it.
        String body = hook.received.poll(5, SECONDS);
        assertNotNull(body, "nothing posted");
        return JsonParser.parseString(body).getAsJsonObject();
    }

    JsonObject nextEmbed() throws InterruptedException { return next().getAsJsonArray("embeds").get(0).getAsJsonObject(); }

    HttpResponse<String> http(String method, String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test void chat() throws Exception {
        start(true, "");
        server.command("join Alex");
        next();
        server.command("chat Alex hello");
        JsonObject post = next();
        assertEquals("Alex", post.get("username").getAsString());
        assertEquals("https://mc-heads.net/avatar/Alex", post.get("avatar_url").getAsString());
        assertEquals("hello", post.get("content").getAsString());
        server.command("chat Alex hi @everyone");
        await("(to Alex) You are not allowed to send messages containing @.");
        assertFalse(out.toString(UTF_8).contains("<Alex> hi @everyone"));

        stop();
        start(false, "moderation: true\n");
        server.command("join Alex");
        next();
        // The words are shut, up, you and idiot; two of the four are on the Perspective stub's
        // list, which scores 0.8 + 0.2 * 2 / 4 = 0.9.
        server.command("chat Alex shut up you idiot");
        await("(to Alex) This message could not be sent due to toxicity.");
        server.command("chat Alex good game");
        post = next();
        assertEquals("good game", post.get("content").getAsString());
        assertTrue(post.get("avatar_url").getAsString().startsWith("https://cdn.modrinth.com/"));
    }

    @Test void joinDeathLeave() throws Exception {
        start(true, "");
        server.command("join Alex");
        JsonObject embed = nextEmbed();
        assertEquals("Notification", embed.get("title").getAsString());
        assertEquals("🟢 Alex Joined!", embed.get("description").getAsString());
        server.command("death Alex Alex fell from a high place");
        embed = nextEmbed();
        assertEquals("Player Death", embed.get("title").getAsString());
        assertEquals("Alex fell from a high place", embed.get("description").getAsString());
        // The console trims the line to "death Alex", so the death message is empty and nothing
        // must be posted within 500 ms.
        server.command("death Alex  ");
        assertNull(hook.received.poll(500, MILLISECONDS));
        server.command("quit Alex");
        embed = nextEmbed();
        assertEquals("🔴 Alex Left.", embed.get("description").getAsString());
        // Alex left within ten seconds of joining, so the footer reads 00:00:0 followed by one
        // digit.
        assertTrue(embed.getAsJsonObject("footer").get("text").getAsString().matches("Playtime: 00:00:0\\d"));
    }

    @Test void advancements() throws Exception {
        start(true, "");
        server.command("join Alex");
        next();
        server.command("advancement Alex story/mine_stone");
        server.command("advancement Alex story/smelt_iron");
        JsonObject embed = nextEmbed();
        assertEquals("Advancement Unlocked", embed.get("title").getAsString());
        assertEquals("Alex → Story: mine stone, Story: smelt iron", embed.get("description").getAsString());
        server.command("advancement Alex recipes/misc/stick");
        http("GET", "/version", ""); // a warm client lands the reload within the 200 ms batch
        server.command("advancement Alex story/mine_diamond");
        assertEquals(200, http("POST", "/reload", "token=s3cret").statusCode());
        await("Reloading plugin");
        // The next post must hold only root, so neither the recipe nor mine_diamond, which came
        // right before the reload, may be posted.
        server.command("advancement Alex story/root");
        assertEquals("Alex → Story: root", nextEmbed().get("description").getAsString());
    }

    @Test void bridge() throws Exception {
        start(true, "");
        server.command("join Alex");
        assertEquals(200, http("POST", "/link", "token=s3cret").statusCode());
        assertEquals(401, http("POST", "/link", "token=wrong").statusCode());
        assertEquals(405, http("GET", "/link", "").statusCode());
        assertEquals(200, http("POST", "/chat", "token=s3cret&user=Bob&msg=hi+there").statusCode());
        await("[Discord] Bob: hi there");
        assertEquals(401, http("POST", "/chat", "token=wrong&user=Bob&msg=hi").statusCode());
        assertEquals(401, http("POST", "/chat", "token=s3cret&user=Bob").statusCode());
        assertEquals("1.0.0", http("GET", "/version", "").body());
        assertEquals("Alex\n", http("GET", "/playerlist", "").body());

        Files.writeString(config, config("moderation: true\ndebug: true\n"));
        // Cleared so that the HTTP server started line awaited below can only come from this
        // reload.
        out.reset();
        assertEquals(200, http("POST", "/reload", "token=s3cret").statusCode());
        await("HTTP server started");
        // In "you idiot" one of the two words is abusive, scoring 0.9, so with moderation on the
        // chat is refused with 403.
        assertEquals(403, http("POST", "/chat", "token=s3cret&user=Bob&msg=you+idiot").statusCode());
        await("Blocked Bob's message due to toxicity.");
    }

    @Test void waitsForConfig() throws Exception {
        start(true, null);
        // The default config.yml lacks webhook and token, so the plug-in reports them and the
        // server does not reach Done.
        await("Missing required config values: webhook, token");
        assertFalse(out.toString(UTF_8).contains("Done."));
        // Writing a full config while the server waits lets startup finish without a restart.
        Files.writeString(config, config(""));
        await("HTTP server started on port " + port);
        assertEquals(200, http("GET", "/version", "").statusCode());
    }
}
