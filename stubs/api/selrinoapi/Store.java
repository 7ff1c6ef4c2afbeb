// Stand-in for the Selrino API server (not available here): seed data, in-memory state and JSON shapes of the stand-in.
package selrinoapi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static selrinoapi.Json.integer;
import static selrinoapi.Json.list;
import static selrinoapi.Json.map;
import static selrinoapi.Json.num;
import static selrinoapi.Json.obj;
import static selrinoapi.Json.str;

public class Store {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter MOMENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String WEB = "https://selrino.example";
    static final double FEED_RADIUS = 50;
    static final double CITY_RADIUS = 100;

    /* ---- state ---- */

    public static class Account {
        public int id;
        public String email, password, firstname, lastname = "", facebookId;
        public boolean newsletter, goodDeals, emailConfirmed, isChatModerator;
        public LocalDateTime confirmationSentAt, resetRequestedAt;
        public List<Object> supernotifs;
    }

    // What one installation (the token path segment / userToken) sent
    public static class User {
        public final Set<Integer> favMirettes = new LinkedHashSet<>(), favInspis = new LinkedHashSet<>();
        public final Set<Integer> tags = new LinkedHashSet<>(), businesses = new LinkedHashSet<>(), inspiThemes = new LinkedHashSet<>();
        public final Set<Integer> keywords = new LinkedHashSet<>(), reviewed = new HashSet<>();
        public final Set<String> readPushes = new HashSet<>(), interested = new HashSet<>(), community = new HashSet<>();
        public final Map<String, Set<String>> interestEvents = new HashMap<>();
        public final Map<String, Boolean> supermatch = new LinkedHashMap<>();
        public final Map<String, String> profiling = new LinkedHashMap<>();
        public final Map<Integer, List<Object>> answers = new LinkedHashMap<>();
        public final List<Object> supermatchWhy = new ArrayList<>();
        public Double lastX, lastY;
        public boolean gdprConsent;
    }

    static class Item {
        final int id;
        final boolean inspi;
        final Map<String, Object> s;

        Item(Map<String, Object> s, boolean inspi) {
            this.s = s;
            this.inspi = inspi;
            this.id = integer(s.get("id"), 0);
        }

        String key() {
            return (inspi ? "i" : "m") + id;
        }

        double x() {
            return num(s.get("addressX"), 0);
        }

        double y() {
            return num(s.get("addressY"), 0);
        }

        List<Integer> ints(String k) {
            List<Integer> r = new ArrayList<>();
            for (Object o : list(s.get(k))) {
                r.add(integer(o, 0));
            }
            return r;
        }

        LocalDate start() {
            if (inspi) {
                return null;
            }
            if (Json.bool(s.get("weekend"))) {
                return saturday();
            }
            return LocalDate.now().plusDays(integer(s.get("start"), 0));
        }

        LocalDate end() {
            if (inspi) {
                return null;
            }
            if (Json.bool(s.get("weekend"))) {
                return saturday().plusDays(1);
            }
            return s.containsKey("end") ? LocalDate.now().plusDays(integer(s.get("end"), 0)) : start();
        }

        boolean finished() {
            return !inspi && end().isBefore(LocalDate.now());
        }
    }

    public final Map<String, Object> seed;
    final File rawDir;
    final List<Item> items = new ArrayList<>();
    final Map<Integer, Map<String, Object>> businesses = new LinkedHashMap<>(), themes = new LinkedHashMap<>(), keywords = new LinkedHashMap<>(), news = new LinkedHashMap<>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final Map<String, User> users = new HashMap<>();
    public final List<Map<String, Object>> contacts = new ArrayList<>(), stats = new ArrayList<>(), campaignStats = new ArrayList<>(),
            callStats = new ArrayList<>(), feedbacks = new ArrayList<>(), dataRequests = new ArrayList<>(), coordinates = new ArrayList<>();
    int nextAccountId = 1;
    private final Map<String, Object[]> rawCache = new HashMap<>();

