/*
 * Stand-in for the SDK's server (not the real service): a small program on the JDK's HTTP server,
 * bound to 127.0.0.1, that answers the SDK's form-encoded POSTs with the SDK's JSON replies.
 * Accounts, tokens and verified purchases live in memory. The ipc settings, the URL config, the
 * product list, the payment page and the popup page come from a settings file.
 *
 * Run: SdkServer <port> <settings.json>
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {
    /** The settings read from the file; a test may change them while the server runs. */
    public final JsonObject settings;
    private final HttpServer http;
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByInstall = new HashMap<>();
    private final Map<String, Account> accountsByThirdUser = new HashMap<>();
    private final Set<String> verifiedTokens = new HashSet<>();
    private final Map<String, BigDecimal> totals = new HashMap<>();
    private int nextAccount = 1;

    private static class Account {
        String accountId;
        String email = "";
        String password;
        String token;
    }

    public SdkServer(int port, String settingsFile) throws IOException {
        settings = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(settingsFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The parameters of each request received for event, in order. */
    public List<Map<String, String>> received(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : received) {
            if (event.equals(request.get("event"))) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String event = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(event, params);
            params.put("event", event);
            received.add(params);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String event, Map<String, String> p) {
        if (event.startsWith("tracking-")) {
            System.out.println(event + " " + p);
            return ok(new JsonObject());
        }
        switch (event) {
            case "ipc":
                JsonObject ipc = new JsonObject();
                ipc.add("json", settings.getAsJsonObject("ipc"));
                return ok(ipc);
            case "url-config":
                return ok(settings.getAsJsonObject("urlConfig"));
            case "products":
                JsonObject products = new JsonObject();
                products.add("products", settings.getAsJsonArray("products"));
                return ok(products);
            case "signup":
                return signup(p.get("email"), p.get("password"));
            case "signin":
                Account account = accountsByEmail.get(p.get("email"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return error("40002", "Wrong email or password");
                }
                return login(account, 0);
            case "guest":
                return login(accountsByInstall.computeIfAbsent(p.get("deviceId"), id -> newAccount()), 0);
            case "token":
                Account known = accountsById.get(p.get("accountId"));
                if (known == null || known.token == null || !known.token.equals(p.get("token"))) {
                    return error("40003", "Login expired, please log in again");
                }
                return login(known, 0);
            case "password-reset-request":
                if (!accountsByEmail.containsKey(p.get("email"))) {
                    return error("40004", "No account has this email");
                }
                return ok(new JsonObject());
            case "third":
                String thirdUser = p.get("type") + ":" + p.get("token");
                return login(accountsByThirdUser.computeIfAbsent(thirdUser, id -> newAccount()), 0);
            case "google-play-verify":
                return verify(p);
            case "tpp-change":
                return page("paymentPageUrl", "orderId", p.get("orderId"));
            case "popup":
                return page("popupUrl", "flag", p.get("flag"));
            default:
                return error("404", "Unknown request " + event);
        }
    }

    private JsonObject signup(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error("40001", "Email and password are required");
        }
        Account account = accountsByEmail.get(email);
        if (account != null) {
            return account.password.equals(password) ? login(account, 0)
                    : error("40001", "This email is already registered");
        }
        account = newAccount();
        account.email = email;
        account.password = password;
        accountsByEmail.put(email, account);
        return login(account, 1);
    }

    private Account newAccount() {
        Account account = new Account();
        account.accountId = String.valueOf(nextAccount++);
        accountsById.put(account.accountId, account);
        return account;
    }

    private JsonObject login(Account account, int isRegister) {
        account.token = UUID.randomUUID().toString();
        JsonObject data = new JsonObject();
        data.addProperty("accountId", account.accountId);
        data.addProperty("token", account.token);
        data.addProperty("email", account.email);
        data.addProperty("isRegister", isRegister);
        return ok(data);
    }

    /** A purchase token is accepted once; the account's total is the sum of its accepted amounts. */
    private JsonObject verify(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return error("40005", "The purchase has no token");
        }
        if (!verifiedTokens.add(token)) {
            return error("40006", "The order was verified already");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(p.get("amount"));
        } catch (RuntimeException e) {
            amount = BigDecimal.ZERO;
        }
        BigDecimal total = totals.merge(String.valueOf(p.get("accountId")), amount, BigDecimal::add);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", p.get("orderId"));
        data.addProperty("total", total.toPlainString());
        return ok(data);
    }

    /** The page under key in the settings for this request, "" when the settings have none. */
    private JsonObject page(String key, String param, String value) {
        String url = settings.has(key) ? settings.get(key).getAsString() : "";
        JsonObject data = new JsonObject();
        data.addProperty("url", url.isEmpty() ? "" : url + "?" + param + "=" + value);
        return ok(data);
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "200");
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("message", message);
        reply.add("data", new JsonArray());
        return reply;
    }
}
