package imserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import imserver.ImServer.Conn;
import imserver.Store.Dept;
import imserver.Store.Group;
import imserver.Store.Msg;
import imserver.Store.User;

/**
 * Stands in for the IM server's request handling: each request the client sends
 * (protocol/request/*, encode) gets the reply its protocol/response/* parse reads, computed from
 * the request and the {@link Store}. One lock: requests are handled one at a time.
 */
final class Handlers {
    private final Store st;

    Handlers(Store st) {
        this.st = st;
        // The news it holds go to each user after login, kept like the notices and app messages (0x090D asks again).
        byte[] news = news();
        for (User u : st.users.values()) u.pending.add(new Object[] {0x090E, news});
    }

    static int now() { return (int) (System.currentTimeMillis() / 1000); }

    static byte[] notice(int level, String title, String content) {
        return new Buf().u8(0).u8(0).u8(0).u8(0).u8(0).i32(now()).u8(level).s1(title).s2(content).bytes();
    }

    synchronized void closed(Conn c) { offline(c); }

    synchronized void handle(Conn c, int id, byte[] p) {
        Buf b = new Buf(p);
        if (id == 0xA001) { register(c, b); return; }
        if (id == 0xA002) { login(c, b); return; }
        User u = c.user;
        if (u == null) return; // every other request needs a logged-in session (the client logs in right after 0x0002)
        switch (id) {
            case 0x0005: // logout: the next login comes from LoginActivity/SplashFragment, which send 0x0917 again
                u.finishedOnce = false;
                offline(c);
                break;
            case 0x0917: // "login finished": LoginActivity/SplashFragment send it after 0x0102; kept pushes follow
                u.finishedOnce = true;
                flush(c);
                break;
            case 0x0201: { User x = st.users.get(b.uuid()); if (x != null) c.send(0x0202, new Buf().uuid(x.id).i16(x.cardVersion).i16(0).str(x.vCard()).bytes()); break; }
            case 0x0203: { User x = st.users.get(b.uuid()); if (x != null) c.send(0x0205, avatar(x)); break; }
            case 0x0208: c.send(0x0209, contacts(u)); break;
            case 0x020C: saveCard(u, b.restText()); break;
            case 0x0210: { User x = st.users.get(b.uuid()); if (x != null) c.send(0x0211, new Buf().uuid(x.id).i16(x.cardVersion).i16(x.avatarVersion).u8(x.status).u8(x.terminal).bytes()); break; }
            case 0x0212: { Dept d = st.depts.get(b.uuid()); if (d != null) c.send(0x0213, new Buf().uuid(d.id).i16(d.version).bytes()); break; }
            case 0x0214: saveContacts(u, b); break;
            case 0x0216: changePassword(c, b); break;
            case 0x021E: { User x = st.byLogin(b.restText().trim()); c.send(0x021F, x == null ? new byte[] {0} : new Buf().u8(1).uuid(x.id).str(x.name()).bytes()); break; }
            case 0x0601: relay0601(c, b); break;
            case 0x0801: groupList(c); break;
            case 0x0803: { UUID g = b.uuid(); c.send(0x0804, groupInfo(g, member(g, u))); break; }
            case 0x0805: { // → 0x0806: TogetherListFragment asks it when 0x0802's info version changes, so the members list answers it
                UUID g = b.uuid();
                c.send(0x0806, groupMembers(g, member(g, u)));
                break;
            }
            case 0x0809: createGroup(c, b); break;
            case 0x080B: addMembers(c, b); break;
            case 0x080D: removeMembers(c, b); break;
            case 0x0811: disband(c, b); break;
            case 0x0815: groupMessage(c, b); break;
            case 0x0847: chat(c, b); break;
            case 0x0853: receipt(c, b); break;
            case 0x0897: { User x = st.users.get(b.uuid()); if (x != null) c.send(0x020F, presence(x)); break; } // chat opened: the peer's presence (0x0897 has no reply class)
            case 0x0907: department(c, b.uuid()); break;
            case 0x0909: { Buf r = new Buf(); List<User> l = st.deptUsers(b.uuid()); r.i16(l.size()); for (User x : l) r.uuid(x.id).u8(x.status).u8(x.terminal); c.send(0x090A, r.bytes()); break; }
            case 0x090B: { Group g = member(b.uuid(), u); Buf r = new Buf(); r.i16(g == null ? 0 : g.members.size()); if (g != null) for (UUID m : g.members.keySet()) r.uuid(m).u8(st.users.get(m).status); c.send(0x090C, r.bytes()); break; }
            case 0x090D: c.send(0x090E, news()); break;
            case 0x090F: history(c, b); break;
            case 0x0911: search(c, b); break;
            case 0x0913: { // the 0x0913 body (u8 0, event id, ...) is laid out as 0x0915 type 0 reads it: echoed to all the user's sessions
                b.u8();
                u.events.put(b.uuid(), p);
                for (Conn x : u.conns) x.send(0x0915, p);
                break;
            }
            case 0x0914: { // → 0x0916 (n, ids), which the dispatcher deletes one by one
                UUID e = b.uuid();
                byte[] r = u.events.remove(e) != null ? new Buf().i16(1).uuid(e).bytes() : new Buf().i16(0).bytes();
                for (Conn x : u.conns) x.send(0x0916, r);
                break;
            }
            case 0x0919: { Buf r = new Buf().i16(st.apps.size()); for (Store.App a : st.apps) r.s2(a.id).i32(a.infoVersion).i32(a.iconVersion).i32(a.apkVersion); c.send(0x0920, r.bytes()); break; }
            case 0x0921: app(c, b.text(b.i16())); break;
            case 0x0923: { Buf r = new Buf().u8(st.appGroups.size()); for (Store.AppGroup g : st.appGroups) r.s2(g.name).s2(g.title).i32(g.level).i32(g.version); c.send(0x0924, r.bytes()); break; }
            case 0xE002: selfChat(c, b); break;
            case 0xE004: selfHistory(c, b); break;
            default: if (ImServer.VERBOSE) System.err.printf("imserver: no handler for %04X%n", id);
        }
    }

