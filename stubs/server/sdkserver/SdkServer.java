/*
 * Stand-in for the game's SDK server (ML_MAIN_URL, WG_PAY_URL), which can't be had here. It answers
 * from what it is asked: init (game URL and a public key per known app), auth (a user id per
 * distinct account, a fresh token), order (a fresh order id for a known user), YSDK's charge and
 * Manwei's order check (unpaid until a test's own call to setPaying(true)). The tests and the start
 * command run it in-process; main runs it alone on the port that ML_MAIN_URL names in the manifest.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    private static HttpServer server;
    private static volatile boolean paying;
    private static final Map<String, String> publicKeys = new HashMap<>();
    private static final Map<String, Integer> users = new HashMap<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>();

    public static void main(String[] args) throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        URI url = URI.create(setting(manifest, "ML_MAIN_URL"));
        start(url.getPort(), setting(manifest, "ML_APPID"));
        System.out.println("SDK server stand-in on " + url + " for app " + setting(manifest, "ML_APPID"));
    }

    private static String setting(String manifest, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalArgumentException("no " + name + " in the manifest");
        }
        return m.group(1);
    }

    public static synchronized void start(int port, String... appIds) throws IOException {
        for (String appId : appIds) {
            publicKeys.put(appId, fresh());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void setPaying(boolean on) {
        paying = on;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query, exchange.getLocalAddress().getPort());
        } catch (JSONException | RuntimeException e) {
            body = "{\"result\":500,\"msg\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String answer(String path, Map<String, String> q, int port) throws JSONException {
        JSONObject data = new JSONObject();
        if (path.startsWith("/ysdk/")) {
            return new JSONObject().put("state", paying && orders.containsKey(q.get("orderId")) ? 1 : 0).toString();
        } else if (path.equals("/init")) {
            String key = publicKeys.get(q.get("appID"));
            if (key == null) {
                return refuse(404, "unknown app " + q.get("appID"));
            }
            data.put("gameUrl", "http://127.0.0.1:" + port + "/h5/" + q.get("appID") + "/" + q.get("channelID"));
            data.put("publicKey", key);
        } else if (path.equals("/auth")) {
            String account = q.containsKey("openId") ? q.get("openId") : q.get("uid");
            if (account == null || account.isEmpty()) {
                return refuse(403, "no account");
            }
            if (!users.containsKey(account)) {
                users.put(account, 10001 + users.size());
            }
            data.put("userID", users.get(account)).put("token", fresh()).put("sdkUserID", account);
        } else if (path.equals("/order")) {
            if (!users.containsValue(Integer.valueOf(q.get("userID")))) {
                return refuse(403, "unknown user " + q.get("userID"));
            }
            String orderId = fresh();
            orders.put(orderId, q);
            data.put("orderID", orderId);
        } else if (path.equals("/order/check")) {
            Map<String, String> order = orders.get(q.get("orderID"));
            if (order == null || !paying) {
                return refuse(402, "unpaid");
            }
            JSONObject product = new JSONObject().put("productName", order.get("productName")).put("productId", order.get("productId"))
                    .put("currency", order.get("currency")).put("amount", Integer.parseInt(order.get("price")));
            data.put("orderID", q.get("orderID")).put("data", product.toString());
        } else {
            return refuse(404, "no such call " + path);
        }
        return new JSONObject().put("result", 200).put("data", data).toString();
    }

    private static String refuse(int result, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg).toString();
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
