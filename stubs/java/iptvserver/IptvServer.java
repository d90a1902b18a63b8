/*
 * Stand-in for the IPTV service's HTTP API that the app talks to (AppManager.HOST + "/api/app/2.0/..."), which
 * can't be had. Written for this project: a small server on 127.0.0.1 that computes every answer from the request
 * and from one data file (stubs/iptv-data.json: accounts with their state, categories with their tags, titles with
 * their episodes, live groups with channels, ads). Posters and ad images are plain PNGs made here; video and stream
 * addresses point at /media/ on this server, which answers with a tiny body. All addresses in answers are built from
 * the request's Host header.
 */
package iptvserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class IptvServer {

    private static final String API = "/api/app/2.0/";
    /** Titles per page of vodlist; the app asks for pages 2..pages itself. */
    private static final int PAGE_SIZE = 10;
    /** Body of every /media/ address: a bare MP4 "ftyp" box. Nothing needs to really play. */
    private static final byte[] MEDIA = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final JSONObject mData;
    /** Tokens handed out by userlogin; only these are valid. */
    private final Set<String> mTokens = Collections.synchronizedSet(new HashSet<String>());

    private IptvServer(JSONObject data) {
        mData = data;
    }

    /** Port from the first argument or -Dport (8080), data file from the second or -Ddata. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        String dataFile = args.length > 1 ? args[1] : System.getProperty("data", "stubs/iptv-data.json");
        HttpServer server = start(port, dataFile);
        System.out.println("IPTV server stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " serving " + dataFile);
    }

    /** Reads the data file and starts serving it on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port, String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        final IptvServer iptv = new IptvServer(JSON.parseObject(text));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    iptv.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app sometimes writes "//api/...", which URI would read as a host, so the request target is split
        // by hand; any run of slashes counts as one.
        String target = exchange.getRequestURI().toString();
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        Map<String, String> query = parseQuery(mark < 0 ? null : target.substring(mark + 1));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path.substring("/images/".length(), path.length() - 4)));
            return;
        }
        if (path.startsWith("/media/")) {
            send(exchange, 200, "video/mp4", MEDIA);
            return;
        }
        Object answer = null;
        switch (path) {
            case API + "userlogin":
                answer = userLogin(query);
                break;
            case API + "ads":
                answer = ads(host);
                break;
            case API + "vodcategories":
                answer = vodCategories(host);
                break;
            case API + "categorytags":
                answer = categoryTags(query);
                break;
            case API + "vodlist":
                answer = vodList(query, host);
                break;
            case API + "vodinfo":
                answer = vodInfo(query, host);
                break;
            case API + "relatedvods":
                answer = relatedVods(query, host);
                break;
            case API + "lastupdate":
                answer = lastUpdate(host);
                break;
            case API + "livechannels":
                answer = liveChannels(host);
                break;
            case API + "indexmanage":
                answer = indexManage(host);
                break;
            case API + "appupdate":
                answer = appUpdate(query, host);
                break;
            default:
                break;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain; charset=UTF-8", ("no such address: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** code 0 with a new token; 101 unknown account, 102 empty MAC, 107 expired, 108 disabled. */
    private JSONObject userLogin(Map<String, String> query) {
        JSONObject answer = new JSONObject(true);
        JSONObject user = find(mData.getJSONArray("users"), "username", query.get("username"));
        String mac = query.get("mac_address");
        if (user == null) {
            answer.put("code", "101");
        } else if (mac == null || mac.isEmpty()) {
            answer.put("code", "102");
        } else if ("expired".equals(user.getString("state"))) {
            answer.put("code", "107");
        } else if ("disabled".equals(user.getString("state"))) {
            answer.put("code", "108");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.add(token);
            answer.put("code", "0");
            answer.put("token", token);
        }
        return answer;
    }

    /** Splash reads appad, Play before_play, Live captionad; each gives the first ad the data holds. */
    private JSONObject ads(String host) {
        JSONObject ads = mData.getJSONObject("ads");
        JSONObject answer = new JSONObject(true);

        JSONArray appads = ads.getJSONArray("appad");
        JSONObject appad = new JSONObject(true);
        appad.put("total", appads.size());
        if (appads.size() > 0) {
            JSONObject item = new JSONObject(true);
            item.put("src", host + "/images/" + appads.getJSONObject(0).getString("image") + ".png");
            item.put("countdown", appads.getJSONObject(0).getString("countdown"));
            appad.put("item", item);
        }
        answer.put("appad", appad);

        JSONArray beforePlays = ads.getJSONArray("before_play");
        JSONObject beforePlay = new JSONObject(true);
        beforePlay.put("total", beforePlays.size());
        if (beforePlays.size() > 0) {
            JSONObject item = new JSONObject(true);
            item.put("url", host + "/media/ads/" + beforePlays.getJSONObject(0).getString("video") + ".mp4");
            item.put("countdown", beforePlays.getJSONObject(0).getString("countdown"));
            beforePlay.put("item", item);
        }
        answer.put("before_play", beforePlay);

        JSONArray captionAds = ads.getJSONArray("captionad");
        JSONObject captionAd = new JSONObject(true);
        captionAd.put("total", captionAds.size());
        captionAd.put("items", captionAds);
        answer.put("captionad", captionAd);
        return answer;
    }

    /** In data order, which is the order of VodActivity's tiles: movie, series, cartoon, variety, US series. */
    private JSONArray vodCategories(String host) {
        JSONArray answer = new JSONArray();
        for (Object o : mData.getJSONArray("categories")) {
            JSONObject category = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("id", category.getString("id"));
            item.put("name", category.getString("name"));
            item.put("poster", host + "/images/category" + category.getString("id") + ".png");
            answer.add(item);
        }
        return answer;
    }

    private JSONArray categoryTags(Map<String, String> query) {
        JSONObject category = find(mData.getJSONArray("categories"), "id", query.get("category"));
        return category == null ? new JSONArray() : category.getJSONArray("tags");
    }

    /**
     * Titles matching every filter given (category, tag, region, year, keywords), ordered by "order" (new: latest
     * update first, star: rank, hits: views; new when absent), one page of PAGE_SIZE ("page", from 1).
     */
    private JSONObject vodList(Map<String, String> query, String host) {
        List<JSONObject> titles = new ArrayList<>();
        for (Object o : mData.getJSONArray("vods")) {
            JSONObject vod = (JSONObject) o;
            if (matches(vod, query)) {
                titles.add(vod);
            }
        }
        sort(titles, query.get("order"));
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < titles.size() && i < page * PAGE_SIZE; i++) {
            items.add(brief(titles.get(i), host));
        }
        JSONObject answer = new JSONObject(true);
        answer.put("total", String.valueOf(titles.size()));
        answer.put("pages", String.valueOf((titles.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        answer.put("items", items);
        return answer;
    }

    private static boolean matches(JSONObject vod, Map<String, String> query) {
        if (query.containsKey("category") && !vod.getString("category").equals(query.get("category"))) {
            return false;
        }
        if (query.containsKey("tag") && !vod.getJSONArray("tags").contains(query.get("tag"))) {
            return false;
        }
        if (query.containsKey("region") && !vod.getString("region").equals(query.get("region"))) {
            return false;
        }
        if (query.containsKey("year") && !vod.getString("year").equals(query.get("year"))) {
            return false;
        }
        // SearchActivity's keypad types the initials of a name ("YJ"), in capitals.
        if (query.containsKey("keywords")) {
            String keywords = query.get("keywords");
            return vod.getString("pinyin").startsWith(keywords.toUpperCase())
                    || vod.getString("name").contains(keywords);
        }
        return true;
    }

    private static void sort(List<JSONObject> titles, String order) {
        final String key = "star".equals(order) ? "rank" : "hits".equals(order) ? "hits" : "updated";
        Collections.sort(titles, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if (key.equals("updated")) {
                    return b.getString(key).compareTo(a.getString(key));
                }
                return Double.compare(b.getDoubleValue(key), a.getDoubleValue(key));
            }
        });
    }

    /**
     * code 105 for a token this server did not issue or an unknown title; episodes newest first. An episode's title
     * is what the app keeps as its number: a variety show's issue its date (the last one on "updated", one a week
     * before the next), a series' episode its number, and a film's single entry nothing.
     */
    private JSONObject vodInfo(Map<String, String> query, String host) {
        JSONObject answer = new JSONObject(true);
        JSONObject vod = find(mData.getJSONArray("vods"), "id", query.get("vodid"));
        if (!mTokens.contains(query.get("token")) || vod == null) {
            answer.put("code", "105");
            return answer;
        }
        int episodes = vod.getIntValue("episodes");
        boolean variety = "综艺".equals(find(mData.getJSONArray("categories"), "id", vod.getString("category")).getString("name"));
        LocalDate updated = LocalDate.parse(vod.getString("updated"));
        JSONArray vodList = new JSONArray();
        for (int n = episodes; n >= 1; n--) {
            JSONObject episode = new JSONObject(true);
            episode.put("title", variety ? updated.minusWeeks(episodes - n).format(DateTimeFormatter.BASIC_ISO_DATE)
                    : episodes > 1 ? String.valueOf(n) : "");
            episode.put("url", host + "/media/vod/" + vod.getString("id") + "/" + n + ".mp4");
            vodList.add(episode);
        }
        answer.put("code", "0");
        answer.put("name", vod.getString("name"));
        answer.put("rank", vod.getString("rank"));
        answer.put("year", vod.getString("year"));
        answer.put("region", vod.getString("region"));
        answer.put("tags", tags(vod));
        answer.put("abstract", vod.getString("abstract"));
        answer.put("poster", poster(vod, host));
        answer.put("category", vod.getString("category"));
        answer.put("actor", vod.getString("actor"));
        answer.put("itemscount", String.valueOf(episodes));
        answer.put("vodlist", vodList);
        return answer;
    }

    /** The other titles of the same category. */
    private JSONArray relatedVods(Map<String, String> query, String host) {
        JSONArray answer = new JSONArray();
        JSONObject vod = find(mData.getJSONArray("vods"), "id", query.get("vodid"));
        if (vod == null) {
            return answer;
        }
        for (Object o : mData.getJSONArray("vods")) {
            JSONObject other = (JSONObject) o;
            if (other.getString("category").equals(vod.getString("category")) && other != vod) {
                answer.add(brief(other, host));
            }
        }
        return answer;
    }

    /** Every title, latest update first. */
    private JSONArray lastUpdate(String host) {
        List<JSONObject> titles = new ArrayList<>();
        for (Object o : mData.getJSONArray("vods")) {
            titles.add((JSONObject) o);
        }
        sort(titles, "new");
        JSONArray answer = new JSONArray();
        for (JSONObject vod : titles) {
            JSONObject item = new JSONObject(true);
            item.put("id", vod.getString("id"));
            item.put("name", vod.getString("name"));
            item.put("poster", poster(vod, host));
            item.put("actor", vod.getString("actor"));
            item.put("totalsize", vod.getString("episodes"));
            item.put("tags", tags(vod));
            item.put("category", vod.getString("category"));
            item.put("year", vod.getString("year"));
            item.put("region", vod.getString("region"));
            answer.add(item);
        }
        return answer;
    }

    private JSONArray liveChannels(String host) {
        JSONArray answer = new JSONArray();
        for (Object o : mData.getJSONArray("live")) {
            JSONObject group = (JSONObject) o;
            JSONArray channels = new JSONArray();
            for (Object c : group.getJSONArray("channels")) {
                JSONObject channel = (JSONObject) c;
                JSONObject item = new JSONObject(true);
                item.put("id", channel.getString("id"));
                item.put("channel", channel.getString("channel"));
                item.put("groups", group.getString("id"));
                item.put("url", host + "/media/live/" + channel.getString("id") + ".mp4");
                channels.add(item);
            }
            JSONObject item = new JSONObject(true);
            item.put("id", group.getString("id"));
            item.put("name", group.getString("name"));
            item.put("channels", channels);
            answer.add(item);
        }
        return answer;
    }

    /**
     * The home index read by loader.TabsGsonLoader as GenericSubjectItem: one album per category ("title") with its
     * titles ("items": id, title, poster) latest first; update_time is the latest update, in ms.
     */
    private JSONObject indexManage(String host) {
        List<JSONObject> titles = new ArrayList<>();
        for (Object o : mData.getJSONArray("vods")) {
            titles.add((JSONObject) o);
        }
        sort(titles, "new");
        JSONArray albums = new JSONArray();
        for (Object o : mData.getJSONArray("categories")) {
            JSONObject category = (JSONObject) o;
            JSONArray items = new JSONArray();
            for (JSONObject vod : titles) {
                if (vod.getString("category").equals(category.getString("id"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", vod.getString("id"));
                    item.put("title", vod.getString("name"));
                    item.put("poster", poster(vod, host));
                    items.add(item);
                }
            }
            JSONObject album = new JSONObject(true);
            album.put("title", category.getString("name"));
            album.put("items", items);
            albums.add(album);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("update_time", titles.isEmpty() ? 0L
                : LocalDate.parse(titles.get(0).getString("updated")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
        answer.put("data", albums);
        return answer;
    }

    /** The data's update (version, notes) and its package under /media/, when its version is newer than the one asked. */
    private JSONObject appUpdate(Map<String, String> query, String host) {
        JSONObject update = mData.getJSONObject("update");
        JSONObject answer = new JSONObject(true);
        String[] version = update.getString("version").split("\\.");
        String[] asked = query.getOrDefault("version", "0").split("\\.");
        for (int i = 0; i < Math.max(version.length, asked.length); i++) {
            int ours = i < version.length ? Integer.parseInt(version[i]) : 0;
            int theirs = i < asked.length ? Integer.parseInt(asked[i]) : 0;
            if (ours != theirs) {
                if (ours > theirs) {
                    answer.put("version", update.getString("version"));
                    answer.put("notes", update.getString("notes"));
                    answer.put("url", host + "/media/update/funtv-" + update.getString("version") + ".apk");
                }
                break;
            }
        }
        return answer;
    }

    private static JSONObject brief(JSONObject vod, String host) {
        JSONObject item = new JSONObject(true);
        item.put("id", vod.getString("id"));
        item.put("name", vod.getString("name"));
        item.put("poster", poster(vod, host));
        return item;
    }

    private static String poster(JSONObject vod, String host) {
        return host + "/images/vod" + vod.getString("id") + ".png";
    }

    private static String tags(JSONObject vod) {
        return String.join(",", vod.getJSONArray("tags").toJavaList(String.class));
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    /** A solid 200x300 PNG whose colour comes from the name, so neighbouring posters differ. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(Math.floorMod(name.hashCode() * 47, 360) / 360f, 0.5f, 0.8f));
        graphics.fillRect(0, 0, 200, 300);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
