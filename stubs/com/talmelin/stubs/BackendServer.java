// Stand-in for the reader backend (https://api.reader.example, the APIServiceV2 endpoints), which
// can't be had here: a JDK HTTP server on 127.0.0.1 serving every endpoint the app calls from the
// state in BackendState. Standalone: main --port N (0 = choose) [--data DIR]; prints LISTENING <url>.
package com.talmelin.stubs;

import static com.talmelin.stubs.BackendState.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements AutoCloseable {

    static final class Req {
        String method, path, body, base;
        byte[] raw;
        Map<String, String> q = new HashMap<>();
        Matcher m;

        String q(String key) {
            return q.get(key);
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (Exception e) {
                throw err(422, "A JSON object is expected");
            }
        }
    }

    record Res(int status, String type, byte[] data, Map<String, String> headers) {}

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    record Route(String method, Pattern path, Handler handler) {}

    private final HttpServer http;
    private final BackendState state;
    private final List<Route> routes = new ArrayList<>();

    public static BackendServer start(int port) throws IOException {
        return start(port, Path.of("stubs", "data"));
    }

    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, new BackendState(dataDir));
    }

    private BackendServer(int port, BackendState state) throws IOException {
        this.state = state;
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public BackendState state() {
        return state;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        Path data = Path.of("stubs", "data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--data")) data = Path.of(args[i + 1]);
        }
        BackendServer server = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("LISTENING " + server.baseUrl());
    }

    // ---- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            r.raw = ex.getRequestBody().readAllBytes();
            r.body = new String(r.raw, StandardCharsets.UTF_8);
            parseQuery(r.q, ex.getRequestURI().getRawQuery());
            if (r.method.equals("POST") && s(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) parseQuery(r.q, r.body);
            res = dispatch(r, ex.getRequestHeaders().getFirst("Range"));
        } catch (ApiException e) {
            res = error(e.status, e.getMessage());
        } catch (Exception e) {
            res = error(500, String.valueOf(e));
        }
        res.headers.forEach(ex.getResponseHeaders()::add);
        ex.getResponseHeaders().add("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.data.length == 0 ? -1 : res.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.data);
        }
    }

    private static void parseQuery(Map<String, String> q, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private Res dispatch(Req r, String range) throws Exception {
        if (state.maintenance) throw err(503, "Down for maintenance");
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!route.method.equals(r.method) || !m.matches()) continue;
            r.m = m;
            Object out;
            synchronized (state) {
                out = route.handler.handle(r);
            }
            if (out instanceof Res res) return res;
            if (out instanceof byte[] zip) return ranged(zip, range);
            if (out instanceof String text) return new Res(200, text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), Map.of());
            return new Res(200, "application/json; charset=utf-8", GSON.toJson(out == null ? new JsonObject() : out).getBytes(StandardCharsets.UTF_8), Map.of());
        }
        throw err(404, "No route for " + r.method + " " + r.path);
    }

    private static Res ranged(byte[] data, String range) {
        Map<String, String> h = new HashMap<>(Map.of("Accept-Ranges", "bytes"));
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m == null || !m.matches()) return new Res(200, "application/zip", data, h);
        int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (from > to) return new Res(416, "application/zip", new byte[0], Map.of("Content-Range", "bytes */" + data.length));
        h.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        return new Res(206, "application/zip", Arrays.copyOfRange(data, from, to + 1), h);
    }

    private static Res error(int status, String message) {
        String reason = switch (status) {
            case 400 -> "Bad Request";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            case 405 -> "Method Not Allowed";
            case 406 -> "Not Acceptable";
            case 409 -> "Conflict";
            case 422 -> "Unprocessable Entity";
            case 503 -> "Service Unavailable";
            default -> "Internal Server Error";
        };
        JsonObject o = obj("statusCode", status, "error", reason, "message", message);
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    // ---- endpoints

    private void routes() {
        BackendState st = state;

        // accounts
        on("POST", "/v1/reader/users/login", r -> {
            JsonObject b = r.json();
            JsonObject app = st.app(s(b, "app"));
            boolean lms = "lms".equals(s(app, "type"));
            User u = st.findUser(s(b, "email"), x -> lms || Objects.equals(x.workspace, s(b, "workspace")));
            return login(u, s(b, "password"), s(app, "id"), false);
        });
        on("POST", "/ap/users/login", r -> {
            JsonObject b = r.json();
            return login(st.findUser(s(b, "email"), x -> x.editor != null && x.editor.toString().equals(s(b, "editor"))), s(b, "password"), null, true);
        });
        on("POST", "/v1/reader/users/register", r -> {
            JsonObject b = r.json();
            JsonObject appBody = b.getAsJsonObject("app");
            JsonObject app = st.app(s(appBody, "id"));
            String email = s(b, "email"), password = s(b, "password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() < 6) throw err(404, "A valid email and a password of 6 characters or more are needed");
            User u = st.findUser(email, x -> Objects.equals(x.workspace, s(b, "workspace_id")));
            if (u != null) throw u.apps.contains(s(app, "id")) ? err(409, "Already registered") : err(403, "Email already used");
            u = new User();
            int id = 1000 + st.users.size();
            while (st.users.containsKey(Integer.toString(id))) id++;
            u.id = Integer.toString(id);
            u.email = email;
            String[] names = s(b, "username").split(" ", 2);
            u.firstname = names[0];
            u.lastname = names.length > 1 ? names[1] : "";
            u.username = s(b, "username");
            u.watermark = email;
            u.workspace = s(b, "workspace_id");
            u.active = app.has("autoActivate") && app.get("autoActivate").getAsBoolean();
            st.setPassword(u, password);
            u.apps.add(s(app, "id"));
            st.users.put(u.id, u);
            for (JsonElement c : appBody.getAsJsonArray("conditions")) st.acceptTerms(u, s(app, "id"), c.getAsJsonObject().getAsJsonObject("current"));
            String session = "";
            if (u.active) session = st.issueToken(u, s(app, "id"));
            else activationMail(r, u);
            JsonObject o = st.userJson(u, session, s(app, "id"));
            return obj("id", u.id, "email", u.email, "identity", u.identity(), "apps", o.get("apps"));
        });
        on("GET", "/activate", r -> {
            st.redeem("activate", r.q("code")).active = true;
            return "Account activated";
        });
        on("POST", "/ap/users/resendActivationCode", r -> {
            JsonObject b = r.json();
            User u = st.findUser(s(b, "email"), x -> x.apps.contains(s(b, "app_id")));
            if (u == null) throw err(404, "Unknown email");
            if (u.active) throw err(409, "Account already active");
            activationMail(r, u);
            return null;
        });
        on("POST", "/ap/users/link-to-service", r -> {
            JsonObject b = r.json();
            User u = st.findUser(s(b, "email"), x -> Objects.equals(x.workspace, s(b, "workspace_id")));
            if (u == null || !st.checkPassword(u, s(b, "password"))) throw err(404, "Wrong login or password");
            JsonObject app = b.getAsJsonObject("app");
            u.apps.add(st.app(s(app, "id")).get("id").getAsString());
            if (app.has("conditions") && !app.get("conditions").isJsonNull())
                for (JsonElement c : app.getAsJsonArray("conditions")) st.acceptTerms(u, s(app, "id"), c.getAsJsonObject().getAsJsonObject("current"));
            return null;
        });
        on("GET", "/v1/reader/users/logout", r -> {
            st.auth(r.q("aptoken"));
            st.tokens.remove(r.q("aptoken"));
            return null;
        });
        on("POST", "/v1/reader/users/lost", r -> {
            JsonObject b = r.json();
            return lost(r, s(b, "email"), x -> x.apps.contains(s(b, "app_id")), r.base + "/password?code=");
        });
        on("POST", "/ap/users/lost", r -> {
            JsonObject b = r.json();
            String link = b.has("link") ? s(b, "link") : r.base + "/password?code=";
            return lost(r, s(b, "email"), x -> x.editor != null && x.editor.toString().equals(s(b, "editor")), link);
        });
        on("GET", "/password", r -> "<html><body><form method=\"post\" action=\"" + r.base + "/password\"><input type=\"hidden\" name=\"code\" value=\""
                + s(r.q("code")).replaceAll("[^0-9a-f]", "") + "\"><input type=\"password\" name=\"password\"><button>OK</button></form></body></html>");
        on("POST", "/password", r -> {
            if (s(r.q("password")).length() < 6) throw err(422, "A password of 6 characters or more is needed");
            st.setPassword(st.redeem("reset", r.q("code")), r.q("password"));
            return "Password changed";
        });

        // SSO (config.json ssos[].endpoint = <base>/sso/start/<app id>): the service's start and ACS, and
        // between them a plain stand-in of the identity provider: its login form, then its response as a
        // form to post on to the ACS (a one-time assertion; wrong credentials give the login form again)
        on("GET", "/sso/start/{app}", r -> new Res(302, "text/plain", new byte[0], Map.of("Location",
                r.base + "/sso/login?SAMLRequest=" + randomId() + "&RelayState=" + s(st.app(r.m.group(1)).get("id")))));
        on("GET", "/sso/login", r -> ssoLoginForm(r));
        on("POST", "/sso/session", r -> {
            User u = st.findUser(r.q("email"), x -> x.apps.contains(s(r.q("RelayState"))));
            if (u == null || !u.active || !st.checkPassword(u, r.q("password"))) return ssoLoginForm(r);
            // The SAMLResponse here is a one-time code of this server's own, not the base64 signed
            // XML response that SAML's POST binding carries; /sso/acs only redeems it.
            return form(r.base + "/sso/acs", "", "authenticity_token", r.q("authenticity_token"), "SAMLResponse", st.issueCode("saml", u, 300000L), "RelayState", r.q("RelayState"));
        });
        on("POST", "/sso/acs", r -> {
            User u = st.redeem("saml", r.q("SAMLResponse"));
            return new Res(302, "text/plain", new byte[0], Map.of("Location", r.base + "/sso/done/" + st.issueToken(u, s(st.app(r.q("RelayState")).get("id")))));
        });

        // profile
        on("GET", "/v1/reader/users/cacheToken", r -> {
            User u = st.auth(r.q("aptoken"));
            String shelf = GSON.toJson(st.groups(u, r.q("app_id"), false));
            return Integer.toHexString(shelf.hashCode());
        });
        on("PATCH", "/v1/reader/users/terms", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (!"terms".equals(s(b, "type"))) throw err(422, "Unknown condition type");
            String app = st.tokenApp(r.q("aptoken"));
            boolean lms = app == null || "lms".equals(s(st.app(app), "type"));
            st.acceptTerms(u, lms && u.institutionId != null ? u.institutionId : app, obj("version", b.get("version"), "url", b.get("url")));
            return st.userJson(u, r.q("aptoken"), app);
        });
        on("POST", "/v1/reader/users/emailCheck", r -> {
            st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            return Boolean.toString(st.findUser(s(b, "email"), x -> Objects.equals(x.workspace, s(b, "workspaceId"))) != null);
        });
        on("POST", "/v1/reader/users/verify", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (!u.id.equals(s(b, "editor")) || !u.email.equalsIgnoreCase(s(b, "email")) || !st.checkPassword(u, s(b, "password")))
                throw err(400, "Wrong login or password");
            return obj("criticalUpdateToken", st.issueCode("critical", u, 600000L));
        });
        on("POST", "/v1/reader/users/resetEmail", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (st.redeem("critical", s(b, "criticalUpdateToken")) != u) throw err(403, "The update token is not this user's");
            changeEmail(u, s(b, "newEmail"));
            return null;
        });
        on("GET", "/v1/reader/users/{id}", r -> {
            User u = st.auth(r.q("aptoken"));
            if (!u.id.equals(r.m.group(1))) throw err(403, "Not this user");
            return st.userJson(u, r.q("aptoken"), st.tokenApp(r.q("aptoken")));
        });
        on("GET", "/v1/reader/users", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonArray list = new JsonArray();
            for (User x : st.users.values())
                if (u.institutionId != null && u.institutionId.equals(x.institutionId)) list.add(st.userInfos(x, ""));
            return list;
        });
        on("PUT", "/v1/reader/users", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (b.has("institution_id")) {
                boolean member = false;
                for (JsonElement m : u.memberships) member |= s(m, "id").equals(s(b, "institution_id"));
                if (!member) throw err(403, "Not a member of this institution");
                u.institutionId = s(b, "institution_id");
            }
            if (b.has("avatar")) u.avatar = s(b, "avatar");
            if (b.has("identity")) {
                String[] names = s(b, "identity").split(" ", 2);
                u.firstname = names[0];
                u.lastname = names.length > 1 ? names[1] : "";
            }
            if (b.has("email") && !u.email.equalsIgnoreCase(s(b, "email"))) changeEmail(u, s(b, "email"));
            return st.userInfos(u, r.q("aptoken"));
        });
        on("GET", "/ap/users/getByToken", r -> st.userInfos(st.auth(r.q("aptoken")), r.q("aptoken")));
        on("POST", "/s3/generate-signed-url", r -> {
            st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (!"putObject".equals(s(b, "method")) || !s(b, "key").matches("[\\w.-]+")) throw err(422, "Only putObject of a plain key");
            String ticket = randomId();
            st.uploadTickets.put(ticket, s(b, "key"));
            return obj("url", r.base + "/upload/" + s(b, "key") + "?signature=" + ticket, "full", r.base + "/files/" + s(b, "key"));
        });
        on("PUT", "/upload/{key}", r -> {
            if (!r.m.group(1).equals(st.uploadTickets.remove(s(r.q("signature"))))) throw err(403, "Bad signature");
            st.uploads.put(r.m.group(1), r.raw);
            return null;
        });
        on("GET", "/files/{key}", r -> {
            byte[] data = st.uploads.get(r.m.group(1));
            if (data == null) throw err(404, "No such file");
            return new Res(200, "image/png", data, Map.of());
        });
        on("POST", "/ap/users/pushSubscribe", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            List<JsonObject> subs = st.pushSubscriptions.computeIfAbsent(u.id, k -> new ArrayList<>());
            subs.removeIf(x -> s(x, "fcmToken").equals(s(b, "fcmToken")));
            subs.add(b);
            return null;
        });
        on("GET", "/v1/reader/usersPreferences", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonArray list = new JsonArray();
            st.prefs.getOrDefault(u.id + "|" + r.q("appId"), Map.of()).values().forEach(list::add);
            return list;
        });
        on("POST", "/v1/reader/usersPreferences", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            if (!s(b, "userId").equals(u.id) || !s(b, "id").equals(Integer.toString((s(b, "appId") + u.id + s(b, "key")).hashCode())))
                throw err(422, "The preference id does not match appId, userId and key");
            st.prefs.computeIfAbsent(u.id + "|" + s(b, "appId"), k -> new LinkedHashMap<>()).put(s(b, "key"), b);
            return null;
        });
        on("GET", "/v1/reader/appstudio/{apiId}/filters", r -> {
            if (r.q("aptoken") != null) st.auth(r.q("aptoken"));
            st.app(r.m.group(1));
            JsonObject filters = st.seed.getAsJsonObject("filters");
            return filters.has(r.m.group(1)) ? filters.get(r.m.group(1)) : new JsonArray();
        });

        // catalogue, downloads, licences
        on("GET", "/v2/reader/books/store", r -> {
            User u = st.auth(r.q("aptoken"));
            String app = r.q("app_id") != null ? r.q("app_id") : st.tokenApp(r.q("aptoken"));
            return st.groups(u, app, "store".equals(r.q("availability_type")));
        });
        on("GET", "/ap/books/store", r -> {
            String token = r.q("aptoken") != null ? r.q("aptoken") : r.q("apitoken");
            User u = st.auth(token);
            if (r.q("apitoken") != null) st.auth(r.q("apitoken"));
            return st.groups(u, st.tokenApp(token), false);
        });
        on("GET", "/v1/reader/store/link/{bookId}/{version}/{type}", r -> {
            User u = st.auth(r.q("aptoken"));
            for (JsonObject b : st.books.values())
                if (s(b, "book_content_id").equals(r.m.group(1)) && s(b, "version").equals(r.m.group(2)) && s(b, "book_type").equals(r.m.group(3)) && st.entitled(u, b))
                    return downloadUrl(r, b);
            throw err(404, "No such book for this user");
        });
        on("GET", "/ap/books/link/{apiId}", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = st.books.get(r.m.group(1));
            if (b == null || !st.entitled(u, b)) throw err(404, "No such book for this user");
            return obj("link", downloadUrl(r, b));
        });
        on("GET", "/files/books/{name}\\.zip", r -> {
            String[] t = st.downloadTickets.get(s(r.q("t")));
            if (t == null || !t[0].equals(r.m.group(1)) || Long.parseLong(t[1]) < System.currentTimeMillis()) throw err(403, "Bad or expired download link");
            return st.archives.get(t[0]);
        });
        on("GET", "/v1/reader/licenses/all", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonArray licenses = new JsonArray(), expired = new JsonArray();
            st.licenses.getOrDefault(u.id, List.of()).forEach(licenses::add);
            for (JsonObject b : st.books.values())
                if (st.licensed(u, s(b, "project_id"), false) && !st.licensed(u, s(b, "project_id"), true))
                    expired.add(obj("projectId", s(b, "project_id"), "title", s(b, "title"), "author", s(b, "author"), "cover", b.get("cover")));
            return obj("licenses", licenses, "expiredBooks", expired);
        });
        on("POST", "/mef/licenses/verify-iap-transaction", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json(), pay = b.getAsJsonObject("payment");
            String product = st.receipts.get(s(pay, "receipt"));
            if (product == null || !product.equals(s(pay, "product_id"))) throw err(404, "Unknown receipt");
            boolean sold = false;
            for (JsonObject book : st.books.values()) sold |= s(book, "project_id").equals(s(b, "project_id")) && s(book, "inAppPurchaseId").equals(product);
            if (!sold) throw err(404, "This product does not sell this project");
            st.receipts.remove(s(pay, "receipt"));
            JsonObject licence = obj("type", "inapp", "startDate", isoDate(st.now()), "projectIds", List.of(s(b, "project_id")),
                    "purchaseInfo", obj("marketStore", s(pay, "market"), "transactionId", s(pay, "transaction_id")));
            st.licenses.computeIfAbsent(u.id, k -> new ArrayList<>()).add(licence);
            return "OK";
        });

        // sync and statistics
        on("POST", "/v2/reader/sync", r -> sync(st.auth(r.q("aptoken")), r.json(), "userInputs", st.userInputs));
        on("POST", "/v1/reader/usersContentsInfos/sync", r -> sync(st.auth(r.q("aptoken")), r.json(), "userContentsInfos", st.contentInfos));
        on("GET", "/statistics/learner", r -> statistics(st.auth(r.q("aptoken")), st.tokenApp(r.q("aptoken"))));
        on("POST", "/v2/statistics/events/batch", r -> {
            st.auth(r.q("aptoken"));
            JsonParser.parseString(r.body).getAsJsonArray().forEach(st.analytics::add);
            return null;
        });

        // assignments
        on("GET", "/ap/assignments/{id}", r -> {
            User u = st.auth(r.q("aptoken"));
            return st.assignmentJson(u, st.assignment(u, r.m.group(1)));
        });
        on("PUT", "/ap/assignments/advancement/{id}", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject a = st.assignment(u, r.m.group(1)), b = r.json();
            if (!STATUSES.contains(s(b, "status"))) throw err(422, "Unknown status " + s(b, "status"));
            JsonObject old = st.status(u, s(a, "id"));
            JsonObject options = a.getAsJsonObject("evaluation_options");
            long limit = options != null && options.has("duration") ? options.get("duration").getAsLong() * 60000L : Long.MAX_VALUE;
            long spent = Math.max(l(b, "time_spent"), l(old, "time_spent"));
            // a finished assignment stays finished; an evaluation ends when its duration is used up
            String status = "finished".equals(s(old, "status")) || spent >= limit ? "finished" : s(b, "status");
            JsonObject now = obj("status", status, "time_spent", Math.min(spent, limit), "$updated_at", st.now());
            st.advancement.put(u.id + "|" + s(a, "id"), now);
            return now;
        });
        on("POST", "/ap/corrections/answer", r -> {
            User u = st.auth(r.q("aptoken"));
            JsonObject b = r.json();
            JsonObject a = st.assignment(u, s(b, "assignment_id"));
            long now = st.now();
            st.answers.computeIfAbsent(u.id + "|" + s(a, "id"), k -> new LinkedHashMap<>()).put(s(b, "LO_id"), obj("answers", s(b, "answers"), "timestamp", now));
            return obj("data", new JsonObject(), "timestamp", now);
        });
        on("GET", "/ap/corrections/fullreport/{id}/{lang}", r -> {
            User u = st.auth(r.q("aptoken"));
            return report(u, st.assignment(u, r.m.group(1)), r.m.group(2));
        });
    }

    // ---- endpoint helpers

    private Object login(User u, String password, String appId, boolean v2) {
        if (u == null || !state.checkPassword(u, password)) throw err(404, "Wrong login or password");
        if (!u.active) throw err(406, "Account not activated");
        if (appId != null && !u.apps.contains(appId)) throw err(409, "This account is used by another service");
        String token = state.issueToken(u, appId);
        JsonObject o = state.userJson(u, token, appId);
        if (v2) o.addProperty("token", state.issueToken(u, null));
        return o;
    }

    private static String ssoLoginForm(Req r) {
        return form(r.base + "/sso/session", "<input name=\"email\"><input type=\"password\" name=\"password\">", "authenticity_token", randomId(),
                "location_fragment", "", "SAMLRequest", r.q("SAMLRequest"), "RelayState", r.q("RelayState"));
    }

    /** A page with one form posting to an absolute action: the hidden fields (name, value pairs), then the extra inputs. */
    private static String form(String action, String inputs, String... fields) {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"").append(esc(action)).append("\">");
        for (int i = 0; i < fields.length; i += 2)
            html.append("<input type=\"hidden\" name=\"").append(fields[i]).append("\" value=\"").append(esc(s(fields[i + 1]))).append("\">");
        return html.append(inputs).append("<button>OK</button></form></body></html>").toString();
    }

    private void activationMail(Req r, User u) {
        String code = state.issueCode("activate", u, 7 * 86400000L);
        state.mail(u.email, "Activate your account", r.base + "/activate?code=" + code, code);
    }

    private Object lost(Req r, String email, java.util.function.Predicate<User> scope, String link) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(404, "Wrong email");
        User u = state.findUser(email, scope);
        if (u == null) throw err(405, "This email does not exist");
        String code = state.issueCode("reset", u, 86400000L);
        state.mail(u.email, "Reset your password", link + code, code);
        return obj("services", u.apps.size());
    }

    private void changeEmail(User u, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(422, "Wrong email");
        if (state.findUser(email, x -> Objects.equals(x.workspace, u.workspace)) != null) throw err(403, "Email already used");
        state.mail(u.email, "Your email has changed", "Your account now uses " + email, null);
        u.email = email;
    }

    private String downloadUrl(Req r, JsonObject book) {
        String archive = s(book, "archive");
        return r.base + "/files/books/" + archive + ".zip?t=" + state.ticket(archive);
    }

    /** Stores what is pushed (the newer userDate wins for inputs, a local edit for content infos) and answers what changed. */
    private Object sync(User u, JsonObject b, String key, Map<String, Map<String, JsonObject>> storage) {
        boolean inputs = key.equals("userInputs");
        String appId = s(b, "appId");
        long since = l(b, "syncTimestamp"), now = state.now();
        Map<String, JsonObject> store = storage.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
        Set<String> pushed = new HashSet<>();
        JsonArray items = b.has(key) ? b.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = s(item, "id");
            if (inputs && (!INPUT_TYPES.contains(s(item, "type")) || !item.has("userDate") || !item.has("options")))
                throw err(422, "A user input needs a known type, userDate and options: " + id);
            if (!inputs && !id.equals("hash" + (appId + u.id + s(item, "sharingId")).hashCode()))
                throw err(422, "The content infos id does not match appId, userId and sharingId: " + id);
            JsonObject old = store.get(id);
            boolean wins = old == null || (inputs ? item.get("userDate").getAsDouble() >= old.get("userDate").getAsDouble()
                    : l(item, "$updated_at") == 0 || l(item, "$updated_at") >= l(old, "$updated_at"));
            pushed.add(id);
            if (!wins) continue;
            item.addProperty("userId", u.id);
            item.addProperty("appId", appId);
            item.addProperty("$created_at", old != null ? l(old, "$created_at") : l(item, "$created_at") > 0 ? l(item, "$created_at") : now);
            item.addProperty("$updated_at", now);
            if (!item.has("deleted")) item.addProperty("deleted", false);
            if (!item.has("version")) item.addProperty("version", 1);
            if (!item.has("options")) item.add("options", new JsonObject());
            store.put(id, item);
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : store.values())
            if (appId.equals(s(item, "appId")) && (l(item, "$updated_at") > since || pushed.contains(s(item, "id")))) out.add(item);
        return obj("version", b.get("version"), "syncTimestamp", now, key, out);
    }

    /** Statistics from the stored reading state, exercises and assignment advancement. */
    private Object statistics(User u, String appId) {
        JsonArray books = new JsonArray(), assignments = new JsonArray(), all = new JsonArray();
        for (JsonObject b : state.shelfBooks(u, appId))
            books.add(obj("id", s(b, "id"), "newapi_id", s(b, "id"), "book_content_id", s(b, "book_content_id"), "project_id", s(b, "project_id"),
                    "title", s(b, "title"), "cover", b.get("cover"), "statistics", contentStat(u, s(b, "project_id"), state.pages(b), 0, 0)));
        for (JsonObject a : state.assignmentsOf(u, null)) {
            JsonObject status = state.status(u, s(a, "id"));
            JsonObject stat = contentStat(u, s(a, "id"), state.pages(state.books.get(s(a, "module_id"))), l(status, "time_spent"), l(status, "$updated_at"));
            assignments.add(obj("id", s(a, "id"), "title", s(a, "title"), "type", s(a, "type"), "statistics", stat));
        }
        all.addAll(books);
        all.addAll(assignments);
        return obj("statistics", obj("books", total(books), "assignments", total(assignments), "all", total(all)), "books", books, "assignments", assignments);
    }

    private JsonObject contentStat(User u, String sharingId, int pagesTotal, long timeSpent, long last) {
        Set<String> pages = new HashSet<>();
        double scores = 0;
        int scored = 0;
        for (JsonObject i : state.userInputs.getOrDefault(u.id, Map.of()).values()) {
            if (!sharingId.equals(s(i, "sharingId")) || i.get("deleted").getAsBoolean()) continue;
            pages.add(s(i, "pageId"));
            last = Math.max(last, l(i, "$updated_at"));
            JsonObject o = i.getAsJsonObject("options");
            if ("exercise".equals(s(i, "type")) && o.has("scorePerc")) {
                scores += o.get("scorePerc").getAsDouble();
                scored++;
            }
        }
        for (JsonObject c : state.contentInfos.getOrDefault(u.id, Map.of()).values()) {
            if (!sharingId.equals(s(c, "sharingId"))) continue;
            last = Math.max(last, l(c, "$updated_at"));
            JsonObject lastOpen = c.getAsJsonObject("options").getAsJsonObject("lastOpen");
            if (lastOpen != null && lastOpen.has("pageId")) pages.add(s(lastOpen, "pageId"));
        }
        return obj("last_activity", last > 0 ? isoDate(last) : null, "pages_total", pagesTotal, "pages_read", Math.min(pages.size(), pagesTotal),
                "time_spent", timeSpent, "average_score", scored > 0 ? scores / scored : 0);
    }

    /** Count, started (any activity), mean of the non-zero scores and total time of a list of content statistics. */
    private static JsonObject total(JsonArray items) {
        int started = 0, scored = 0;
        long time = 0;
        double score = 0;
        for (JsonElement e : items) {
            JsonObject st = e.getAsJsonObject().getAsJsonObject("statistics");
            if (st.has("last_activity")) started++;
            time += l(st, "time_spent");
            if (st.get("average_score").getAsDouble() > 0) {
                score += st.get("average_score").getAsDouble();
                scored++;
            }
        }
        return obj("count", items.size(), "started", started, "average_score", scored > 0 ? score / scored : 0, "time_spent", time);
    }

    /** The assignment report of the user, in the labels of that language (English when unknown). */
    private String report(User u, JsonObject a, String lang) {
        JsonObject labels = state.seed.getAsJsonObject("reportLabels");
        JsonObject t = labels.getAsJsonObject(labels.has(lang) ? lang : "en");
        JsonObject status = state.status(u, s(a, "id"));
        JsonObject module = state.books.get(s(a, "module_id"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"").append(esc(lang)).append("\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(s(a, "title"))).append("</title></head><body><h1>").append(esc(s(a, "title"))).append("</h1><p>")
                .append(esc(s(t, "learner"))).append(": ").append(esc(u.identity())).append("<br>")
                .append(esc(s(t, "module"))).append(": ").append(esc(s(module, "title"))).append(" (").append(state.pages(module)).append(" ").append(esc(s(t, "pages"))).append(")<br>")
                .append(esc(s(t, "status"))).append(": ").append(esc(s(t, s(status, "status")))).append("<br>")
                .append(esc(s(t, "time"))).append(": ").append(l(status, "time_spent") / 60000).append(" min</p><table><tr><th>")
                .append(esc(s(t, "question"))).append("</th><th>").append(esc(s(t, "answer"))).append("</th></tr>");
        for (Map.Entry<String, JsonObject> e : state.answers.getOrDefault(u.id + "|" + s(a, "id"), Map.of()).entrySet())
            html.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(s(e.getValue(), "answers"))).append("</td></tr>");
        return html.append("</table></body></html>").toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