    // ---- session

    private void register(Conn c, Buf b) {
        b.text(b.i16()); b.i32(); b.u8(); // iccid (setIccid, s2), bind type (i32), device type (u8); the info string is the tail
        String info = b.restText();       // "utf-8&<client version code>"
        c.send(0x0002, new Buf().u8(0xFF).uuid(c.token).i16(0).i32(-1).i16(0).str(info.contains("&") ? info.substring(0, info.indexOf('&')) : info).bytes());
        // updateType 0 (the user may choose), the server's version = config client.version; a different one opens UpdateActivity
        c.send(0x0107, new Buf().i32(0).i32(st.clientVersion).bytes());
    }

    private void login(Conn c, Buf b) {
        int kind = b.u8();
        String name = b.text(b.i16());
        int chars = b.i16(); // IMBaseService.sendLogin writes passwd.length(), a char count, then the bytes
        byte[] rest = b.rest();
        int n = 0;
        for (int i = 0; i < chars && n < rest.length; i++) {
            int lead = rest[n] & 0xFF;
            int len = lead < 0x80 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4;
            n += len;
            if (len == 4) i++; // a surrogate pair counts two chars
        }
        String password = new String(rest, 0, Math.min(n, rest.length), java.nio.charset.StandardCharsets.UTF_8);
        User u = st.byLogin(name);
        if (u == null || !u.password.equals(password)) {
            c.send(0x0102, new Buf().u8(0).str(u == null ? "用户不存在" : "密码错误").bytes());
            return;
        }
        if (c.user != null && c.user != u) offline(c);
        c.user = u;
        if (!u.conns.contains(c)) u.conns.add(c);
        u.status = 1;
        u.terminal = kind;
        // after the status the gender (LoginActivity keeps it on the own row); major = vCard version (≠ 0 makes Login/Splash ask 0x0201), minor = head picture version (compared with the stored one, then 0x0203)
        c.send(0x0102, new Buf().u8(0xFF).uuid(u.id).u8(u.status).u8(u.gender()).i16(u.cardVersion).i16(u.avatarVersion).i16(0)
                .uuid(st.root.id).i16(0).i32(0).uuid(c.token).i32(0).str(u.name()).bytes());
        announce(u);
        // A reconnect logs in again through ProtocolCallbackHandler with 0xA002 only (no 0x0917 follows), so kept pushes go now.
        if (u.finishedOnce) flush(c);
    }

