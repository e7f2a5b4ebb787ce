// Stand-in for Discord's webhook: prints each POSTed body and answers 204, as Discord does without ?wait.
// Run: java -cp STUBS.jar stubs.Webhook PORT
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpServer;

public class Webhook {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public final HttpServer server;

    public Webhook(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any path and body are taken; Discord needs a valid webhook URL and answers 400 to an
        // empty message.
        server.createContext("/", ex -> {
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                System.out.println(body);
                received.add(body);
                ex.sendResponseHeaders(204, -1);
            } else ex.sendResponseHeaders(405, -1);
            ex.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Webhook stub on port " + new Webhook(Integer.parseInt(args[0])).server.getAddress().getPort());
    }
}
