// Stand-in for the promotion server: serves the files under stubs/promotion-server on this
// machine. Written from this project's callers.
package promotion.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves static files at http://127.0.0.1:18089/. The folder is stubs/promotion-server relative to
 * the working directory, or the path in the system property "promotion.server.root".
 */
public final class PromotionServer {

    public static final int PORT = 18089;
    private static final String DEFAULT_ROOT = "stubs/promotion-server";

    private static PromotionServer running;

    private final HttpServer server;

    private PromotionServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized PromotionServer start() {
        if (running != null) {
            return running;
        }
        final Path root = Paths.get(System.getProperty("promotion.server.root", DEFAULT_ROOT))
                .toAbsolutePath().normalize();
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(root, exchange);
                }
            });
            server.start();
            running = new PromotionServer(server);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (PromotionServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
