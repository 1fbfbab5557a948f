// Stand-in for the app's backend servers: the podcast backend (https://api.service.example/api/).
// Keeps categories, podcasts and their episodes (seeded from data/categories.json,
// data/podcasts.json and the RSS files they name) and each user's state, keyed on the "key"
// parameter: followed podcasts, notifications, own category per podcast, push token.
// Answers in the shapes the app's Gson model reads (Podcasts, Emissions, Categories, NbNotif,
// PodcastEmission); a refused request throws StubServer.Failure (answered {"error": ...}).
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

final class PodcastBackend {

    static final int PAGE_SIZE = 10;
    static final String FEED_BASE = "https://" + StubServer.API_HOST + "/feeds/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class Podcast {
        String id;
        String feedUrl;
        String pays;
        int otherFollowers;
        String title;
        String description;
        String logo;
        String language;
        final List<String> categoryIds = new ArrayList<>();
        final List<Episode> episodes = new ArrayList<>();

        LocalDateTime latest() {
            return episodes.stream().map(e -> e.date).max(Comparator.naturalOrder()).orElse(LocalDateTime.MIN);
        }
    }

    private static final class Episode {
        String id;
        String podcastId;
        String title;
        String description;
        String link;
        boolean video;
        LocalDateTime date;
        long duree;
        int views;
    }

    /** One podcast of data/podcasts.json. */
    private static final class Seed {
        String id = "";
        String feed = "";
        String pays = "";
        int nbFavoris;
        List<String> categories = List.of();
        List<Integer> vues = List.of();
    }

    private static final class User {
        final Set<String> followed = new LinkedHashSet<>();
        final Set<String> notif = new HashSet<>();
        final Map<String, String> ownCategory = new HashMap<>();
        String token;
    }

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Podcast> podcasts = new LinkedHashMap<>();
    private final Map<String, Episode> episodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();

    PodcastBackend(Path data, Assets assets) {
        for (Map<String, String> c : StubServer.GSON.fromJson(read(data.resolve("categories.json")),
                new TypeToken<List<Map<String, String>>>() { })) {
            categories.put(c.getOrDefault("id", ""), c.getOrDefault("libelle", ""));
        }
        for (Seed seed : StubServer.GSON.fromJson(read(data.resolve("podcasts.json")), Seed[].class)) {
            String feedName = seed.feed;
            byte[] xml = assets.feed(feedName);
            if (xml == null) {
                throw new IllegalStateException("flux absent des données : " + feedName);
            }
            Rss.Feed feed;
            try {
                feed = Rss.parse(xml);
            } catch (IOException ex) {
                throw new IllegalStateException("flux illisible : " + feedName, ex);
            }
            add(seed.id, FEED_BASE + feedName + ".xml", seed.pays, seed.nbFavoris, feed, seed.categories, seed.vues);
        }
    }

    // --- test accessors ------------------------------------------------------------------

    synchronized String pushToken(String key) {
        User u = users.get(key);
        return u == null ? null : u.token;
    }

    synchronized Set<String> followed(String key) {
        User u = users.get(key);
        return u == null ? new LinkedHashSet<>() : new LinkedHashSet<>(u.followed);
    }

    synchronized int views(String emissionId) {
        Episode e = episodes.get(emissionId);
        return e == null ? -1 : e.views;
    }

    // --- endpoints -----------------------------------------------------------------------

    StubServer.Reply handle(List<String> s, Map<String, String> p) {
        String key = p.getOrDefault("key", "");
        if (key.isEmpty()) {
            throw new StubServer.Failure("Paramètre « key » manquant : utilisateur inconnu.");
        }
        String route = s.size() >= 2 ? s.get(0) + "/" + s.get(1) : String.join("/", s);
        Object answer = switch (route) {
            case "categorie/get_all_with_nb_podcast" -> {
                arity(s, 2);
                yield categories(key, p);
            }
            case "podcast/search" -> {
                arity(s, 4);
                if (!s.get(2).equals("all")) {
                    throw unknown(s);
                }
                yield search(key, page(s.get(3)), p);
            }
            case "emission/list" -> {
                arity(s, 4);
                yield emissions(s.get(2), page(s.get(3)), p);
            }
            case "favoris/add", "favoris/remove", "notif/remove" -> {
                arity(s, 3);
                yield follow(key, s.get(2), route, p);
            }
            case "notif/count" -> {
                arity(s, 2);
                yield notifCount(key);
            }
            case "notif/get_podcast_emission" -> {
                arity(s, 4);
                yield podcastEmission(key, s.get(2), s.get(3), p);
            }
            case "categorie/add_to_podcast_user" -> {
                arity(s, 4);
                yield ownCategory(key, s.get(2), s.get(3), p);
            }
            case "podcast/add" -> {
                arity(s, 2);
                yield addPodcast(key, p);
            }
            case "emission/add_vue" -> {
                arity(s, 3);
                yield addView(s.get(2), p);
            }
            case "user/set_gcm_register_id" -> {
                arity(s, 2);
                yield setToken(key, p);
            }
            default -> throw unknown(s);
        };
        return StubServer.Reply.json(answer);
    }

    private synchronized Object categories(String key, Map<String, String> p) {
        Map<String, Integer> counts = categoryCounts(user(key), p.getOrDefault("paysManuel", ""));
        List<Object> list = new ArrayList<>();
        for (String id : categories.keySet()) {
            list.add(categoryJson(id, counts));
        }
        return Map.of("categories", list);
    }

    private synchronized Object search(String key, int page, Map<String, String> p) {
        User u = user(key);
        String country = p.getOrDefault("paysManuel", "");
        List<Podcast> found = new ArrayList<>();
        String only = p.getOrDefault("id_podcast", "");
        if (!only.isEmpty()) {
            found.add(podcast(only));
        } else {
            boolean favourites = "1".equals(p.get("favoris"));
            String category = p.getOrDefault("categorie", "");
            if (!category.isEmpty() && !categories.containsKey(category)) {
                throw new StubServer.Failure("Catégorie inconnue : " + category + ".");
            }
            List<String> words = words(p.getOrDefault("search", ""));
            String media = media(p);
            for (Podcast pod : podcasts.values()) {
                if ((!favourites || u.followed.contains(pod.id)) && inCountry(pod, country)
                        && (category.isEmpty() || inCategory(pod, category, u))
                        && hasMedia(pod, media) && matches(pod, words)) {
                    found.add(pod);
                }
            }
            // Newest episode first; then, when asked, the followed podcasts ahead of the others.
            found.sort(Comparator.comparing(Podcast::latest).reversed()
                    .thenComparing(pod -> Long.parseLong(pod.id)));
            if ("1".equals(p.get("sortedWithFavoritesFirst"))) {
                found.sort(Comparator.comparing(pod -> !u.followed.contains(pod.id)));
            }
        }
        Map<String, Integer> counts = categoryCounts(u, country);
        List<Object> list = new ArrayList<>();
        for (Podcast pod : pageOf(found, page)) {
            list.add(podcastJson(pod, u, p, counts));
        }
        return Map.of("podcasts", list);
    }

    private synchronized Object emissions(String podcastId, int page, Map<String, String> p) {
        Podcast pod = podcast(podcastId);
        String media = media(p);
        List<Episode> list = new ArrayList<>();
        for (Episode e : pod.episodes) {
            if (media.isEmpty() || (media.equals("video") == e.video)) {
                list.add(e);
            }
        }
        Comparator<Episode> newest = Comparator.comparing((Episode e) -> e.date).reversed();
        list.sort("1".equals(p.get("orderByPopularity"))
                ? Comparator.comparing((Episode e) -> e.views).reversed().thenComparing(newest) : newest);
        LocalDateTime since = date(p.get("dateLancementApp"));
        List<Object> out = new ArrayList<>();
        for (Episode e : pageOf(list, page)) {
            out.add(emissionJson(e, since));
        }
        return Map.of("emissions", out);
    }

    private synchronized Object follow(String key, String podcastId, String route, Map<String, String> p) {
        Podcast pod = podcast(podcastId);
        User u = user(key);
        switch (route) {
            case "favoris/add" -> {
                u.followed.add(pod.id);
                u.notif.add(pod.id);
            }
            case "favoris/remove" -> {
                u.followed.remove(pod.id);
                u.notif.remove(pod.id);
            }
            default -> u.notif.remove(pod.id);
        }
        return onePodcast(pod, u, p);
    }

    private synchronized Object notifCount(String key) {
        // Followed podcasts whose new episodes are notified (notif is a subset of followed).
        return Map.of("nbNotif", user(key).notif.size());
    }

    private synchronized Object podcastEmission(String key, String podcastId, String emissionId, Map<String, String> p) {
        Podcast pod = podcast(podcastId);
        Episode e = episodes.get(emissionId);
        if (e == null || !e.podcastId.equals(pod.id)) {
            throw new StubServer.Failure("Épisode introuvable : " + emissionId + " (podcast " + podcastId + ").");
        }
        User u = user(key);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("podcast", podcastJson(pod, u, p, categoryCounts(u, p.getOrDefault("paysManuel", ""))));
        answer.put("emission", emissionJson(e, date(p.get("dateLancementApp"))));
        return answer;
    }

    private synchronized Object ownCategory(String key, String podcastId, String categoryId, Map<String, String> p) {
        Podcast pod = podcast(podcastId);
        if (!categories.containsKey(categoryId)) {
            throw new StubServer.Failure("Catégorie inconnue : " + categoryId + ".");
        }
        User u = user(key);
        u.ownCategory.put(pod.id, categoryId);
        return onePodcast(pod, u, p);
    }

    private Object addPodcast(String key, Map<String, String> p) {
        String link = p.getOrDefault("link", "").trim();
        if (link.isEmpty()) {
            throw new StubServer.Failure("Lien du flux RSS manquant.");
        }
        if (!link.contains("://")) {
            link = "https://" + link;
        }
        synchronized (this) {
            Podcast known = byFeed(link);
            if (known != null) {
                return onePodcast(known, user(key), p);
            }
        }
        Rss.Feed feed;
        try {
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                throw new IOException("schéma non pris en charge");
            }
            feed = Rss.fetch(link);
        } catch (UnknownHostException ex) {
            throw new StubServer.Failure("Impossible de lire le flux RSS " + link + " (hôte inconnu).");
        } catch (IOException | RuntimeException ex) {
            throw new StubServer.Failure("Impossible de lire le flux RSS " + link + " (" + ex.getMessage() + ").");
        }
        synchronized (this) {
            Podcast pod = byFeed(link);
            if (pod == null) {
                List<String> ids = new ArrayList<>();
                for (String name : feed.categories) {
                    for (Map.Entry<String, String> c : categories.entrySet()) {
                        if (sameWord(name, c.getValue()) && !ids.contains(c.getKey())) {
                            ids.add(c.getKey());
                        }
                    }
                }
                long next = podcasts.keySet().stream().mapToLong(Long::parseLong).max().orElse(0) + 1;
                pod = add(String.valueOf(next), link, "", 0, feed, ids, List.of());
            }
            return onePodcast(pod, user(key), p);
        }
    }

    private synchronized Object addView(String emissionId, Map<String, String> p) {
        Episode e = episodes.get(emissionId);
        if (e == null) {
            throw new StubServer.Failure("Épisode introuvable : " + emissionId + ".");
        }
        e.views++;
        return Map.of("emissions", List.of(emissionJson(e, date(p.get("dateLancementApp")))));
    }

    private synchronized Object setToken(String key, Map<String, String> p) {
        String token = p.getOrDefault("gcm_register_id", "");
        if (token.isEmpty()) {
            throw new StubServer.Failure("Paramètre « gcm_register_id » manquant.");
        }
        // The app makes the registered token its user key, so the token names the same user.
        User u = user(key);
        u.token = token;
        users.put(token, u);
        return Map.of("ok", true);
    }

    // --- store ---------------------------------------------------------------------------

    private Podcast add(String id, String feedUrl, String pays, int otherFollowers, Rss.Feed feed,
                        List<String> categoryIds, List<Integer> views) {
        Podcast pod = new Podcast();
        pod.id = id;
        pod.feedUrl = feedUrl;
        pod.pays = pays;
        pod.otherFollowers = otherFollowers;
        pod.title = feed.title;
        pod.description = feed.description;
        pod.logo = feed.image;
        pod.language = feed.language;
        pod.categoryIds.addAll(categoryIds);
        // Ids are podcast id * 1000 + rank from the oldest item, so they grow with the date.
        List<Rss.Item> items = new ArrayList<>(feed.items);
        items.sort(Comparator.comparing((Rss.Item i) -> i.date == null ? ZonedDateTime.now() : i.date));
        for (int i = 0; i < items.size(); i++) {
            Rss.Item item = items.get(i);
            Episode e = new Episode();
            e.id = String.valueOf(Long.parseLong(id) * 1000 + i + 1);
            e.podcastId = id;
            e.title = item.title;
            e.description = item.description;
            e.link = item.url;
            e.video = item.type.toLowerCase(Locale.ROOT).startsWith("video/");
            e.date = item.date == null ? LocalDateTime.now()
                    : item.date.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            e.duree = item.duration;
            int fromNewest = items.size() - 1 - i;
            e.views = fromNewest < views.size() ? views.get(fromNewest) : 0;
            pod.episodes.add(e);
            episodes.put(e.id, e);
        }
        podcasts.put(id, pod);
        return pod;
    }

    private Podcast podcast(String id) {
        Podcast pod = podcasts.get(id);
        if (pod == null) {
            throw new StubServer.Failure("Podcast introuvable : " + id + ".");
        }
        return pod;
    }

    private Podcast byFeed(String link) {
        for (Podcast pod : podcasts.values()) {
            if (pod.feedUrl.equalsIgnoreCase(link)) {
                return pod;
            }
        }
        return null;
    }

    private User user(String key) {
        return users.computeIfAbsent(key, k -> new User());
    }

    private int followers(Podcast pod) {
        int n = pod.otherFollowers;
        for (User u : new HashSet<>(users.values())) {
            if (u.followed.contains(pod.id)) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Integer> categoryCounts(User u, String country) {
        Map<String, Integer> counts = new HashMap<>();
        for (String id : categories.keySet()) {
            int n = 0;
            for (Podcast pod : podcasts.values()) {
                if (inCountry(pod, country) && inCategory(pod, id, u)) {
                    n++;
                }
            }
            counts.put(id, n);
        }
        return counts;
    }

    // --- filters -------------------------------------------------------------------------

    private static boolean inCountry(Podcast pod, String country) {
        return country.isEmpty() || pod.pays.isEmpty() || pod.pays.equalsIgnoreCase(country);
    }

    private static boolean inCategory(Podcast pod, String categoryId, User u) {
        return pod.categoryIds.contains(categoryId) || categoryId.equals(u.ownCategory.get(pod.id));
    }

    /** "audio", "video" or "" (both), from onlyAudio / onlyVideo. */
    private static String media(Map<String, String> p) {
        if ("1".equals(p.get("onlyVideo"))) {
            return "video";
        }
        return "1".equals(p.get("onlyAudio")) ? "audio" : "";
    }

    private static boolean hasMedia(Podcast pod, String media) {
        return media.isEmpty() || pod.episodes.stream().anyMatch(e -> media.equals("video") == e.video);
    }

    /** Every word of the search text appears in the title or the description (accents ignored). */
    private static boolean matches(Podcast pod, List<String> words) {
        String text = plain(pod.title + " " + pod.description);
        return words.stream().allMatch(text::contains);
    }

    private static List<String> words(String search) {
        List<String> words = new ArrayList<>();
        for (String w : plain(search).split("[^a-z0-9]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean sameWord(String a, String b) {
        String x = plain(a).trim().replaceAll("s$", "");
        String y = plain(b).trim().replaceAll("s$", "");
        return !x.isEmpty() && x.equals(y);
    }

    private static int page(String s) {
        try {
            int page = Integer.parseInt(s);
            if (page >= 1) {
                return page;
            }
        } catch (NumberFormatException ex) {
            // answered below
        }
        throw new StubServer.Failure("Numéro de page invalide : " + s + " (les pages commencent à 1).");
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        long from = (long) (page - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + PAGE_SIZE));
    }

    private static LocalDateTime date(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return LocalDateTime.parse(s, DATE);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    private static void arity(List<String> s, int n) {
        if (s.size() != n) {
            throw unknown(s);
        }
    }

    private static StubServer.Failure unknown(List<String> s) {
        return new StubServer.Failure("Service inconnu : " + String.join("/", s) + ".");
    }

    // --- answers -------------------------------------------------------------------------

    private Object onePodcast(Podcast pod, User u, Map<String, String> p) {
        return Map.of("podcasts", List.of(podcastJson(pod, u, p, categoryCounts(u, p.getOrDefault("paysManuel", "")))));
    }

    private Map<String, Object> podcastJson(Podcast pod, User u, Map<String, String> p, Map<String, Integer> counts) {
        String media = media(p);
        LocalDateTime since = date(p.get("dateLancementApp"));
        int total = 0;
        int fresh = 0;
        int views = 0;
        for (Episode e : pod.episodes) {
            views += e.views;
            if (media.isEmpty() || media.equals("video") == e.video) {
                total++;
                if (since != null && e.date.isAfter(since)) {
                    fresh++;
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", pod.id);
        m.put("title", pod.title);
        m.put("description", pod.description);
        m.put("logo", pod.logo);
        m.put("isFavoris", u.followed.contains(pod.id));
        m.put("isVideo", pod.episodes.stream().anyMatch(e -> e.video));
        m.put("withNotif", u.notif.contains(pod.id));
        m.put("nbFavoris", followers(pod));
        m.put("ttEmissions", total);
        m.put("ttNewEmissions", fresh);
        m.put("nbVisionnage", views);
        List<Object> cats = new ArrayList<>();
        for (String id : pod.categoryIds) {
            cats.add(categoryJson(id, counts));
        }
        m.put("categories", cats);
        String own = u.ownCategory.get(pod.id);
        m.put("categorie_user", own == null ? Map.of("id", "", "libelle", "", "ttPodcasts", "0") : categoryJson(own, counts));
        m.put("langue", languageJson(pod.language));
        return m;
    }

    private Map<String, Object> categoryJson(String id, Map<String, Integer> counts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("libelle", categories.getOrDefault(id, ""));
        m.put("ttPodcasts", String.valueOf(counts.getOrDefault(id, 0)));
        return m;
    }

    private static Map<String, Object> languageJson(String language) {
        String code = language.length() >= 2 ? language.substring(0, 2).toLowerCase(Locale.ROOT) : "";
        String name = code.isEmpty() ? "" : Locale.forLanguageTag(code).getDisplayLanguage(Locale.FRENCH);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", code);
        m.put("code", code);
        m.put("libelle", name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.FRENCH) + name.substring(1));
        return m;
    }

    private static Map<String, Object> emissionJson(Episode e, LocalDateTime since) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("title", e.title);
        m.put("description", e.description);
        m.put("link", e.link);
        m.put("date_publish", DATE.format(e.date));
        m.put("isVideo", e.video);
        m.put("isNew", since != null && e.date.isAfter(since));
        m.put("nbVisionnage", e.views);
        m.put("duree", e.duree);
        m.put("duree_countdown", countdown(e.duree));
        m.put("date_publish_countdown", countdown(Math.max(0, Duration.between(e.date, LocalDateTime.now()).getSeconds())));
        return m;
    }

    /** The fields of the app's CountDown, computed as its calculateCountDownForNbSec does. */
    private static Map<String, Object> countdown(long s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("MONTH", s / (60 * 60 * 24 * 30));
        m.put("DAYS", s / (60 * 60 * 24));
        m.put("HOURS", (s % (60 * 60 * 24)) / (60 * 60));
        m.put("MIN", (s % (60 * 60)) / 60);
        m.put("SEC", s % 60);
        return m;
    }

    private static String read(Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
