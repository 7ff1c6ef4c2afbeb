// Stand-in for the Selrino API server (not available here): HTTP server and routes of the stand-in.
package selrinoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static selrinoapi.Json.integer;
import static selrinoapi.Json.list;
import static selrinoapi.Json.map;
import static selrinoapi.Json.obj;
import static selrinoapi.Json.str;

/**
 * The Selrino API stand-in: ApiServer.start(port) serves on localhost and returns the value of the
 * System property "selrino.api.url". Seed: stubs/api/seed.json (property "selrino.api.seed");
 * categories, tags and translations: the app's src/main/res/raw files (property "selrino.api.raw").
 */
public class ApiServer {

    private static Store lastStore;

    private final HttpServer server;
    private final Store store;
    private final String base;
    private final List<String[]> routes = new ArrayList<>();

    private ApiServer(int port) throws Exception {
        store = new Store(new File(System.getProperty("selrino.api.seed", "stubs/api/seed.json")),
                new File(System.getProperty("selrino.api.raw", "src/main/res/raw")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        routes();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.start();
    }

    // Starts a fresh stand-in (seed state) on localhost; port 0 = a free port. Returns the base URL.
    public static String start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port);
            lastStore = apiServer.store;
            return apiServer.base;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the Selrino API stand-in", e);
        }
    }

    // State of the last started stand-in (accounts, per-installation data, contacts, stats...)
    public static Store getStore() {
        return lastStore;
    }

    public static void main(String[] args) {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(url);
    }

    /* ---- request ---- */

    public static class Req {
        String method, base, lang = "fr", token;
        List<String> parts;
        Map<String, String> query = new HashMap<>();
        Map<String, Object> body;
        Object rawBody;
        double x, y;
        boolean located;
        Store store;

        String q(String name) {
            return query.get(name);
        }

        boolean hasLocation() {
            return located;
        }

        Store.User user() {
            return store.user(token);
        }

        Store.Account account() {
            Integer id = token == null ? null : store.sessions.get(token);
            return id == null ? null : store.accounts.get(id);
        }
    }

    static class Reply {
        int status;
        Object body;
        byte[] bytes;
        String type;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static Reply reply(int status, String message) {
        return new Reply(status, obj("message", message));
    }

    static final Map<String, Object> OK = obj("status", "ok");

    /* ---- routes ---- */

    private void route(String route) {
        String[] mp = route.split(" ");
        routes.add(new String[]{mp[0], mp[1], mp[2]});
    }

    private void routes() {
        route("PUT /users/{t}/emailLogin emailLogin");
        route("PUT /users/{t}/createEmailAccount createEmailAccount");
        route("PUT /users/{t}/facebookLogin facebookLogin");
        route("PUT /users/{t}/resetPassword resetPassword");
        route("GET /users/{t}/account loadAccount");
        route("GET /users/{t}/tags userTags");
        route("PUT /users/{t}/tags setUserTags");
        route("GET /users/{t}/business userBusinesses");
        route("PUT /users/{t}/business addUserBusiness");
        route("DELETE /users/{t}/business/{id} delUserBusiness");
        route("GET /users/{t}/inspisThemes userInspiThemes");
        route("PUT /users/{t}/inspisThemes addUserInspiThemes");
        route("DELETE /users/{t}/inspisThemes/{id} delUserInspiTheme");
        route("PUT /users/{t}/keywords addKeywords");
        route("DELETE /users/{t}/keywords/{id} delKeyword");
        route("PUT /users/{t}/supermatch supermatch");
        route("PUT /users/{t}/supermatch/why supermatchWhy");
        route("PUT /users/{t}/profiling profiling");
        route("PUT /users/{t}/workflows/answers saveAnswer");
        route("POST /users/{t}/feedback feedback");
        route("POST /users/{t}/interestMarks interestMarks");
        route("PUT /users/{t}/gdprConsent gdprConsent");
        route("GET /users/{t}/{u}/favorites/mirettes favorites");
        route("GET /users/{t}/{u}/favorites/inspis favorites");
        route("PUT /users/{t}/{u}/favorites/mirettes addFavorites");
        route("PUT /users/{t}/{u}/favorites/inspis addFavorites");
        route("DELETE /users/{t}/{u}/favorites/mirettes/{id} delFavorite");
        route("DELETE /users/{t}/{u}/favorites/inspis/{id} delFavorite");
        route("PUT /users/{t}/{u}/changeUsername changeUsername");
        route("PUT /users/{t}/{u}/changeEmail changeEmail");
        route("PUT /users/{t}/{u}/changePassword changePassword");
        route("PUT /users/{t}/{u}/deleteAccount deleteAccount");
        route("PUT /users/{t}/{u}/requestData requestData");
        route("PUT /users/{t}/{u}/emailConfirmation emailConfirmation");
        route("PUT /users/{t}/{u}/supernotifs supernotifs");
        route("PUT /users/{t}/{u}/disconnect disconnect");
        route("GET /campaigns/welcome welcome");
        route("GET /push/get/{t} push");
        route("GET /push/counter/{t} pushCounter");
        route("GET /push/setReadAll/{t} pushReadAll");
        route("PUT /push/setRead/{t} pushRead");
        route("PUT /push/setCoordinates/{t} setCoordinates");
        route("GET /categories categories");
        route("GET /tags tags");
        route("GET /translations translations");
        route("GET /mirettes mirettes");
        route("GET /v1.1/mirettes/{id} mirette");
        route("GET /v1.1/mirettes/{id}/similar similar");
        route("GET /mirettes/{id}/organizer organizer");
        route("GET /mirettes/{id}/supermatch/why supermatchWhyList");
        route("GET /inspis inspis");
        route("GET /inspis/theme/{id} inspiTheme");
        route("GET /v1.1/inspis/{id} mirette");
        route("GET /v1.1/inspis/{id}/similar similar");
        route("GET /inspis/{id}/organizer organizer");
        route("GET /inspis/{id}/supermatch/why supermatchWhyList");
        route("GET /news newsList");
        route("GET /news/{id} news");
        route("GET /business/{id} business");
        route("GET /workflows/{name} workflow");
        route("GET /wall/{t} wall");
        route("GET /content/{t} content");
        route("PUT /contact/{t} contact");
        route("PUT /contact/organizer/{t} contact");
        route("PUT /stats/{t} stats");
        route("PUT /stats/campaigns/{t} stats");
        route("PUT /stats/callStats/{t} stats");
        route("GET /images/{name} image");
        route("GET /sounds/{name} sound");
    }

    private void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Req r = new Req();
            r.store = store;
            r.base = base;
            r.method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            List<String> parts = new ArrayList<>(Arrays.asList(rawPath.split("/", -1)));
            if (!parts.isEmpty() && parts.get(0).isEmpty()) {
                parts.remove(0);
            }
            for (int k = 0; k < parts.size(); k++) {
                parts.set(k, URLDecoder.decode(parts.get(k), "UTF-8"));
            }
            r.parts = parts;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    r.query.put(k, r.query.containsKey(k) ? r.query.get(k) + "," + v : v);
                }
            }
            InputStream in = exchange.getRequestBody();
            byte[] bytes = in.readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8);
            r.rawBody = text.trim().isEmpty() ? null : Json.parse(text);
            r.body = map(r.rawBody);
            String locale = r.q("locale");
            if (locale != null && locale.length() >= 2 && Arrays.asList("fr", "en", "nl").contains(locale.substring(0, 2))) {
                r.lang = locale.substring(0, 2);
            }
            if (r.q("x") != null && r.q("y") != null) {
                double x = Json.num(r.q("x"), Double.NaN), y = Json.num(r.q("y"), Double.NaN);
                r.located = !Double.isNaN(x) && !Double.isNaN(y);
                r.x = x;
                r.y = y;
            }
            reply = dispatch(r);
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, obj("code", 400, "message", "Invalid request: " + e.getMessage()));
        } catch (Exception e) {
            reply = new Reply(500, obj("code", 500, "message", String.valueOf(e)));
        }
        try {
            byte[] out = reply.bytes != null ? reply.bytes : Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply.type != null ? reply.type : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private Reply dispatch(Req r) throws Exception {
        for (String[] route : routes) {
            if (!route[0].equals(r.method)) {
                continue;
            }
            String[] pattern = route[1].substring(1).split("/", -1);
            if (pattern.length != r.parts.size()) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int k = 0; k < pattern.length && match; k++) {
                if (pattern[k].startsWith("{")) {
                    vars.put(pattern[k].substring(1, pattern[k].length() - 1), r.parts.get(k));
                } else {
                    match = pattern[k].equals(r.parts.get(k));
                }
            }
            if (!match) {
                continue;
            }
            String name = route[2];
            if (!name.equals("image") && !name.equals("sound") && !validKey(r.q("accessToken"))) {
                return new Reply(401, obj("code", 401, "message", "Invalid access token"));
            }
            r.token = vars.containsKey("t") ? vars.get("t") : r.q("userToken");
            synchronized (store) {
                Object result = handle(name, r, vars);
                return result instanceof Reply ? (Reply) result : new Reply(200, result);
            }
        }
        return new Reply(404, obj("code", 404, "message", "No route for " + r.method + " /" + String.join("/", r.parts)));
    }

    // the accessToken of utils/ApiUtils.cryptKey(): SHA-1 hex of "selrino-android" + UTC yyyyMMdd (today, or yesterday near midnight)
    static boolean validKey(String key) {
        if (key == null) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        return key.equals(cryptKey(now)) || key.equals(cryptKey(now.minusDays(1)));
    }

    static String cryptKey(LocalDateTime day) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(("selrino-android" + day.format(DateTimeFormatter.ofPattern("yyyyMMdd"))).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /* ---- handlers ---- */

    private Object handle(String name, Req r, Map<String, String> vars) throws Exception {
        Store.User u = r.user();
        Map<String, Object> b = r.body;
        switch (name) {
            case "emailLogin": {
                String email = lower(str(b, "email")), password = str(b, "password");
                if (email.isEmpty() || password == null || password.isEmpty()) {
                    return reply(400, "Missing email or password");
                }
                Store.Account a = byEmail(email);
                if (a == null) {
                    return reply(404, "User not found");
                }
                if (a.password == null || !a.password.equals(password)) {
                    return reply(403, "Wrong password");
                }
                return login(r, a, "Existing user");
            }
            case "createEmailAccount": {
                String email = lower(str(b, "email")), password = str(b, "password");
                if (!validEmail(email)) {
                    return reply(400, "Invalid email");
                }
                if (password == null || password.isEmpty()) {
                    return reply(400, "Missing email or password");
                }
                if (byEmail(email) != null) {
                    return reply(409, "Account already existing");
                }
                Store.Account a = newAccount(email, str(b, "firstname"), "");
                a.password = password;
                a.newsletter = Json.bool(b.get("newsletter"));
                a.goodDeals = Json.bool(b.get("goodDeals"));
                return login(r, a, "New user");
            }
            case "facebookLogin": {
                String facebookId = str(b, "facebookId"), email = lower(str(b, "email"));
                if (facebookId == null || facebookId.isEmpty()) {
                    return reply(400, "Missing facebookId");
                }
                for (Store.Account a : store.accounts.values()) {
                    if (facebookId.equals(a.facebookId)) {
                        return login(r, a, "Existing user");
                    }
                }
                Store.Account a = email.isEmpty() ? null : byEmail(email);
                String type = "Existing user";
                if (a == null) {
                    a = newAccount(email, str(b, "firstname"), str(b, "lastname"));
                    a.emailConfirmed = Json.bool(b.get("accountVerified"));
                    type = "New user";
                }
                a.facebookId = facebookId;
                return login(r, a, type);
            }
            case "resetPassword": {
                Store.Account a = byEmail(lower(str(b, "email")));
                if (a == null) {
                    return reply(404, "User not found");
                }
                if (a.resetRequestedAt != null && a.resetRequestedAt.isAfter(LocalDateTime.now().minusHours(24))) {
                    return reply(429, "Password reset already requested, wait 24h...");
                }
                a.resetRequestedAt = LocalDateTime.now();
                return reply(200, "Password reset email succesfully sent");
            }
            case "disconnect":
                store.sessions.remove(r.token);
                return OK;
            case "changeUsername":
            case "changeEmail":
            case "changePassword":
            case "deleteAccount":
            case "requestData":
            case "emailConfirmation":
            case "supernotifs": {
                Store.Account a = accountFor(r, vars.get("u"));
                if (a == null) {
                    return reply(404, "User not found");
                }
                return accountChange(name, r, a);
            }
            case "loadAccount": {
                Store.Account a = r.account();
                Map<String, Object> m = new java.util.LinkedHashMap<>();
                if (a != null) {
                    m.put("id", a.id);
                    m.put("email", a.email);
                    m.put("firstname", a.firstname);
                    m.put("lastname", a.lastname);
                    m.put("isChatModerator", a.isChatModerator);
                }
                m.put("notification_preference", a != null && a.supernotifs != null ? a.supernotifs : list(store.seed.get("supernotifs")));
                m.put("profilingEnabled", true);
                m.put("favoriteEventsPush", true);
                m.put("weekEventsPush", true);
                m.put("weekendEventsPush", false);
                List<Object> kw = new ArrayList<>();
                for (Integer id : u.keywords) {
                    kw.add(obj("id", id));
                }
                m.put("followedKeywords", kw);
                int total = 0, answered = 0;
                for (Object wf : map(store.seed.get("workflows")).values()) {
                    for (Object q : list(wf)) {
                        if ("question".equals(map(q).get("type"))) {
                            total++;
                            if (u.answers.containsKey(integer(map(q).get("id"), 0))) {
                                answered++;
                            }
                        }
                    }
                }
                m.put("profil", obj("total", total, "answered", answered));
                return m;
            }
            case "userTags": {
                List<Object> tags = new ArrayList<>();
                for (Integer id : u.tags) {
                    Map<String, Object> tag = store.rawById("tags", r.lang, id);
                    if (tag != null) {
                        tags.add(Store.absolute(tag, base));
                    }
                }
                return obj("tags", tags);
            }
            case "setUserTags":
                u.tags.clear();
                for (Integer id : ids(b.get("tags"))) {
                    if (store.rawById("tags", "fr", id) != null) {
                        u.tags.add(id);
                    }
                }
                return obj("status", "ok", "tags", new ArrayList<Object>(u.tags));
            case "userBusinesses": {
                List<Object> list = new ArrayList<>();
                for (Integer id : u.businesses) {
                    list.add(obj("id", id, "name", store.businesses.get(id).get("name")));
                }
                return obj("business", list);
            }
            case "addUserBusiness":
                for (Integer id : ids(b.get("business"))) {
                    if (store.businesses.containsKey(id)) {
                        u.businesses.add(id);
                    }
                }
                return OK;
            case "delUserBusiness":
                u.businesses.remove(integer(vars.get("id"), -1));
                return OK;
            case "userInspiThemes": {
                List<Object> list = new ArrayList<>();
                for (Integer id : u.inspiThemes) {
                    list.add(obj("id", id, "title", store.themes.get(id).get("title")));
                }
                return obj("themes", list);
            }
            case "addUserInspiThemes":
                for (Integer id : ids(b.get("themes"))) {
                    if (store.themes.containsKey(id)) {
                        u.inspiThemes.add(id);
                    }
                }
                return OK;
            case "delUserInspiTheme":
                u.inspiThemes.remove(integer(vars.get("id"), -1));
                return OK;
            case "addKeywords":
                for (Integer id : ids(b.get("keywords"))) {
                    if (store.keywords.containsKey(id)) {
                        u.keywords.add(id);
                    }
                }
                return OK;
            case "delKeyword":
                u.keywords.remove(integer(vars.get("id"), -1));
                return OK;
            case "favorites": {
                String last = r.parts.get(r.parts.size() - 1);
                List<Store.Item> favs = new ArrayList<>();
                if (!last.equals("inspis")) {
                    for (Integer id : u.favMirettes) {
                        favs.add(0, store.item(false, String.valueOf(id)));
                    }
                }
                if (!last.equals("mirettes")) {
                    for (Integer id : u.favInspis) {
                        favs.add(0, store.item(true, String.valueOf(id)));
                    }
                }
                return store.elements(r, favs, 1000, false);
            }
            case "addFavorites": {
                boolean inspi = r.parts.get(4).equals("inspis");
                int added = 0;
                for (Integer id : ids(b.get(inspi ? "inspis" : "mirettes"))) {
                    if (store.item(inspi, String.valueOf(id)) != null) {
                        (inspi ? u.favInspis : u.favMirettes).add(id);
                        added++;
                    }
                }
                return added > 0 ? OK : reply(404, inspi ? "Inspi not found" : "Mirette not found");
            }
            case "delFavorite": {
                boolean inspi = r.parts.get(4).equals("inspis");
                (inspi ? u.favInspis : u.favMirettes).remove(integer(vars.get("id").replace("_i", ""), -1));
                return OK;
            }
            case "supermatch": {
                boolean inspi = "inspi".equals(str(b, "element"));
                Store.Item it = store.item(inspi, str(b, "id"));
                if (it == null) {
                    return reply(404, inspi ? "Inspi not found" : "Mirette not found");
                }
                boolean match = Json.bool(b.get("match"));
                u.supermatch.put(it.key(), match);
                if (match) {
                    (inspi ? u.favInspis : u.favMirettes).add(it.id);
                }
                return OK;
            }
            case "supermatchWhy":
                u.supermatchWhy.addAll(list(b.get("elements")));
                return OK;
            case "profiling":
                for (Object o : list(b.get("elements"))) {
                    u.profiling.put(str(map(o).get("type")) + str(map(o).get("id")), str(map(o).get("status")));
                }
                return OK;
            case "saveAnswer":
                u.answers.put(integer(b.get("questionId"), -1), list(b.get("answerIds")));
                return OK;
            case "feedback": {
                int rating = integer(b.get("rating"), 0);
                if (rating < 1 || rating > 5) {
                    return reply(400, "Invalid rating");
                }
                u.reviewed.add(integer(b.get("reviewId"), 0));
                store.feedbacks.add(withToken(r, b));
                return OK;
            }
            case "interestMarks":
                return interestMarks(r, u);
            case "gdprConsent":
                u.gdprConsent = Json.bool(b.get("consent"));
                return OK;
            case "welcome": {
                List<Object> elements = new ArrayList<>();
                int timer = 24;
                for (Object o : list(store.seed.get("welcome"))) {
                    if (Store.near(r, map(o), Store.CITY_RADIUS)) {
                        Map<String, Object> w = map(o);
                        timer = integer(w.get("welcomeTimer"), 24);
                        elements.add(obj("id", w.get("id"), "adUrl", w.get("adUrl"), "pictureUrl", Store.img(r, w.get("picture")), "openUrlOutside", w.get("openUrlOutside")));
                    }
                }
                return obj("type", "welcome", "welcomeTimer", timer, "elements", elements);
            }
            case "push":
                return obj("notifications", store.pushes(r));
            case "pushCounter": {
                List<Object> pushes = store.pushes(r);
                int count = 0;
                for (Object p : pushes) {
                    if ("child".equals(map(p).get("level")) && !Json.bool(map(p).get("read"))) {
                        count++;
                    }
                }
                return obj("count", count, "hasNotifications", !pushes.isEmpty());
            }
            case "pushRead":
                u.readPushes.add(integer(b.get("pushId"), 0) + ":" + integer(b.get("pushInterId"), 0));
                return OK;
            case "pushReadAll":
                for (Object o : list(store.seed.get("pushes"))) {
                    for (Object c : list(map(o).get("children"))) {
                        u.readPushes.add(integer(map(o).get("pushId"), 0) + ":" + integer(map(c).get("pushInterId"), 0));
                    }
                }
                return OK;
            case "setCoordinates":
                u.lastX = Json.num(b.get("x"), 0);
                u.lastY = Json.num(b.get("y"), 0);
                store.coordinates.add(withToken(r, b));
                return OK;
            case "categories":
            case "tags":
                return Store.absolute(store.raw(name, r.lang), base);
            case "translations":
                return store.raw("translations", r.lang);
            case "mirettes": {
                List<Store.Item> list = store.find(r, false, Json.num(r.q("area"), Store.FEED_RADIUS),
                        Store.whenRange(r.q("when"), r.q("form_startDate"), r.q("form_endDate")), null, Store.ids(r.q("categoryIds[]")),
                        Store.ids(r.q("tagId")), null, r.q("businessId") == null ? null : integer(r.q("businessId"), -1));
                Store.sortByDate(list);
                return store.elements(r, list, 1000, false);
            }
            case "mirette": {
                boolean inspi = r.parts.get(1).equals("inspis");
                Store.Item it = store.item(inspi, vars.get("id"));
                return it == null ? notFound(inspi) : store.itemJson(r, it, true);
            }
            case "similar":
            case "organizer":
            case "supermatchWhyList": {
                boolean inspi = r.parts.contains("inspis");
                Store.Item it = store.item(inspi, vars.get("id"));
                if (it == null) {
                    return notFound(inspi);
                }
                if (name.equals("similar")) {
                    return store.similar(r, it);
                }
                return name.equals("organizer") ? store.organizer(r, it) : whyList(r, it);
            }
            case "inspis":
                return store.inspiThemes(r);
            case "inspiTheme": {
                Map<String, Object> theme = store.inspiTheme(r, vars.get("id"));
                return theme == null ? reply(404, "Theme not found") : theme;
            }
            case "newsList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : store.newsNear(r)) {
                    list.add(store.newsJson(r, n));
                }
                return list;
            }
            case "news": {
                Map<String, Object> n = store.news.get(integer(vars.get("id"), -1));
                return n == null ? reply(404, "News not found") : store.newsJson(r, n);
            }
            case "business": {
                Map<String, Object> business = store.businesses.get(integer(vars.get("id"), -1));
                return business == null ? reply(404, "Business not found") : store.businessJson(r, business, true);
            }
            case "workflow":
                return workflow(r, u, vars.get("name"));
            case "wall":
                return store.wall(r);
            case "content":
                return store.content(r);
            case "contact": {
                if (!validEmail(lower(str(b, "email"))) || str(b, "message") == null || str(b, "message").trim().isEmpty()) {
                    return reply(400, "Missing email or message");
                }
                Map<String, Object> message = withToken(r, b);
                message.put("to", r.parts.get(1).equals("organizer") ? "organizer" : "selrino");
                store.contacts.add(message);
                return obj("status", "ok", "id", store.contacts.size());
            }
            case "stats": {
                String kind = r.parts.get(1);
                List<Map<String, Object>> into = kind.equals("campaigns") ? store.campaignStats : kind.equals("callStats") ? store.callStats : store.stats;
                int count = 0;
                for (Object stat : b.values()) {
                    Map<String, Object> s = withToken(r, map(stat));
                    into.add(s);
                    count++;
                }
                return obj("status", "ok", "count", count);
            }
            case "image":
                return image();
            case "sound":
                return sound();
            default:
                return reply(404, "Unknown route " + name);
        }
    }

    private Object accountChange(String name, Req r, Store.Account a) {
        Map<String, Object> b = r.body;
        switch (name) {
            case "changeUsername": {
                String firstname = str(b, "firstname");
                if (firstname == null || firstname.trim().isEmpty()) {
                    return reply(400, "Invalid firstname");
                }
                a.firstname = firstname.trim();
                return OK;
            }
            case "changeEmail": {
                String newEmail = lower(str(b, "newEmail"));
                if (a.password == null || !a.password.equals(str(b, "password"))) {
                    return reply(403, "Wrong password");
                }
                if (!validEmail(newEmail)) {
                    return reply(400, "Invalid email");
                }
                Store.Account other = byEmail(newEmail);
                if (other != null) {
                    return reply(409, "Account already existing with this new email");
                }
                a.email = newEmail;
                a.emailConfirmed = false;
                a.confirmationSentAt = null;
                return obj("status", "email change ok");
            }
            case "changePassword": {
                if (a.password == null || !a.password.equals(str(b, "currentPassword"))) {
                    return reply(403, "Wrong password");
                }
                String newPassword = str(b, "newPassword");
                if (newPassword == null || newPassword.isEmpty()) {
                    return reply(400, "Invalid password");
                }
                a.password = newPassword;
                return obj("status", "password change ok");
            }
            case "deleteAccount": {
                if (a.password == null || !a.password.equals(str(b, "password"))) {
                    return reply(403, "Wrong password");
                }
                store.accounts.remove(a.id);
                store.sessions.values().removeAll(java.util.Collections.singleton(a.id));
                return OK;
            }
            case "requestData": {
                String email = lower(str(b, "email"));
                if (!validEmail(email)) {
                    return reply(400, "Invalid email");
                }
                store.dataRequests.add(obj("accountId", a.id, "email", email, "moment", LocalDateTime.now().format(Store.MOMENT)));
                return OK;
            }
            case "emailConfirmation":
                a.confirmationSentAt = LocalDateTime.now();
                return OK;
            default:
                return supernotifs(r, a);
        }
    }

    // checks and stores the Supernotif preferences (SettingsSupernotifsActivity)
    private Object supernotifs(Req r, Store.Account a) {
        List<Object> saved = new ArrayList<>();
        for (Object o : list(r.body.get("notification_preference"))) {
            Map<String, Object> p = map(o);
            int editionId = integer(p.get("notification_edition_id"), -1);
            Map<String, Object> edition = null;
            for (Object e : list(store.seed.get("supernotifs"))) {
                if (integer(map(e).get("notification_edition_id"), -2) == editionId) {
                    edition = map(e);
                }
            }
            if (edition == null) {
                return new Reply(400, obj("message", "error", "field", Arrays.asList("notification_edition_id"), "notification_edition_id", editionId));
            }
            boolean enabled = Json.bool(p.get("enabled"));
            List<Object> fields = new ArrayList<>();
            if (enabled) {
                if (list(p.get("tags")).isEmpty()) {
                    fields.add("tags");
                }
                for (String k : new String[]{"city", "country", "addressGoogle", "addressX", "addressY"}) {
                    if (p.get(k) == null || str(p.get(k)).trim().isEmpty()) {
                        fields.add(k);
                    }
                }
                if (p.get("addressX") != null && p.get("addressY") != null
                        && store.nearestCity(Json.num(p.get("addressX"), 0), Json.num(p.get("addressY"), 0)) == null) {
                    fields.add("city_not_covered");
                }
                int radius = integer(p.get("radius"), 0);
                if (radius < 1 || radius > 100) {
                    fields.add("radius");
                }
            }
            if (!fields.isEmpty()) {
                return new Reply(400, obj("message", "error", "field", fields, "notification_edition_id", editionId));
            }
            saved.add(obj("id", integer(p.get("notification_preference_id"), integer(edition.get("id"), 0)), "notification_edition_id", editionId,
                    "notification_edition_title", edition.get("notification_edition_title"), "enabled", enabled, "city", p.get("city"),
                    "country", p.get("country"), "addressGoogle", p.get("addressGoogle"), "addressX", p.get("addressX"), "addressY", p.get("addressY"),
                    "radius", p.get("radius"), "tags", list(p.get("tags"))));
        }
        a.supernotifs = saved;
        return OK;
    }

    private Object interestMarks(Req r, Store.User u) {
        List<String> strong = Arrays.asList("add_favorite", "add_calendar", "share", "website", "show_map", "contact_organizer", "call",
                "add_supermatch", "join_chatroom", "open_organizer");
        List<Object> elements = new ArrayList<>();
        for (Object o : list(r.body.get("interestMarks"))) {
            Map<String, Object> mark = map(o);
            boolean inspi = "inspi".equals(mark.get("element"));
            Store.Item it = store.item(inspi, str(mark.get("id")));
            if (it == null) {
                continue;
            }
            String event = str(mark.get("event"));
            java.util.Set<String> events = u.interestEvents.get(it.key());
            if (events == null) {
                events = new java.util.HashSet<>();
                u.interestEvents.put(it.key(), events);
            }
            events.add(event);
            if ("show_to_community".equals(event)) {
                if (Json.bool(mark.get("value")) || "1".equals(str(mark.get("value")))) {
                    u.community.add(it.key());
                } else {
                    u.community.remove(it.key());
                }
            }
            if (!u.interested.contains(it.key()) && (strong.contains(event) || events.size() >= 3)) {
                u.interested.add(it.key());
                elements.add(obj("id", it.id, "element", inspi ? "inspi" : "mirette", "interested", true,
                        "action", obj("type", "tooltip", "date", LocalDateTime.now().format(Store.MOMENT))));
            }
        }
        return obj("status", "ok", "elements", elements);
    }

    private Object whyList(Req r, Store.Item it) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        Map<String, Object> business = store.businesses.get(integer(it.s.get("businessId"), 0));
        if (business != null) {
            m.put("business", obj("id", business.get("id"), "key", "business", "name", business.get("name"), "enabled", false));
        }
        List<Object> kw = new ArrayList<>(), tags = new ArrayList<>(), others = new ArrayList<>();
        for (Object k : store.keywordsJson(it.ints("keywordIds"))) {
            kw.add(obj("id", map(k).get("id"), "key", "keyword", "name", map(k).get("name"), "enabled", false));
        }
        for (Object t : store.tagsJson(r, it.ints("tagIds"))) {
            tags.add(obj("id", map(t).get("id"), "key", "tag", "name", map(t).get("name"), "enabled", false));
        }
        for (Object o : list(store.seed.get("supermatchOthers"))) {
            others.add(obj("id", map(o).get("id"), "key", map(o).get("key"), "name", map(o).get("name"), "enabled", false));
        }
        m.put("keywords", kw);
        m.put("tags", tags);
        m.put("others", others);
        return m;
    }

    private Object workflow(Req r, Store.User u, String name) {
        Object wf = map(store.seed.get("workflows")).get(name);
        if (wf == null) {
            return reply(404, "Workflow not found");
        }
        List<Object> questions = new ArrayList<>();
        for (Object o : list(wf)) {
            Map<String, Object> q = map(o);
            Map<String, Object> question = obj("id", q.get("id"), "type", q.get("type"), "title", q.get("title"));
            String key = q.containsKey("imageAnswers") ? "imageAnswers" : q.containsKey("textAnswers") ? "textAnswers" : null;
            if (key != null) {
                question.put("allowsMultipleSelection", Json.bool(q.get("allowsMultipleSelection")));
                List<Object> given = u == null ? null : u.answers.get(integer(q.get("id"), -1));
                List<Object> answers = new ArrayList<>();
                for (Object ao : list(q.get(key))) {
                    Map<String, Object> a = map(ao);
                    boolean checked = false;
                    for (Object g : given == null ? new ArrayList<Object>() : given) {
                        checked |= integer(g, -1) == integer(a.get("id"), -2);
                    }
                    Map<String, Object> answer = obj("id", a.get("id"), "label", a.get("label"), "isChecked", checked);
                    if (a.containsKey("picture")) {
                        answer.put("url", Store.img(r, a.get("picture")));
                    }
                    answers.add(answer);
                }
                question.put(key, answers);
            }
            questions.add(question);
        }
        return questions;
    }

    /* ---- accounts ---- */

    private Store.Account byEmail(String email) {
        for (Store.Account a : store.accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    // the account of /users/{t}/{u}/...: the id segment, or the one logged in with the token
    private Store.Account accountFor(Req r, String userId) {
        Store.Account a = store.accounts.get(integer(userId, -1));
        return a != null ? a : r.account();
    }

    private Store.Account newAccount(String email, String firstname, String lastname) {
        Store.Account a = new Store.Account();
        a.id = store.nextAccountId++;
        a.email = email;
        a.firstname = firstname != null ? firstname : "";
        a.lastname = lastname != null ? lastname : "";
        store.accounts.put(a.id, a);
        return a;
    }

    private Object login(Req r, Store.Account a, String type) {
        if (r.token != null && !r.token.isEmpty()) {
            store.sessions.put(r.token, a.id);
        }
        return obj("status", "authentication ok", "user",
                obj("id", a.id, "email", a.email, "firstname", a.firstname, "lastname", a.lastname, "type", type));
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static Reply notFound(boolean inspi) {
        return new Reply(404, obj("code", 404, "message", inspi ? "Inspi not found" : "Mirette not found"));
    }

    // ids of [{id:..},...] (string or number, inspi "_i" suffix removed)
    static List<Integer> ids(Object array) {
        List<Integer> r = new ArrayList<>();
        for (Object o : list(array)) {
            Object id = map(o).get("id");
            int n = integer(id == null ? null : str(id).replace("_i", ""), -1);
            if (n >= 0) {
                r.add(n);
            }
        }
        return r;
    }

    static Map<String, Object> withToken(Req r, Map<String, Object> body) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(body);
        m.put("token", r.token);
        return m;
    }

    /* ---- media placeholders ---- */

    private static byte[] png, wav;

    private static synchronized Reply image() throws Exception {
        if (png == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xDDDDDD));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        Reply reply = new Reply(200, null);
        reply.bytes = png;
        reply.type = "image/png";
        return reply;
    }

    // one second of silence (8 kHz, 8-bit mono WAV)
    private static synchronized Reply sound() {
        if (wav == null) {
            int samples = 8000;
            ByteBuffer buf = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            buf.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
            buf.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
            for (int k = 0; k < samples; k++) {
                buf.put((byte) 0x80);
            }
            wav = buf.array();
        }
        Reply reply = new Reply(200, null);
        reply.bytes = wav;
        reply.type = "audio/wav";
        return reply;
    }
}