    private void offline(Conn c) {
        User u = c.user;
        if (u == null) return;
        c.user = null;
        u.conns.remove(c);
        if (u.conns.isEmpty()) {
            u.status = 0;
            announce(u);
        }
    }

    private void flush(Conn c) {
        List<Object[]> l = new ArrayList<>(c.user.pending);
        c.user.pending.clear();
        for (Object[] o : l) c.send((Integer) o[0], (byte[]) o[1]);
    }

    /** Sends to every session of u but one; kept for u's next login when u has none. */
    private void deliver(User u, int id, byte[] p, Conn except) {
        if (u.conns.isEmpty()) u.pending.add(new Object[] {id, p});
        for (Conn x : u.conns) if (x != except) x.send(id, p);
    }

    private byte[] presence(User u) {
        return new Buf().uuid(u.id).u8(u.status).u8(u.terminal).str(u.signature()).bytes();
    }

    /** Presence goes to every online user: the organisation view and contact lists show anyone's status. */
    private void announce(User u) {
        byte[] p = presence(u);
        for (User x : st.users.values()) if (x != u) for (Conn c : x.conns) c.send(0x020F, p);
    }

    // ---- people

    private byte[] avatar(User u) {
        Buf r = new Buf().uuid(u.id).u8(u.avatarVersion > 0 ? 1 : 0).i16(u.avatarVersion).u8(0);
        if (u.avatarVersion > 0) r.raw(FileServer.png(u.id.hashCode()));
        return r.bytes();
    }

    private byte[] contacts(User u) {
        Buf r = new Buf().i16(u.contactsVersion).u8(Math.min(127, u.contacts.size()));
        int g = 0;
        for (Map.Entry<String, List<UUID>> e : u.contacts.entrySet()) {
            if (g++ == 127) break;
            r.s1(e.getKey()).i16(e.getValue().size());
            for (UUID id : e.getValue()) {
                User x = st.users.get(id);
                if (x == null) { r.uuid(id).i16(0).i16(0).u8(2).u8(0).u8(0).s1(""); continue; }
                r.uuid(x.id).i16(x.dept.no).i16(0).u8(x.gender()).u8(x.status).u8(x.terminal).s1(x.name());
            }
        }
        return r.bytes();
    }

    /** 0x0214: the whole contact-group tree, each group as u8 name length (Group.type), name, i16 count, ids. */
    private void saveContacts(User u, Buf b) {
        Map<String, List<UUID>> m = new LinkedHashMap<>();
        for (int g = b.u8(); g > 0; g--) {
            String name = b.text(b.u8());
            List<UUID> ids = new ArrayList<>();
            for (int n = b.i16(); n > 0 && b.remaining() >= 16; n--) ids.add(b.uuid());
            m.put(name, ids);
        }
        u.contacts.clear();
        u.contacts.putAll(m);
        u.contactsVersion++;
    }

