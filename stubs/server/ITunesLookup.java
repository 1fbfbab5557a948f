// Stand-in for the app's backend servers: the iTunes lookup (https://itunes.apple.com/lookup?id=N).
// Answers {"resultCount": n, "results": [...]} for the ids of data/itunes.json, each result's
// feedUrl pointing at one of this server's RSS feeds; an unknown id gives no result.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

final class ITunesLookup {

    private final Map<String, Map<String, String>> entries;

    ITunesLookup(Path data) {
        try {
            entries = StubServer.GSON.fromJson(Files.readString(data.resolve("itunes.json"), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Map<String, String>>>() { });
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    StubServer.Reply lookup(Map<String, String> p) {
        List<Object> results = new ArrayList<>();
        for (String id : p.getOrDefault("id", "").split(",")) {
            Map<String, String> e = entries.get(id.trim());
            if (e == null) {
                continue;
            }
            String feed = e.getOrDefault("feed", "");
            String artwork = "https://" + StubServer.API_HOST + "/images/" + feed + ".png";
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("wrapperType", "track");
            r.put("kind", "podcast");
            r.put("collectionId", Long.parseLong(id.trim()));
            r.put("trackId", Long.parseLong(id.trim()));
            r.put("artistName", e.getOrDefault("artistName", ""));
            r.put("collectionName", e.getOrDefault("collectionName", ""));
            r.put("trackName", e.getOrDefault("collectionName", ""));
            r.put("feedUrl", PodcastBackend.FEED_BASE + feed + ".xml");
            // Both artwork fields point to the same 128-pixel square, and fields such as
            // artworkUrl60, releaseDate and trackCount are absent, unlike the iTunes lookup, which
            // sends them and gives 100- and 600-pixel artwork.
            r.put("artworkUrl100", artwork);
            r.put("artworkUrl600", artwork);
            r.put("primaryGenreName", e.getOrDefault("genre", ""));
            r.put("country", e.getOrDefault("country", "FRA"));
            results.add(r);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("resultCount", results.size());
        answer.put("results", results);
        return StubServer.Reply.json(answer);
    }
}
