// Stand-in backend (stubs/server): the app's HTTP API "/index.php/<api>" with its state in memory
// (users, phone books, verification codes, activities and their members), written from the app's
// callers. It sends the system and prompt chat messages through Xmpp when things happen.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

final class Backend {
    static final Set<String> APIS = new HashSet<String>(Arrays.asList("login", "register", "vcode",
            "verify", "repassword", "userinfo", "saveuser", "saveavatar", "usersetting", "logout",
            "getLegal", "feedback", "getteam", "phonebook", "updatePhonebook", "gpsusers",
            "updateAntiStatus", "cityinfo", "postforum", "foruminfo", "forummembers", "joinforum",
            "joinaccept", "forumkick", "quitforum", "deleteforum", "forumsetting", "unApply",
            "filemessage", "xmppserver"));

    /** Douban location ids of the cities the app may name (the app's own default is 118254). */
    private static final Map<String, String> CITY_IDS = new HashMap<String, String>();

    static {
        String[] cities = {"北京", "108288", "上海", "108296", "广州", "118281", "深圳", "118282",
                "武汉", "118254", "杭州", "118172", "南京", "118159", "成都", "118318"};
        for (int k = 0; k < cities.length; k += 2) {
            CITY_IDS.put(cities[k], cities[k + 1]);
        }
    }

    static final class User {
        String uid, cellphone, password, name = "", avatar = "", avatartime = "0", gender = "1";
        String birthday = "631152000", gps = "", cityCode = "", location = "";
        long gpstime, mtime = now();
        boolean privacyOn, biseventOn = true, faceCovered;
        final Set<String> phonebook = new LinkedHashSet<String>();
    }

    static final class Forum {
        String id, title = "", speech = "", source = "", sourceId = "";
        int pushTo = -1;
        long speechDuration, ctime = now(), mtime = ctime;
        boolean dissolved, applyOn = true;
        User owner;
        /** Accepted members (uid -> join time in s) and pending applicants (uid -> apply time). */
        final Map<String, Long> members = new LinkedHashMap<String, Long>();
        final Map<String, Long> applicants = new LinkedHashMap<String, Long>();
        /** Members who quit or were kicked (uid -> the time they had joined). */
        final Map<String, Long> left = new HashMap<String, Long>();
        final Set<String> withdrawn = new HashSet<String>();
        final Set<String> pushed = new LinkedHashSet<String>(), readers = new HashSet<String>();
        final Set<String> messageOff = new HashSet<String>();
    }