    /** 0x020C: the vCard the client built (SignatureSaveClickListener); its fields replace the stored ones. */
    private void saveCard(User u, String text) {
        for (String line : text.split("\r?\n")) {
            int i = line.indexOf(':');
            String key = i < 0 ? "" : line.substring(0, i).toUpperCase();
            if (i > 0 && !key.equals("BEGIN") && !key.equals("END")) u.card.put(key, line.substring(i + 1).trim());
        }
        u.cardVersion++;
        u.dept.version++; // 0x0908 carries the vCards, and OrganizationFragment refetches only on a new department version
        announce(u); // the signature travels as the presence detail
    }

    private void changePassword(Conn c, Buf b) {
        String name = b.text(b.u8());
        String password = b.restText();
        if (!c.user.login.equalsIgnoreCase(name)) c.send(0x0217, new Buf().u8(0).str("用户名不正确").bytes());
        else if (password.isEmpty()) c.send(0x0217, new Buf().u8(0).str("新密码不能为空").bytes());
        else {
            c.user.password = password;
            c.send(0x0217, new Buf().u8(1).str("修改密码成功").bytes());
        }
    }

    private void department(Conn c, UUID id) {
        Dept d = st.depts.get(id);
        if (d == null) return;
        List<Dept> ds = st.childDepts(id);
        List<User> us = st.deptUsers(id);
        Buf r = new Buf().uuid(id).i16(d.version).i32(us.size()).i16(ds.size());
        for (Dept x : ds) r.uuid(x.id).s1(x.name);
        r.i16(us.size());
        // sortNo carries the avatar version: OrganizationFragment asks 0x0203 when it differs from the stored one;
        // state is the gender (ImProtocolHandler stores it as such) and the flag after the name the online status (OrganizationFragment)
        for (User x : us) r.uuid(x.id).i16(d.no).i16(x.avatarVersion).u8(x.gender()).u8(x.terminal).s1(x.name()).u8(x.status).s2(x.vCard());
        c.send(0x0908, r.bytes());
    }

    /** 0x0911: keyword in login, name or phone, or the user id; pages are 1-based; size 0 (GroupEcard's account lookup) returns all. */
    private void search(Conn c, Buf b) {
        String kw = b.text(b.i16()).trim().toLowerCase();
        int page = b.i16(), size = b.i16();
        List<User> hits = new ArrayList<>();
        for (User x : st.users.values())
            if (x.login.toLowerCase().contains(kw) || x.name().toLowerCase().contains(kw) || x.card.getOrDefault("TEL;CELL;VOICE", "").contains(kw)
                    || x.id.toString().equals(kw) || x.id.toString().replace("-", "").equals(kw)) hits.add(x);
        int from = size <= 0 ? 0 : Math.max(0, page - 1) * size, to = size <= 0 ? hits.size() : Math.min(hits.size(), from + size);
        Buf r = new Buf().i16(Math.max(0, to - from));
        for (User x : from < to ? hits.subList(from, to) : List.<User>of()) {
            r.uuid(x.id).i16(x.dept.no).i16(x.avatarVersion).s2(x.vCard()).u8(1);
            List<Dept> chain = st.chain(x.dept);
            r.u8(chain.size());
            for (Dept d : chain) r.uuid(d.id).i32(d.no).s1(d.name);
        }
        c.send(0x0912, r.i16(page).bytes());
    }

    private byte[] news() {
        Map<UUID, List<Store.News>> byAccount = new LinkedHashMap<>();
        for (Store.News n : st.news) byAccount.computeIfAbsent(n.accountId, k -> new ArrayList<>()).add(n);
        Buf r = new Buf().i16(byAccount.size());
        for (List<Store.News> l : byAccount.values()) {
            Store.News a = l.get(0);
            r.uuid(a.accountId).s2(a.account).uuid(a.accountId).i64(a.time).i16(l.size());
            for (Store.News n : l) r.uuid(n.id).s2(n.title).s2(n.extra).i16(n == a ? 1 : 0).i64(n.time); // the first is the headline
        }
        return r.bytes();
    }

