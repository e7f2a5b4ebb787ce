// Stand-in for Google's Perspective API: answers comments:analyze with a score for each requested
// attribute, from the share of the comment's words that are on a short list of abusive words.
// Run: java -cp STUBS.jar stubs.Perspective PORT
package stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class Perspective {
    static final Set<String> ABUSIVE = Set.of("idiot", "stupid", "moron", "loser", "dumb", "trash", "shut");
    public final HttpServer server;

    public Perspective(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Takes any method and no API key, which the real service requires.
        server.createContext("/v1alpha1/comments:analyze", ex -> {
            JsonObject req = JsonParser.parseReader(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String[] words = req.getAsJsonObject("comment").get("text").getAsString().toLowerCase().split("\\W+");
            long abusive = Arrays.stream(words).filter(ABUSIVE::contains).count();
            // Any abusive word scores above 0.8; clean text scores 0.
            double score = abusive == 0 ? 0 : 0.8 + 0.2 * abusive / words.length;
            JsonObject scores = new JsonObject();
            for (String attribute : req.getAsJsonObject("requestedAttributes").keySet()) {
                JsonObject value = new JsonObject(), summary = new JsonObject();
                value.addProperty("value", score);
                summary.add("summaryScore", value);
                scores.add(attribute, summary);
            }
            JsonObject resp = new JsonObject();
            // The real response also carries a languages list, which this stub leaves out.
            resp.add("attributeScores", scores);
            byte[] bytes = resp.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Perspective stub on port " + new Perspective(Integer.parseInt(args[0])).server.getAddress().getPort());
    }
}
