// Stand-in for the state of the reader backend (https://api.reader.example), which can't be had
// here: accounts, tokens, mails, catalogue, book archives, licences, sync storage, assignments.
// Seeded from stubs/data/seed.json; book archives are zipped at start from stubs/data/books/<name>/.
package com.talmelin.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class BackendState {

    /** An error answered as {"statusCode", "error", "message"} with that HTTP status. */
    public static class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class User {
        public String id, email, firstname, lastname, username, avatar, watermark, workspace, institutionId;
        public Integer editor;
        public boolean active;
        String salt, hash;
        final Set<String> apps = new LinkedHashSet<>();
        final Set<String> books = new LinkedHashSet<>();
        JsonArray memberships = new JsonArray();
        /** The editor's workspaces the user belongs to: {id, name}. */
        JsonArray workspaces = new JsonArray();
        /** Terms conditions per app id or institution id: {type, current, list}. */
        final Map<String, JsonObject> conditions = new HashMap<>();

        public String identity() {
            return (s(firstname) + " " + s(lastname)).trim();
        }
    }

    public static class Mail {
        public final String to, subject, body, code;

        Mail(String to, String subject, String body, String code) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.code = code;
        }
    }

    record Token(String userId, String appId, long expiresAt) {}

    record Code(String kind, String userId, long expiresAt) {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Set<String> INPUT_TYPES = Set.of("bookmark", "highlight", "note", "exercise");
    static final Set<String> STATUSES = Set.of("not_started", "started", "in_progress", "finished");
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject seed;
    final long tokenLifetime;
    final Map<String, JsonObject> apps = new LinkedHashMap<>();
    final Map<String, JsonObject> institutions = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final List<Mail> outbox = new ArrayList<>();
    final Map<String, JsonObject> books = new LinkedHashMap<>();
    final List<JsonObject> collections = new ArrayList<>();
    final Map<String, JsonObject> assignments = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> licenses = new HashMap<>();
    final Map<String, byte[]> archives = new HashMap<>();
    final Map<String, Integer> pageCounts = new HashMap<>();
    final Map<String, Long> unzippedSizes = new HashMap<>();
    final Map<String, String[]> downloadTickets = new HashMap<>();
    final Map<String, String> uploadTickets = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> receipts = new HashMap<>();
    final Map<String, Map<String, JsonObject>> prefs = new HashMap<>();
    final Map<String, Map<String, JsonObject>> userInputs = new HashMap<>();
    final Map<String, Map<String, JsonObject>> contentInfos = new HashMap<>();
    final Map<String, JsonObject> advancement = new HashMap<>();
    final Map<String, Map<String, JsonObject>> answers = new HashMap<>();
    final Map<String, List<JsonObject>> pushSubscriptions = new HashMap<>();
    final List<JsonElement> analytics = new ArrayList<>();
    /** While true every endpoint answers 503, as the backend does during a maintenance. */
    public volatile boolean maintenance;
    private long lastTime;

    public BackendState(Path dataDir) throws IOException {
        seed = JsonParser.parseString(Files.readString(dataDir.resolve("seed.json"))).getAsJsonObject();
        tokenLifetime = seed.get("tokenLifetimeMinutes").getAsLong() * 60000L;
        for (JsonElement e : seed.getAsJsonArray("apps")) apps.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("institutions")) institutions.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "id");
            u.email = s(o, "email");
            u.firstname = s(o, "firstname");
            u.lastname = s(o, "lastname");
            u.username = s(o, "username");
            u.watermark = s(o, "watermark");
            u.workspace = s(o, "workspace");
            u.editor = o.has("editor") ? o.get("editor").getAsInt() : null;
            u.active = o.get("active").getAsBoolean();
            setPassword(u, s(o, "password"));
            o.getAsJsonArray("apps").forEach(a -> u.apps.add(a.getAsString()));
            if (o.has("books")) o.getAsJsonArray("books").forEach(b -> u.books.add(b.getAsString()));
            if (o.has("institutions")) u.memberships = o.getAsJsonArray("institutions");
            if (u.memberships.size() > 0) u.institutionId = s(u.memberships.get(0), "id");
            if (o.has("workspaces")) u.workspaces = o.getAsJsonArray("workspaces");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            books.put(s(b, "id"), b);
            loadArchive(dataDir.resolve("books"), s(b, "archive"));
        }
        for (JsonElement e : seed.getAsJsonArray("collections")) collections.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("assignments")) assignments.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("licenses")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            licenses.computeIfAbsent(s(l.remove("user")), k -> new ArrayList<>()).add(l);
        }
    }

    // ---- what a run may do in-process (the standalone server prints the mails instead)

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Ends a session as its lifetime would: later calls with it are answered 400. */
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) tokens.put(token, new Token(t.userId, t.appId, 0));
    }

    /** Records a store receipt as the market would report it paid; only a test's own call does this. */
    public synchronized void recordPurchase(String receipt, String productId) {
        receipts.put(receipt, productId);
    }

    /** What the server keeps of a user: the account, a preference, push subscriptions, uploads, accepted terms. */
    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized JsonObject pref(String userId, String appId, String key) {
        return prefs.getOrDefault(userId + "|" + appId, Map.of()).get(key);
    }

    public synchronized List<JsonObject> pushSubscriptions(String userId) {
        return new ArrayList<>(pushSubscriptions.getOrDefault(userId, List.of()));
    }

    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    public synchronized JsonArray terms(String userId, String scope) {
        return conditions(users.get(userId), scope);
    }

    /** Takes a book from a user's own books, as a refunded sale would. */
    public synchronized void takeBook(String userId, String bookId) {
        users.get(userId).books.remove(bookId);
    }

    /** Serves other bytes (e.g. a damaged file) as the archive of that name. */
    public synchronized void replaceArchive(String name, byte[] data) {
        archives.put(name, data);
    }

    /** Publishes a new version of a book under a new id (same project and archive) in place of the old one in the collections. */
    public synchronized void publishVersion(String bookId, String newId, String version) {
        JsonObject b = books.get(bookId).deepCopy();
        b.addProperty("id", newId);
        b.addProperty("version", version);
        b.addProperty("export_date", now());
        books.put(newId, b);
        for (JsonObject c : collections) {
            JsonArray ids = c.getAsJsonArray("books");
            for (int i = 0; i < ids.size(); i++)
                if (ids.get(i).getAsString().equals(bookId)) ids.set(i, GSON.toJsonTree(newId));
        }
    }

    // ---- clock, ids, passwords, tokens, mails

    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String randomId() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static ApiException err(int status, String message) {
        return new ApiException(status, message);
    }

    void setPassword(User u, String password) {
        u.salt = randomId();
        u.hash = hash(u.salt, password);
    }

    boolean checkPassword(User u, String password) {
        return password != null && MessageDigest.isEqual(u.hash.getBytes(), hash(u.salt, password).getBytes());
    }

    private static String hash(String salt, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 10000, 256);
            return HexFormat.of().formatHex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String issueToken(User u, String appId) {
        String token = randomId();
        tokens.put(token, new Token(u.id, appId, now() + tokenLifetime));
        return token;
    }

    /** The user of a live token; a missing, unknown or expired token is answered 400. */
    User auth(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.expiresAt < System.currentTimeMillis()) throw err(400, "Invalid or expired token");
        return users.get(t.userId);
    }

    String tokenApp(String token) {
        return tokens.get(token).appId;
    }

    String issueCode(String kind, User u, long lifetime) {
        String code = randomId().substring(0, 12);
        codes.put(code, new Code(kind, u.id, now() + lifetime));
        return code;
    }

    /** The user a live code of that kind was issued to; the code is used up. */
    User redeem(String kind, String code) {
        Code c = code == null ? null : codes.get(code);
        if (c == null || !c.kind.equals(kind) || c.expiresAt < System.currentTimeMillis()) throw err(404, "Unknown or expired code");
        codes.remove(code);
        return users.get(c.userId);
    }

    void mail(String to, String subject, String body, String code) {
        outbox.add(new Mail(to, subject, body, code));
        System.out.println("MAIL to=" + to + " subject=" + subject + " | " + body);
    }

    // ---- users

    User findUser(String email, java.util.function.Predicate<User> scope) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(s(email)) && scope.test(u)) return u;
        return null;
    }

    /** The terms condition of the user for an app or institution, as a list of 0 or 1. */
    JsonArray conditions(User u, String scope) {
        JsonArray a = new JsonArray();
        if (u.conditions.containsKey(scope)) a.add(u.conditions.get(scope));
        return a;
    }

    void acceptTerms(User u, String scope, JsonObject accepted) {
        JsonObject c = u.conditions.computeIfAbsent(scope, k -> obj("type", "terms", "list", new JsonArray()));
        JsonObject current = obj("version", accepted.get("version"), "url", accepted.get("url"), "date", accepted.has("date") ? accepted.get("date") : now());
        c.add("current", current);
        c.getAsJsonArray("list").add(current);
    }

    /** The user as login, users/{id} and users/terms answer it; session is the token used. */
    JsonObject userJson(User u, String token, String appId) {
        JsonObject o = obj("id", u.id, "email", u.email, "identity", u.identity(), "firstname", u.firstname, "lastname", u.lastname,
                "username", u.username, "active", u.active, "avatar", u.avatar, "watermark", u.watermark,
                "institution_id", u.institutionId, "editor_id", u.editor, "session", token);
        JsonArray insts = new JsonArray();
        for (JsonElement m : u.memberships) {
            JsonObject i = m.getAsJsonObject().deepCopy();
            i.addProperty("session", token);
            i.add("conditions", conditions(u, s(i, "id")));
            insts.add(i);
        }
        o.add("institutions", insts);
        JsonArray as = new JsonArray();
        for (String a : u.apps)
            as.add(obj("id", a, "type", apps.containsKey(a) ? s(apps.get(a), "type") : "distrib",
                    "session", a.equals(appId) ? token : "", "conditions", conditions(u, a)));
        o.add("apps", as);
        if (u.workspaces.size() > 0) o.add("workspaces", u.workspaces);
        return o;
    }

    /** The user as ap/users/getByToken and the users list give it (APIUserInfos). */
    JsonObject userInfos(User u, String token) {
        JsonObject o = obj("id", u.id, "identity", u.identity(), "email", u.email, "avatar", u.avatar, "watermark", u.watermark,
                "institution_id", u.institutionId);
        JsonArray groups = new JsonArray();
        for (JsonElement m : u.memberships) m.getAsJsonObject().getAsJsonArray("groups").forEach(groups::add);
        o.add("groups", groups);
        o.add("institutions", userJson(u, token, null).get("institutions"));
        return o;
    }

    // ---- catalogue, entitlements and archives

    private void loadArchive(Path booksDir, String name) throws IOException {
        if (archives.containsKey(name)) return;
        Path dir = booksDir.resolve(name);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted(Comparator.comparing(p -> p.getFileName().toString().equals("mimetype") ? "" : dir.relativize(p).toString())).collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int pages = 0;
        long size = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files) {
                String entry = dir.relativize(f).toString().replace('\\', '/');
                byte[] data = Files.readAllBytes(f);
                size += data.length;
                ZipEntry z = new ZipEntry(entry);
                if (entry.equals("mimetype")) { // EPUB: the first entry, stored
                    z.setMethod(ZipEntry.STORED);
                    z.setSize(data.length);
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    z.setCrc(crc.getValue());
                }
                zip.putNextEntry(z);
                zip.write(data);
                zip.closeEntry();
                String text = new String(data, StandardCharsets.UTF_8);
                if (entry.endsWith(".opf")) pages += count(text, "<itemref\\b");
                if (entry.equals("structure.json")) pages += count(text, "\"isPage\"\\s*:\\s*true");
            }
        }
        archives.put(name, bytes.toByteArray());
        pageCounts.put(name, pages);
        unzippedSizes.put(name, size);
    }

    private static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    JsonObject app(String appId) {
        JsonObject a = apps.get(appId);
        if (a == null) throw err(404, "Unknown app " + appId);
        return a;
    }

    /** Licences of the user whose end date has not passed (no end date: never ends). */
    boolean licensed(User u, String projectId, boolean valid) {
        for (JsonObject l : licenses.getOrDefault(u.id, List.of())) {
            boolean live = !l.has("endDate") || Instant.parse(s(l, "endDate")).toEpochMilli() > System.currentTimeMillis();
            for (JsonElement p : l.getAsJsonArray("projectIds"))
                if (p.getAsString().equals(projectId) && live == valid) return true;
        }
        return false;
    }

    /** Free, owned or under a live licence; owns() or given in an assignment for entitled(). */
    boolean owns(User u, JsonObject book) {
        return book.has("free") && book.get("free").getAsBoolean() || u.books.contains(s(book, "id")) || licensed(u, s(book, "project_id"), true);
    }

    boolean entitled(User u, JsonObject book) {
        return owns(u, book) || !assignmentsOf(u, s(book, "id")).isEmpty();
    }

    /** Books of the app's collections (all apps when null) the user owns. */
    List<JsonObject> shelfBooks(User u, String appId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject c : collections)
            if (appId == null || appId.equals(s(c, "app"))) c.getAsJsonArray("books").forEach(b -> ids.add(b.getAsString()));
        return ids.stream().map(books::get).filter(b -> owns(u, b)).collect(Collectors.toList());
    }

    /** A book as the store lists it: the seed record without the server's own fields. */
    JsonObject bookJson(User u, JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("archive");
        o.remove("free");
        o.addProperty("newapi_id", s(b, "id"));
        if (!o.has("version")) o.addProperty("version", "1");
        if (!o.has("contents")) o.add("contents", new JsonArray());
        o.addProperty("unzipped_size", unzippedSizes.get(s(b, "archive")));
        boolean buyable = !s(b, "inAppPurchaseId").isEmpty();
        o.addProperty("buyable", buyable);
        o.addProperty("bought", buyable && entitled(u, b));
        List<JsonObject> shared = assignmentsOf(u, s(b, "id"));
        if (!shared.isEmpty() && !owns(u, b)) {
            JsonArray ids = new JsonArray();
            shared.forEach(a -> ids.add(s(a, "id")));
            o.add("sharing", obj("assignments", ids));
        }
        return o;
    }

    /** The shelf (books the user may read) or the store (books on sale the user has not) of an app. */
    JsonArray groups(User u, String appId, boolean store) {
        JsonArray groups = new JsonArray();
        int n = 0;
        for (JsonObject c : collections) {
            if (appId != null && !appId.equals(s(c, "app"))) continue;
            JsonArray list = new JsonArray();
            for (JsonElement id : c.getAsJsonArray("books")) {
                JsonObject b = books.get(id.getAsString());
                boolean buyable = !s(b, "inAppPurchaseId").isEmpty();
                if (store ? buyable && !entitled(u, b) : owns(u, b)) list.add(bookJson(u, b));
            }
            groups.add(obj("id", s(c, "id"), "api_id", ++n, "title", s(c, "title"), "description", s(c, "description"),
                    "books", list, "collections", new JsonArray(), "assignments", new JsonArray()));
        }
        List<JsonObject> own = assignmentsOf(u, null);
        if (!store && !own.isEmpty()) {
            JsonArray list = new JsonArray(), as = new JsonArray();
            Set<String> modules = new LinkedHashSet<>();
            for (JsonObject a : own) {
                as.add(assignmentJson(u, a));
                modules.add(s(a, "module_id"));
            }
            modules.forEach(m -> list.add(bookJson(u, books.get(m))));
            groups.add(obj("id", "assignments", "api_id", ++n, "title", "Assignments", "books", list, "collections", new JsonArray(), "assignments", as));
        }
        return groups;
    }

    /** Pages of a book, counted in its archive (EPUB spine items or GT pages). */
    int pages(JsonObject book) {
        return pageCounts.getOrDefault(s(book, "archive"), 0);
    }

    String ticket(String archive) {
        String t = randomId();
        downloadTickets.put(t, new String[]{archive, Long.toString(now() + 3600000L)});
        return t;
    }

    // ---- assignments

    /** The assignments given to the user (to them, or to one of their groups), or only those of one module. */
    List<JsonObject> assignmentsOf(User u, String moduleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : assignments.values()) {
            if (moduleId != null && !moduleId.equals(s(a, "module_id"))) continue;
            boolean mine = a.has("users") && a.getAsJsonArray("users").contains(GSON.toJsonTree(u.id));
            for (JsonElement m : u.memberships)
                if (s(m, "id").equals(s(a, "institution_id")))
                    for (JsonElement g : m.getAsJsonObject().getAsJsonArray("groups"))
                        mine |= a.getAsJsonArray("groups").contains(g);
            if (mine) out.add(a);
        }
        return out;
    }

    JsonObject assignment(User u, String id) {
        JsonObject a = assignments.get(id);
        if (a == null || !assignmentsOf(u, null).contains(a)) throw err(404, "Unknown assignment " + id);
        return a;
    }

    JsonObject status(User u, String assignmentId) {
        return advancement.getOrDefault(u.id + "|" + assignmentId, obj("status", "not_started", "time_spent", 0));
    }

    JsonObject assignmentJson(User u, JsonObject a) {
        JsonObject o = a.deepCopy();
        o.add("assignment_status", status(u, s(a, "id")).deepCopy());
        return o;
    }

    // ---- JSON helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String s(Object o) {
        return o == null ? "" : o instanceof JsonElement e ? (e.isJsonNull() ? "" : e.getAsString()) : o.toString();
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String isoDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
}
