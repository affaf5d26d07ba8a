// Stand-in for the account cloud server (a sign-in service): a plain HTTP server on this machine
// answering the account endpoints from what it was sent. Verify codes are printed to stdout.
package com.quarinor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class AccountServer {
    static final long ACCESS_SECONDS = 2 * 3600;
    static final long REFRESH_SECONDS = 30 * 24 * 3600;
    static final long CODE_MILLIS = 10 * 60 * 1000;

    private final HttpServer server;
    private final Random random = new Random();
    private final Set<String> authorizationCodes = new HashSet<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, issued millis}
    private final Map<String, String> accessTokens = new HashMap<>(); // token -> phone
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/account/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verify code issued to a number, as the phone would receive it. */
    public synchronized String lastCode(String phone) {
        return codes.containsKey(phone) ? codes.get(phone)[0] : null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/account/".length());
        JsonObject in = "POST".equals(exchange.getRequestMethod())
                ? new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : query(exchange.getRequestURI().getRawQuery());
        JsonObject out = answer(path, in == null ? new JsonObject() : in);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(out.has("status404") ? 404 : 200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JsonObject answer(String path, JsonObject in) {
        String phone = str(in, "phonenumber");
        switch (path) {
            case "authorizationCode": {
                String code = UUID.randomUUID().toString();
                authorizationCodes.add(code);
                return error("0").put("authorizationcode", code).json;
            }
            case "verificationCode": {
                if (!authorizationCodes.contains(str(in, "authorizationcode"))) {
                    return error("13").json;
                }
                String[] last = codes.get(phone);
                if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000) {
                    return error("38").json;
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
                System.out.println("[account server] verify code for " + phone + " by "
                        + ("1".equals(str(in, "verificationtype")) ? "voice" : "SMS") + ": " + code);
                return error("0").json;
            }
            case "whetherRegistered":
                return error(passwords.containsKey(phone) ? "14" : "0").json;
            case "register": {
                if (passwords.containsKey(phone)) {
                    return error("14").json;
                }
                String check = checkCode(phone, str(in, "verificationcode"));
                if (check.equals("0")) {
                    passwords.put(phone, str(in, "password"));
                    JsonObject data = new Gson().fromJson(str(in, "data"), JsonObject.class);
                    nicknames.put(phone, data == null ? "" : str(data, "nickname"));
                }
                return error(check).json;
            }
            case "login": {
                if (!passwords.containsKey(phone)) {
                    return error("7").json;
                }
                if (!passwords.get(phone).equals(str(in, "password"))) {
                    return error("8").json;
                }
                return tokens(phone);
            }
            case "resetPassword": {
                if (!passwords.containsKey(phone)) {
                    return error("7").json;
                }
                String check = checkCode(phone, str(in, "verificationcode"));
                if (check.equals("0")) {
                    passwords.put(phone, str(in, "password"));
                }
                return error(check).json;
            }
            case "updatePassword": {
                String user = userOf(str(in, "token"));
                if (user == null) {
                    return error("5").json;
                }
                if (!passwords.get(user).equals(str(in, "oldpassword"))) {
                    return error("8").json;
                }
                passwords.put(user, str(in, "newpassword"));
                accessTokens.values().remove(user);
                refreshTokens.values().remove(user);
                return error("0").json;
            }
            case "refreshToken": {
                String user = refreshTokens.remove(str(in, "refresh_token"));
                return user == null ? error("5").json : tokens(user);
            }
            case "checkToken":
                return error(userOf(str(in, "token")) == null ? "5" : "0").json;
            case "userInfo": {
                String user = userOf(str(in, "token"));
                if (user == null) {
                    return error("5").json;
                }
                JsonObject data = new JsonObject();
                data.addProperty("nickname", nicknames.get(user));
                return error("0").put("data", data.toString()).json;
            }
            case "logout":
                accessTokens.remove(str(in, "token"));
                return error("0").json;
            default:
                return error("50").put("status404", "1").json;
        }
    }

    /** "0" and the code used up when it matches and is fresh, "2" when expired, else "1". */
    private String checkCode(String phone, String code) {
        String[] issued = codes.get(phone);
        if (issued == null || !issued[0].equals(code)) {
            return "1";
        }
        codes.remove(phone);
        return System.currentTimeMillis() - Long.parseLong(issued[1]) > CODE_MILLIS ? "2" : "0";
    }

    private String userOf(String accessToken) {
        Long expiry = accessExpiry.get(accessToken);
        return expiry != null && expiry > System.currentTimeMillis() ? accessTokens.get(accessToken) : null;
    }

    /** New tokens for the user; the previous ones stop working (one device at a time). */
    private JsonObject tokens(String phone) {
        accessTokens.values().remove(phone);
        refreshTokens.values().remove(phone);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, phone);
        accessExpiry.put(access, System.currentTimeMillis() + ACCESS_SECONDS * 1000);
        refreshTokens.put(refresh, phone);
        return error("0").put("access_token", access).put("refresh_token", refresh)
                .put("access_token_expire", String.valueOf(ACCESS_SECONDS))
                .put("refresh_token_expire", String.valueOf(REFRESH_SECONDS)).json;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject query(String rawQuery) throws IOException {
        JsonObject json = new JsonObject();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                json.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return json;
    }

    private static Answer error(String code) {
        return new Answer().put("error", code);
    }

    private static class Answer {
        final JsonObject json = new JsonObject();

        Answer put(String key, String value) {
            json.addProperty(key, value);
            return this;
        }
    }
}
