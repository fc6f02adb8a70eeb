// Stand-in server for the app's backend, YouTube Data API v3, SoundCloud and DailyMotion: the sample
// catalogue and every answer built from it (filtering, paging, key quotas, stored reports).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Catalogue {

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(UTF8));
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(UTF8));
        }
    }

    private final JsonObject data;
    private final String base;
    private final Map<String, Integer> quotas = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private final Set<String> pdfs = new HashSet<>();
    private final Set<String> audio = new HashSet<>();
    private final JsonArray feedback = new JsonArray();
    private final JsonArray errors = new JsonArray();
    private final JsonArray keyRequests = new JsonArray();
    private int newKeys;
    // While true (stub/maintenance), every backend call answers a JSON text instead of its data.
    private boolean maintenance;

    Catalogue(String text, String base) {
        this.base = base;
        data = GSON.fromJson(text.replace("{base}", base), JsonObject.class);
        for (Map.Entry<String, JsonElement> key : data.getAsJsonObject("youtubeKeys").entrySet()) {
            quotas.put(key.getKey(), key.getValue().getAsInt());
        }
        images.add("app_image.png");
        collectFiles(data);
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("audio").entrySet()) {
            for (JsonElement song : list.getValue().getAsJsonArray()) {
                audio.add(str(song.getAsJsonObject(), "url"));
            }
        }
    }

    // Every "image" names a served image, every "sourceName" a served PDF.
    private void collectFiles(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectFiles(item);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (field.getKey().equals("image") && field.getValue().isJsonPrimitive()) {
                    images.add(field.getValue().getAsString());
                } else if (field.getKey().equals("sourceName")) {
                    pdfs.add(field.getValue().getAsString());
                } else {
                    collectFiles(field.getValue());
                }
            }
        }
    }

    String youtubeKey() {
        return data.getAsJsonObject("youtubeKeys").entrySet().iterator().next().getKey();
    }

    String soundCloudClientId() {
        return str(data, "soundCloudClientId");
    }

    boolean hasImage(String name) {
        return images.contains(name);
    }

    boolean hasPdf(String name) {
        return pdfs.contains(name);
    }

    // Every song "url" of the audio lists names a served audio file.
    boolean hasAudio(String name) {
        return audio.contains(name);
    }

    // ---- the app's backend (api/<call>) ----

    synchronized Reply backend(String call, Map<String, String> p) {
        JsonObject auth = data.getAsJsonObject("auth");
        if (!str(auth, "username").equals(p.get("username")) || !str(auth, "password").equals(p.get("password"))) {
            return Reply.text(401, "Wrong username or password");
        }
        if (maintenance) {
            return Reply.json(200, new JsonPrimitive("Server under maintenance"));
        }
        JsonObject upgrades = data.getAsJsonObject("upgrades");
        String packageName = p.get("packageName");
        boolean knownApp = packageName != null && upgrades.has(packageName);
        switch (call) {
            case "getAppUpdateInfo":
                return knownApp ? Reply.json(200, upgrades.get(packageName)) : Reply.text(404, "Unknown package");
            case "getHomeData":
                return knownApp ? Reply.json(200, home()) : Reply.text(404, "Unknown package");
            case "getAudioList":
                return categoryList("audio", p.get("categoryId"));
            case "getWallpapers":
                return categoryList("wallpapers", p.get("categoryId"));
            case "getPdfList":
                return categoryList("pdfs", p.get("categoryId"));
            case "getSubCategories":
                JsonArray subCategories = new JsonArray();
                for (JsonElement category : arr(data, "categories")) {
                    if (str(category.getAsJsonObject(), "category").equals(p.get("categoryId"))) {
                        subCategories.add(category);
                    }
                }
                return Reply.json(200, subCategories);
            case "fetchPanels":
                JsonObject panel = find(arr(data, "panels"), "panelId", p.get("panelId"));
                return knownApp && panel != null ? Reply.json(200, panelItems(panel)) : Reply.text(404, "Unknown panel or package");
            case "fetchNews":
                JsonObject news = relatedNews(p.get("newsId"));
                return knownApp && news != null ? Reply.json(200, news) : Reply.text(404, "Unknown news or package");
            case "sendFeedback":
                feedback.add(record(p));
                return Reply.text(200, "Feedback received");
            case "reportError":
                errors.add(record(p));
                return Reply.text(200, "Error recorded");
            case "requestApiKey":
                String key = "AIzaStubKey-new" + (++newKeys);
                quotas.put(key, data.get("newKeyQuota").getAsInt());
                JsonObject request = record(p);
                request.addProperty("newKey", key);
                keyRequests.add(request);
                return Reply.text(200, key);
            default:
                return Reply.text(404, "Unknown call " + call);
        }
    }

    private JsonObject home() {
        JsonObject home = without(data.getAsJsonObject("home"));
        JsonArray sections = new JsonArray();
        for (JsonElement element : arr(data, "panels")) {
            JsonObject panel = element.getAsJsonObject();
            JsonObject section = without(panel, "songs", "related", "news");
            JsonArray songs = new JsonArray();
            for (JsonElement songElement : arr(panel, "songs")) {
                JsonObject song = without(songElement.getAsJsonObject(), "item");
                JsonObject media = find(arr(data, "categories"), "id", str(songElement.getAsJsonObject(), "item"));
                song.addProperty("title", str(media, "title"));
                song.add("mediaInfo", media);
                songs.add(song);
            }
            section.add("panelGroup", obj("loaded", false, "songItems", songs, "panelItems", new JsonArray()));
            section.add("news", newsOf(panel, null));
            sections.add(section);
        }
        home.add("panelSections", sections);
        return home;
    }

    // The panel's items (the categories its songs open, the song's priority as sortOrder) and its related items.
    private JsonObject panelItems(JsonObject panel) {
        JsonArray items = new JsonArray();
        for (JsonElement song : arr(panel, "songs")) {
            JsonObject media = without(find(arr(data, "categories"), "id", str(song.getAsJsonObject(), "item")));
            media.addProperty("sortOrder", song.getAsJsonObject().get("priority").getAsInt());
            items.add(media);
        }
        return obj("panels", items, "relatedItems", arr(panel, "related"));
    }

    // The other news of the section that holds newsId, and that section's related items as the grid.
    private JsonObject relatedNews(String newsId) {
        for (JsonElement element : arr(data, "panels")) {
            JsonObject panel = element.getAsJsonObject();
            for (JsonElement id : arr(panel, "news")) {
                if (id.getAsString().equals(newsId)) {
                    return obj("news", newsOf(panel, newsId), "gridItems", arr(panel, "related"));
                }
            }
        }
        return null;
    }

    private JsonArray newsOf(JsonObject panel, String exceptId) {
        JsonArray news = new JsonArray();
        for (JsonElement id : arr(panel, "news")) {
            if (!id.getAsString().equals(exceptId)) {
                news.add(find(arr(data, "news"), "id", id.getAsString()));
            }
        }
        return news;
    }

    private Reply categoryList(String kind, String categoryId) {
        if (find(arr(data, "categories"), "id", categoryId) == null) {
            return Reply.text(404, "Unknown category " + categoryId);
        }
        JsonElement list = data.getAsJsonObject(kind).get(categoryId);
        return Reply.json(200, list == null ? new JsonArray() : list);
    }

    private static JsonObject record(Map<String, String> p) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, String> field : p.entrySet()) {
            if (!field.getKey().equals("username") && !field.getKey().equals("password")) {
                entry.addProperty(field.getKey(), field.getValue());
            }
        }
        return entry;
    }

    // ---- YouTube Data API v3 (youtube/v3/search, youtube/v3/playlistItems) ----

    synchronized Reply youtube(String resource, Map<String, String> q) {
        // Any valid key loses one unit per call, whatever the resource; YouTube Data API v3
        // charges 100 units for a search and 1 for a playlistItems list.
        Integer left = q.get("key") == null ? null : quotas.get(q.get("key"));
        if (left == null) {
            return youtubeError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
        }
        if (left <= 0) {
            return youtubeError(403, "quotaExceeded", "The request cannot be completed because you have exceeded your quota.");
        }
        quotas.put(q.get("key"), left - 1);
        boolean search = resource.equals("search");
        if (!search && !resource.equals("playlistItems")) {
            return youtubeError(404, "notFound", "Unknown resource " + resource);
        }
        String words = lower(q.get("q"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement element : arr(data, "youtube")) {
            JsonObject video = element.getAsJsonObject();
            // Search is a case-insensitive substring match on title or description, kept in
            // catalogue order, where YouTube ranks by relevance; a missing q becomes the empty
            // string and so matches every video.
            if (search ? matches(video, words) : str(video, "playlist").equals(q.get("playlistId"))) {
                hits.add(video);
            }
        }
        if (!search && hits.isEmpty()) {
            return youtubeError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
        }
        int max = Math.min(50, num(q.get("maxResults"), 5));
        // The page token is a plain offset into the hits, e.g. maxResults 5 from 0 with more than
        // 5 hits returns items 0 to 4 and nextPageToken "5"; YouTube's page tokens are opaque
        // strings.
        int from = Math.max(0, num(q.get("pageToken"), 0));
        int to = Math.min(hits.size(), from + max);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject video = hits.get(i);
            JsonObject snippet = obj("title", str(video, "title"), "description", str(video, "description"),
                    "thumbnails", obj("default", obj("url", base + "images/" + str(video, "image"))));
            JsonObject videoId = obj("kind", "youtube#video", "videoId", str(video, "id"));
            if (search) {
                items.add(obj("kind", "youtube#searchResult", "id", videoId, "snippet", snippet));
            } else {
                snippet.addProperty("playlistId", q.get("playlistId"));
                snippet.addProperty("position", i);
                snippet.add("resourceId", videoId);
                // The item id is the playlist id and position joined by a dot; YouTube's playlist
                // item ids are opaque strings.
                items.add(obj("kind", "youtube#playlistItem", "id", q.get("playlistId") + "." + i, "snippet", snippet));
            }
        }
        JsonObject page = obj("kind", search ? "youtube#searchListResponse" : "youtube#playlistItemListResponse");
        // No prevPageToken or etag is ever set, unlike YouTube, which sends etag on every response
        // and prevPageToken after the first page.
        if (to < hits.size()) {
            page.addProperty("nextPageToken", String.valueOf(to));
        }
        page.add("pageInfo", obj("totalResults", hits.size(), "resultsPerPage", max));
        page.add("items", items);
        return Reply.json(200, page);
    }

    private static Reply youtubeError(int code, String reason, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("domain", "youtube", "reason", reason, "message", message));
        return Reply.json(code, obj("error", obj("code", code, "message", message, "errors", errors)));
    }

    // ---- SoundCloud (soundcloud/tracks, soundcloud/playlists/<id>) ----

    synchronized Reply soundCloud(String path, Map<String, String> q) {
        if (!soundCloudClientId().equals(q.get("client_id"))) {
            return error(401, "401 - Unauthorized");
        }
        int limit = num(q.get("limit"), 50);
        JsonObject soundCloud = data.getAsJsonObject("soundcloud");
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[0].equals("tracks") && parts[2].equals("stream")
                && find(arr(soundCloud, "tracks"), "id", parts[1]) != null) {
            // A short generated tone whose pitch depends on the path, not the track's recorded
            // audio that SoundCloud streams.
            return new Reply(200, "audio/wav", StubServer.wav(path));
        }
        if (path.equals("tracks")) {
            String words = lower(q.get("q"));
            JsonArray tracks = new JsonArray();
            for (JsonElement track : arr(soundCloud, "tracks")) {
                // Tracks are matched as substrings of title or description in catalogue order, up
                // to limit; SoundCloud ranks search results by relevance.
                if (tracks.size() < limit && matches(track.getAsJsonObject(), words)) {
                    tracks.add(track(track.getAsJsonObject()));
                }
            }
            return Reply.json(200, tracks);
        }
        JsonObject playlist = path.startsWith("playlists/") ? find(arr(soundCloud, "playlists"), "id", path.substring(10)) : null;
        if (playlist == null) {
            return error(404, "404 - Not Found");
        }
        JsonObject answer = without(playlist, "tracks");
        JsonArray tracks = new JsonArray();
        for (JsonElement id : arr(playlist, "tracks")) {
            if (tracks.size() < limit) {
                tracks.add(track(find(arr(soundCloud, "tracks"), "id", id.getAsString())));
            }
        }
        answer.add("tracks", tracks);
        return Reply.json(200, answer);
    }

    private JsonObject track(JsonObject track) {
        JsonObject answer = without(track, "image");
        // Both URLs point at this server, the artwork at a generated PNG, where SoundCloud's point
        // at its own hosts.
        answer.addProperty("stream_url", base + "soundcloud/tracks/" + str(track, "id") + "/stream");
        answer.addProperty("artwork_url", base + "images/" + str(track, "image"));
        return answer;
    }

    // SoundCloud and DailyMotion error body.
    private static Reply error(int code, String message) {
        return Reply.json(code, obj("code", code, "message", message));
    }

    // ---- DailyMotion (dailymotion/videos) ----

    synchronized Reply dailyMotion(String path, Map<String, String> q) {
        if (!path.equals("videos")) {
            return error(404, "Unknown resource " + path);
        }
        String words = lower(q.get("search"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement video : arr(data, "dailymotion")) {
            if (matches(video.getAsJsonObject(), words)) {
                hits.add(video.getAsJsonObject());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject video : hits.subList(0, Math.min(hits.size(), num(q.get("limit"), 10)))) {
            JsonObject item = without(video, "image");
            item.addProperty("thumbnail_url", base + "images/" + str(video, "image"));
            list.add(item);
        }
        // Only list is returned and no page parameter is read; DailyMotion also sends page, limit
        // and has_more alongside list.
        return Reply.json(200, obj("list", list));
    }

    // ---- test hooks (stub/...) ----

    synchronized Reply hook(String method, String name, Map<String, String> p) {
        if (method.equals("GET") && name.equals("feedback")) {
            return Reply.json(200, feedback);
        } else if (method.equals("GET") && name.equals("errors")) {
            return Reply.json(200, errors);
        } else if (method.equals("GET") && name.equals("keys")) {
            return Reply.json(200, keyRequests);
        } else if (method.equals("POST") && name.equals("upgrade") && p.get("packageName") != null) {
            JsonObject upgrade = obj("updateStatus", num(p.get("updateStatus"), 0), "title", p.get("title"),
                    "message", p.get("message"), "url", p.containsKey("url") ? p.get("url") : p.get("packageName"));
            data.getAsJsonObject("upgrades").add(p.get("packageName"), upgrade);
            return Reply.json(200, upgrade);
        } else if (method.equals("POST") && name.equals("quota") && quotas.containsKey(p.get("key"))) {
            quotas.put(p.get("key"), num(p.get("remaining"), 0));
            return Reply.text(200, p.get("key") + " " + quotas.get(p.get("key")));
        } else if (method.equals("POST") && name.equals("maintenance")) {
            maintenance = "true".equals(p.get("on"));
            return Reply.text(200, "maintenance " + maintenance);
        }
        return Reply.text(404, "Unknown hook " + method + " " + name);
    }

    // ---- helpers ----

    private static boolean matches(JsonObject item, String words) {
        return lower(str(item, "title")).contains(words) || lower(str(item, "description")).contains(words);
    }

    // A JSON object of key, value pairs.
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            if (str(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // A shallow copy without the given fields.
    private static JsonObject without(JsonObject object, String... keys) {
        List<String> drop = Arrays.asList(keys);
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : object.entrySet()) {
            if (!drop.contains(field.getKey())) {
                copy.add(field.getKey(), field.getValue());
            }
        }
        return copy;
    }

    private static JsonArray arr(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsString() : "";
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    private static int num(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
