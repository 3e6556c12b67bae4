package imserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the IM server's directory and message store: the organisation, accounts, groups,
 * news and apps seeded from directory.txt (beside this file), plus what the clients change while
 * it runs (presence, contact groups, groups, messages kept for offline users, history, events).
 */
final class Store {
    static final class Dept {
        UUID id, parent;
        String name;
        int no, version;
    }

    static final class User {
        UUID id;
        Dept dept;
        String login, password;
        final Map<String, String> card = new LinkedHashMap<>();
        int cardVersion = 1, avatarVersion, status, terminal;
        int contactsVersion = 1;
        final Map<String, List<UUID>> contacts = new LinkedHashMap<>();
        final List<ImServer.Conn> conns = new ArrayList<>();
        final List<Object[]> pending = new ArrayList<>(); // {Integer id, byte[] payload} kept until the user logs in
        boolean finishedOnce; // sent 0x0917 once since the server started
        final Map<UUID, byte[]> events = new LinkedHashMap<>(); // calendar event id -> 0x0913 body
        final List<Msg> selfChat = new ArrayList<>();

        String name() { return card.getOrDefault("FN", login); }
        int gender() { try { return Integer.parseInt(card.getOrDefault("X-GENDER", "2")); } catch (NumberFormatException e) { return 2; } }
        String signature() { return card.getOrDefault("SIGNATURE", ""); }

        String vCard() {
            StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\n");
            for (Map.Entry<String, String> e : card.entrySet()) sb.append(e.getKey()).append(':').append(e.getValue()).append("\r\n");
            return sb.append("END:VCARD\r\n").toString();
        }
    }

    static final class Group {
        UUID id, owner;
        int type, infoVersion = 1;
        String name, description;
        final Map<UUID, Integer> members = new LinkedHashMap<>(); // member -> role (1 owner, else the role byte of 0x080B)
    }

    /** One chat message as relayed: the 0x0847 body split into its fields, plus when it passed. */
    static final class Msg {
        UUID from, to, id;
        byte[] extras;      // u8 n + n (key, value) pairs
        byte[] style;       // style, effect, i32 color, font size: 7 bytes as sent
        byte[] font, content;
        int flag, time;     // flag: leading byte of 0xE002 (self chat)
    }

    static final class News { UUID id, accountId; String account, title, extra, body; long time; }

    static final class App { String id, name, shortName, packageName, activity, category; int infoVersion, iconVersion, apkVersion, sort, type; }

    static final class AppGroup { String name, title; int level, version; }

    final Map<UUID, Dept> depts = new LinkedHashMap<>();
    final Map<UUID, User> users = new LinkedHashMap<>();
    final Map<UUID, Group> groups = new LinkedHashMap<>();
    final List<Msg> history = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final List<App> apps = new ArrayList<>();
    final List<AppGroup> appGroups = new ArrayList<>();
    Dept root;
    int clientVersion;