    private void app(Conn c, String id) {
        for (Store.App a : st.apps)
            if (a.id.equals(id))
                c.send(0x0922, new Buf().s2(a.id).s2(a.name).s2(a.shortName).s2(a.packageName).s2(a.activity)
                        .i32(a.infoVersion).i32(a.sort).s2(a.category).u8(a.type).bytes());
    }

    // ---- groups

    private Group member(UUID id, User u) {
        Group g = st.groups.get(id);
        return g != null && g.members.containsKey(u.id) ? g : null;
    }

    private void groupList(Conn c) {
        List<Group> l = new ArrayList<>();
        for (Group g : st.groups.values()) if (g.members.containsKey(c.user.id)) l.add(g);
        Buf r = new Buf().i16(l.size());
        for (Group g : l) r.uuid(g.id).i16(g.members.size()).i16(g.infoVersion);
        c.send(0x0802, r.bytes());
    }

    private Buf groupBody(Buf r, Group g) {
        User owner = st.users.get(g.owner);
        return r.u8(g.type).i16(g.members.size()).i16(g.infoVersion).i16(0).s1(g.name).s2(g.description).s1(owner == null ? "" : owner.id.toString()); // the creator: GroupDataActivity compares it with the session's id (getAccount)
    }

    private byte[] groupInfo(UUID id, Group g) {
        Buf r = new Buf().uuid(id);
        return g == null ? r.u8(0).bytes() : groupBody(r.u8(0xFF), g).bytes();
    }

    private byte[] groupMembers(UUID id, Group g) {
        Buf r = new Buf().uuid(id);
        if (g == null) return r.u8(0).bytes();
        r.u8(0xFF).u8(0).i16(0).i16(g.members.size()).i16(g.members.size());
        for (Map.Entry<UUID, Integer> e : g.members.entrySet()) {
            User x = st.users.get(e.getKey());
            r.uuid(x.id).u8(e.getValue()).u8(x.status).u8(x.terminal).s1(x.name()).s1(x.card.getOrDefault("TITLE", ""));
        }
        return r.bytes();
    }

    private void createGroup(Conn c, Buf b) {
        int type = b.u8();
        String name = b.text(b.u8()).trim();
        String description = b.text(b.i16());
        if (name.isEmpty()) { c.send(0x080A, new byte[] {0}); return; }
        Group g = new Group();
        g.id = UUID.randomUUID();
        g.type = type;
        g.name = name;
        g.description = description;
        g.owner = c.user.id;
        g.members.put(g.owner, 1);
        st.groups.put(g.id, g);
        c.send(0x080A, groupBody(new Buf().u8(1).uuid(g.id), g).bytes());
    }

    /** 0x080B: any member may add; the byte after each id (0x02) is kept as the new member's role. */
    private void addMembers(Conn c, Buf b) {
        UUID id = b.uuid();
        Group g = member(id, c.user);
        List<User> added = new ArrayList<>();
        for (int n = b.i16(); n > 0; n--) {
            User x = st.users.get(b.uuid());
            int role = b.u8();
            if (g != null && x != null && !g.members.containsKey(x.id)) { g.members.put(x.id, role); added.add(x); }
        }
        if (added.isEmpty()) { c.send(0x080C, new Buf().uuid(id).u8(0).bytes()); return; }
        g.infoVersion++;
        c.send(0x080C, new Buf().uuid(id).u8(1).i16(g.members.size()).i16(g.infoVersion).bytes());
        for (User x : added) for (Conn xc : x.conns) xc.send(0x0804, groupInfo(id, g)); // their group list gains it
    }

