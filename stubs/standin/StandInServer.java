// Base of the local server stand-ins in stubs/: a small HTTP server on this machine's loopback
// address that answers JSON, for the servers that can't be had here (the Parse server and the
// social SDK's API server).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class StandInServer {

    private HttpServer server;

    /** Listens on 127.0.0.1 at the port of the given URL, e.g. "http://127.0.0.1:1337/parse/". */
    public void start(String url) throws IOException {
        int port = java.net.URI.create(url).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                String body = read(exchange.getRequestBody());
                Reply reply = handle(exchange, exchange.getRequestURI().getPath(), body);
                send(exchange, reply.status, reply.body);
            } catch (Exception e) {
                send(exchange, 500, "{\"error\":\"" + e + "\"}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request; path is the URL path, body the request body as text. */
    protected abstract Reply handle(HttpExchange exchange, String path, String body) throws Exception;

    protected static final class Reply {
        final int status;
        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
