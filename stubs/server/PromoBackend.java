// Stand-in for the app's backend servers: the ads/promo backend
// (https://gestion.service.example/api/). Answers the remote parameters (data/params.json,
// replaceable by a test), the in-house campaigns (data/campaigns.json, served in turn to each
// key, never one that promotes the asking app), their banner page, impressions and clicks,
// and stores each key's consent answer.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

final class PromoBackend {

    static final String BASE = "https://" + StubServer.ADS_HOST + "/";

    private Map<String, Object> params;
    private final List<Map<String, Object>> campaigns = new ArrayList<>();
    private final Map<String, String> consents = new HashMap<>();
    private final Map<String, Integer> impressions = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, Integer> served = new HashMap<>();

    PromoBackend(Path data) {
        params = StubServer.GSON.fromJson(read(data.resolve("params.json")), new TypeToken<Map<String, Object>>() { });
        campaigns.addAll(StubServer.GSON.fromJson(read(data.resolve("campaigns.json")),
                new TypeToken<List<Map<String, Object>>>() { }));
    }

    // --- test accessors ------------------------------------------------------------------

    synchronized String consentAnswer(String key) {
        return consents.get(key);
    }

    synchronized int impressions(String campaignId) {
        return impressions.getOrDefault(campaignId, 0);
    }

    synchronized int clicks(String campaignId) {
        return clicks.getOrDefault(campaignId, 0);
    }

    synchronized void setParams(Map<String, Object> replacement) {
        params = replacement;
    }

    // --- endpoints -----------------------------------------------------------------------

    synchronized StubServer.Reply handle(List<String> s, Map<String, String> p) {
        String route = s.size() >= 2 ? s.get(0) + "/" + s.get(1) : String.join("/", s);
        // Impression and click links are opened as they are, without the common parameters.
        switch (route) {
            case "promo/impression" -> {
                arity(s, 3);
                impressions.merge(campaign(s.get(2)).get("id").toString(), 1, Integer::sum);
                return StubServer.Reply.json(Map.of("ok", true));
            }
            case "promo/click" -> {
                arity(s, 3);
                Map<String, Object> c = campaign(s.get(2));
                clicks.merge(c.get("id").toString(), 1, Integer::sum);
                String target = "market://details?id=" + text(c, "package");
                return new StubServer.Reply(302, "text/plain; charset=utf-8", new byte[0], target);
            }
            case "promo/banner" -> {
                arity(s, 3);
                return StubServer.Reply.text("text/html; charset=utf-8", banner(campaign(s.get(2))));
            }
            default -> {
            }
        }
        String key = p.getOrDefault("key", "");
        if (key.isEmpty()) {
            throw new StubServer.Failure("Paramètre « key » manquant : application inconnue.");
        }
        switch (route) {
            case "param/get" -> {
                arity(s, 2);
                return StubServer.Reply.json(params);
            }
            case "promo/get" -> {
                // promo/get/{zone}/{package}/{key}/{lang}; the zone may be empty.
                arity(s, 6);
                return StubServer.Reply.json(pick(s.get(2), s.get(3), key));
            }
            case "grpd/add_response" -> {
                arity(s, 3);
                if (s.get(2).isEmpty()) {
                    throw new StubServer.Failure("Réponse de consentement manquante.");
                }
                consents.put(key, s.get(2));
                return StubServer.Reply.json(Map.of("ok", true));
            }
            default -> throw unknown(s);
        }
    }

    /** The next campaign of that zone (or of every zone) for this key; {"has": false} if none. */
    private Map<String, Object> pick(String zone, String askingPackage, String key) {
        List<Map<String, Object>> eligible = new ArrayList<>();
        for (Map<String, Object> c : campaigns) {
            String cZone = text(c, "zone");
            if ((cZone.isEmpty() || cZone.equals(zone)) && !text(c, "package").equals(askingPackage)) {
                eligible.add(c);
            }
        }
        if (eligible.isEmpty()) {
            return Map.of("has", false);
        }
        int n = served.merge(key, 1, Integer::sum) - 1;
        return campaignJson(eligible.get(n % eligible.size()));
    }

    private Map<String, Object> campaignJson(Map<String, Object> c) {
        String id = c.get("id").toString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("has", true);
        m.put("id", id);
        m.put("icone", image(text(c, "icone")));
        m.put("media", image(text(c, "media")));
        m.put("link", BASE + "api/promo/click/" + id);
        m.put("link_impression", BASE + "api/promo/impression/" + id);
        m.put("duree_inter_seconde", c.getOrDefault("duree_inter_seconde", 0L));
        m.put("note", c.getOrDefault("note", 0L));
        m.put("interDesignPopup", Boolean.TRUE.equals(c.get("interDesignPopup")));
        m.put("promo_native", c.getOrDefault("promo_native", Map.of()));
        m.put("promo_inter", c.getOrDefault("promo_inter", Map.of()));
        m.put("promo_banner", Map.of("titre", BASE + "api/promo/banner/" + id));
        return m;
    }

    private String banner(Map<String, Object> c) {
        @SuppressWarnings("unchecked")
        Map<String, Object> nativeText = (Map<String, Object>) c.getOrDefault("promo_native", Map.of());
        String id = c.get("id").toString();
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;font-family:sans-serif\">"
                + "<a href=\"" + BASE + "api/promo/click/" + id + "\" style=\"display:flex;align-items:center;"
                + "height:50px;text-decoration:none;color:#222\">"
                + "<img src=\"" + image(text(c, "icone")) + "\" width=\"50\" height=\"50\">"
                + "<span style=\"margin-left:8px\">" + html(text(nativeText, "titre")) + "</span>"
                + "<b style=\"margin-left:auto;margin-right:8px\">" + html(text(nativeText, "callToAction"))
                + "</b></a></body></html>";
    }

    private Map<String, Object> campaign(String id) {
        for (Map<String, Object> c : campaigns) {
            if (c.get("id").toString().equals(id)) {
                return c;
            }
        }
        throw new StubServer.Failure("Campagne inconnue : " + id + ".");
    }

    private static String text(Map<String, Object> m, String key) {
        return String.valueOf(m.getOrDefault(key, ""));
    }

    private static String image(String name) {
        return name.isEmpty() ? "" : BASE + "images/" + name + ".png";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void arity(List<String> s, int n) {
        if (s.size() != n) {
            throw unknown(s);
        }
    }

    private static StubServer.Failure unknown(List<String> s) {
        return new StubServer.Failure("Service inconnu : " + String.join("/", s) + ".");
    }

    private static String read(Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
