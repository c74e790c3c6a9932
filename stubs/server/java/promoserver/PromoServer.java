// Stand-in for the cross-promotion server that XTAD downloads from, an ad server that is not
// rebuilt: it serves games.json, a small list of made-up games, on 127.0.0.1 for any request and
// keeps the addresses asked for. It runs with the tests and the start, not in the app.
package promoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PromoServer() throws IOException {
        byte[] games;
        try (InputStream in = PromoServer.class.getResourceAsStream("/games.json")) {
            games = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, games.length);
            exchange.getResponseBody().write(games);
            exchange.close();
        });
        server.start();
    }

    /** The value for the xtad.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
