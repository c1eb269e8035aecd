// A small replacement for the statistics upload server (this project's own code, not the real service).
package megadata;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on 127.0.0.1, accepts POSTs on any path, decodes the XOR body
 * (key = body length % 127, 0 -> 127, each byte ^ key), parses the JSON array,
 * prints each record and keeps it. 200 for a good body, 400 for one that does not parse.
 */
public class ULStatisticsUploadServer {
    public static final int DEFAULT_PORT = 18090;
    private static final String PREFIX = "[upload-server] ";
    private static final Charset UTF_8 = Charset.forName("utf-8");

    private final HttpServer server;
    private final List<JsonObject> records = new ArrayList<JsonObject>();

    private ULStatisticsUploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleRequest(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) and returns it running.
     */
    public static ULStatisticsUploadServer start(int port) throws IOException {
        ULStatisticsUploadServer uploadServer = new ULStatisticsUploadServer(port);
        uploadServer.server.start();
        System.out.println(PREFIX + "listening on http://127.0.0.1:" + uploadServer.getPort() + "/");
        return uploadServer;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * A copy of the records received so far.
     */
    public List<JsonObject> getRecords() {
        synchronized (records) {
            return new ArrayList<JsonObject>(records);
        }
    }

    /**
     * Decodes the XOR-encoded body: key = length % 127 (0 -> 127), each byte ^ key.
     */
    public static byte[] decode(byte[] body) {
        int key = body.length % 127;
        if (key == 0) key = 127;
        byte[] result = new byte[body.length];
        for (int i = 0; i < body.length; i++) {
            result[i] = (byte) (body[i] ^ key);
        }
        return result;
    }

    private void handleRequest(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                respond(exchange, 405, "POST only");
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            List<JsonObject> received = new ArrayList<JsonObject>();
            try {
                JsonArray array = JsonArray.readFrom(new String(decode(body), UTF_8));
                for (JsonValue value : array) {
                    received.add(value.asObject());
                }
            } catch (RuntimeException e) {
                System.out.println(PREFIX + "bad body (" + body.length + " bytes): " + e.getMessage());
                respond(exchange, 400, "bad body");
                return;
            }
            synchronized (records) {
                for (JsonObject record : received) {
                    System.out.println(PREFIX + record.toString());
                    records.add(record);
                }
            }
            respond(exchange, 200, "ok");
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        final ULStatisticsUploadServer uploadServer = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                uploadServer.stop();
            }
        });
        Thread.currentThread().join();
    }
}