    /** 0x080D: a member may remove itself (exit); only the owner removes others. The owner leaving hands the group on. */
    private void removeMembers(Conn c, Buf b) {
        UUID id = b.uuid();
        Group g = member(id, c.user);
        boolean ok = g != null;
        List<UUID> ids = new ArrayList<>();
        for (int n = b.i16(); n > 0; n--) ids.add(b.uuid());
        for (UUID x : ids) ok &= g != null && g.members.containsKey(x) && (x.equals(c.user.id) || g.owner.equals(c.user.id));
        if (!ok || ids.isEmpty()) { c.send(0x080E, new Buf().uuid(id).u8(0).bytes()); return; }
        for (UUID x : ids) g.members.remove(x);
        g.infoVersion++;
        if (g.members.isEmpty()) st.groups.remove(id);
        else if (!g.members.containsKey(g.owner)) { g.owner = g.members.keySet().iterator().next(); g.members.put(g.owner, 1); }
        c.send(0x080E, new Buf().uuid(id).u8(1).i16(g.members.size()).i16(g.infoVersion).bytes());
    }

    private void disband(Conn c, Buf b) {
        UUID id = b.uuid();
        Group g = member(id, c.user);
        if (g == null || !g.owner.equals(c.user.id)) { c.send(0x0812, new Buf().uuid(id).u8(0).bytes()); return; }
        st.groups.remove(id);
        byte[] r = new Buf().uuid(id).u8(0xFF).bytes();
        c.send(0x0812, r);
        for (UUID m : g.members.keySet()) for (Conn x : st.users.get(m).conns) if (x != c) x.send(0x0812, r); // members drop it too
    }

    /** 0x0815 → 0x0816: group id first, sender at offset 21; the 0x0815 tail (style .. text) is copied as is. */
    private void groupMessage(Conn c, Buf b) {
        UUID id = b.uuid();
        Group g = member(id, c.user);
        if (g == null) return;
        byte[] r = new Buf().uuid(id).u8(0).i16(0).i16(0).uuid(c.user.id).i16(0).i16(0).u8(0).i32(now()).raw(b.rest()).bytes();
        for (UUID m : g.members.keySet()) if (!m.equals(c.user.id)) deliver(st.users.get(m), 0x0816, r, null);
    }

    // ---- 1:1 chat

    /** Reads the 0x0847 body from the second field on: u8 n, n pairs, message id, style .. content. */
    private static Msg message(UUID from, UUID to, Buf b) {
        Msg m = new Msg();
        m.from = from;
        m.to = to;
        int n = b.u8();
        m.extras = new Buf().u8(n).raw(b.take(2 * n)).bytes();
        m.id = b.uuid();
        m.style = b.take(7);
        m.font = b.take(b.u8());
        m.content = b.rest();
        m.time = now();
        return m;
    }

    /** The 0x0848 body: sender, pairs, message id, priority, seqNo, pageSize, status, send time, then the sender's style .. content. */
    private static Buf body848(Buf r, Msg m, boolean sizedContent) {
        r.uuid(m.from).raw(m.extras).uuid(m.id).u8(0).i16(0).i16(0).u8(0).i32(m.time).raw(m.style).u8(m.font.length).raw(m.font);
        return sizedContent ? r.i32(m.content.length).raw(m.content) : r.raw(m.content);
    }

    /**
     * 0x0847: the first id is the receiver and the second the message id (ChatFragment.buildProtocol and
     * TranspondActivity.buildForwardRequest put the random id in peerId, written second). Relayed as
     * 0x0848 with the sender first (the dispatcher reads getId as the sender), kept when the peer is
     * offline, and shown to the sender's other sessions as 0xE001.
     */
    private void chat(Conn c, Buf b) {
        UUID to = b.uuid();
        Msg m = message(c.user.id, to, b);
        st.history.add(m);
        User peer = st.users.get(to);
        if (peer != null && peer != c.user) deliver(peer, 0x0848, body848(new Buf(), m, false).bytes(), null);
        byte[] mine = body848(new Buf().uuid(to), m, false).bytes();
        for (Conn x : c.user.conns) if (x != c) x.send(0xE001, mine);
    }

