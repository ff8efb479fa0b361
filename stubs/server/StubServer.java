/*
 * Stand-in for the app's content server (which can't be had here): a small HTTP server on the
 * JDK's com.sun.net.httpserver. It answers the requests of network/WezeitAPI and the other
 * callers, computing every answer from the seed data file (stubs/server/seed.json, or the path in
 * the system property "wezeit.seed") plus what clients post; state lives in memory.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** System property naming the seed file. */
    public static final String PROPERTY_SEED = "wezeit.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state;
    private final boolean verbose;

    private StubServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        this.state = new ServerState(loadSeed(), this);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0: a free one), loading the seed file. */
    public static StubServer start(int port) {
        return start(port, false);
    }

    private static StubServer start(int port, boolean verbose) {
        try {
            StubServer server = new StubServer(port, verbose);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The latest verification code sent to that phone number, or null. */
    public String lastCode(String mobile) {
        return state.lastCode(mobile);
    }

    /** The server's state, for tests that look at what was posted. */
    public ServerState state() {
        return state;
    }

    void log(String line) {
        if (verbose) {
            System.out.println("[stub-server] " + line);
        }
    }

    private static JsonObject loadSeed() throws IOException {
        String path = System.getProperty(PROPERTY_SEED, DEFAULT_SEED);
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Request request = readRequest(exchange);
            log(request.method + " " + exchange.getRequestURI());
            Response response = state.dispatch(request);
            status = response.status;
            out = response.body;
            type = response.contentType;
        } catch (Exception e) {
            status = 500;
            out = ("{\"status\":\"error\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            log("failed: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseQuery(query, request.params, false);
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            request.body = bytes.toByteArray();
        }
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (request.body.length > 0 && request.contentType != null
                && request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.ISO_8859_1), request.params, true);
        }
        return request;
    }

    /** Query strings keep a '+' as it is (as the app's signing does); form bodies read it as a space. */
    static void parseQuery(String query, Map<String, String> into, boolean form) {
        for (String piece : query.split("&")) {
            int eq = piece.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            into.put(decode(piece.substring(0, eq), form), decode(piece.substring(eq + 1), form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** One request: its method, path, parameters (query and form body together) and raw body. */
    static class Request {
        String method;
        String path;
        String contentType;
        final Map<String, String> params = new HashMap<String, String>();
        byte[] body = new byte[0];

        String get(String key) {
            return params.get(key);
        }
    }

    /** One answer. */
    static class Response {
        final int status;
        final byte[] body;
        final String contentType;

        Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Response json(JsonElement element) {
            return new Response(200, element.toString().getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=utf-8");
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port, true);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + server.port());
    }
}