    private final StubServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Forum> forums = new LinkedHashMap<String, Forum>();
    /** Codes not used yet, and every number's last code (kept for tests). */
    private final Map<String, String> codes = new HashMap<String, String>(), sent = new HashMap<String, String>();
    private final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());
    private final Random random = new Random();
    private int nextUid = 10001, nextForum = 20001;
    private String lastLogoutMid;
    /** Every user's last feedback text. */
    private final Map<String, String> feedback = new HashMap<String, String>();

    Backend(StubServer server) {
        this.server = server;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized String lastCode(String cellphone) {
        return sent.get(cellphone);
    }

    synchronized String lastLogoutMid() {
        return lastLogoutMid;
    }

    synchronized String lastFeedback(String uid) {
        return feedback.get(uid);
    }

    synchronized boolean checkPassword(String uid, String password) {
        User u = users.get(uid);
        return u != null && password != null && u.password.equalsIgnoreCase(password);
    }

    /** The owner and accepted members of a live activity; empty when it is unknown or dissolved. */
    synchronized List<String> groupMembers(String forumId) {
        Forum f = forums.get(forumId);
        List<String> l = new ArrayList<String>();
        if (f != null && !f.dissolved) {
            l.add(f.owner.uid);
            l.addAll(f.members.keySet());
        }
        return l;
    }

    /**
     * rest is the raw path after "/index.php/": "<api>", "<api>/key/value/..." or the api name
     * with the first key glued on ("gpsusersmid/5/..."); query and body values are in p already.
     */
    synchronized Map<String, Object> handle(String rest, Map<String, String> p, Map<String, byte[]> up) {
        String[] seg = rest.split("/");
        String api = seg[0];
        int k = 1;
        if (!APIS.contains(api)) {
            String best = null;
            for (String a : APIS) {
                if (api.startsWith(a) && (best == null || a.length() > best.length())) {
                    best = a;
                }
            }
            if (best != null) {
                seg[0] = api.substring(best.length());
                api = best;
                k = 0;
            }
        }
        for (; k + 1 < seg.length; k += 2) {
            if (!seg[k].isEmpty() && !p.containsKey(decode(seg[k]))) {
                p.put(decode(seg[k]), decode(seg[k + 1]));
            }
        }
        User me = users.get(p.get("mid"));
        Forum f = forums.get(p.get("id"));
        switch (api) {
            case "vcode": return vcode(p);
            case "register": return register(p);
            case "verify": return verify(p);
            case "repassword": return repassword(p);
            case "login": return login(p);
            case "getLegal": return ok(Collections.singletonList(Json.obj("section", Collections.singletonList(
                    Json.obj("title", "用户协议", "emphasize", "请在使用前仔细阅读本协议。",
                            "content", Arrays.asList("一、本服务仅供朋友间约活动使用。",
                                    "二、请勿发布违法或骚扰信息。", "三、我们不会公开你的手机号码。"))))));
            case "getteam": return ok(new ArrayList<Object>());
            case "logout":
                // The mid that arrives is recorded: the user who logged out.
                lastLogoutMid = p.get("mid");
                return ok(new ArrayList<Object>());
            case "xmppserver": {
                Map<String, Object> r = ok(new ArrayList<Object>());
                r.put("content", StubServer.XMPP_HOST + ":" + StubServer.XMPP_PORT);
                return r;
            }
            case "cityinfo": {
                String name = p.containsKey("name") ? p.get("name") : "";
                if (me != null) {
                    me.location = name;
                }
                String id = CITY_IDS.get(name.endsWith("市") ? name.substring(0, name.length() - 1) : name);
                return ok(Collections.singletonList(Json.obj("id", id == null ? "" : id, "name", name)));
            }
            default:
        }
        if (me == null) {
            return err(10001, "请先登录");
        }
        switch (api) {
            case "userinfo": {
                User u = users.get(p.get("uid"));
                if (u == null) {
                    return err(10005, "用户不存在");
                }
                Map<String, Object> r = ok(Collections.singletonList(fullUser(u, me)));
                r.put("useCache", String.valueOf(u.mtime).equals(p.get("mtime")));
                return r;
            }
            case "saveuser":
                if (p.containsKey("name") && p.get("name").trim().isEmpty()) {
                    return err(10011, "昵称不能为空");
                }
                if (p.containsKey("name")) {
                    me.name = p.get("name");
                }
                if (p.containsKey("birthday")) {
                    me.birthday = p.get("birthday");
                }
                me.mtime = now();
                return ok(Collections.singletonList(fullUser(me, me)));
            case "saveavatar": {
                byte[] b = up.get("Filedata");
                if (b == null) {
                    return err(10007, "没有上传文件");
                }
                String dir = "/avatar/" + (Long.parseLong(me.uid) % 30000) + "/" + me.uid + "/";
                server.files.put(dir + "avatar.jpg", b);
                server.files.put(dir + "avatar_b.jpg", b);
                me.avatartime = p.containsKey("avatartime") ? p.get("avatartime") : String.valueOf(now());
                me.avatar = "http://static.example" + dir + "avatar.jpg";
                me.mtime = now();
                return ok(Collections.singletonList(fullUser(me, me)));
            }
            case "usersetting":
                if (p.containsKey("privacyOn")) {
                    me.privacyOn = "1".equals(p.get("privacyOn"));
                }
                if (p.containsKey("biseventOn")) {
                    me.biseventOn = "1".equals(p.get("biseventOn"));
                }
                me.mtime = now();
                return ok(new ArrayList<Object>());
            case "updateAntiStatus":
                me.faceCovered = "1".equals(p.get("anti"));
                me.mtime = now();
                return ok(Collections.singletonList(fullUser(me, me)));
            case "feedback":
                feedback.put(me.uid, p.get("content"));
                return ok(new ArrayList<Object>(), "感谢你的反馈");
            case "phonebook":
                me.phonebook.clear();
                me.phonebook.addAll(numbers(p.get("numbers")));
                return ok(new ArrayList<Object>());
            case "updatePhonebook":
                me.phonebook.addAll(numbers(p.get("add")));
                me.phonebook.removeAll(numbers(p.get("del")));
                return ok(new ArrayList<Object>());
            case "gpsusers": return gpsUsers(me, p);
            case "postforum": return postForum(me, p, up);
            case "filemessage": {
                byte[] b = up.get("Filedata");
                if (b == null) {
                    return err(10007, "没有上传文件");
                }
                String original = p.containsKey("Filedata") ? p.get("Filedata") : "file";
                String ext = original.lastIndexOf('.') < 0 ? "" : original.substring(original.lastIndexOf('.'));
                String base = System.currentTimeMillis() + "" + (1000 + random.nextInt(9000));
                String owner = f != null ? "forums" : "users";
                String ownerId = f != null ? f.id : me.uid;
                String dir = "/chatfiles/" + owner + "/" + (Long.parseLong(ownerId) % 30000) + "/" + ownerId + "/";
                server.files.put(dir + base + ext, b);
                String thumb = "";
                if (ext.equalsIgnoreCase(".jpg")) {
                    thumb = base + "_s.jpg";
                    server.files.put(dir + thumb, b);
                }
                return ok(Collections.singletonList(Json.obj("filename", base + ext, "thumbfile", thumb)));
            }
            default:
        }
        if (!APIS.contains(api)) {
            return err(10000, "未知接口 " + api);
        }
        if (f == null || f.dissolved) {
            return err(30003, "活动已解散");
        }
        return forumCall(api, me, f, p);
    }

    private Map<String, Object> vcode(Map<String, String> p) {
        String cellphone = p.get("cellphone");
        User u = byCellphone(cellphone);
        boolean reset = "1".equals(p.get("repassword"));
        if (!reset && u != null) {
            return err(10002, "该手机号已注册，请直接登录");
        }
        if (reset && u == null) {
            return err(10010, "该手机号还没有注册");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(cellphone, code);
        sent.put(cellphone, code);
        // No text message goes out: the code is only printed to standard output and kept for
        // lastCode, though the reply says it was sent.
        System.out.println("[stubserver] verification code for " + cellphone + ": " + code);
        List<Object> data = new ArrayList<Object>();
        if (reset) {
            data.add(Json.obj("uid", u.uid));
        }
        return ok(data, "验证码已发送");
    }

    private Map<String, Object> register(Map<String, String> p) {
        String cellphone = p.get("cellphone");
        if (byCellphone(cellphone) != null) {
            return err(10002, "该手机号已注册，请直接登录");
        }
        if (cellphone == null || !cellphone.equals(codeOwner(p.get("verifycode"), cellphone))) {
            return err(10003, "验证码错误");
        }
        codes.remove(cellphone);
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.cellphone = cellphone;
        u.password = p.get("password");
        users.put(u.uid, u);
        return ok(Collections.singletonList(fullUser(u, u)));
    }

    private String codeOwner(String code, String cellphone) {
        return code != null && code.equals(codes.get(cellphone)) ? cellphone : null;
    }

    private Map<String, Object> verify(Map<String, String> p) {
        User u = byCellphone(p.get("cellphone"));
        if (u == null || codeOwner(p.get("verifycode"), u.cellphone) == null) {
            return err(10003, "验证码错误");
        }
        return ok(Collections.singletonList(Json.obj("uid", u.uid)));
    }

    private Map<String, Object> repassword(Map<String, String> p) {
        User u = users.get(p.get("uid"));
        if (u == null) {
            u = byCellphone(p.get("uid"));
        }
        if (u == null || p.get("password") == null) {
            return err(10005, "用户不存在");
        }
        u.password = p.get("password");
        codes.remove(u.cellphone);
        return ok(Collections.singletonList(fullUser(u, u)));
    }

    private Map<String, Object> login(Map<String, String> p) {
        User u = byCellphone(p.get("cellphone"));
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(p.get("password")))) {
            return err(10004, "手机号或密码错误");
        }
        return ok(Collections.singletonList(fullUser(u, u)));
    }

    /** friend=4: my friends; friend=5: my friends of the forum's pushTo (-1 all, 1 male, 0 female). */
    private Map<String, Object> gpsUsers(User me, Map<String, String> p) {
        if ("1".equals(p.get("updateGps"))) {
            if (p.get("gps") != null) {
                me.gps = p.get("gps");
                me.gpstime = now();
            }
            if (p.get("cityCode") != null) {
                me.cityCode = p.get("cityCode");
            }
            return ok(new ArrayList<Object>());
        }
        String pushTo = "5".equals(p.get("friend")) && p.get("pushTo") != null ? p.get("pushTo") : "-1";
        List<User> friends = friendsOf(me);
        List<Object> data = new ArrayList<Object>();
        for (User u : friends) {
            if (!u.gps.isEmpty() && ("-1".equals(pushTo) || pushTo.equals(u.gender))) {
                Map<String, Object> m = userJson(u, me);
                m.put("distance", distance(p.containsKey("gps") ? p.get("gps") : me.gps, u.gps));
                data.add(m);
            }
        }
        Map<String, Object> r = ok(data);
        r.put("count", friends.size());
        return r;
    }

    private Map<String, Object> postForum(User me, Map<String, String> p, Map<String, byte[]> up) {
        for (Forum o : forums.values()) {
            if (o.owner == me && !o.dissolved && sameDay(o.ctime, now())) {
                return err(33002, "每人每天只能发布一个活动");
            }
        }
        Forum f = new Forum();
        f.id = String.valueOf(nextForum++);
        f.owner = me;
        byte[] speech = up.get("Filedata");
        if (speech != null) {
            f.speech = System.currentTimeMillis() + ".amr";
            server.files.put("/chatfiles/forums/" + (Long.parseLong(f.id) % 30000) + "/" + f.id + "/" + f.speech, speech);
            f.speechDuration = parseLong(p.get("speechDuration"));
        } else if (p.get("title") != null) {
            f.title = p.get("title");
        } else {
            return err(10008, "活动内容不能为空");
        }
        f.source = p.containsKey("source") ? p.get("source") : "";
        f.sourceId = p.containsKey("sourceId") ? p.get("sourceId") : "";
        f.pushTo = (int) parseLong(p.containsKey("pushTo") ? p.get("pushTo") : "-1");
        for (User u : friendsOf(me)) {
            if (f.pushTo == -1 || String.valueOf(f.pushTo).equals(u.gender)) {
                f.pushed.add(u.uid);
            }
        }
        forums.put(f.id, f);
        for (String uid : f.pushed) {
            User u = users.get(uid);
            Map<String, Object> m = message("system", "bisevent", f.title.isEmpty() ? "语音活动" : f.title, me, u);
            m.put("forum", forumJson(f, u));
            send(uid, m, "normal");
        }
        return ok(Collections.singletonList(forumJson(f, me)));
    }

    private Map<String, Object> forumCall(String api, User me, Forum f, Map<String, String> p) {
        switch (api) {
            case "foruminfo": {
                if (me != f.owner) {
                    f.readers.add(me.uid);
                }
                Map<String, Object> r = ok(Collections.singletonList(forumJson(f, me)));
                r.put("useCache", String.valueOf(f.mtime).equals(p.get("mtime")));
                return r;
            }
            case "forummembers": {
                List<Object> data = new ArrayList<Object>();
                if ("0".equals(p.get("type"))) {
                    for (String uid : f.applicants.keySet()) {
                        data.add(userJson(users.get(uid), me));
                    }
                } else {
                    for (String uid : groupMembers(f.id)) {
                        data.add(userJson(users.get(uid), me));
                    }
                }
                return ok(data);
            }
            case "joinforum":
                if (busyToday(me)) {
                    return err(33002, "每人每天只能参加一个活动");
                }
                if (!f.applicants.containsKey(me.uid)) {
                    f.applicants.put(me.uid, now());
                    f.withdrawn.remove(me.uid);
                    f.mtime = now();
                    Map<String, Object> m = message("system", "apply", me.name + "报名了你的活动", me, f.owner);
                    m.put("chatGroup", Json.obj("id", f.id));
                    m.put("simpleUser", userJson(me, f.owner));
                    send(f.owner.uid, m, "normal");
                }
                return err(31003, "报名成功");
            case "unApply":
                if (f.members.containsKey(me.uid)) {
                    return err(33003, "你已经加入这个活动了");
                }
                if (f.applicants.remove(me.uid) != null) {
                    f.withdrawn.add(me.uid);
                    f.mtime = now();
                }
                return ok(new ArrayList<Object>());
            case "joinaccept": {
                User u = users.get(p.get("uid"));
                if (u == null || f.members.containsKey(u.uid) || busyToday(u)) {
                    return err(33003, "Ta已经被别人抢走了");
                }
                if (!f.applicants.containsKey(u.uid)) {
                    return err(33004, "Ta已经改变主意了");
                }
                f.applicants.remove(u.uid);
                f.members.put(u.uid, now());
                f.left.remove(u.uid);
                f.mtime = now();
                prompt(f, u, "JOIN_FORUM", u.name + "加入了活动");
                return ok(new ArrayList<Object>());
            }
            case "forumkick":
            case "quitforum": {
                User u = "forumkick".equals(api) ? users.get(p.get("uids")) : me;
                if (u == null || !f.members.containsKey(u.uid)) {
                    return err(10009, "Ta不在这个活动里");
                }
                prompt(f, u, "QUIT_FORUM", u.name + "退出了活动");
                f.left.put(u.uid, f.members.remove(u.uid));
                f.mtime = now();
                return ok(new ArrayList<Object>());
            }
            case "deleteforum":
                if (me != f.owner) {
                    return err(10006, "只有发起人可以解散活动");
                }
                prompt(f, me, "DELETE_FORUM", "活动已解散");
                f.dissolved = true;
                f.mtime = now();
                return ok(new ArrayList<Object>());
            case "forumsetting":
                if (p.containsKey("applyOn")) {
                    f.applyOn = "1".equals(p.get("applyOn"));
                }
                if ("0".equals(p.get("messageOn"))) {
                    f.messageOff.add(me.uid);
                } else if (p.containsKey("messageOn")) {
                    f.messageOff.remove(me.uid);
                }
                f.mtime = now();
                return ok(new ArrayList<Object>());
            default:
                return err(10000, "未知接口 " + api);
        }
    }

    /** Whether u owns or belongs to a live activity of today. */
    private boolean busyToday(User u) {
        for (Forum o : forums.values()) {
            if (!o.dissolved && sameDay(o.ctime, now()) && (o.owner == u || o.members.containsKey(u.uid))) {
                return true;
            }
        }
        return false;
    }

    /** A group prompt from actor to every member of f (owner included). */
    private void prompt(Forum f, User actor, String type, String content) {
        for (String uid : groupMembers(f.id)) {
            Map<String, Object> m = message("groupchat", "prompt", content, actor, null);
            m.put("chatGroup", Json.obj("id", f.id));
            m.put("promptType", type);
            send(uid, m, "chat");
        }
    }

    private Map<String, Object> message(String type, String contentType, String content, User from, User to) {
        return Json.obj("id", String.valueOf(messageIds.incrementAndGet()), "messageType", type,
                "messageContentType", contentType, "content", content, "fromUser", chatUser(from),
                "toUser", to == null ? Json.obj() : chatUser(to), "sendTime", now());
    }

    private void send(String uid, Map<String, Object> body, String type) {
        if (server.xmpp != null) {
            server.xmpp.deliver(uid, StubServer.CHAT_DOMAIN, type, Json.write(body));
        }
    }

    private static Map<String, Object> chatUser(User u) {
        return Json.obj("uid", u.uid, "name", u.name, "avatartime", u.avatartime);
    }

    private User byCellphone(String cellphone) {
        for (User u : users.values()) {
            if (u.cellphone.equals(cellphone)) {
                return u;
            }
        }
        return null;
    }

    /** Friends: a has b's number in the uploaded phone book, or b has a's. */
    private static boolean friends(User a, User b) {
        return a != b && (a.phonebook.contains(b.cellphone) || b.phonebook.contains(a.cellphone));
    }

    private List<User> friendsOf(User me) {
        List<User> l = new ArrayList<User>();
        for (User u : users.values()) {
            if (friends(me, u)) {
                l.add(u);
            }
        }
        return l;
    }

    /** u as viewer sees it: relationType 1 friend, 2 friend of a friend, 0 neither. */
    private Map<String, Object> userJson(User u, User viewer) {
        int relation = 0;
        List<String> relationUser = new ArrayList<String>();
        if (friends(viewer, u)) {
            relation = 1;
            relationUser.add(u.uid + "," + u.cellphone);
        } else if (viewer != u) {
            for (User m : friendsOf(viewer)) {
                if (friends(m, u)) {
                    relation = 2;
                    relationUser.add(m.uid + "," + m.cellphone);
                    break;
                }
            }
        }
        return Json.obj("uid", u.uid, "name", u.name, "avatar", u.avatar, "avatartime", u.avatartime,
                "gender", u.gender, "birthday", u.birthday, "location", u.location,
                "distance", distance(viewer.gps, u.gps), "gps", u.gps, "gpstime", u.gpstime,
                "mtime", String.valueOf(u.mtime), "faceCovered", u.faceCovered, "anti", u.faceCovered,
                "followed", false, "relationType", relation, "relationUser", relationUser,
                "minor", false, "antiId", u.uid);
    }

    /** userJson plus what a whole profile has: own settings, phone, counts and activities. */
    private Map<String, Object> fullUser(User u, User viewer) {
        Map<String, Object> m = userJson(u, viewer);
        List<Object> own = new ArrayList<Object>();
        for (Forum f : forums.values()) {
            if (f.owner == u && !f.dissolved) {
                own.add(0, Json.obj("id", f.id, "title", f.title, "speech", f.speech, "mtime", String.valueOf(f.mtime)));
            }
        }
        m.put("forums", own);
        m.put("setting", Json.obj("privacyOn", u.privacyOn, "biseventOn", u.biseventOn, "faceCovered", u.faceCovered));
        m.put("thirdparty", Json.obj("cellphone", u == viewer ? u.cellphone : "0", "sina", "0", "tencent", "0"));
        m.put("phonebookCount", u.phonebook.size());
        m.put("fanCount", 0);
        m.put("followCount", 0);
        m.put("photos", new ArrayList<Object>());
        m.put("wishIds", new ArrayList<Object>());
        m.put("wishList", new ArrayList<Object>());
        return m;
    }

    /**
     * joinStatus as the viewer sees it: 1 owner still alone, 2 in the chat (owner with members,
     * accepted member), 3 applied, 5 dissolved, 6 quit or kicked, 0 not related.
     */
    private Map<String, Object> forumJson(Forum f, User viewer) {
        List<Object> members = new ArrayList<Object>();
        for (String uid : groupMembers(f.id)) {
            members.add(userJson(users.get(uid), viewer));
        }
        int status = 0;
        long joinTime = 0;
        if (f.dissolved) {
            status = 5;
        } else if (f.owner == viewer) {
            status = f.members.isEmpty() ? 1 : 2;
            joinTime = f.ctime;
        } else if (f.members.containsKey(viewer.uid)) {
            status = 2;
            joinTime = f.members.get(viewer.uid);
        } else if (f.left.containsKey(viewer.uid)) {
            status = 6;
            joinTime = f.left.get(viewer.uid);
        } else if (f.applicants.containsKey(viewer.uid)) {
            status = 3;
        }
        return Json.obj("id", f.id, "user", userJson(f.owner, viewer), "title", f.title, "speech", f.speech,
                "speechDuration", f.speechDuration, "isRelated", f.sourceId.isEmpty() ? 0 : 1,
                "source", f.source, "sourceId", f.sourceId, "members", members,
                "memberCount", 1 + f.members.size(), "applyCount", f.applicants.size(),
                "ctime", String.valueOf(f.ctime), "mtime", String.valueOf(f.mtime),
                "distance", distance(viewer.gps, f.owner.gps), "joinStatus", status, "joinTime", joinTime,
                "isDel", f.dissolved, "setting", Json.obj("messageOn", !f.messageOff.contains(viewer.uid),
                        "applyOn", f.applyOn), "pushCount", f.pushed.size(), "readCount", f.readers.size(),
                "pushTo", f.pushTo);
    }

    /** Great-circle distance between two "lng,lat" points, "" when one is unknown. */
    static String distance(String a, String b) {
        try {
            String[] x = a.split(","), y = b.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(x[1])), lat2 = Math.toRadians(Double.parseDouble(y[1]));
            double dLng = Math.toRadians(Double.parseDouble(y[0]) - Double.parseDouble(x[0]));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            double m = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
            return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
        } catch (RuntimeException e) {
            return "";
        }
    }

    static boolean sameDay(long s1, long s2) {
        long offset = TimeZone.getDefault().getRawOffset();
        return (s1 * 1000 + offset) / 86400000L == (s2 * 1000 + offset) / 86400000L;
    }

    private static List<String> numbers(String list) {
        List<String> l = new ArrayList<String>();
        for (String n : (list == null ? "" : list).split(",")) {
            if (!n.trim().isEmpty()) {
                l.add(n.trim());
            }
        }
        return l;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, Object> ok(List<?> data) {
        return ok(data, "ok");
    }

    static Map<String, Object> ok(List<?> data, String message) {
        return Json.obj("code", 0, "message", message, "data", data, "count", data.size(), "useCache", false);
    }

    static Map<String, Object> err(int code, String message) {
        return Json.obj("code", code, "message", message, "data", new ArrayList<Object>(), "count", 0,
                "useCache", false);
    }
}