    /**
     * 0x0853 (message id, sign type, has-reply, original sender, reply) → 0x0854 to the original sender:
     * signer, sign type, the quoted message id, send time, the reply as content (s1, at most 127 bytes;
     * ImProtocolHandler.saveGroupMessage stores it with the quoted text, which ChatFragment.addSystemMessage shows). A sign-off without reply carries no text.
     */
    private void receipt(Conn c, Buf b) {
        UUID msg = b.uuid();
        int type = b.u8(), hasReply = b.u8();
        User to = st.users.get(b.uuid());
        String reply = hasReply == 1 ? b.restText() : "";
        if (to == null) return;
        deliver(to, 0x0854, new Buf().uuid(c.user.id).u8(type).uuid(msg).u8(0).u8(0).i16(0).i16(0).u8(0).i32(now())
                .u8(0).u8(0).i32(0).u8(0).s1(reply).bytes(), null);
    }

    /** 0x0601 (target, channel, type 257 shake / 514 file ready, key) → 0x0602 (sender, type, key) to a user, each other group member, or the sender's own other sessions. */
    private void relay0601(Conn c, Buf b) {
        UUID target = b.uuid();
        b.u8();
        int type = b.i16() & 0xFFFF;
        byte[] r = new Buf().uuid(c.user.id).i16(type).raw(b.rest()).bytes();
        Group g = member(target, c.user);
        if (g != null) {
            for (UUID m : g.members.keySet()) if (!m.equals(c.user.id)) deliver(st.users.get(m), 0x0602, r, null);
        } else if (target.equals(c.user.id)) {
            for (Conn x : c.user.conns) if (x != c) x.send(0x0602, r);
        } else if (st.users.containsKey(target)) {
            deliver(st.users.get(target), 0x0602, r, null);
        }
    }

    /** Newest first: ChatFragment.requestHistory pages back from the latest with start = page * size. */
    private static List<Msg> page(List<Msg> all, int start, int count) {
        List<Msg> l = new ArrayList<>();
        for (int i = all.size() - 1 - Math.max(0, start); i >= 0 && l.size() < count; i--) l.add(all.get(i));
        return l;
    }

    private void history(Conn c, Buf b) {
        UUID peer = b.uuid();
        int start = b.i32(), count = b.i32();
        UUID me = c.user.id;
        List<Msg> all = new ArrayList<>();
        for (Msg m : st.history)
            if (m.from.equals(me) && m.to.equals(peer) || m.from.equals(peer) && m.to.equals(me)) all.add(m);
        List<Msg> l = page(all, start, count);
        Buf r = new Buf().i16(l.size());
        for (Msg m : l) body848(r.uuid(m.to), m, true); // each item's session id is its receiver, as in 0xE001 (ImProtocolHandler.saveOfflineMessages stores it as Receiver)
        c.send(0x0910, r.bytes());
    }

    /** 0xE002 (flag, then a 0x0847 body) → 0xE003 (flag, then the 0x0848 body) to the user's other sessions; kept for 0xE004. */
    private void selfChat(Conn c, Buf b) {
        int flag = b.u8();
        Msg m = message(b.uuid(), c.user.id, b);
        m.flag = flag;
        c.user.selfChat.add(m);
        byte[] r = body848(new Buf().u8(flag), m, false).bytes();
        for (Conn x : c.user.conns) if (x != c) x.send(0xE003, r);
    }

    private void selfHistory(Conn c, Buf b) {
        int start = b.i32(), count = b.i32();
        List<Msg> l = page(c.user.selfChat, start, count);
        Buf r = new Buf().i16(l.size());
        for (Msg m : l) {
            Buf s = new Buf(m.style);
            s.u8(); s.u8();
            r.u8(m.flag).uuid(m.from).uuid(m.id).i32(m.time).u8(0).i32(s.i32()).u8(s.u8()).u8(m.font.length).raw(m.font).s4(new String(m.content, java.nio.charset.StandardCharsets.UTF_8));
        }
        c.send(0xE005, r.bytes());
    }
}
