/*
 * Stand-in for the shop's server API (POST https://www.shop.example/controlPanel/app/app.php),
 * which can't be had here: a small HTTP server on the JDK's com.sun.net.httpserver, on this
 * machine only. The app reaches it through the JVM property shop.api (see ApiRequest).
 * It answers {"status": 1 or 0, "response": {...}} as the app reads it; categories come from a
 * data file (stubs/categories.json) and each img_link points at an image it serves from stubs/.
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imitates the shop's API locally: each form-encoded body is parsed into parameters and dispatched
 * on its request value, the token coming from the body or else a token header. Issued tokens are
 * random UUIDs kept in carts with an item count; add_to_cart raises that count, then falls through
 * to answer it as get_cart_badge does. Failures answer status 0 with the message under both
 * message and msg. Categories are reread from the data file on each call, their /img/ links
 * pointed at this server, which serves those images from stubs.
 */
public class ShopServer {
    public final HttpServer server;
    public final boolean refuseTokens;
    public final Path categoriesFile;
    /** Item count of each issued token's cart. */
    public final Map<String, Integer> carts = new ConcurrentHashMap<>();

    /**
     * @param port         0 takes a free port
     * @param refuseTokens the start option that makes get_app_token refuse, with a message
     */
    public ShopServer(int port, boolean refuseTokens, Path categoriesFile) throws IOException {
        this.refuseTokens = refuseTokens;
        this.categoriesFile = categoriesFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/controlPanel/app/app.php", this::api);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String token = params.getOrDefault("token", exchange.getRequestHeaders().getFirst("token"));
        boolean known = token != null && carts.containsKey(token);
        JSONObject response = new JSONObject();
        String error = null;
        try {
            switch (String.valueOf(params.get("request"))) {
                case "get_app_token":
                    if (refuseTokens) {
                        error = "The server gives out no new tokens now.";
                    } else {
                        String issued = UUID.randomUUID().toString();
                        carts.put(issued, 0);
                        response.put("token", issued);
                    }
                    break;
                case "auth_token":
                    if (known) {
                        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/");
                    } else {
                        error = "Invalid token";
                    }
                    break;
                case "add_to_cart":
                    if (!known || params.get("id") == null) {
                        error = "Unknown token or product";
                        break;
                    }
                    carts.merge(token, 1, Integer::sum);
                    // the count is the answer, as for get_cart_badge
                case "get_cart_badge":
                    if (known) {
                        response.put("total", carts.get(token));
                    } else {
                        error = "Unknown token";
                    }
                    break;
                case "get_categories":
                    response.put("categories", categories());
                    break;
                default:
                    error = "Unknown request";
            }
            if (error != null) {
                response = new JSONObject().put("message", error).put("msg", error);
            }
            send(exchange, "application/json; charset=utf-8",
                    new JSONObject().put("status", error == null ? 1 : 0).put("response", response).toString()
                            .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The data file's categories, each img_link pointing at this server. */
    public JSONArray categories() throws IOException, JSONException {
        String categories = new String(Files.readAllBytes(categoriesFile), StandardCharsets.UTF_8);
        return new JSONArray(categories.replace("\"/img/", "\"" + origin() + "/img/"));
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, "image/png", Files.readAllBytes(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
