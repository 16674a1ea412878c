// Stand-in for the social network's API (POST http://api.vkontakte.ru/api.php): checks the
// request signature, runs every method the program calls on an in-memory copy of stubs/data.json
// (changed by what the program sends) and answers {"response":...} or {"error":{...}}.
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Api {
    static final String FILES = "http://cs1.vkontakte.ru";
    static final SecureRandom RND = new SecureRandom();

    final Map<String, Object> db;
    final Map<String, String[]> sessions = new HashMap<>();   // sid -> {uid, secret}
    final Map<String, String> captchas = new java.util.concurrent.ConcurrentHashMap<>();     // captcha_sid -> answer
    final Map<String, byte[]> files;                           // path on the file host -> bytes
    private final Map<String, String> uploads = new HashMap<>(); // upload token -> file path

    Api(Map<String, Object> db, Map<String, byte[]> files) {
        this.db = db;
        this.files = files;
        // A date of 0 or less in the data file is that many seconds before the start, so the seed stays recent.
        for (Object table : db.values())
            if (table instanceof List) for (Object r : (List<?>) table)
                if (r instanceof Map) for (String k : new String[] {"date", "created", "updated", "edited"}) {
                    @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) r;
                    if (row.get(k) instanceof Number && l(row.get(k)) <= 0) row.put(k, now() + l(row.get(k)));
                }
    }

    // ---------------------------------------------------------------- helpers on the data

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> t(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> cfg(String name) {
        Object o = db.get(name);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static String s(Object o) { return VkScript.str(o); }

    static long l(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return o == null ? 0 : Long.parseLong(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    static boolean truth(Object o) { return o instanceof Boolean ? (Boolean) o : l(o) != 0; }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    Map<String, Object> find(String table, String key, Object id) {
        for (Map<String, Object> r : t(table)) if (l(r.get(key)) == l(id) && !truth(r.get("deleted"))) return r;
        return null;
    }

    Map<String, Object> need(String table, String key, Object id) {
        Map<String, Object> r = find(table, key, id);
        if (r == null) throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: " + key + " not found");
        return r;
    }

    Map<String, Object> user(Object uid) { return find("users", "uid", uid); }

    Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : t("users")) if (s(u.get("email")).equalsIgnoreCase(email)) return u;
        return null;
    }

    long nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> r : t(table)) max = Math.max(max, l(r.get(key)));
        return max + 1;
    }

    Map<String, Object> insert(String table, Map<String, Object> r) { t(table).add(r); return r; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> r, String key) {
        Object o = r.get(key);
        if (!(o instanceof List)) { o = new ArrayList<>(); r.put(key, o); }
        return (List<Object>) o;
    }

    static boolean has(List<Object> l, Object id) {
        for (Object o : l) if (l(o) == l(id)) return true;
        return false;
    }

    static void remove(List<Object> l, Object id) { l.removeIf(o -> l(o) == l(id)); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv != null) for (String x : csv.split("[, ]+")) if (!x.isEmpty()) out.add(l(x));
        return out;
    }

    static <T> List<T> page(List<T> l, Map<String, String> p, String countKey, int dflt) {
        int off = (int) Math.max(0, l(p.get("offset")));
        int cnt = p.containsKey(countKey) ? (int) l(p.get(countKey)) : dflt;
        if (cnt <= 0) cnt = dflt;
        return new ArrayList<>(l.subList(Math.min(off, l.size()), Math.min(l.size(), off + cnt)));
    }

    static List<Object> counted(int count, List<?> items) {
        List<Object> out = new ArrayList<>();
        out.add((long) count);
        out.addAll(items);
        return out;
    }

    static void newestFirst(List<Map<String, Object>> l, String key) {
        l.sort(Comparator.comparingLong((Map<String, Object> r) -> l(r.get(key))).reversed());
    }

    long owner(Map<String, String> p, String key, long me) { return p.containsKey(key) ? l(p.get(key)) : me; }

    // ---------------------------------------------------------------- sessions and the request

    public String[] newSession(long uid) {
        String sid = hex(16), secret = hex(8);
        // Sessions come only from this call, with a random sid and secret and no login step. No
        // method here checks which rights a session was granted, unlike the real API, which ties a
        // session to an authorized application and refuses calls outside its granted permissions.
        sessions.put(sid, new String[] {String.valueOf(uid), secret});
        return new String[] {sid, secret};
    }

    /** The signature as the program computes it: md5(mid + sorted k=v pairs (upper-case order) + secret). */
    static String sig(String mid, Map<String, String> params, String secret) {
        TreeMap<String, String> sorted = new TreeMap<>(Comparator.comparing((String k) -> k.toUpperCase()));
        for (Map.Entry<String, String> e : params.entrySet())
            if (!e.getKey().equals("sig") && !e.getKey().equals("sid")) sorted.put(e.getKey(), e.getValue());
        StringBuilder b = new StringBuilder(mid);
        for (Map.Entry<String, String> e : sorted.entrySet()) b.append(e.getKey()).append('=').append(e.getValue());
        return md5(b.append(secret).toString());
    }

    /** One api.php request: the whole JSON answer. */
    synchronized String handle(Map<String, String> p) {
        try {
            String[] ses = sessions.get(p.get("sid"));
            if (ses == null) throw new StandIn.ApiError(5, "User authorization failed: invalid session.");
            if (!sig(ses[0], p, ses[1]).equals(p.get("sig"))) throw new StandIn.ApiError(4, "Incorrect signature.");
            String method = s(p.get("method"));
            List<Object> guarded = list(cfg("captcha"), "methods");
            // Every call of a method listed under captcha.methods must carry a right answer, the
            // first call included. The real API asks for a captcha only when its own flood checks
            // decide to. A pending captcha sid is removed on any attempt, so a wrong answer needs
            // a fresh error 14 and a new sid.
            if (guarded.contains(method)) checkCaptcha(p);
            Map<String, String> args = new LinkedHashMap<>(p);
            for (String k : new String[] {"api_id", "method", "v", "format", "sig", "sid", "captcha_sid", "captcha_key"}) args.remove(k);
            return Json.write(m("response", call(l(ses[0]), method, args)));
        } catch (StandIn.ApiError e) {
            Map<String, Object> err = m("error_code", (long) e.code, "error_msg", e.getMessage());
            if (e.code == 14) {
                String csid = String.valueOf(100000 + RND.nextInt(900000));
                captchas.put(csid, s(cfg("captcha").get("answer")));
                err.put("captcha_sid", csid);
                err.put("captcha_img", "http://api.vkontakte.ru/captcha.php?sid=" + csid);
            }
            List<Object> rp = new ArrayList<>();
            for (Map.Entry<String, String> e2 : p.entrySet())
                if (!e2.getKey().equals("sig") && !e2.getKey().equals("sid")) rp.add(m("key", e2.getKey(), "value", e2.getValue()));
            err.put("request_params", rp);
            return Json.write(m("error", err));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.write(m("error", m("error_code", 1L, "error_msg", "Unknown error occurred: " + e)));
        }
    }

    private void checkCaptcha(Map<String, String> p) {
        String answer = captchas.remove(s(p.get("captcha_sid")));
        if (answer == null || !answer.equalsIgnoreCase(s(p.get("captcha_key")))) throw new StandIn.ApiError(14, "Captcha needed");
    }

    // ---------------------------------------------------------------- output records

    String avatar(long uid, char size) { return FILES + "/u" + uid + "/a_" + size + ".png"; }

    Map<String, Object> profile(Map<String, Object> u, String fields, String nameCase) {
        Set<String> f = new HashSet<>(Arrays.asList(s(fields).split(",")));
        long uid = l(u.get("uid"));
        Map<String, Object> o = m("uid", uid, "first_name", u.get("first_name"), "last_name", u.get("last_name"));
        Object cases = u.get("cases");
        if (nameCase != null && cases instanceof Map && ((Map<?, ?>) cases).get(nameCase) instanceof List) {
            List<?> c = (List<?>) ((Map<?, ?>) cases).get(nameCase);
            o.put("first_name", c.get(0));
            o.put("last_name", c.get(1));
        }
        for (String k : new String[] {"nickname", "domain", "sex", "bdate", "city", "country", "timezone", "online", "has_mobile", "rate", "status"})
            if (f.contains(k) && u.containsKey(k)) o.put(k, u.get(k));
        if (f.contains("photo")) o.put("photo", avatar(uid, 's'));
        if (f.contains("photo_rec")) o.put("photo_rec", avatar(uid, 's'));
        if (f.contains("photo_medium")) o.put("photo_medium", avatar(uid, 'm'));
        if (f.contains("photo_big")) o.put("photo_big", avatar(uid, 'b'));
        if (f.contains("contacts")) for (String k : new String[] {"mobile_phone", "home_phone"}) if (u.containsKey(k)) o.put(k, u.get(k));
        if (f.contains("education"))
            for (String k : new String[] {"university", "university_name", "faculty", "faculty_name", "graduation"}) if (u.containsKey(k)) o.put(k, u.get(k));
        if (f.contains("counters")) o.put("counters", counters(uid));
        return o;
    }

    Map<String, Object> counters(long uid) {
        Map<String, Object> u = user(uid);
        long online = 0;
        for (Object f : list(u, "friends")) { Map<String, Object> x = user(f); if (x != null && truth(x.get("online"))) online++; }
        return m("albums", (long) count("albums", "owner_id", uid), "videos", (long) count("video", "owner_id", uid),
                "audios", (long) count("audio", "owner_id", uid), "notes", (long) count("notes", "owner_id", uid),
                "friends", (long) list(u, "friends").size(), "online_friends", online,
                "user_photos", (long) taggedPhotos(uid).size(), "user_videos", (long) videoTagsOf(uid).size(),
                "followers", (long) followers(uid).size(), "subscriptions", (long) list(u, "subscriptions").size());
    }

    int count(String table, String key, long id) {
        int n = 0;
        for (Map<String, Object> r : t(table)) if (l(r.get(key)) == id && !truth(r.get("deleted"))) n++;
        return n;
    }

    List<Map<String, Object>> rows(String table, String key, long id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t(table)) if ((key == null || l(r.get(key)) == id) && !truth(r.get("deleted"))) out.add(r);
        return out;
    }

    List<Long> followers(long uid) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> u : t("users")) if (has(list(u, "subscriptions"), uid)) out.add(l(u.get("uid")));
        return out;
    }

    Map<String, Object> group(Map<String, Object> g) {
        long gid = l(g.get("gid"));
        return m("gid", gid, "name", g.get("name"), "screen_name", g.get("screen_name"), "is_closed", g.getOrDefault("is_closed", 0L),
                "type", g.getOrDefault("type", "group"), "photo", FILES + "/g" + gid + "/a_s.png",
                "photo_medium", FILES + "/g" + gid + "/a_m.png", "photo_big", FILES + "/g" + gid + "/a_b.png");
    }

    Map<String, Object> likes(Map<String, Object> r, long me) {
        List<Object> l = list(r, "likes");
        return m("count", (long) l.size(), "user_likes", has(l, me) ? 1L : 0L, "can_like", has(l, me) ? 0L : 1L, "can_publish", 1L);
    }

    Map<String, Object> photo(Map<String, Object> ph, long me, boolean extended) {
        long owner = l(ph.get("owner_id")), pid = l(ph.get("pid"));
        String base = FILES + "/u" + owner + "/p" + pid;
        Map<String, Object> o = m("pid", pid, "aid", ph.get("aid"), "owner_id", owner, "src", base + "_m.png", "src_small", base + "_s.png",
                "src_big", base + "_b.png", "src_xbig", base + "_x.png", "src_xxbig", base + "_xx.png", "text", ph.getOrDefault("text", ""),
                "created", ph.get("created"));
        if (extended) {
            o.put("likes", likes(ph, me));
            o.put("comments", m("count", (long) comments("photo", owner, pid).size()));
        }
        return o;
    }

    Map<String, Object> video(Map<String, Object> v) {
        long owner = l(v.get("owner_id")), vid = l(v.get("vid"));
        return m("vid", vid, "owner_id", owner, "title", v.get("title"), "description", v.getOrDefault("description", ""),
                "duration", v.getOrDefault("duration", 0L), "link", "video" + owner + "_" + vid, "date", v.get("date"),
                "image", FILES + "/u" + owner + "/v" + vid + ".png", "thumb", FILES + "/u" + owner + "/v" + vid + ".png",
                "player", "http://vk.com/video_ext.php?oid=" + owner + "&id=" + vid + "&hash=" + md5("v" + owner + "_" + vid).substring(0, 16));
    }

    Map<String, Object> audio(Map<String, Object> a) {
        long owner = l(a.get("owner_id")), aid = l(a.get("aid"));
        return m("aid", aid, "owner_id", owner, "artist", a.get("artist"), "title", a.get("title"), "duration", a.getOrDefault("duration", 0L),
                "url", FILES + "/u" + owner + "/audio/" + aid + ".mp3", "lyrics_id", a.get("lyrics_id"), "album", a.get("album_id"));
    }

    Map<String, Object> doc(Map<String, Object> d) {
        long owner = l(d.get("owner_id")), did = l(d.get("did"));
        return m("did", did, "owner_id", owner, "title", d.get("title"), "size", d.getOrDefault("size", 0L), "ext", d.get("ext"),
                "url", "http://vk.com/doc" + owner + "_" + did + "?hash=" + md5("d" + owner + "_" + did).substring(0, 16));
    }

    Map<String, Object> note(Map<String, Object> n) {
        long owner = l(n.get("owner_id")), nid = l(n.get("nid"));
        int ncom = comments("note", owner, nid).size();
        return m("nid", nid, "id", nid, "uid", owner, "user_id", owner, "owner_id", owner, "title", n.get("title"), "text", n.get("text"),
                "date", n.get("date"), "ncom", (long) ncom, "read_ncom", (long) ncom, "privacy", n.getOrDefault("privacy", 0L),
                "comment_privacy", n.getOrDefault("comment_privacy", 0L), "can_comment", 1L);
    }

    Map<String, Object> album(Map<String, Object> a) {
        long aid = l(a.get("aid"));
        List<Map<String, Object>> ph = rows("photos", "aid", aid);
        return m("aid", aid, "thumb_id", ph.isEmpty() ? 0L : ph.get(0).get("pid"), "owner_id", a.get("owner_id"), "title", a.get("title"),
                "description", a.getOrDefault("description", ""), "created", a.get("created"), "updated", a.getOrDefault("updated", a.get("created")),
                "size", (long) ph.size(), "privacy", a.getOrDefault("privacy", 0L));
    }

    Map<String, Object> message(Map<String, Object> msg, long me, int preview) {
        long from = l(msg.get("from_id")), to = l(msg.get("to_id"));
        String body = s(msg.get("body"));
        if (preview > 0 && body.length() > preview) body = body.substring(0, preview);
        Map<String, Object> o = m("mid", msg.get("mid"), "date", msg.get("date"), "out", from == me ? 1L : 0L,
                "uid", from == me ? to : from, "from_id", from, "read_state", msg.getOrDefault("read_state", 0L),
                "title", msg.getOrDefault("title", " ... "), "body", body, "chat_id", msg.get("chat_id"));
        if (msg.get("attachments") != null) o.put("attachments", msg.get("attachments"));
        if (msg.get("fwd_messages") != null) o.put("fwd_messages", msg.get("fwd_messages"));
        return o;
    }

    Map<String, Object> post(Map<String, Object> w, long me) {
        long owner = l(w.get("owner_id")), id = l(w.get("id"));
        Map<String, Object> o = m("id", id, "to_id", owner, "from_id", w.get("from_id"), "date", w.get("date"), "text", w.getOrDefault("text", ""),
                "comments", m("count", (long) comments("post", owner, id).size(), "can_post", 1L), "likes", likes(w, me),
                "copy_owner_id", w.get("copy_owner_id"), "copy_post_id", w.get("copy_post_id"));
        if (w.get("attachments") != null) o.put("attachments", w.get("attachments"));
        return o;
    }

    List<Map<String, Object>> comments(String type, long owner, long item) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : t("comments"))
            if (type.equals(c.get("type")) && l(c.get("owner_id")) == owner && l(c.get("item_id")) == item && !truth(c.get("deleted"))) out.add(c);
        return out;
    }

    Map<String, Object> comment(Map<String, Object> c) {
        String type = s(c.get("type"));
        Object cid = c.get("cid"), from = c.get("from_id");
        if (type.equals("post"))
            return m("cid", cid, "uid", from, "from_id", from, "date", c.get("date"), "text", c.get("text"),
                    "reply_to_uid", c.get("reply_to_uid"), "reply_to_cid", c.get("reply_to_cid"));
        if (type.equals("note"))
            return m("id", cid, "nid", c.get("item_id"), "oid", c.get("owner_id"), "uid", from, "date", c.get("date"),
                    "message", c.get("text"), "reply_to", c.get("reply_to_cid"));
        return m(type.equals("photo") ? "cid" : "id", cid, "from_id", from, "date", c.get("date"), "message", c.get("text"));
    }

    Map<String, Object> addComment(String type, long owner, long item, long me, String text, String replyTo) {
        Map<String, Object> reply = replyTo == null ? null : find("comments", "cid", replyTo);
        return insert("comments", m("cid", nextId("comments", "cid"), "type", type, "owner_id", owner, "item_id", item, "from_id", me,
                "date", now(), "text", text == null ? "" : text, "reply_to_cid", replyTo == null ? null : l(replyTo),
                "reply_to_uid", reply == null ? null : reply.get("from_id")));
    }

    Object setDeleted(String table, String key, Object id, boolean deleted) {
        for (Map<String, Object> r : t(table)) if (l(r.get(key)) == l(id)) { r.put("deleted", deleted); return 1L; }
        throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: " + key);
    }

    List<Map<String, Object>> taggedPhotos(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> tg : t("tags")) {
            Map<String, Object> ph = find("photos", "pid", tg.get("pid"));
            if (l(tg.get("uid")) == uid && ph != null && !out.contains(ph)) out.add(ph);
        }
        return out;
    }

    List<Map<String, Object>> videoTagsOf(long uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> tg : t("video_tags")) {
            Map<String, Object> v = find("video", "vid", tg.get("vid"));
            if (l(tg.get("uid")) == uid && v != null && !out.contains(v)) out.add(v);
        }
        return out;
    }

    List<Map<String, Object>> myMessages(long me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> msg : t("messages"))
            if ((l(msg.get("from_id")) == me || l(msg.get("to_id")) == me || inChat(msg, me)) && !has(list(msg, "deleted_by"), me)) out.add(msg);
        newestFirst(out, "mid");
        return out;
    }

    boolean inChat(Map<String, Object> msg, long me) {
        Map<String, Object> chat = msg.get("chat_id") == null ? null : find("chats", "chat_id", msg.get("chat_id"));
        return chat != null && has(list(chat, "users"), me);
    }

    List<Object> users(List<Long> uids, String fields) {
        List<Object> out = new ArrayList<>();
        for (Long id : new LinkedHashSet<>(uids)) { Map<String, Object> u = user(id); if (u != null) out.add(profile(u, fields, null)); }
        return out;
    }

    Map<String, Object> uploadTarget(String act, long me, Object aid) {
        return m("upload_url", FILES + "/upload.php?act=" + act + "&mid=" + me + "&aid=" + s(aid));
    }

    /** The upload host's answer to a multipart POST (what photos.save / saveProfilePhoto / docs.save take). */
    synchronized String upload(Map<String, String> q, List<StandIn.Part> parts) {
        long mid = l(q.get("mid"));
        String act = s(q.get("act"));
        List<String> tokens = new ArrayList<>();
        for (StandIn.Part part : parts) {
            if (part.filename == null) continue;
            if (part.data.length == 0) return Json.write(m("refused", "empty file"));   // no "file" and no "error": the program's "upload error"
            String token = hex(6);
            String path = "/upload/" + token + "/" + part.filename;
            files.put(path, part.data);
            uploads.put(token, path);
            tokens.add(token);
        }
        if (tokens.isEmpty()) return Json.write(m("error", "no file"));
        String server = "1";
        if (act.equals("doc")) return Json.write(m("file", tokens.get(0) + "|" + md5(tokens.get(0) + mid)));
        String list = String.join(",", tokens);
        if (act.equals("profile")) return Json.write(m("server", server, "photo", list, "hash", md5(server + list + mid)));
        return Json.write(m("server", server, "photos_list", list, "aid", q.get("aid"), "hash", md5(server + list + mid)));
    }

    private String uploaded(String token) {
        String path = uploads.get(token);
        if (path == null) throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: unknown upload");
        return path;
    }

    private void checkHash(Map<String, String> p, String list, long me) {
        if (!md5(s(p.get("server")) + list + me).equals(p.get("hash"))) throw new StandIn.ApiError(121, "Invalid hash");
    }

    // ---------------------------------------------------------------- the methods

    Object call(long me, String method, Map<String, String> p) {
        Map<String, Object> meU = user(me);
        switch (method) {
            case "execute":
                return VkScript.run(s(p.get("code")), (mm, pp) -> call(me, mm, pp));
            case "getProfiles": {
                Set<Long> uids = new LinkedHashSet<>(p.containsKey("uids") ? ids(p.get("uids")) : Collections.singletonList(me));
                List<Object> out = new ArrayList<>();
                for (Long id : uids) { Map<String, Object> u = user(id); if (u != null) out.add(profile(u, p.get("fields"), p.get("name_case"))); }
                return out;
            }
            case "places.getCityById":
            case "places.getCountryById": {
                List<Object> out = new ArrayList<>();
                for (Long id : ids(p.get("cids"))) {
                    Map<String, Object> c = find(method.endsWith("CityById") ? "cities" : "countries", "cid", id);
                    if (c != null) out.add(m("cid", id, "name", c.get("name")));
                }
                return out;
            }
            case "status.get": return m("text", s(need("users", "uid", owner(p, "uid", me)).getOrDefault("status", "")));
            case "status.set": meU.put("status", s(p.get("text"))); return 1L;

            // ---- friends, subscriptions, groups
            case "friends.get": {
                Map<String, Object> u = need("users", "uid", owner(p, "uid", me));
                List<Long> f = new ArrayList<>();
                Map<String, Object> lst = p.containsKey("lid") ? find("friend_lists", "lid", p.get("lid")) : null;
                for (Object x : list(u, "friends")) if (lst == null || has(list(lst, "uids"), x)) f.add(l(x));
                f = page(f, p, "count", 10000);
                if (p.containsKey("fields")) return users(f, p.get("fields"));
                return new ArrayList<Object>(f);
            }
            case "friends.getOnline": {
                List<Object> out = new ArrayList<>();
                for (Object x : list(need("users", "uid", owner(p, "uid", me)), "friends")) { Map<String, Object> u = user(x); if (u != null && truth(u.get("online"))) out.add(l(x)); }
                return out;
            }
            case "friends.getMutual": {
                List<Object> out = new ArrayList<>();
                List<Object> theirs = list(need("users", "uid", p.get("target_uid")), "friends");
                for (Object x : list(meU, "friends")) if (has(theirs, x)) out.add(l(x));
                return out;
            }
            case "friends.getLists": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> fl : rows("friend_lists", "owner_id", me)) out.add(m("lid", fl.get("lid"), "name", fl.get("name")));
                return out;
            }
            case "friends.getRequests": return new ArrayList<Object>(page(new ArrayList<>(list(meU, "requests")), p, "count", 100));
            case "friends.add": {
                Map<String, Object> other = need("users", "uid", p.get("uid"));
                long uid = l(other.get("uid"));
                if (has(list(meU, "friends"), uid)) return 1L;
                if (has(list(meU, "requests"), uid)) {
                    remove(list(meU, "requests"), uid);
                    list(meU, "friends").add(uid);
                    list(other, "friends").add(me);
                    insert("friendships", m("uid", me, "friend_id", uid, "date", now()));
                    return 2L;
                }
                if (!has(list(other, "requests"), me)) list(other, "requests").add(me);
                return 1L;
            }
            case "friends.delete": {
                Map<String, Object> other = need("users", "uid", p.get("uid"));
                long uid = l(other.get("uid"));
                // 2 when a request to me is declined (add moves an approved one out of requests), else 1
                long answer = has(list(meU, "requests"), uid) ? 2L : 1L;
                remove(list(meU, "friends"), uid);
                remove(list(other, "friends"), me);
                remove(list(meU, "requests"), uid);
                remove(list(other, "requests"), me);
                return answer;
            }
            case "subscriptions.get":
            case "subscriptions.getFollowers": {
                long uid = owner(p, "uid", me);
                List<Long> all = new ArrayList<>();
                if (method.endsWith("Followers")) all = followers(uid);
                else for (Object x : list(need("users", "uid", uid), "subscriptions")) all.add(l(x));
                return m("count", (long) all.size(), "users", page(all, p, "count", 100));
            }
            case "subscriptions.follow":
                need("users", "uid", p.get("uid"));
                if (!has(list(meU, "subscriptions"), p.get("uid"))) list(meU, "subscriptions").add(l(p.get("uid")));
                return 1L;
            case "subscriptions.unfollow": remove(list(meU, "subscriptions"), p.get("uid")); return 1L;
            case "groups.get": {
                List<Object> out = new ArrayList<>();
                for (Object gid : list(need("users", "uid", owner(p, "uid", me)), "groups")) {
                    Map<String, Object> g = find("groups", "gid", gid);
                    if (g != null) out.add(truth(p.get("extended")) ? group(g) : l(gid));
                }
                return out;
            }
            case "groups.getById": {
                List<Object> out = new ArrayList<>();
                for (Long gid : ids(p.get("gids"))) { Map<String, Object> g = find("groups", "gid", gid); if (g != null) out.add(group(g)); }
                return out;
            }
            case "groups.getMembers": {
                List<Long> all = new ArrayList<>();
                for (Map<String, Object> u : t("users")) if (has(list(u, "groups"), p.get("gid"))) all.add(l(u.get("uid")));
                return m("count", (long) all.size(), "users", page(all, p, "count", 1000));
            }

            // ---- news and wall
            case "newsfeed.get": return newsfeed(me, p);
            case "wall.get": {
                long owner = owner(p, "owner_id", me);
                String filter = s(p.getOrDefault("filter", "all"));
                List<Map<String, Object>> posts = new ArrayList<>();
                for (Map<String, Object> w : rows("posts", "owner_id", owner)) {
                    boolean mine = l(w.get("from_id")) == owner;
                    if (filter.equals("owner") && !mine || filter.equals("others") && mine) continue;
                    posts.add(w);
                }
                newestFirst(posts, "id");
                List<Object> wall = new ArrayList<>();
                Set<Long> people = new LinkedHashSet<>();
                for (Map<String, Object> w : page(posts, p, "count", 20)) { wall.add(post(w, me)); people.add(l(w.get("from_id"))); }
                List<Object> counted = counted(posts.size(), wall);
                if (!truth(p.get("extended"))) return counted;
                List<Object> groups = new ArrayList<>();
                for (Long id : people) if (id < 0 && find("groups", "gid", -id) != null) groups.add(group(find("groups", "gid", -id)));
                return m("wall", counted, "profiles", users(new ArrayList<>(people), "photo,sex,online"), "groups", groups);
            }
            case "wall.post": {
                long owner = owner(p, "owner_id", me);
                // The owner_id is taken as sent, with no check that such a user or group exists or
                // that its wall accepts this post, whereas the real API answers a post to an
                // unknown or closed wall with an error.
                List<Object> att = attachments(p.get("attachment"), me);
                Map<String, Object> w = insert("posts", m("id", nextId("posts", "id"), "owner_id", owner, "from_id", me, "date", now(),
                        "text", s(p.get("message")), "attachments", att.isEmpty() ? null : att));
                return m("post_id", w.get("id"));
            }
            case "wall.delete":
            case "wall.restore":
                return setDeleted("posts", "id", wallPost(p, me, true).get("id"), method.equals("wall.delete"));
            case "wall.getComments": {
                Map<String, Object> w = wallPost(p, me, false);
                List<Map<String, Object>> c = comments("post", l(w.get("owner_id")), l(w.get("id")));
                if (!"asc".equals(p.get("sort"))) newestFirst(c, "cid");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(c, p, "count", 20)) out.add(comment(x));
                return counted(c.size(), out);
            }
            case "wall.addComment": {
                Map<String, Object> w = wallPost(p, me, false);
                return m("cid", addComment("post", l(w.get("owner_id")), l(w.get("id")), me, p.get("text"), p.get("reply_to_cid")).get("cid"));
            }
            case "wall.deleteComment": case "wall.restoreComment":
            case "photos.deleteComment": case "photos.restoreComment":
            case "notes.deleteComment": case "notes.restoreComment":
            case "video.deleteComment":
                return setDeleted("comments", "cid", p.get("cid"), !method.endsWith("restoreComment"));
            case "wall.addLike":
            case "wall.deleteLike": {
                Map<String, Object> w = wallPost(p, me, false);
                List<Object> l = list(w, "likes");
                if (method.equals("wall.addLike")) {
                    if (!has(l, me)) l.add(me);
                    if (truth(p.get("need_publish")) && !has(list(w, "copies"), me)) {
                        list(w, "copies").add(me);
                        insert("posts", m("id", nextId("posts", "id"), "owner_id", me, "from_id", me, "date", now(), "text", w.get("text"),
                                "copy_owner_id", w.get("owner_id"), "copy_post_id", w.get("id"), "attachments", w.get("attachments")));
                    }
                } else remove(l, me);
                return m("likes", (long) l.size());
            }
            case "likes.getList": {
                Map<String, Object> item = likedItem(s(p.get("type")), l(p.get("owner_id")), l(p.get("item_id")));
                List<Long> all = new ArrayList<>();
                for (Object x : list(item, "copies".equals(p.get("filter")) ? "copies" : "likes")) all.add(l(x));
                return m("count", (long) all.size(), "users", page(all, p, "count", 100));
            }

            // ---- photos
            case "photos.getAlbums": {
                List<Object> out = new ArrayList<>();
                long owner = p.containsKey("gid") ? -l(p.get("gid")) : owner(p, "uid", me);
                List<Long> only = ids(p.get("aids"));
                for (Map<String, Object> a : rows("albums", "owner_id", owner)) if (only.isEmpty()) out.add(album(a));
                for (Long aid : only) { Map<String, Object> a = find("albums", "aid", aid); if (a != null && l(a.get("owner_id")) == owner) out.add(album(a)); }
                return out;
            }
            case "photos.createAlbum":
                return album(insert("albums", m("aid", nextId("albums", "aid"), "owner_id", me, "title", s(p.get("title")),
                        "description", s(p.get("description")), "privacy", l(p.get("privacy")), "comment_privacy", l(p.get("comment_privacy")),
                        "created", now(), "updated", now())));
            case "photos.deleteAlbum": {
                Map<String, Object> a = need("albums", "aid", p.get("aid"));
                if (l(a.get("owner_id")) != me) throw new StandIn.ApiError(15, "Access denied");
                for (Map<String, Object> ph : rows("photos", "aid", l(a.get("aid")))) ph.put("deleted", true);
                a.put("deleted", true);
                return 1L;
            }
            case "photos.getUploadServer": return uploadTarget("photos", me, p.get("aid"));
            case "photos.getProfileUploadServer": return uploadTarget("profile", me, null);
            case "photos.save": {
                String list = s(p.get("photos_list"));
                checkHash(p, list, me);
                Map<String, Object> a = need("albums", "aid", p.get("aid"));
                List<Object> out = new ArrayList<>();
                for (String token : list.split(",")) {
                    String path = uploaded(token);
                    Map<String, Object> ph = insert("photos", m("pid", nextId("photos", "pid"), "aid", a.get("aid"), "owner_id", me, "created", now(), "text", ""));
                    files.put("/u" + me + "/p" + ph.get("pid"), files.get(path));
                    a.put("updated", now());
                    out.add(photo(ph, me, false));
                }
                return out;
            }
            case "photos.saveProfilePhoto": {
                String token = s(p.get("photo"));
                checkHash(p, token, me);
                files.put("/u" + me + "/a", files.get(uploaded(token)));
                return m("photo_hash", md5(token), "photo_src", avatar(me, 'm'));
            }
            case "photos.get": {
                long owner = p.containsKey("gid") ? -l(p.get("gid")) : owner(p, "uid", me);
                List<Long> pids = ids(p.get("pids"));
                List<Map<String, Object>> ph = new ArrayList<>();
                for (Map<String, Object> x : rows("photos", "owner_id", owner))
                    if ((!p.containsKey("aid") || s(x.get("aid")).equals(p.get("aid"))) && (pids.isEmpty() || pids.contains(l(x.get("pid"))))) ph.add(x);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(ph, p, "limit", 100)) out.add(photo(x, me, truth(p.get("extended"))));
                return out;
            }
            case "photos.getById": {
                List<Object> out = new ArrayList<>();
                for (String id : s(p.get("photos")).split(",")) {
                    String[] op = id.trim().split("_");
                    Map<String, Object> x = op.length == 2 ? find("photos", "pid", op[1]) : null;
                    if (x != null && l(x.get("owner_id")) == l(op[0])) out.add(photo(x, me, true));
                }
                return out;
            }
            case "photos.getAll":
            case "photos.getUserPhotos": {
                List<Map<String, Object>> ph = method.equals("photos.getAll") ? rows("photos", "owner_id", owner(p, "owner_id", me)) : taggedPhotos(owner(p, "uid", me));
                newestFirst(ph, "created");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(ph, p, "count", 20)) out.add(photo(x, me, false));
                return counted(ph.size(), out);
            }
            case "photos.getTags": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> tg : rows("tags", "pid", l(p.get("pid"))))
                    out.add(m("uid", tg.get("uid"), "tag_id", tg.get("tag_id"), "placer_id", tg.get("placer_id"), "tagged_name", tg.get("tagged_name"),
                            "date", tg.get("date"), "x", tg.get("x"), "y", tg.get("y"), "x2", tg.get("x2"), "y2", tg.get("y2"), "viewed", tg.getOrDefault("viewed", 1L)));
                return out;
            }
            case "photos.getComments": {
                Map<String, Object> ph = need("photos", "pid", p.get("pid"));
                List<Map<String, Object>> c = comments("photo", l(ph.get("owner_id")), l(ph.get("pid")));
                newestFirst(c, "cid");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(c, p, "count", 20)) out.add(comment(x));
                return counted(c.size(), out);
            }
            case "photos.createComment": {
                Map<String, Object> ph = need("photos", "pid", p.get("pid"));
                return addComment("photo", l(ph.get("owner_id")), l(ph.get("pid")), me, p.get("message"), null).get("cid");
            }

            // ---- notes
            case "notes.get": {
                List<Long> nids = ids(p.get("nids"));
                List<Map<String, Object>> n = new ArrayList<>();
                for (Map<String, Object> x : rows("notes", "owner_id", owner(p, "uid", me))) if (nids.isEmpty() || nids.contains(l(x.get("nid")))) n.add(x);
                newestFirst(n, "date");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(n, p, "count", 20)) out.add(note(x));
                return counted(n.size(), out);
            }
            case "notes.getById": return note(need("notes", "nid", p.get("nid")));
            case "notes.getFriendsNotes": {
                List<Map<String, Object>> n = new ArrayList<>();
                for (Map<String, Object> x : rows("notes", null, 0)) if (has(list(meU, "friends"), x.get("owner_id"))) n.add(x);
                newestFirst(n, "date");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(n, p, "count", 20)) out.add(note(x));
                return counted(n.size(), out);
            }
            case "notes.add":
                return m("nid", insert("notes", m("nid", nextId("notes", "nid"), "owner_id", me, "title", s(p.get("title")), "text", s(p.get("text")),
                        "date", now(), "privacy", l(p.get("privacy")), "comment_privacy", l(p.get("comment_privacy")))).get("nid"));
            case "notes.edit": {
                Map<String, Object> n = need("notes", "nid", p.get("nid"));
                if (l(n.get("owner_id")) != me) throw new StandIn.ApiError(15, "Access denied");
                for (String k : new String[] {"title", "text"}) if (p.containsKey(k)) n.put(k, p.get(k));
                for (String k : new String[] {"privacy", "comment_privacy"}) if (p.containsKey(k)) n.put(k, l(p.get(k)));
                return 1L;
            }
            case "notes.delete": {
                Map<String, Object> n = need("notes", "nid", p.get("nid"));
                if (l(n.get("owner_id")) != me) throw new StandIn.ApiError(15, "Access denied");
                n.put("deleted", true);
                return 1L;
            }
            case "notes.getComments": {
                Map<String, Object> n = need("notes", "nid", p.get("nid"));
                List<Map<String, Object>> c = comments("note", l(n.get("owner_id")), l(n.get("nid")));
                if ("1".equals(p.get("sort"))) newestFirst(c, "cid");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(c, p, "count", 20)) out.add(comment(x));
                return counted(c.size(), out);
            }
            case "notes.createComment": {
                Map<String, Object> n = need("notes", "nid", p.get("nid"));
                return addComment("note", l(n.get("owner_id")), l(n.get("nid")), me, p.get("message"), p.get("reply_to")).get("cid");
            }

            // ---- messages
            case "messages.get": {
                boolean out = truth(p.get("out"));
                List<Map<String, Object>> msgs = new ArrayList<>();
                for (Map<String, Object> x : myMessages(me))
                    if ((l(x.get("from_id")) == me) == out && (!"1".equals(p.get("filters")) || !truth(x.get("read_state")))) msgs.add(x);
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> x : page(msgs, p, "count", 20)) res.add(message(x, me, (int) l(p.get("preview_length"))));
                return counted(msgs.size(), res);
            }
            case "messages.getById": {
                List<Long> mids = ids(p.containsKey("mids") ? p.get("mids") : p.get("mid"));
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> x : myMessages(me)) if (mids.contains(l(x.get("mid")))) res.add(message(x, me, (int) l(p.get("preview_length"))));
                return counted(res.size(), res);
            }
            case "messages.getHistory": {
                List<Map<String, Object>> msgs = dialog(me, p);
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> x : page(msgs, p, "count", 20)) { Map<String, Object> o = message(x, me, 0); o.remove("uid"); res.add(o); }
                return counted(msgs.size(), res);
            }
            case "messages.getDialogs": {
                Map<String, Map<String, Object>> last = new LinkedHashMap<>();
                for (Map<String, Object> x : myMessages(me)) {
                    String key = x.get("chat_id") != null ? "c" + x.get("chat_id") : "u" + (l(x.get("from_id")) == me ? l(x.get("to_id")) : l(x.get("from_id")));
                    last.putIfAbsent(key, x);
                }
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> x : page(new ArrayList<>(last.values()), p, "count", 20)) res.add(message(x, me, (int) l(p.get("preview_length"))));
                return counted(last.size(), res);
            }
            case "messages.search": {
                String q = s(p.get("q")).toLowerCase();
                List<Map<String, Object>> msgs = new ArrayList<>();
                for (Map<String, Object> x : myMessages(me)) if (s(x.get("body")).toLowerCase().contains(q)) msgs.add(x);
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> x : page(msgs, p, "count", 20)) res.add(message(x, me, 0));
                return counted(msgs.size(), res);
            }
            case "messages.markAsRead": {
                List<Long> mids = ids(p.get("mids"));
                for (Map<String, Object> x : myMessages(me)) if (mids.contains(l(x.get("mid"))) && l(x.get("from_id")) != me) x.put("read_state", 1L);
                return 1L;
            }
            case "messages.send": {
                // A chat_id is stored as sent, with no check that the chat exists or that the
                // sender is one of its users, whereas the real API refuses such a send.
                if (!p.containsKey("uid") && !p.containsKey("chat_id")) throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: uid");
                if (p.containsKey("uid")) need("users", "uid", p.get("uid"));
                List<Object> att = attachments(p.get("attachment"), me);
                List<Object> fwd = new ArrayList<>();
                for (Long mid : ids(p.get("forward_messages"))) { Map<String, Object> f = find("messages", "mid", mid); if (f != null) fwd.add(m("uid", f.get("from_id"), "date", f.get("date"), "body", f.get("body"))); }
                return insert("messages", m("mid", nextId("messages", "mid"), "from_id", me, "to_id", p.containsKey("uid") ? l(p.get("uid")) : null,
                        "chat_id", p.containsKey("chat_id") ? l(p.get("chat_id")) : null, "date", now(), "read_state", 0L, "title", p.getOrDefault("title", " ... "),
                        "body", s(p.get("message")), "attachments", att.isEmpty() ? null : att, "fwd_messages", fwd.isEmpty() ? null : fwd)).get("mid");
            }
            case "messages.delete":
            case "messages.restore": {
                Map<String, Object> x = find("messages", "mid", p.get("mid"));
                if (x == null) throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: mid");
                if (method.equals("messages.delete")) { if (!has(list(x, "deleted_by"), me)) list(x, "deleted_by").add(me); }
                else remove(list(x, "deleted_by"), me);
                return 1L;
            }
            case "messages.deleteDialog": {
                List<Map<String, Object>> msgs = dialog(me, p);
                for (Map<String, Object> x : page(msgs, p, "limit", 10000)) if (!has(list(x, "deleted_by"), me)) list(x, "deleted_by").add(me);
                return 1L;
            }

            // ---- documents and wiki pages
            case "docs.get": {
                List<Map<String, Object>> d = rows("docs", "owner_id", owner(p, "oid", me));
                newestFirst(d, "did");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(d, p, "count", 20)) out.add(doc(x));
                return counted(d.size(), out);
            }
            case "docs.getUploadServer": return uploadTarget("doc", me, null);
            case "docs.save": {
                String[] f = s(p.get("file")).split("\\|");
                if (f.length != 2 || !md5(f[0] + me).equals(f[1])) throw new StandIn.ApiError(121, "Invalid hash");
                String path = uploaded(f[0]);
                String title = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> d = insert("docs", m("did", nextId("docs", "did"), "owner_id", me, "title", title,
                        "size", (long) files.get(path).length, "ext", title.contains(".") ? title.substring(title.lastIndexOf('.') + 1) : ""));
                files.put("/u" + me + "/doc/" + d.get("did") + "/" + title, files.get(path));
                return Collections.singletonList(doc(d));
            }
            case "docs.delete": {
                Map<String, Object> d = need("docs", "did", p.get("did"));
                if (l(d.get("owner_id")) != me) throw new StandIn.ApiError(15, "Access denied");
                d.put("deleted", true);
                return 1L;
            }
            case "pages.get": {
                Map<String, Object> pg = null;
                for (Map<String, Object> x : rows("pages", "gid", l(p.get("gid"))))
                    if (p.containsKey("pid") ? l(x.get("pid")) == l(p.get("pid")) : s(x.get("title")).equals(p.get("title"))) pg = x;
                if (pg == null) throw new StandIn.ApiError(140, "Page not found");
                Map<String, Object> o = page(pg);
                o.put("source", pg.get("source"));
                if (truth(p.get("need_html"))) o.put("html", pg.get("html"));
                return o;
            }
            case "pages.getTitles": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : rows("pages", "gid", l(p.get("gid")))) out.add(page(x));
                return out;
            }

            // ---- video
            case "video.get": {
                List<Map<String, Object>> v = new ArrayList<>();
                if (p.containsKey("videos")) {
                    for (String id : s(p.get("videos")).split(",")) {
                        String[] op = id.trim().split("_");
                        Map<String, Object> x = op.length == 2 ? find("video", "vid", op[1]) : null;
                        if (x != null && l(x.get("owner_id")) == l(op[0])) v.add(x);
                    }
                } else v = rows("video", "owner_id", p.containsKey("gid") ? -l(p.get("gid")) : owner(p, "uid", me));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(v, p, "count", 100)) out.add(video(x));
                return counted(v.size(), out);
            }
            case "video.getUserVideos": {
                List<Map<String, Object>> v = videoTagsOf(owner(p, "uid", me));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(v, p, "count", 100)) out.add(video(x));
                return counted(v.size(), out);
            }
            case "video.search": {
                String q = s(p.get("q")).toLowerCase();
                List<Map<String, Object>> v = new ArrayList<>();
                for (Map<String, Object> x : rows("video", null, 0))
                    if ((s(x.get("title")) + " " + s(x.get("description"))).toLowerCase().contains(q) && (!truth(p.get("hd")) || truth(x.get("hd")))) v.add(x);
                if ("0".equals(p.get("sort"))) newestFirst(v, "date");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(v, p, "count", 100)) out.add(video(x));
                return out;
            }
            case "video.getTags": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> tg : rows("video_tags", "vid", l(p.get("vid"))))
                    out.add(m("uid", tg.get("uid"), "tag_id", tg.get("tag_id"), "placer_id", tg.get("placer_id"), "tagged_name", tg.get("tagged_name"), "date", tg.get("date")));
                return out;
            }
            case "video.add": {
                Map<String, Object> v = need("video", "vid", p.get("vid"));
                Map<String, Object> copy = new LinkedHashMap<>(v);
                copy.put("vid", nextId("video", "vid"));
                copy.put("owner_id", me);
                copy.put("source", "/u" + v.get("owner_id") + "/v" + v.get("vid"));
                insert("video", copy);
                return 1L;
            }
            case "video.delete": {
                Map<String, Object> v = need("video", "vid", p.get("vid"));
                if (l(v.get("owner_id")) != me) throw new StandIn.ApiError(15, "Access denied");
                v.put("deleted", true);
                return 1L;
            }
            case "video.getComments": {
                Map<String, Object> v = need("video", "vid", p.get("vid"));
                List<Map<String, Object>> c = comments("video", l(v.get("owner_id")), l(v.get("vid")));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(c, p, "count", 20)) out.add(comment(x));
                return counted(c.size(), out);
            }
            case "video.createComment": {
                Map<String, Object> v = need("video", "vid", p.get("vid"));
                return addComment("video", l(v.get("owner_id")), l(v.get("vid")), me, p.get("message"), null).get("cid");
            }

            // ---- audio
            case "audio.get": {
                List<Long> aids = ids(p.get("aids"));
                List<Map<String, Object>> a = new ArrayList<>();
                for (Map<String, Object> x : rows("audio", "owner_id", p.containsKey("gid") ? -l(p.get("gid")) : owner(p, "uid", me)))
                    if ((aids.isEmpty() || aids.contains(l(x.get("aid")))) && (!p.containsKey("album_id") || s(x.get("album_id")).equals(p.get("album_id")))) a.add(x);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(a, p, "count", 100)) out.add(audio(x));
                return out;
            }
            case "audio.getAlbums": {
                List<Map<String, Object>> a = rows("audio_albums", "owner_id", p.containsKey("gid") ? -l(p.get("gid")) : owner(p, "uid", me));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(a, p, "count", 100)) out.add(m("album_id", x.get("album_id"), "owner_id", x.get("owner_id"), "title", x.get("title")));
                return counted(a.size(), out);
            }
            case "audio.getById": {
                List<Object> out = new ArrayList<>();
                for (String id : s(p.get("audios")).split(",")) {
                    String[] op = id.trim().split("_");
                    Map<String, Object> x = op.length == 2 ? find("audio", "aid", op[1]) : null;
                    if (x != null && l(x.get("owner_id")) == l(op[0])) out.add(audio(x));
                }
                return out;
            }
            case "audio.search": {
                String q = s(p.get("q")).toLowerCase();
                List<Map<String, Object>> a = new ArrayList<>();
                for (Map<String, Object> x : rows("audio", null, 0))
                    if ((s(x.get("artist")) + " " + s(x.get("title"))).toLowerCase().contains(q) && (!truth(p.get("lyrics")) || x.get("lyrics_id") != null)) a.add(x);
                if ("1".equals(p.get("sort"))) a.sort(Comparator.comparingLong((Map<String, Object> x) -> l(x.get("duration"))).reversed());
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(a, p, "count", 100)) out.add(audio(x));
                return counted(a.size(), out);
            }
            case "audio.delete":
            case "audio.restore": {
                Map<String, Object> a = null;
                for (Map<String, Object> x : t("audio")) if (l(x.get("aid")) == l(p.get("aid"))) a = x;
                if (a == null || l(a.get("owner_id")) != owner(p, "oid", me)) throw new StandIn.ApiError(15, "Access denied");
                a.put("deleted", method.equals("audio.delete"));
                return 1L;
            }
            case "audio.add": {
                Map<String, Object> a = need("audio", "aid", p.get("aid"));
                Map<String, Object> copy = new LinkedHashMap<>(a);
                copy.put("aid", nextId("audio", "aid"));
                copy.put("owner_id", p.containsKey("gid") ? -l(p.get("gid")) : me);
                copy.put("source", "/u" + a.get("owner_id") + "/audio/" + a.get("aid") + ".mp3");
                copy.remove("album_id");
                return insert("audio", copy).get("aid");
            }
            default:
                throw new StandIn.ApiError(3, "Unknown method passed");
        }
    }

    Map<String, Object> page(Map<String, Object> pg) {
        Map<String, Object> c = user(pg.get("creator_id"));
        return m("pid", pg.get("pid"), "title", pg.get("title"), "gid", pg.get("gid"), "creator_id", pg.get("creator_id"),
                "creator_name", c == null ? null : c.get("first_name") + " " + c.get("last_name"), "created", pg.get("created"),
                "edited", pg.getOrDefault("edited", pg.get("created")), "who_can_view", pg.getOrDefault("who_can_view", 2L),
                "who_can_edit", pg.getOrDefault("who_can_edit", 0L));
    }

    private Map<String, Object> wallPost(Map<String, String> p, long me, boolean own) {
        long owner = owner(p, "owner_id", me);
        for (Map<String, Object> w : t("posts"))
            if (l(w.get("owner_id")) == owner && l(w.get("id")) == l(p.get("post_id"))) {
                if (own && l(w.get("from_id")) != me && owner != me) throw new StandIn.ApiError(15, "Access denied");
                if (!own && truth(w.get("deleted"))) break;
                return w;
            }
        throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: post_id");
    }

    private Map<String, Object> likedItem(String type, long owner, long id) {
        switch (type) {
            case "post": for (Map<String, Object> w : rows("posts", "owner_id", owner)) if (l(w.get("id")) == id) return w; break;
            case "photo": return need("photos", "pid", id);
            case "video": return need("video", "vid", id);
            case "note": return need("notes", "nid", id);
            case "audio": return need("audio", "aid", id);
            default:
        }
        throw new StandIn.ApiError(100, "One of the parameters specified was missing or invalid: item_id");
    }

    private List<Map<String, Object>> dialog(long me, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : myMessages(me)) {
            if (p.containsKey("chat_id") ? l(x.get("chat_id")) == l(p.get("chat_id"))
                    : x.get("chat_id") == null && l(p.get("uid")) == (l(x.get("from_id")) == me ? l(x.get("to_id")) : l(x.get("from_id")))) out.add(x);
        }
        return out;
    }

    /** "photo1_2,video3_4,audio..,doc..,note.." as attachment records the parser reads. */
    private List<Object> attachments(String spec, long me) {
        List<Object> out = new ArrayList<>();
        if (spec == null) return out;
        for (String a : spec.split(",")) {
            java.util.regex.Matcher mt = java.util.regex.Pattern.compile("(photo|video|audio|doc|note)(-?\\d+)_(\\d+)").matcher(a.trim());
            if (!mt.matches()) continue;
            String type = mt.group(1);
            long id = Long.parseLong(mt.group(3));
            Map<String, Object> r = type.equals("photo") ? find("photos", "pid", id) : type.equals("video") ? find("video", "vid", id)
                    : type.equals("audio") ? find("audio", "aid", id) : type.equals("doc") ? find("docs", "did", id) : find("notes", "nid", id);
            if (r == null) continue;
            Object payload = type.equals("photo") ? photo(r, me, false) : type.equals("video") ? video(r) : type.equals("audio") ? audio(r)
                    : type.equals("doc") ? doc(r) : note(r);
            out.add(m("type", type, type, payload));
        }
        return out;
    }

    private Map<String, Object> newsfeed(long me, Map<String, String> p) {
        Map<String, Object> meU = user(me);
        Set<Long> sources = new LinkedHashSet<>();
        if (p.containsKey("source_ids"))   // "u<uid>" a user, "g<gid>" a group
            for (String x : s(p.get("source_ids")).split("[, ]+")) sources.add(x.startsWith("g") ? -l(x.substring(1)) : l(x.replaceFirst("^u", "")));
        else {
            sources.add(me);
            for (Object f : list(meU, "friends")) sources.add(l(f));
            for (Object f : list(meU, "subscriptions")) sources.add(l(f));
            for (Object g : list(meU, "groups")) sources.add(-l(g));
        }
        Set<String> filters = new HashSet<>(Arrays.asList(s(p.getOrDefault("filters", "post,photo,photo_tag,friend,note")).split(",")));
        long from = l(p.get("start_time")), to = p.containsKey("end_time") ? l(p.get("end_time")) : Long.MAX_VALUE;
        List<Map<String, Object>> items = new ArrayList<>();
        if (filters.contains("post"))
            for (Map<String, Object> w : rows("posts", null, 0)) {
                long src = l(w.get("owner_id"));
                long date = l(w.get("date"));
                if (!sources.contains(src) || date < from || date > to) continue;
                Map<String, Object> o = post(w, me);
                Map<String, Object> it = m("type", "post", "source_id", src, "date", date, "post_id", w.get("id"), "text", o.get("text"),
                        "comments", o.get("comments"), "likes", o.get("likes"), "copy_owner_id", w.get("copy_owner_id"), "copy_post_id", w.get("copy_post_id"),
                        "attachments", w.get("attachments"));
                items.add(it);
            }
        if (filters.contains("photo"))
            for (Map<String, Object> ph : rows("photos", null, 0)) {
                long src = l(ph.get("owner_id")), date = l(ph.get("created"));
                if (!sources.contains(src) || date < from || date > to || src == me && !p.containsKey("source_ids")) continue;
                items.add(m("type", "photo", "source_id", src, "date", date, "photos", counted(1, Collections.singletonList(photo(ph, me, false)))));
            }
        if (filters.contains("photo_tag"))
            for (Map<String, Object> tg : rows("tags", null, 0)) {
                Map<String, Object> ph = find("photos", "pid", tg.get("pid"));
                long src = l(tg.get("uid")), date = l(tg.get("date"));
                if (ph == null || !sources.contains(src) || date < from || date > to) continue;
                items.add(m("type", "photo_tag", "source_id", src, "date", date, "photo_tags", counted(1, Collections.singletonList(photo(ph, me, false)))));
            }
        if (filters.contains("friend")) {
            Map<Long, Map<String, Object>> bySource = new LinkedHashMap<>();   // one item per user: the friends made in the window
            for (Map<String, Object> f : rows("friendships", null, 0))
                for (long[] ab : new long[][] {{l(f.get("uid")), l(f.get("friend_id"))}, {l(f.get("friend_id")), l(f.get("uid"))}}) {
                    long date = l(f.get("date"));
                    Map<String, Object> u = user(ab[0]);
                    if (u == null || !sources.contains(ab[0]) || !has(list(u, "friends"), ab[1]) || date < from || date > to) continue;
                    Map<String, Object> it = bySource.computeIfAbsent(ab[0], k -> m("type", "friend", "source_id", k, "date", 0L, "friends", counted(0, new ArrayList<>())));
                    List<Object> fr = list(it, "friends");
                    fr.add(m("uid", ab[1]));
                    fr.set(0, (long) fr.size() - 1);
                    it.put("date", Math.max(date, l(it.get("date"))));
                }
            items.addAll(bySource.values());
        }
        if (filters.contains("note"))
            for (Map<String, Object> n : rows("notes", null, 0)) {
                long src = l(n.get("owner_id")), date = l(n.get("date"));
                if (!sources.contains(src) || date < from || date > to) continue;
                items.add(m("type", "note", "source_id", src, "date", date, "notes", counted(1, Collections.singletonList(note(n)))));
            }
        newestFirst(items, "date");
        items = page(items, p, "count", 50);
        List<Long> people = new ArrayList<>();
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> it : items) {
            long src = l(it.get("source_id"));
            if (src > 0) people.add(src);
            else if (find("groups", "gid", -src) != null && !groups.contains(group(find("groups", "gid", -src)))) groups.add(group(find("groups", "gid", -src)));
        }
        return m("items", items, "profiles", users(people, "photo,sex,online"), "groups", groups);
    }
}
