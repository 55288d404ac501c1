/*
 * Stands in for the game's time service (GlobalVariables.GET_TIME_URL): a small HTTP server on
 * 127.0.0.1 that answers every GET with the current time in milliseconds.
 */
package timeservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class TimeService {

    /** The setting GlobalVariables.GET_TIME_URL is read from. */
    public static final String PROPERTY = "mathcash.getTimeUrl";

    private final HttpServer server;

    private TimeService(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the service on the 127.0.0.1 port that the setting names, or, when the setting is
     * not a 127.0.0.1 URL, on a free port, and then points the setting at it.
     */
    public static TimeService start() throws IOException {
        int port = 0;
        String url = System.getProperty(PROPERTY);
        if (url != null) {
            URI uri = URI.create(url);
            if ("127.0.0.1".equals(uri.getHost()) && uri.getPort() > 0) {
                port = uri.getPort();
            }
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        if (port == 0) {
            System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/getTime");
        }
        return new TimeService(server);
    }

    public void stop() {
        server.stop(0);
    }
}