    public Store(File seedFile, File rawDir) throws Exception {
        this.rawDir = rawDir;
        this.seed = map(Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
        for (Object o : list(seed.get("mirettes"))) {
            items.add(new Item(map(o), false));
        }
        for (Object o : list(seed.get("inspis"))) {
            items.add(new Item(map(o), true));
        }
        index("businesses", businesses);
        index("inspiThemes", themes);
        index("keywords", keywords);
        index("news", news);
        for (Object o : list(seed.get("accounts"))) {
            Map<String, Object> a = map(o);
            Account account = new Account();
            account.id = integer(a.get("id"), 0);
            account.email = str(a, "email");
            account.password = str(a, "password");
            account.firstname = str(a, "firstname");
            account.lastname = str(a, "lastname");
            account.emailConfirmed = Json.bool(a.get("emailConfirmed"));
            account.isChatModerator = Json.bool(a.get("isChatModerator"));
            accounts.put(account.id, account);
            nextAccountId = Math.max(nextAccountId, account.id + 1);
        }
    }

    private void index(String key, Map<Integer, Map<String, Object>> into) {
        for (Object o : list(seed.get(key))) {
            into.put(integer(map(o).get("id"), 0), map(o));
        }
    }

    public synchronized User user(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        User u = users.get(token);
        if (u == null) {
            u = new User();
            users.put(token, u);
        }
        return u;
    }

    Item item(boolean inspi, String id) {
        int n = integer(id == null ? null : id.replace("_i", ""), -1);
        for (Item it : items) {
            if (it.inspi == inspi && it.id == n) {
                return it;
            }
        }
        return null;
    }

    static LocalDate saturday() {
        LocalDate today = LocalDate.now();
        if (today.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return today.minusDays(1);
        }
        return today.plusDays(DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue());
    }

    /* ---- raw seed files of the app (src/main/res/raw) ---- */

    synchronized Object raw(String name, String lang) {
        File f = new File(rawDir, name + "_" + lang + ".json");
        if (!f.exists()) {
            f = new File(rawDir, name + "_fr.json");
        }
        Object[] cached = rawCache.get(f.getPath());
        if (cached == null || (Long) cached[0] != f.lastModified()) {
            try {
                cached = new Object[]{f.lastModified(), Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))};
            } catch (Exception e) {
                cached = new Object[]{f.lastModified(), null};
            }
            rawCache.put(f.getPath(), cached);
        }
        return cached[1];
    }

    // deep copy where "/images/..." strings become URLs on this server
    static Object absolute(Object o, String base) {
        if (o instanceof Map) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                r.put(e.getKey(), absolute(e.getValue(), base));
            }
            return r;
        }
        if (o instanceof List) {
            List<Object> r = new ArrayList<>();
            for (Object e : list(o)) {
                r.add(absolute(e, base));
            }
            return r;
        }
        if (o instanceof String && ((String) o).startsWith("/images/")) {
            return base + o;
        }
        return o;
    }

    Map<String, Object> rawById(String name, String lang, Object id) {
        for (Object o : list(raw(name, lang))) {
            if (String.valueOf(map(o).get("id")).equals(str(id))) {
                return map(o);
            }
        }
        return null;
    }

    String translate(String lang, String key, String fallback) {
        Object v = map(raw("translations", lang)).get(key);
        return v != null ? v.toString() : fallback;
    }

    private static final String[][] TEXTS = {
            {"near", "Autour de vous", "Around you", "In de buurt"},
            {"news", "Actualité", "News", "Nieuws"},
            {"recommended", "Notre recommandation", "Our pick", "Onze tip"},
            {"sponso", "Sponsorisé", "Sponsored", "Gesponsord"},
            {"results", "Résultats", "Results", "Resultaten"},
            {"inspiration", "Inspiration", "Inspiration", "Inspiratie"},
            {"weather", "Météo", "Weather", "Weer"},
            {"travel", "Y aller", "Getting there", "Er naartoe"},
            {"parking", "Se garer", "Parking", "Parkeren"},
            {"before", "Avant", "Before", "Vooraf"},
            {"after", "Après", "After", "Nadien"},
            {"review", "Votre avis", "Your opinion", "Uw mening"},
            {"nothing", "Aucune sortie autour de vous", "Nothing around you", "Niets in de buurt"},
            {"rain", "Pensez au parapluie", "Take an umbrella", "Neem een paraplu mee"},
            {"open", "Ouvert de %d h à %d h", "Open from %d:00 to %d:00", "Open van %d:00 tot %d:00"},
            {"closed", "Fermé", "Closed", "Gesloten"},
    };

    static String t(String lang, String key) {
        int col = "en".equals(lang) ? 2 : "nl".equals(lang) ? 3 : 1;
        for (String[] row : TEXTS) {
            if (row[0].equals(key)) {
                return row[col];
            }
        }
        return key;
    }

    static Locale locale(String lang) {
        return "en".equals(lang) ? Locale.UK : "nl".equals(lang) ? new Locale("nl") : Locale.FRANCE;
    }

    /* ---- geometry and text ---- */

    static double km(double x1, double y1, double x2, double y2) {
        double dLat = Math.toRadians(x2 - x1), dLon = Math.toRadians(y2 - y1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(ApiServer.Req r, double x, double y) {
        return r.hasLocation() ? km(r.x, r.y, x, y) : 0;
    }

    static String fold(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static String img(ApiServer.Req r, Object name) {
        return r.base + "/images/" + name;
    }

    Map<String, Object> nearestCity(double x, double y) {
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Object o : list(seed.get("cities"))) {
            double d = km(x, y, num(map(o).get("x"), 0), num(map(o).get("y"), 0));
            if (d < bestKm) {
                bestKm = d;
                best = map(o);
            }
        }
        return bestKm <= CITY_RADIUS ? best : null;
    }

    /* ---- mirettes and inspis ---- */

    Map<String, Object> itemJson(ApiServer.Req r, Item it, boolean detail) {
        Map<String, Object> s = it.s;
        User u = r.user();
        String lang = r.lang;
        Map<String, Object> m = obj("id", it.id, "title", s.get("title"), "description", s.get("description"));
        if (r.hasLocation()) {
            m.put("distance", String.format(Locale.US, "%.1f", distance(r, it.x(), it.y())));
        }
        m.put("pictureUrl", img(r, it.key() + ".png"));
        m.put("squarePictureUrl", img(r, it.key() + "_square.png"));
        Map<String, Object> category = rawById("categories", lang, s.get("categoryId"));
        m.put("category", obj("id", integer(s.get("categoryId"), 1), "name", category != null ? category.get("name") : ""));
        if (!it.inspi) {
            m.put("showDate", true);
            m.put("startDate", it.start().format(DAY));
            m.put("endDate", it.end().format(DAY));
            m.put("allDayLong", Json.bool(s.get("allDayLong")));
            if (s.containsKey("startTime")) {
                m.put("startTime", s.get("startTime"));
                m.put("endTime", s.get("endTime"));
            }
            m.put("status", it.finished() ? "finished" : it.start().isAfter(LocalDate.now()) ? "upcoming" : "ongoing");
        } else {
            m.put("showDate", false);
            Map<String, Object> theme = themes.get(integer(s.get("themeId"), 0));
            if (theme != null) {
                m.put("theme", obj("id", theme.get("id"), "title", theme.get("title")));
            }
            m.put("status", "open");
        }
        boolean fav = u != null && (it.inspi ? u.favInspis : u.favMirettes).contains(it.id);
        m.put("isFavorite", fav);
        m.put("userFavorite", fav);
        m.put("interested", u != null && u.interested.contains(it.key()));
        m.put("interestedCount", interestedCount(it));
        m.put("show_to_community", u != null && u.community.contains(it.key()));
        m.put("supermatched", u != null && Boolean.TRUE.equals(u.supermatch.get(it.key())));
        m.put("isSponsored", Json.bool(s.get("sponsored")));
        m.put("isNew", Json.bool(s.get("isNew")));
        m.put("isPartnerSponso", false);
        m.put("openUrlOutside", false);
        m.put("activateChat", Json.bool(s.get("activateChat")));
        m.put("price", s.containsKey("price") ? s.get("price") : "");
        m.put("slug", WEB + (it.inspi ? "/inspi/" : "/mirette/") + it.id);
        m.put("addressX", it.x());
        m.put("addressY", it.y());
        m.put("addressGoogle", s.get("addressGoogle"));
        m.put("placeName", s.get("placeName"));
        for (String k : new String[]{"placePhone", "website", "urlReservation"}) {
            if (s.containsKey(k)) {
                m.put(k, s.get(k));
            }
        }
        m.put("tags", tagsJson(r, it.ints("tagIds")));
        m.put("keywords", keywordsJson(it.ints("keywordIds")));
        Map<String, Object> photos = new LinkedHashMap<>();
        int n = 1;
        for (Object p : list(s.get("photos"))) {
            photos.put(img(r, p), s.get("title") + " (" + n++ + ")");
        }
        m.put("photos", photos);
        Map<String, Object> business = businesses.get(integer(s.get("businessId"), 0));
        if (business != null) {
            m.put("business", obj("id", business.get("id"), "name", business.get("name"), "slug", WEB + "/business/" + business.get("id"),
                    "addressX", business.get("addressX"), "addressY", business.get("addressY"), "addressGoogle", business.get("addressGoogle")));
        }
        if (detail) {
            if (s.containsKey("placePhone")) {
                m.put("contactName", s.get("placeName"));
                m.put("contactPhone", s.get("placePhone"));
            }
            List<Object> weather = new ArrayList<>();
            LocalDate today = LocalDate.now();
            LocalDate from = it.inspi || it.start().isBefore(today) ? today : it.start();
            LocalDate to = it.inspi ? today.plusDays(2) : it.end();
            for (LocalDate d = from; !d.isAfter(to) && d.isBefore(today.plusDays(5)); d = d.plusDays(1)) {
                weather.add(weatherDay(r, it.x(), it.y(), d));
            }
            if (!weather.isEmpty() && weather.get(0) != null) {
                m.put("weather", weather);
            }
            Map<String, Object> profiling = profilingJson(r, it);
            if (profiling != null) {
                m.put("profiling", profiling);
            }
        }
        return m;
    }

    synchronized int interestedCount(Item it) {
        int count = integer(it.s.get("interestedCount"), 0);
        for (User u : users.values()) {
            if (u.interested.contains(it.key())) {
                count++;
            }
        }
        return count;
    }

    List<Object> tagsJson(ApiServer.Req r, List<Integer> ids) {
        List<Object> tags = new ArrayList<>();
        for (Integer id : ids) {
            Map<String, Object> tag = rawById("tags", r.lang, id);
            if (tag != null) {
                tags.add(obj("id", id, "name", tag.get("name"), "pictureIllustrationUrl", absolute(tag.get("pictureIllustrationUrl"), r.base)));
            }
        }
        return tags;
    }

    List<Object> keywordsJson(List<Integer> ids) {
        List<Object> r = new ArrayList<>();
        for (Integer id : ids) {
            if (keywords.containsKey(id)) {
                r.add(obj("id", id, "name", keywords.get(id).get("name")));
            }
        }
        return r;
    }

    // keywords and tags of the item the installation has not rated yet (ProfilingActivity)
    Map<String, Object> profilingJson(ApiServer.Req r, Item it) {
        User u = r.user();
        if (u == null) {
            return null;
        }
        List<Object> kw = new ArrayList<>(), tg = new ArrayList<>();
        for (Object o : keywordsJson(it.ints("keywordIds"))) {
            if (!u.profiling.containsKey("keyword" + map(o).get("id"))) {
                kw.add(obj("id", map(o).get("id"), "name", map(o).get("name"), "enabled", false));
            }
        }
        for (Object o : tagsJson(r, it.ints("tagIds"))) {
            if (!u.profiling.containsKey("tag" + map(o).get("id"))) {
                tg.add(obj("id", map(o).get("id"), "name", map(o).get("name"), "enabled", false));
            }
        }
        return kw.isEmpty() && tg.isEmpty() ? null : obj("keywords", kw, "tags", tg);
    }

    static Map<String, Object> element(ApiServer.Req r, Store store, Item it) {
        return obj("type", it.inspi ? "inspi" : "mirette", "element", store.itemJson(r, it, false));
    }

    List<Object> elements(ApiServer.Req r, List<Item> list, int max, boolean seeMore) {
        List<Object> elements = new ArrayList<>();
        for (Item it : list) {
            if (elements.size() == max) {
                break;
            }
            elements.add(element(r, this, it));
        }
        if (seeMore && !elements.isEmpty()) {
            elements.add(obj("type", "seeMore"));
        }
        return elements;
    }

    /* ---- filters ---- */

    static LocalDate parseDay(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            if (s.matches("\\d{2}-\\d{2}-\\d{4}")) {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            }
            if (s.matches("\\d{2}/\\d{2}/\\d{4}")) {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            }
            return LocalDate.parse(s, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    // [from, to] of a "when" value, null when there is no date filter
    static LocalDate[] whenRange(String when, String startDate, String endDate) {
        LocalDate today = LocalDate.now();
        if (when == null || when.isEmpty()) {
            return null;
        }
        switch (when) {
            case "today":
                return new LocalDate[]{today, today};
            case "tomorrow":
                return new LocalDate[]{today.plusDays(1), today.plusDays(1)};
            case "thisweekend":
                LocalDate sat = saturday();
                return new LocalDate[]{sat.isBefore(today) ? today : sat, sat.plusDays(1)};
            case "comingweek":
                return new LocalDate[]{today, today.plusDays(6)};
            case "specificdate":
                LocalDate from = parseDay(startDate), to = parseDay(endDate);
                from = from != null ? from : today;
                return new LocalDate[]{from, to != null && !to.isBefore(from) ? to : from};
            default:
                return null;
        }
    }

    static int minutes(Object time) {
        try {
            String[] hm = time.toString().split(":");
            return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    static boolean momentMatches(Item it, String moment, LocalDate[] range) {
        if (moment == null || moment.isEmpty() || it.inspi || Json.bool(it.s.get("allDayLong")) || !it.s.containsKey("startTime")) {
            return true;
        }
        int start = minutes(it.s.get("startTime")), end = minutes(it.s.get("endTime"));
        if (end <= start) {
            end += 24 * 60;
        }
        int from, to;
        switch (moment) {
            case "now":
                LocalDate today = LocalDate.now();
                if (it.start().isAfter(today) || it.end().isBefore(today)) {
                    return false;
                }
                from = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
                to = from + 1;
                break;
            case "matin":
                from = 6 * 60;
                to = 12 * 60;
                break;
            case "midi":
                from = 12 * 60;
                to = 14 * 60;
                break;
            case "apm":
                from = 14 * 60;
                to = 18 * 60;
                break;
            case "soir":
                from = 18 * 60;
                to = 24 * 60;
                break;
            default:
                return true;
        }
        return start < to && end > from;
    }

    static List<String> ids(String commaList) {
        List<String> r = new ArrayList<>();
        if (commaList != null) {
            for (String s : commaList.split(",")) {
                if (!s.trim().isEmpty()) {
                    r.add(s.trim());
                }
            }
        }
        return r;
    }

    static boolean anyIn(List<Integer> values, List<String> wanted) {
        for (Integer v : values) {
            if (wanted.contains(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    // the items matching the filters, nearest first
    List<Item> find(final ApiServer.Req r, Boolean inspi, double area, LocalDate[] range, String moment, List<String> categoryIds,
                    List<String> tagIds, String q, Integer businessId) {
        List<Item> found = new ArrayList<>();
        String fq = fold(q);
        for (Item it : items) {
            if (inspi != null && it.inspi != inspi) {
                continue;
            }
            if (it.finished()) {
                continue;
            }
            if (area > 0 && r.hasLocation() && distance(r, it.x(), it.y()) > area) {
                continue;
            }
            if (range != null && !it.inspi && (it.start().isAfter(range[1]) || it.end().isBefore(range[0]))) {
                continue;
            }
            if (!momentMatches(it, moment, range)) {
                continue;
            }
            if (categoryIds != null && !categoryIds.isEmpty() && !categoryIds.contains(str(it.s.get("categoryId")))) {
                continue;
            }
            if (tagIds != null && !tagIds.isEmpty() && !anyIn(it.ints("tagIds"), tagIds)) {
                continue;
            }
            if (!fq.isEmpty() && !fold(str(it.s.get("title"))).contains(fq)) {
                continue;
            }
            if (businessId != null && integer(it.s.get("businessId"), 0) != businessId) {
                continue;
            }
            found.add(it);
        }
        Collections.sort(found, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Double.compare(distance(r, a.x(), a.y()), distance(r, b.x(), b.y()));
            }
        });
        return found;
    }

    static void sortByDate(List<Item> list) {
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                LocalDate today = LocalDate.now();
                LocalDate sa = a.inspi || a.start().isBefore(today) ? today : a.start();
                LocalDate sb = b.inspi || b.start().isBefore(today) ? today : b.start();
                return sa.compareTo(sb);
            }
        });
    }

    /* ---- feed (wall) and search (content) ---- */

    Map<String, Object> slider(String type, String title, List<Object> elements) {
        return obj("type", type, "title", title, "elements", elements);
    }

    Map<String, Object> themeSlider(ApiServer.Req r, Map<String, Object> theme, List<Item> inspis) {
        Map<String, Object> slider = slider("theme", str(theme, "title"), elements(r, inspis, 10, false));
        slider.put("preTitle", t(r.lang, "inspiration"));
        slider.put("slug", WEB + "/inspi/theme/" + theme.get("id"));
        slider.put("pictureUrl", img(r, theme.get("picture")));
        return slider;
    }

    Map<String, Object> wall(ApiServer.Req r) {
        User u = r.user();
        Account account = r.account();
        String lang = r.lang;
        List<Object> feed = new ArrayList<>();
        feed.add(obj("type", "header"));
        if (account != null && !account.emailConfirmed
                && (account.confirmationSentAt == null || account.confirmationSentAt.isBefore(LocalDateTime.now().minusHours(24)))) {
            feed.add(obj("type", "confirmEmail"));
        }
        List<Object> stories = new ArrayList<>();
        for (Object o : list(seed.get("stories"))) {
            Map<String, Object> s = map(o);
            if (near(r, s, CITY_RADIUS)) {
                List<Object> medias = new ArrayList<>();
                for (Object mo : list(s.get("medias"))) {
                    Map<String, Object> md = map(mo);
                    medias.add(obj("id", md.get("id"), "type", md.get("type"), "url", img(r, md.get("picture")), "duration", md.get("duration"),
                            "date", LocalDate.now().plusDays(integer(md.get("day"), 0)).atTime(9, 0).format(MOMENT), "title", md.get("title"),
                            "titleColor", md.get("titleColor"), "slug", md.get("slug"), "buttonName", md.get("buttonName")));
                }
                stories.add(obj("author", s.get("author"), "pictureUrl", img(r, s.get("picture")), "medias", medias));
            }
        }
        if (!stories.isEmpty()) {
            feed.add(obj("type", "story", "stories", stories));
        }
        if (r.hasLocation()) {
            Map<String, Object> weather = weatherSlider(r);
            if (weather != null) {
                feed.add(weather);
            }
        }
        double area = num(r.q("area"), FEED_RADIUS);
        List<Item> nearby = find(r, false, area, null, null, null, null, null, null);
        if (!nearby.isEmpty()) {
            feed.add(slider("nearbySlider", t(lang, "near"), elements(r, nearby, 10, true)));
        }
        String[][] whens = {{"today", "app_filter_aujourdhui", "Aujourd'hui"}, {"thisweekend", "app_filte_ce_week_end", "Ce week-end"}};
        for (String[] when : whens) {
            List<Item> list = find(r, false, area, whenRange(when[0], null, null), null, null, null, null, null);
            if (!list.isEmpty()) {
                Map<String, Object> slider = slider("miretteSlider", translate(lang, when[1], when[2]), elements(r, list, 10, true));
                slider.put("miretteWhen", when[0]);
                feed.add(slider);
            }
        }
        for (Item it : nearby) {
            if (Json.bool(it.s.get("sponsored")) && businesses.containsKey(integer(it.s.get("businessId"), 0))) {
                feed.add(obj("type", "sponsoredMirette", "preTitle", t(lang, "sponso"), "title", it.s.get("title"), "element", itemJson(r, it, false)));
                break;
            }
        }
        if (u != null) {
            for (Integer tagId : u.tags) {
                List<Item> list = find(r, null, area, null, null, null, Collections.singletonList(String.valueOf(tagId)), null, null);
                Map<String, Object> tag = rawById("tags", lang, tagId);
                if (!list.isEmpty() && tag != null) {
                    Map<String, Object> slider = slider("tagSlider", str(tag, "name"), elements(r, list, 10, true));
                    slider.put("tag", obj("id", tagId, "name", tag.get("name")));
                    feed.add(slider);
                }
            }
            for (Integer businessId : u.businesses) {
                Map<String, Object> business = businesses.get(businessId);
                List<Item> list = find(r, null, 0, null, null, null, null, null, businessId);
                if (business != null && !list.isEmpty()) {
                    sortByDate(list);
                    Map<String, Object> slider = slider("businessSlider", str(business, "name"), elements(r, list, 10, false));
                    slider.put("business", businessJson(r, business, false));
                    feed.add(slider);
                }
            }
        }
        List<Item> inspis = find(r, true, area, null, null, null, null, null, null);
        for (Item it : inspis) {
            if (Json.bool(it.s.get("recommended"))) {
                feed.add(obj("type", "recommendedInspi", "preTitle", t(lang, "recommended"), "title", it.s.get("title"), "element", itemJson(r, it, false)));
                break;
            }
        }
        List<Map<String, Object>> orderedThemes = new ArrayList<>();
        for (Map<String, Object> theme : themes.values()) {
            if (u != null && u.inspiThemes.contains(integer(theme.get("id"), 0))) {
                orderedThemes.add(0, theme);
            } else {
                orderedThemes.add(theme);
            }
        }
        for (Map<String, Object> theme : orderedThemes) {
            List<Item> list = new ArrayList<>();
            for (Item it : inspis) {
                if (integer(it.s.get("themeId"), 0) == integer(theme.get("id"), -1)) {
                    list.add(it);
                }
            }
            if (!list.isEmpty()) {
                feed.add(themeSlider(r, theme, list));
            }
        }
        for (Map<String, Object> n : newsNear(r)) {
            feed.add(obj("type", "news", "label", t(lang, "news"), "preTitle", n.get("city"), "element", newsJson(r, n)));
        }
        for (Object o : list(seed.get("players"))) {
            if (near(r, map(o), CITY_RADIUS)) {
                Map<String, Object> p = map(o);
                feed.add(obj("type", "player", "soundUrl", r.base + "/sounds/" + p.get("sound"), "title", p.get("title"), "preTitle", p.get("preTitle"), "slug", p.get("slug")));
            }
        }
        for (Object o : list(seed.get("ads"))) {
            if (near(r, map(o), CITY_RADIUS)) {
                Map<String, Object> a = map(o);
                feed.add(obj("type", "ad", "element", obj("id", a.get("id"), "pictureUrl", img(r, a.get("picture")), "adUrl", a.get("adUrl"), "openUrlOutside", a.get("openUrlOutside"))));
            }
        }
        for (Object o : list(seed.get("reviews"))) {
            if (u == null || !u.reviewed.contains(integer(map(o).get("id"), 0))) {
                feed.add(obj("type", "review", "id", map(o).get("id"), "title", map(o).get("title")));
            }
        }
        if (nearby.isEmpty() && inspis.isEmpty()) {
            feed.add(obj("type", "title", "title", t(lang, "nothing")));
        }
        return obj("discover", numbered(feed));
    }

    Map<String, Object> content(ApiServer.Req r) {
        String lang = r.lang;
        final String q = r.q("q");
        double area = num(r.q("area"), 10);
        LocalDate[] range = whenRange(r.q("when"), r.q("form_startDate"), r.q("form_endDate"));
        List<String> categoryIds = ids(r.q("categoryIds"));
        List<String> tagIds = ids(r.q("tagIds"));
        List<Item> mirettes = find(r, false, area, range, r.q("moment"), categoryIds, tagIds, q, null);
        List<Item> inspis = find(r, true, area, null, null, categoryIds, tagIds, q, null);
        List<Object> feed = new ArrayList<>();
        String order = q == null || q.isEmpty() ? "theme" : r.q("order") == null ? "theme" : r.q("order");
        Map<String, List<Item>> groups = new LinkedHashMap<>();
        if (order.equals("pertinence")) {
            final String fq = fold(q);
            Collections.sort(mirettes, new Comparator<Item>() {
                @Override
                public int compare(Item a, Item b) {
                    return Integer.compare(fold(str(a.s.get("title"))).indexOf(fq), fold(str(b.s.get("title"))).indexOf(fq));
                }
            });
            groups.put(t(lang, "results"), mirettes);
        } else if (order.equals("date")) {
            sortByDate(mirettes);
            DateTimeFormatter dayName = DateTimeFormatter.ofPattern("EEEE d MMMM", locale(lang));
            for (Item it : mirettes) {
                LocalDate d = it.start().isBefore(LocalDate.now()) ? LocalDate.now() : it.start();
                String title = d.equals(LocalDate.now()) ? translate(lang, "app_filter_aujourdhui", "Aujourd'hui") : d.format(dayName);
                group(groups, title).add(it);
            }
        } else {
            sortByDate(mirettes);
            List<Item> byCategory = new ArrayList<>(mirettes);
            Collections.sort(byCategory, new Comparator<Item>() {
                @Override
                public int compare(Item a, Item b) {
                    return Integer.compare(integer(a.s.get("categoryId"), 0), integer(b.s.get("categoryId"), 0));
                }
            });
            for (Item it : byCategory) {
                Map<String, Object> category = rawById("categories", lang, it.s.get("categoryId"));
                group(groups, category != null ? str(category, "name") : t(lang, "results")).add(it);
            }
        }
        for (Map.Entry<String, List<Item>> g : groups.entrySet()) {
            if (!g.getValue().isEmpty()) {
                feed.add(slider("miretteSlider", g.getKey(), elements(r, g.getValue(), 20, false)));
            }
        }
        for (Map<String, Object> theme : themes.values()) {
            List<Item> list = new ArrayList<>();
            for (Item it : inspis) {
                if (integer(it.s.get("themeId"), 0) == integer(theme.get("id"), -1)) {
                    list.add(it);
                }
            }
            if (!list.isEmpty()) {
                feed.add(themeSlider(r, theme, list));
            }
        }
        if (feed.isEmpty()) {
            feed.add(obj("type", "title", "title", translate(lang, "app_zero_results", "Aucun résultat")));
        }
        List<Object> cities = new ArrayList<>(list(seed.get("cities")));
        final String fq = fold(q);
        final ApiServer.Req req = r;
        Collections.sort(cities, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                boolean ma = !fq.isEmpty() && fold(str(map(a).get("cityName"))).contains(fq);
                boolean mb = !fq.isEmpty() && fold(str(map(b).get("cityName"))).contains(fq);
                if (ma != mb) {
                    return ma ? -1 : 1;
                }
                return Double.compare(distance(req, num(map(a).get("x"), 0), num(map(a).get("y"), 0)),
                        distance(req, num(map(b).get("x"), 0), num(map(b).get("y"), 0)));
            }
        });
        return obj("search", numbered(feed), "params", obj("area", Json.str(area), "cities", cities));
    }

    static List<Item> group(Map<String, List<Item>> groups, String key) {
        List<Item> list = groups.get(key);
        if (list == null) {
            list = new ArrayList<>();
            groups.put(key, list);
        }
        return list;
    }

    static Map<String, Object> numbered(List<Object> feed) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < feed.size(); k++) {
            r.put(String.valueOf(k + 1), feed.get(k));
        }
        return r;
    }

    static boolean near(ApiServer.Req r, Map<String, Object> o, double radius) {
        return !r.hasLocation() || km(r.x, r.y, num(o.get("x"), 0), num(o.get("y"), 0)) <= radius;
    }

    // GET /inspis: {"1":{type:"theme",...},...}
    Map<String, Object> inspiThemes(ApiServer.Req r) {
        List<Item> inspis = find(r, true, num(r.q("area"), FEED_RADIUS), null, null, ids(r.q("categoryIds[]")), null, null, null);
        List<Object> feed = new ArrayList<>();
        for (Map<String, Object> theme : themes.values()) {
            List<Item> list = new ArrayList<>();
            for (Item it : inspis) {
                if (integer(it.s.get("themeId"), 0) == integer(theme.get("id"), -1)) {
                    list.add(it);
                }
            }
            if (!list.isEmpty()) {
                feed.add(themeSlider(r, theme, list));
            }
        }
        return numbered(feed);
    }

    // GET /inspis/theme/{id}
    Map<String, Object> inspiTheme(ApiServer.Req r, String id) {
        Map<String, Object> theme = themes.get(integer(id, -1));
        if (theme == null) {
            return null;
        }
        List<Item> list = new ArrayList<>();
        for (Item it : find(r, true, CITY_RADIUS, null, null, null, null, null, null)) {
            if (integer(it.s.get("themeId"), 0) == integer(theme.get("id"), -1)) {
                list.add(it);
            }
        }
        return themeSlider(r, theme, list);
    }

    // GET /v1.1/{mirettes|inspis}/{id}/similar: same kind, sharing the category or a tag, near the item
    List<Object> similar(final ApiServer.Req r, final Item of) {
        final double area = num(r.q("area"), FEED_RADIUS);
        List<Item> list = new ArrayList<>();
        for (Item it : items) {
            if (it.inspi != of.inspi || it.id == of.id || it.finished() || km(of.x(), of.y(), it.x(), it.y()) > area) {
                continue;
            }
            if (shared(of, it) > 0 || str(it.s.get("categoryId")).equals(str(of.s.get("categoryId")))) {
                list.add(it);
            }
        }
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int c = Integer.compare(shared(of, b), shared(of, a));
                return c != 0 ? c : Double.compare(km(of.x(), of.y(), a.x(), a.y()), km(of.x(), of.y(), b.x(), b.y()));
            }
        });
        return elements(r, list, 10, false);
    }

    static int shared(Item a, Item b) {
        int n = 0;
        for (Integer t : a.ints("tagIds")) {
            if (b.ints("tagIds").contains(t)) {
                n++;
            }
        }
        return n;
    }

    /* ---- businesses ---- */

    Map<String, Object> businessJson(ApiServer.Req r, Map<String, Object> b, boolean full) {
        int id = integer(b.get("id"), 0);
        Map<String, Object> m = obj("id", id, "name", b.get("name"), "slug", WEB + "/business/" + id,
                "addressX", b.get("addressX"), "addressY", b.get("addressY"), "addressGoogle", b.get("addressGoogle"));
        if (!full) {
            return m;
        }
        int from = integer(b.get("openFrom"), 0), to = integer(b.get("openTo"), 24);
        int hour = LocalTime.now().getHour();
        m.put("isOpen", hour >= from && hour < to);
        m.put("currentOpenDate", String.format(t(r.lang, "open"), from, to));
        List<Object> days = new ArrayList<>();
        for (DayOfWeek d : DayOfWeek.values()) {
            days.add(d.getDisplayName(TextStyle.FULL, locale(r.lang)) + " : " + String.format(t(r.lang, "open"), from, to));
        }
        m.put("detailedOpenDates", days);
        if (r.hasLocation()) {
            m.put("distance", Math.round(distance(r, num(b.get("addressX"), 0), num(b.get("addressY"), 0)) * 10) / 10.0);
        }
        m.put("price", b.get("price"));
        m.put("description", b.get("description"));
        List<Object> photos = new ArrayList<>();
        for (Object p : list(b.get("photos"))) {
            photos.add(obj("url", img(r, p), "description", b.get("name")));
        }
        m.put("photos", photos);
        m.put("url", b.get("website"));
        List<Integer> kw = new ArrayList<>();
        for (Object k : list(b.get("keywordIds"))) {
            kw.add(integer(k, 0));
        }
        m.put("keywords", keywordsJson(kw));
        m.put("rating", b.get("rating"));
        m.put("reviewerCount", b.get("reviewerCount"));
        m.put("phone", b.get("phone"));
        m.put("website", b.get("website"));
        List<Item> current = new ArrayList<>(), archived = new ArrayList<>(), inspis = new ArrayList<>();
        for (Item it : items) {
            if (integer(it.s.get("businessId"), 0) == id) {
                (it.inspi ? inspis : it.finished() ? archived : current).add(it);
            }
        }
        sortByDate(current);
        m.put("mirettes", elements(r, current, 50, false));
        m.put("inspis", elements(r, inspis, 50, false));
        m.put("archivedMirettes", elements(r, archived, 50, false));
        return m;
    }

    /* ---- news ---- */

    List<Map<String, Object>> newsNear(ApiServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : news.values()) {
            if (near(r, n, CITY_RADIUS)) {
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.compare(integer(b.get("day"), 0), integer(a.get("day"), 0));
            }
        });
        return list;
    }

    Map<String, Object> newsJson(ApiServer.Req r, Map<String, Object> n) {
        int id = integer(n.get("id"), 0);
        boolean illustration = Json.bool(n.get("illustration"));
        return obj("id", id, "title", n.get("title"), "shortText", n.get("shortText"), "htmlText", n.get("htmlText"),
                "imageUrl", img(r, "news" + id + ".png"), "smallPictureUrl", img(r, "news" + id + "_small.png"),
                "illustrationPictureUrl", illustration ? img(r, "news" + id + "_illustration.png") : null,
                "slug", WEB + "/news/" + id, "copyright", n.get("copyright"), "videoUrl", n.get("videoUrl"),
                "buttonUrl", n.get("buttonUrl"), "buttonName", n.get("buttonName"), "customNews", Json.bool(n.get("customNews")),
                "videoNews", n.get("videoUrl") != null, "city", n.get("city"),
                "date", LocalDate.now().plusDays(integer(n.get("day"), 0)).format(DAY));
    }

    /* ---- weather ---- */

    Map<String, Object> weatherDay(ApiServer.Req r, double x, double y, LocalDate day) {
        Map<String, Object> city = nearestCity(x, y);
        if (city == null) {
            return null;
        }
        List<Object> days = list(map(seed.get("weather")).get("days"));
        int cityIndex = list(seed.get("cities")).indexOf(city);
        Map<String, Object> w = map(days.get((int) ((day.toEpochDay() + cityIndex) % days.size())));
        Map<String, Object> m = obj("pictureUrl", img(r, w.get("picture")), "minTemp", String.valueOf(integer(w.get("min"), 0) - 2 * cityIndex),
                "maxTemp", String.valueOf(integer(w.get("max"), 0) - 2 * cityIndex), "weatherUrl", "https://weather.example/" + city.get("cityName"),
                "text", w.get("text"), "moment", day.format(DAY), "city", city.get("cityName"));
        if (str(w.get("picture")).startsWith("rain") || str(w.get("picture")).startsWith("storm")) {
            m.put("message", t(r.lang, "rain"));
        }
        return m;
    }

    Map<String, Object> weatherSlider(ApiServer.Req r) {
        Map<String, Object> city = nearestCity(r.x, r.y);
        if (city == null) {
            return null;
        }
        List<Object> elements = new ArrayList<>();
        for (int d = 0; d < 5; d++) {
            elements.add(obj("type", "weatherDay", "element", weatherDay(r, r.x, r.y, LocalDate.now().plusDays(d))));
        }
        return obj("type", "weather", "city", city.get("cityName"), "isShareActive", false, "elements", elements);
    }

    /* ---- organizer ---- */

    List<Object> organizer(ApiServer.Req r, Item it) {
        String lang = r.lang;
        List<Object> result = new ArrayList<>();
        LocalDate today = LocalDate.now();
        LocalDate day = it.inspi || it.start().isBefore(today) ? today : it.start();
        if (day.isBefore(today.plusDays(5))) {
            Map<String, Object> weather = weatherDay(r, it.x(), it.y(), day);
            if (weather != null) {
                result.add(obj("type", "weather", "title", t(lang, "weather"), "element", weather));
            }
        }
        if (r.hasLocation()) {
            double km = distance(r, it.x(), it.y());
            List<Object> travel = new ArrayList<>();
            String[] modes = {"walk", "cycle", "car"};
            double[] speeds = {5, 15, 30};
            for (int k = 0; k < modes.length; k++) {
                travel.add(obj("distance", (int) Math.round(km), "transport", modes[k], "time", (int) Math.round(km / speeds[k] * 3600)));
            }
            result.add(obj("type", "travel", "title", t(lang, "travel"), "elements", travel));
        }
        List<Object> parkings = new ArrayList<>();
        for (Object o : list(seed.get("parkings"))) {
            Map<String, Object> p = map(o);
            double d = km(it.x(), it.y(), num(p.get("x"), 0), num(p.get("y"), 0));
            if (d <= 2) {
                parkings.add(obj("name", p.get("name"), "status", p.get("status"), "x", p.get("x"), "y", p.get("y"), "distance", String.format(Locale.US, "%.1f", d)));
            }
        }
        if (!parkings.isEmpty()) {
            result.add(obj("type", "parking", "title", t(lang, "parking"), "elements", parkings));
        }
        List<Item> before = new ArrayList<>(), after = new ArrayList<>();
        for (Item other : items) {
            if (other == it || other.finished() || km(it.x(), it.y(), other.x(), other.y()) > 3) {
                continue;
            }
            if (other.inspi && integer(other.s.get("categoryId"), 0) == 6) {
                before.add(other);
            } else if (!other.inspi && !other.start().isAfter(day) && !other.end().isBefore(day)) {
                after.add(other);
            }
        }
        if (!before.isEmpty()) {
            result.add(obj("type", "beforeEvents", "title", t(lang, "before"), "elements", elements(r, before, 5, false)));
        }
        if (!after.isEmpty()) {
            result.add(obj("type", "afterEvents", "title", t(lang, "after"), "elements", elements(r, after, 5, false)));
        }
        result.add(obj("type", "review", "title", t(lang, "review")));
        return result;
    }

    /* ---- push notifications ---- */

    List<Object> pushes(ApiServer.Req r) {
        User u = r.user();
        List<Object> result = new ArrayList<>();
        int position = 0;
        for (Object o : list(seed.get("pushes"))) {
            Map<String, Object> p = map(o);
            if (!pushNear(r, p)) {
                continue;
            }
            int pushId = integer(p.get("pushId"), 0);
            boolean allRead = true;
            List<Object> children = new ArrayList<>();
            for (Object co : list(p.get("children"))) {
                Map<String, Object> c = map(co);
                Item it = item(false, str(c.get("miretteId")));
                boolean read = u != null && u.readPushes.contains(pushId + ":" + c.get("pushInterId"));
                allRead &= read;
                Map<String, Object> child = obj("level", "child", "type", c.get("type"), "pushId", pushId, "childId", c.get("childId"),
                        "pushInterId", c.get("pushInterId"), "read", read, "url", "selrino://mirette/" + c.get("miretteId"));
                if (it != null) {
                    child.put("title", it.s.get("title"));
                    child.put("subtitle", it.s.get("placeName"));
                    child.put("content", it.s.get("description"));
                    child.put("pictureUrl", img(r, it.key() + ".png"));
                    child.put("startDate", it.start().format(DAY));
                    child.put("startTime", it.s.containsKey("startTime") ? it.s.get("startTime") : "");
                    child.put("placeName", it.s.get("placeName"));
                    child.put("eventDate", it.start().format(DAY));
                }
                children.add(child);
            }
            result.add(obj("level", "parent", "type", p.get("type"), "pushId", pushId, "title", p.get("title"), "subtitle", p.get("subtitle"),
                    "content", p.get("content"), "url", p.get("url"), "pictureUrl", img(r, p.get("picture")), "read", allRead,
                    "position", position++, "date", LocalDate.now().plusDays(integer(p.get("day"), 0)).atTime(10, 0).format(MOMENT)));
            for (Object child : children) {
                map(child).put("position", position++);
                result.add(child);
            }
        }
        return result;
    }

    boolean pushNear(ApiServer.Req r, Map<String, Object> p) {
        User u = r.user();
        if (r.hasLocation()) {
            return near(r, p, CITY_RADIUS);
        }
        if (u != null && u.lastX != null) {
            return km(u.lastX, u.lastY, num(p.get("x"), 0), num(p.get("y"), 0)) <= CITY_RADIUS;
        }
        return true;
    }
}
