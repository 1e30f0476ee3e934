// Stand-in for the game platform's access server: a JDK HttpServer on loopback with its data in
// stubs/access-server.json. It signs devices in (accounts by the udid header), keeps sessions,
// user data, chosen servers, orders and BI events in memory, and answers
// {"code":0,"data":{…}} or {"code":1,"msg":reason}. Its billing takes no money: every order
// stays unpaid unless test code hands in another Billing.
package accessserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessServer {
    public interface Billing {
        // null when the order is paid, else why it is not
        String charge(JSONObject order);
    }

    public volatile Billing billing = new Billing() {
        @Override
        public String charge(JSONObject order) {
            return "billing unavailable, order " + order.getString("orderId") + " not paid";
        }
    };
    public final JSONObject data;
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public volatile Headers lastHeaders;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> biEvents = new ArrayList<>();
    private final HttpServer server;
    private int nextUid = 10001;
    private int nextPostId = 1;

    public AccessServer(int port) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/access-server.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        lastHeaders = exchange.getRequestHeaders();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JSONObject answer = new JSONObject();
        try {
            answer.put("data", answer(path, params, exchange.getRequestHeaders()));
            answer.put("code", 0);
        } catch (RuntimeException e) {
            answer.put("code", 1);
            answer.put("msg", e.getMessage());
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JSONObject session(Map<String, String> params) {
        JSONObject account = sessions.get(params.get("accessToken"));
        if (account == null) {
            throw new IllegalStateException("not signed in");
        }
        return account;
    }

    private JSONObject product(String itemId) {
        for (JSONObject product : data.getJSONArray("products").toJavaList(JSONObject.class)) {
            if (product.getString("itemId").equals(itemId)) {
                return product;
            }
        }
        return null;
    }

    private JSONObject answer(String path, Map<String, String> params, Headers headers) {
        JSONObject result = new JSONObject();
        switch (path) {
            case "/init": {
                JSONObject channel = data.getJSONObject("channels").getJSONObject(headers.getFirst("channel"));
                if (channel == null || !channel.getString("id").equals(headers.getFirst("channelId"))) {
                    throw new IllegalStateException("unknown channel " + headers.getFirst("channel"));
                }
                return channel.getJSONObject("initParams");
            }
            case "/login": {
                String udid = headers.getFirst("udid");
                if (data.getJSONArray("blockedUdids").contains(udid)) {
                    throw new IllegalStateException("device " + udid + " is blocked");
                }
                if (data.getString("maintenance") != null) {
                    result.put("maintenance", data.getString("maintenance"));
                    return result;
                }
                JSONObject account = accounts.get(udid);
                if (account == null) {
                    account = new JSONObject();
                    account.put("uid", nextUid);
                    account.put("nickName", "player" + nextUid++);
                    account.put("channelUid", udid);
                    account.put("extendInfo", "{}");
                    accounts.put(udid, account);
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                result.putAll(account);
                result.put("accessToken", token);
                result.put("channel", headers.getFirst("channel"));
                return result;
            }
            case "/logout":
                session(params);
                sessions.remove(params.get("accessToken"));
                return result;
            case "/extdata":
                session(params).put("extendInfo", params.get("data"));
                return result;
            case "/servers": {
                JSONArray servers = data.getJSONObject("servers").getJSONArray(params.get("version"));
                if (servers == null) {
                    throw new IllegalStateException("no servers for version " + params.get("version"));
                }
                result.put("servers", servers);
                JSONObject account = sessions.get(params.get("accessToken"));
                result.put("lastServerId", account == null ? null : account.getString("serverId"));
                return result;
            }
            case "/selectServer": {
                JSONObject account = session(params);
                for (Object servers : data.getJSONObject("servers").values()) {
                    for (JSONObject server : ((JSONArray) servers).toJavaList(JSONObject.class)) {
                        if (server.getString("serverId").equals(params.get("serverId"))) {
                            account.put("serverId", params.get("serverId"));
                            return result;
                        }
                    }
                }
                throw new IllegalStateException("unknown server " + params.get("serverId"));
            }
            case "/pay": {
                JSONObject account = session(params);
                if (product(params.get("itemId")) == null) {
                    throw new IllegalStateException("unknown item " + params.get("itemId"));
                }
                JSONObject order = new JSONObject(new HashMap<String, Object>(params));
                order.remove("accessToken");
                order.put("uid", account.get("uid"));
                order.put("orderId", "order" + (orders.size() + 1));
                orders.add(order);
                String refused = billing.charge(order);
                if (refused != null) {
                    throw new IllegalStateException(refused);
                }
                result.put("orderId", order.getString("orderId"));
                return result;
            }
            case "/products": {
                JSONArray products = new JSONArray();
                for (String id : JSON.parseArray(params.get("ids"), String.class)) {
                    if (product(id) != null) {
                        products.add(product(id));
                    }
                }
                if (products.isEmpty()) {
                    throw new IllegalStateException("no known products among " + params.get("ids"));
                }
                result.put("products", products);
                return result;
            }
            case "/share":
                if (params.get("url") == null || params.get("url").isEmpty()) {
                    throw new IllegalStateException("empty url");
                }
                result.put("postId", "post" + nextPostId++);
                return result;
            case "/bi": {
                JSONObject event = new JSONObject();
                event.put("metric", params.get("metric"));
                event.put("data", params.get("data"));
                biEvents.add(event);
                int count = 0;
                for (JSONObject kept : biEvents) {
                    if (kept.getString("metric").equals(params.get("metric"))) {
                        count++;
                    }
                }
                result.put("metric", params.get("metric"));
                result.put("count", count);
                return result;
            }
            default:
                throw new IllegalStateException("no service at " + path);
        }
    }
}
