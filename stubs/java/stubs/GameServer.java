// Stand-in for the Qwizard/TV5 game server REST API (AppConfiguration.HOST): an in-process HTTP server on 127.0.0.1
// with in-memory players, sessions, wallets, reward events, reward items and claims. It also serves the fingerprint
// files of ACR events (/fp/<name>) and the LARS content files of the directory stubs/content/ (/content/<path>).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.synoro.qwizard.android.core.AppConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GameServer {
    public static final String EMAIL = "juan@example.com", PASSWORD = "secret123";
    private static final String[] INFO = {"id", "showTitle", "type", "status", "startTime", "endTime"};

    private final HttpServer http;
    private final Map<String, JsonObject> players = new HashMap<>();      // email -> player (with "profileStatus")
    private final Map<String, String> passwords = new HashMap<>();        // email -> password
    private final Map<String, String> sessions = new HashMap<>();         // session token -> email
    private final Map<String, Integer> wallets = new HashMap<>();         // email -> credits of the "rewards" wallet
    private final JsonObject items = new JsonObject();                    // reward item name -> item
    private final List<String> claims = new ArrayList<>();                // "email: item name"
    private final Map<String, JsonObject> events = new LinkedHashMap<>(); // event id -> reward event
    private final Map<String, String> correct = new HashMap<>();          // Q&A event id -> id of the correct option
    private final Set<String> answered = new HashSet<>();                 // "eventId/entityId/questionId"
    private final Map<String, byte[]> fingerprints = new HashMap<>();     // .fpa file name -> bytes

    private static final class Fail extends Exception {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        JsonObject juan = JsonParser.parseString("{email:'" + EMAIL + "',password:'" + PASSWORD + "',fname:'Juan',"
                + "lname:'Dela Cruz',gender:'Male',mobile:'+639171234567',country:'PH',city:'Makati',"
                + "address1:'123 Ayala Avenue',registeredFrom:'SingkoPanalo'}").getAsJsonObject();
        juan.addProperty("bday", String.valueOf(LocalDate.now().minusYears(30).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli()));
        register(juan).addProperty("profileStatus", "1");
        wallets.put(EMAIL, 2500);
        item("Movie Pass", "Two cinema tickets for any movie showing this month", 500);
        item("Smartphone", "A new Android smartphone", 50000);
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return url() + "/1.0";
    }

    /** Adds a Q&A event with one question; its options get the ids "1", "2", ...; correctOption is such an id. */
    public synchronized String addQaEvent(String showTitle, long startMs, long durationMs, String question,
            String[] options, int correctOption, int tokens) {
        JsonObject e = event("Q and A", showTitle, startMs, startMs + durationMs, tokens);
        JsonObject q = new JsonObject();
        JsonArray opts = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("text", options[i]);
            opts.add(o);
        }
        q.addProperty("text", question);
        q.add("options", opts);
        q.addProperty("duration", durationMs);
        q.addProperty("questionOrder", 1);
        q.addProperty("type", "Multiple Choice");
        JsonArray qs = new JsonArray();
        qs.add(q);
        e.add("questions", qs);
        correct.put(e.get("id").getAsString(), String.valueOf(correctOption));
        return e.get("id").getAsString();
    }

    /** Adds an ACR event whose fingerprint file (fpaBytes) is served at url()/fp/fpaName. */
    public synchronized String addAcrEvent(String showTitle, long startMs, long endMs, String fpaName, byte[] fpaBytes,
            int tokens) {
        JsonObject e = event("ACR", showTitle, startMs, endMs, tokens);
        fingerprints.put(fpaName, fpaBytes);
        e.addProperty("fingerprintUrl", url() + "/fp/" + fpaName);
        return e.get("id").getAsString();
    }

    public synchronized int credits(String email) {
        return wallets.get(email);
    }

    public synchronized void setCredits(String email, int credits) {
        wallets.put(email, credits);
    }

    /** The stored player (no password; "profileStatus" is the server's own field). */
    public synchronized JsonObject player(String email) {
        return players.get(email).deepCopy();
    }

    private JsonObject event(String type, String showTitle, long startMs, long endMs, int tokens) {
        JsonObject e = new JsonObject();
        e.addProperty("id", "e" + (events.size() + 1));
        e.addProperty("showTitle", showTitle);
        e.addProperty("type", type);
        e.addProperty("status", "Published");
        e.addProperty("startTime", String.valueOf(startMs));
        e.addProperty("endTime", String.valueOf(endMs));
        e.addProperty("timeSensitive", true);
        e.addProperty("tokenPot", tokens);
        e.addProperty("tokenIncorrectAnswer", 0);
        events.put(e.get("id").getAsString(), e);
        return e;
    }

    private void item(String name, String description, int points) {
        JsonObject i = new JsonObject();
        i.addProperty("name", name);
        i.addProperty("description", description);
        i.addProperty("pointsRequired", points);
        i.addProperty("expired", false);
        i.addProperty("url", url() + "/content/cover.png");
        items.add(name, i);
    }

    private JsonObject register(JsonObject p) {
        String email = p.get("email").getAsString();
        passwords.put(email, p.remove("password").getAsString());
        p.remove("registrationKey");
        p.addProperty("entityId", "p" + (players.size() + 1));
        p.addProperty("profileStatus", "0");
        players.put(email, p);
        wallets.put(email, 0);
        return p;
    }

    private JsonObject session(String email) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        JsonObject o = new JsonObject();
        o.addProperty("sessionToken", token);
        return o;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=UTF-8";
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("/1.0/")) {
                byte[] in = ex.getRequestBody().readAllBytes();
                JsonObject body = in.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                out = api(ex, ex.getRequestMethod(), path.split("/"), body).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File("stubs/content", path.substring(path.indexOf('/', 1) + 1));
                out = path.startsWith("/fp/") ? fingerprints.get(path.substring(4))
                        : path.startsWith("/content/") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                if (out == null) {
                    throw new Fail(404, 704, "No file " + path);
                }
                if (path.endsWith(".xml")) { // content files name this server as http://127.0.0.1:PORT
                    out = new String(out, StandardCharsets.UTF_8).replace("http://127.0.0.1:PORT", url())
                            .getBytes(StandardCharsets.UTF_8);
                }
                type = URLConnection.guessContentTypeFromName(path);
                type = type == null ? "application/octet-stream" : type;
            }
        } catch (Fail | RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, 901, e.toString());
            JsonObject o = new JsonObject();
            o.addProperty("code", f.code);
            o.addProperty("message", f.getMessage());
            o.addProperty("status", "error");
            status = f.status;
            type = "application/json;charset=UTF-8";
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** p: the path split at "/", so p[2] is the resource ("", "1.0", "player", ...). */
    private JsonElement api(HttpExchange ex, String m, String[] p, JsonObject b) throws Fail {
        String r = m + " " + p[2] + " " + p.length;
        if (r.equals("POST auth 4")) {
            String pw = passwords.get(s(b, "email"));
            if (pw == null || !pw.equals(s(b, "password"))) {
                throw new Fail(400, 651, "Invalid email or password");
            }
            return session(s(b, "email"));
        }
        if (r.startsWith("POST system")) {
            boolean known = p[3].equals("password") ? players.containsKey(s(b, "email")) : players.values().stream()
                    .anyMatch(x -> x.get("entityId").getAsString().equals(s(b, "playerId")));
            if (!known) {
                throw new Fail(404, 703, "No player with that " + (p[3].equals("password") ? "email" : "id"));
            }
            return new JsonObject();
        }
        if (r.equals("POST player 3")) {
            if (players.containsKey(s(b, "email"))) {
                throw new Fail(409, 751, "The email " + s(b, "email") + " is already registered");
            }
            return session(register(b).get("email").getAsString());
        }
        String me = sessions.get(ex.getRequestHeaders().getFirst("X-SynoroMtv-Token"));
        if (me == null) {
            throw new Fail(403, 602, "Your session is missing or has expired, please sign in again");
        }
        JsonObject pl = players.get(me);
        String id = pl.get("entityId").getAsString();
        if (p[2].equals("player") && !p[3].equals(me) && !p[3].equals(id)
                || p.length == 7 && !p[5].equals(id) || b.has("playerId") && !s(b, "playerId").equals(id)) {
            throw new Fail(403, 652, "Not allowed for another player");
        }
        JsonObject o = new JsonObject();
        switch (r) {
            case "GET tokens 4":
                for (String k : new String[] {"accessKey", "secretKey", "token"}) {
                    o.addProperty(k, UUID.randomUUID().toString().replace("-", ""));
                }
                o.addProperty("expiry", Instant.ofEpochMilli(NtpServer.now() + 3600000).toString());
                return o;
            case "GET player 4":
                o = pl.deepCopy();
                o.addProperty("avatar", AppConfiguration.S3_ENDPOINT + "/" + AppConfiguration.S3_BUCKET_NAME + "/"
                        + AppConfiguration.S3_BUCKET_AVATAR_FOLDER + "/" + me + "/" + AppConfiguration.AVATAR_FILENAME);
                return o;
            case "PUT player 4":
                if (b.has("oldPassword")) {
                    if (!passwords.get(me).equals(s(b, "oldPassword"))) {
                        throw new Fail(400, 400, "The current password is incorrect");
                    }
                    passwords.put(me, s(b, "password"));
                } else {
                    for (Map.Entry<String, JsonElement> f : b.entrySet()) {
                        if (!f.getKey().matches("email|entityId|password|profileStatus")) {
                            pl.add(f.getKey(), f.getValue());
                        }
                    }
                }
                return o;
            case "PUT player 6":
                pl.addProperty("profileStatus", "0");
                return o;
            case "GET player 5":
                JsonObject w = new JsonObject();
                w.addProperty("rewards", wallets.get(me));
                o.add("wallets", w);
                return o;
            case "GET rewards 3":
                JsonArray list = new JsonArray();
                for (JsonObject e : events.values()) {
                    if (!"type=upcoming".equals(ex.getRequestURI().getQuery())
                            || e.get("endTime").getAsLong() > NtpServer.now()) {
                        JsonObject info = new JsonObject();
                        for (String k : INFO) {
                            info.add(k, e.get(k));
                        }
                        list.add(info);
                    }
                }
                return list;
            case "GET rewards 4":
                if (p[3].equals("items")) {
                    o.add("items", items);
                    return o;
                }
                return event(p[3]);
            case "POST rewards 4":
                JsonObject item = items.getAsJsonObject(s(b, "rewardItemName"));
                if (item == null) {
                    throw new Fail(404, 704, "No reward item " + s(b, "rewardItemName"));
                }
                int cost = item.get("pointsRequired").getAsInt();
                if (wallets.get(me) < cost) {
                    throw new Fail(422, 822, "Not enough credits for " + s(b, "rewardItemName"));
                }
                wallets.put(me, wallets.get(me) - cost);
                claims.add(me + ": " + s(b, "rewardItemName"));
                o.addProperty("claimId", "c" + claims.size());
                return o;
            case "POST rewards 7":
                JsonObject e = event(p[3]);
                if (!answered.add(p[3] + "/" + id + "/" + p[6])) {
                    throw new Fail(409, 827, "Already answered");
                }
                boolean right = !correct.containsKey(p[3]) || correct.get(p[3]).equals(s(b, "answer"));
                int tokens = e.get(right ? "tokenPot" : "tokenIncorrectAnswer").getAsInt();
                wallets.merge(me, tokens, Integer::sum);
                o.addProperty("correct", right);
                o.addProperty("earnedTokens", tokens);
                return o;
            default:
                throw new Fail(404, 704, "No resource " + m + " " + String.join("/", p));
        }
    }

    private JsonObject event(String id) throws Fail {
        if (!events.containsKey(id)) {
            throw new Fail(404, 704, "No reward event " + id);
        }
        return events.get(id);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