    /** Reads directory.txt from the class path (imserver/directory.txt), else from stubs/imserver/. */
    static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("directory.txt");
        if (in == null) in = Files.newInputStream(Path.of("stubs/imserver/directory.txt"));
        Store s = new Store();
        List<String[]> later = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "dept": {
                        Dept d = new Dept();
                        d.id = UUID.fromString(f[1]);
                        d.parent = "-".equals(f[2]) ? null : UUID.fromString(f[2]);
                        d.name = f[3];
                        d.version = Integer.parseInt(f[4]);
                        d.no = s.depts.size() + 1;
                        s.depts.put(d.id, d);
                        if (d.parent == null) s.root = d;
                        break;
                    }
                    case "user": {
                        User u = new User();
                        u.id = UUID.fromString(f[1]);
                        u.dept = s.depts.get(UUID.fromString(f[2]));
                        u.login = f[3];
                        u.password = f[4];
                        u.card.put("VERSION", "2.1");
                        u.card.put("FN", f[5]);
                        u.card.put("ORG", s.root.name + ";" + u.dept.name);
                        u.card.put("TITLE", f[6]);
                        u.card.put("X-GENDER", f[7]);
                        u.card.put("TEL;CELL;VOICE", f[8]);
                        u.card.put("EMAIL;PREF;INTERNET", f[9]);
                        u.card.put("X-UID", u.id.toString().replace("-", ""));
                        u.card.put("SIGNATURE", f[10]);
                        u.avatarVersion = Integer.parseInt(f[11]);
                        s.users.put(u.id, u);
                        break;
                    }
                    default:
                        later.add(f);
                }
            }
        }
        for (String[] f : later) {
            switch (f[0]) {
                case "group": {
                    Group g = new Group();
                    g.id = UUID.fromString(f[1]);
                    g.type = Integer.parseInt(f[2]);
                    g.owner = s.byLogin(f[3]).id;
                    g.name = f[4];
                    g.description = f[5];
                    g.members.put(g.owner, 1);
                    for (String l : f[6].split(",")) g.members.putIfAbsent(s.byLogin(l).id, 2);
                    s.groups.put(g.id, g);
                    break;
                }
                case "contacts": {
                    List<UUID> ids = new ArrayList<>();
                    for (String l : f[3].split(",")) ids.add(s.byLogin(l).id);
                    s.byLogin(f[1]).contacts.put(f[2], ids);
                    break;
                }
                case "news": {
                    News n = new News();
                    n.id = UUID.fromString(f[1]);
                    n.accountId = UUID.nameUUIDFromBytes(Buf.utf8(f[2]));
                    n.account = f[2];
                    n.title = f[3];
                    n.extra = f[4];
                    n.body = f[5];
                    n.time = System.currentTimeMillis();
                    s.news.add(n);
                    break;
                }
                case "app": {
                    App a = new App();
                    a.id = f[1]; a.name = f[2]; a.shortName = f[3]; a.packageName = f[4]; a.activity = f[5];
                    a.infoVersion = Integer.parseInt(f[6]); a.iconVersion = Integer.parseInt(f[7]);
                    a.apkVersion = Integer.parseInt(f[8]); a.sort = Integer.parseInt(f[9]);
                    a.category = f[10]; a.type = Integer.parseInt(f[11]);
                    s.apps.add(a);
                    break;
                }
                case "appgroup": {
                    AppGroup g = new AppGroup();
                    g.name = f[1]; g.title = f[2]; g.level = Integer.parseInt(f[3]); g.version = Integer.parseInt(f[4]);
                    s.appGroups.add(g);
                    break;
                }
                case "notice": // kept for the user(s) until they log in, like any other push
                    for (User u : "*".equals(f[1]) ? s.users.values() : List.of(s.byLogin(f[1])))
                        u.pending.add(new Object[] {0x0700, Handlers.notice(Integer.parseInt(f[4]), f[2], f[3])});
                    break;
                case "appmsg":
                    s.byLogin(f[1]).pending.add(new Object[] {0x0925, new Buf().s2(f[2]).s2(s.byLogin(f[1]).id.toString()).s4(f[3]).i64(System.currentTimeMillis()).bytes()});
                    break;
                default:
                    throw new IOException("unknown record " + f[0]);
            }
        }
        return s;
    }

    User byLogin(String login) {
        for (User u : users.values()) if (u.login.equalsIgnoreCase(login)) return u;
        return null;
    }

    List<Dept> childDepts(UUID parent) {
        List<Dept> l = new ArrayList<>();
        for (Dept d : depts.values()) if (parent.equals(d.parent)) l.add(d);
        return l;
    }

    List<User> deptUsers(UUID dept) {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (u.dept.id.equals(dept)) l.add(u);
        return l;
    }

    /** Departments from the root down to d. */
    List<Dept> chain(Dept d) {
        List<Dept> l = new ArrayList<>();
        for (Dept x = d; x != null; x = x.parent == null ? null : depts.get(x.parent)) l.add(0, x);
        return l;
    }
}
