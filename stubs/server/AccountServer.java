// Stand-in for the SDK's account server, which cannot be had here: a small HTTP server bound to
// 127.0.0.1 that keeps accounts, guest accounts, sessions and third-party identities in memory
// and answers ApiClient's form requests in JSON with the codes the SDK reads.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    public static final int SUCCESS = 100000;
    public static final int BAD_REQUEST = 100001;
    public static final int WRONG_PASSWORD = 100010;
    public static final int USER_EXISTS = 100011;
    public static final int NO_SUCH_USER = 100012;
    public static final int SESSION_EXPIRED = 100015;
    public static final int SESSION_UNKNOWN = 100016;

    private final HttpServer http;
    private final long sessionSeconds;
    /** Accounts by user name; a third-party identity's account is named platform:uid. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private int lastUserId = 10000;

    /**
     * @param port           0 for any free port
     * @param sessionSeconds how long a session stays valid
     */
    public AccountServer(int port, long sessionSeconds) throws IOException {
        this.sessionSeconds = sessionSeconds;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL for GumpSettings. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath().substring(1), form);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String call, Map<String, String> form) {
        String username = form.get("username");
        Account account = username == null ? null : accounts.get(username);
        switch (call) {
            case "register":
                if (username == null || form.get("password") == null) {
                    return code(BAD_REQUEST);
                }
                if (account != null) {
                    return code(USER_EXISTS);
                }
                account = createAccount(username, form.get("password"));
                return user(code(SUCCESS), account);
            case "login":
                if (account == null) {
                    return code(NO_SUCH_USER);
                }
                if (account.password == null || !account.password.equals(form.get("password"))) {
                    return code(WRONG_PASSWORD);
                }
                return openSession(account);
            case "quickLogin":
                return openSession(createAccount("guest" + (lastUserId + 1), null));
            case "verifyThirdToken":
                String platform = form.get("platform");
                String uid = form.get("uid");
                if (platform == null || uid == null || form.get("token") == null) {
                    return code(BAD_REQUEST);
                }
                Account identity = accounts.get(platform + ":" + uid);
                return openSession(identity != null ? identity : createAccount(platform + ":" + uid, null));
            case "verifySession":
                Session session = sessions.get(form.get("sessionKey"));
                if (session == null || !session.account.userId.equals(form.get("userId"))) {
                    return code(SESSION_UNKNOWN);
                }
                if (System.currentTimeMillis() >= session.expiresAt) {
                    sessions.remove(session.key);
                    return code(SESSION_EXPIRED);
                }
                session.expiresAt = System.currentTimeMillis() + sessionSeconds * 1000;
                Map<String, Object> verified = user(code(SUCCESS), session.account);
                verified.put("expiresIn", sessionSeconds);
                return verified;
            case "modifyPassword":
                if (account == null) {
                    return code(NO_SUCH_USER);
                }
                if (account.password == null || !account.password.equals(form.get("oldPassword"))) {
                    return code(WRONG_PASSWORD);
                }
                account.password = form.get("newPassword");
                return code(SUCCESS);
            case "resetPassword":
                if (account == null) {
                    return code(NO_SUCH_USER);
                }
                account.password = form.get("password");
                return code(SUCCESS);
            case "logout":
                Session ended = sessions.get(form.get("sessionKey"));
                if (ended != null && ended.account.userId.equals(form.get("userId"))) {
                    sessions.remove(ended.key);
                }
                return code(SUCCESS);
            default:
                return code(BAD_REQUEST);
        }
    }

    private Account createAccount(String name, String password) {
        Account account = new Account(name, password, String.valueOf(++lastUserId));
        accounts.put(name, account);
        return account;
    }

    private Map<String, Object> openSession(Account account) {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), account,
                System.currentTimeMillis() + sessionSeconds * 1000);
        sessions.put(session.key, session);
        Map<String, Object> answer = user(code(SUCCESS), account);
        answer.put("sessionKey", session.key);
        answer.put("expiresIn", sessionSeconds);
        return answer;
    }

    private static Map<String, Object> user(Map<String, Object> answer, Account account) {
        answer.put("userId", account.userId);
        answer.put("account", account.name);
        return answer;
    }

    private static Map<String, Object> code(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        return answer;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static class Account {
        final String name;
        final String userId;
        String password;

        Account(String name, String password, String userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    private static class Session {
        final String key;
        final Account account;
        long expiresAt;

        Session(String key, Account account, long expiresAt) {
            this.key = key;
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }
}
