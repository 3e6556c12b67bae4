package imserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stands in for the IM server and its HTTP file server, which the client talks to and which
 * can't be had here. Frames as the client's CodecFilter/ResendFilter/FragmentFilter/KeepAlive
 * read and write them, over TCP and UDP on one port bound to 127.0.0.1; requests are answered by
 * {@link Handlers} from the state in {@link Store}; files by {@link FileServer}.
 * Start: {@code java -cp <classes>:mina-core.jar:slf4j-api.jar imserver.ImServer [imPort [httpPort]]}.
 */
public final class ImServer {
    static final int ACK = 0, PONG = 2, PING = 4;
    private static final AtomicInteger packetIds = new AtomicInteger(0x10000000), sequences = new AtomicInteger(1);
    static final boolean VERBOSE = Boolean.getBoolean("imserver.verbose");

    private NioSocketAcceptor tcp;
    private NioDatagramAcceptor udp;
    private FileServer http;
    private Handlers handlers;
    private int imPort, httpPort;
    private Store store;

    /** Starts on the given ports (0 = any free port, see {@link #imPort()}/{@link #httpPort()}). */
    public synchronized void start(int imPort, int httpPort) throws Exception {
        Store store = this.store = Store.load();
        store.clientVersion = Integer.parseInt(config().getProperty("client.version", "1").trim());
        handlers = new Handlers(store);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        IoHandlerAdapter io = new IoHandlerAdapter() {
            @Override public void sessionOpened(IoSession s) { s.setAttribute(Conn.class, new Conn(s)); }
            @Override public void messageReceived(IoSession s, Object m) { conn(s).received((IoBuffer) m); }
            @Override public void sessionClosed(IoSession s) { handlers.closed(conn(s)); }
            @Override public void exceptionCaught(IoSession s, Throwable t) { if (VERBOSE) t.printStackTrace(); }
        };
        tcp = new NioSocketAcceptor();
        tcp.setReuseAddress(true);
        tcp.getSessionConfig().setTcpNoDelay(true);
        tcp.setHandler(io);
        tcp.bind(new InetSocketAddress(lo, imPort));
        this.imPort = tcp.getLocalAddress().getPort();
        // The client's TCP/UDP choice (SocketClient.protocol) only changes the transport; frames are the same.
        udp = new NioDatagramAcceptor();
        udp.getSessionConfig().setReuseAddress(true);
        udp.setHandler(io);
        udp.bind(new InetSocketAddress(lo, this.imPort));
        http = new FileServer(store);
        this.httpPort = http.start(lo, httpPort);
    }

    public synchronized void stop() {
        if (tcp != null) tcp.dispose(true);
        if (udp != null) udp.dispose(true);
        if (http != null) http.stop();
        tcp = null; udp = null; http = null;
    }

    public int imPort() { return imPort; }
    public int httpPort() { return httpPort; }

    /** A user's contact groups as the server keeps them (0x0214 replaces them): group name → member ids. */
    public Map<String, List<UUID>> contacts(String login) {
        synchronized (handlers) { return new LinkedHashMap<>(store.byLogin(login).contacts); }
    }

    private Conn conn(IoSession s) {
        Conn c = (Conn) s.getAttribute(Conn.class);
        if (c == null) { c = new Conn(s); s.setAttribute(Conn.class, c); }
        return c;
    }

