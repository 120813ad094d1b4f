/*
 * Stand-in for the vendor's licence and activation server (activation/login, activation/new, activation/secure-check,
 * activation/check, activation/check-light). That server can't be had here, and activation and the licence check stay
 * in force: this stand-in refuses every request with HTTP 403, which the app handles as a refusal (activation: the code
 * is not accepted; licence check: the licence is expired). It keeps nothing and grants nothing.
 *
 * Start: java stubs/licence/LicenceServer.java [port]   (default 8081, on 127.0.0.1)
 * Point the app at it with the system property -Dmobipos.licence_endpoint=http://127.0.0.1:8081
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            System.out.println("refused " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"error\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("licence stand-in refusing on http://127.0.0.1:" + port);
    }
}
