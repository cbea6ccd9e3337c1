// Local replacement of the app's servers, on this machine: serves the remote values (one JSON
// object) at /remote-config.json, answers the start-up request at /startup, and serves the files
// of a folder, if one is given, under /files/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class LocalServer {
    private final HttpServer server;

    public LocalServer(String remoteValues, Path files) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/remote-config.json", e -> send(e, 200, "application/json", remoteValues.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/startup", e -> send(e, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", e -> {
            Path file = files == null ? null : files.resolve(e.getRequestURI().getPath().substring(7)).normalize();
            if (file == null || !file.startsWith(files) || !Files.isRegularFile(file))
                send(e, 404, "text/plain", new byte[0]);
            else
                send(e, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
        });
        server.start();
    }

    /** Points the app's server settings at this server and returns its address. */
    public String pointAppHere() {
        String url = "http://localhost:" + server.getAddress().getPort();
        System.setProperty("firebase.remoteconfig.url", url + "/remote-config.json");
        System.setProperty("app.server.url", url);
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