    /** The client's config.properties (class path root, else src/main/resources). */
    static Properties config() {
        Properties p = new Properties();
        try (InputStream in = ImServer.class.getClassLoader().getResourceAsStream("config.properties")) {
            if (in != null) p.load(in);
            else try (InputStream f = java.nio.file.Files.newInputStream(java.nio.file.Path.of("src/main/resources/config.properties"))) { p.load(f); }
        } catch (Exception e) {
            System.err.println("imserver: no config.properties; defaults IM 9999, HTTP 9090, client.version 1");
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        Properties p = config();
        int im = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(p.getProperty("network.port", "9999").trim());
        int hp = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(p.getProperty("http.port", "9090").trim());
        ImServer server = new ImServer();
        server.start(im, hp);
        System.out.println("imserver: IM tcp+udp 127.0.0.1:" + server.imPort() + ", HTTP 127.0.0.1:" + server.httpPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    /** One client connection (a TCP session or a UDP peer address): framing, acks, dedupe, fragments. */
    final class Conn {
        final IoSession session;
        final UUID token = UUID.randomUUID();
        Store.User user;
        private final IoBuffer in = IoBuffer.allocate(2048).setAutoExpand(true);
        private final ArrayDeque<Integer> seen = new ArrayDeque<>();
        private final Map<Integer, byte[][]> parts = new HashMap<>();
        private final Object out = new Object();

        Conn(IoSession session) { this.session = session; }

        synchronized void received(IoBuffer data) {
            in.put(data);
            in.flip();
            while (in.remaining() >= 17) {
                int start = in.position();
                byte[] h = new byte[16];
                in.get(h);
                int len = le(h, 14, 2);
                if (h[0] != 0 || in.remaining() < len + 1) {
                    in.position(start);
                    if (h[0] != 0) { session.closeNow(); return; } // bad sync: the stream is unaligned
                    break;
                }
                byte[] payload = new byte[len];
                in.get(payload);
                if ((in.get() & 0xFF) != 0xFF) { session.closeNow(); return; }
                frame(le(h, 1, 2), le(h, 3, 4), h[7] & 0xFF, le(h, 8, 2), le(h, 10, 2), le(h, 12, 2), payload);
            }
            in.compact();
        }

        private void frame(int id, int packetId, int ackFlag, int seq, int count, int index, byte[] payload) {
            if (VERBOSE) System.err.printf("imserver <- %04X pkt %d seq %d %d/%d len %d%n", id, packetId, seq, index, count, payload.length);
            if (id == ACK) return; // our frames go out with ack flag 0, so nothing waits for an ack
            if (id == PING) { // the client's KeepAliveFilter swallows pings before its ResendFilter: pong, no ack
                write(PONG, nextPacketId(), 0, seq, 1, 0, new Buf().u8(0xAA).uuid(token).i16(0).i32(-1).i16(0).bytes());
                return;
            }
            if (ackFlag == 0xFF) write(ACK, packetId, 0, seq, count, index, new byte[0]); // repeats are acked again
            if (seen.contains(packetId)) return;
            seen.add(packetId);
            if (seen.size() > 100) seen.poll();
            if (id == PONG) return;
            if (count > 1) {
                byte[][] p = parts.get(id << 16 | seq);
                if (p == null || p.length != count) parts.put(id << 16 | seq, p = new byte[count][]);
                if (index < count) p[index] = payload;
                for (byte[] b : p) if (b == null) return;
                parts.remove(id << 16 | seq);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] b : p) all.writeBytes(b);
                payload = all.toByteArray();
            }
            try {
                handlers.handle(this, id, payload);
            } catch (RuntimeException e) { // a short or malformed body: log it and keep the session
                System.err.printf("imserver: request %04X failed: %s%n", id, e);
                if (VERBOSE) e.printStackTrace();
            }
        }

        /**
         * Sends one protocol body, split into 1000-byte fragments like the client's FragmentFilter
         * (its receive side keys them by protocol id and sequence). Ack flag 0: the client acks
         * 0xFF frames but never requires the flag, and it dedupes by packet id, so each frame gets a new one.
         */
        void send(int id, byte[] payload) {
            if (VERBOSE) System.err.printf("imserver -> %04X len %d to %s%n", id, payload.length, user == null ? "?" : user.login);
            synchronized (out) { // not the receive lock: handlers send to other sessions while holding the Handlers lock
                int seq = sequences.getAndIncrement() & 0xFFFF;
                int count = Math.max(1, (payload.length + 999) / 1000);
                for (int i = 0; i < count; i++)
                    write(id, nextPacketId(), 0, seq, count, i, Arrays.copyOfRange(payload, i * 1000, Math.min(payload.length, (i + 1) * 1000)));
            }
        }

        private void write(int id, int packetId, int ackFlag, int seq, int count, int index, byte[] payload) {
            byte[] f = new Buf().u8(0).i16(id).i32(packetId).u8(ackFlag).i16(seq).i16(count).i16(index).i16(payload.length).raw(payload).u8(0xFF).bytes();
            session.write(IoBuffer.wrap(f));
        }
    }

    private static int nextPacketId() { return packetIds.getAndIncrement() & 0x7FFFFFFF; }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[off + i] & 0xFF);
        return v;
    }
}
