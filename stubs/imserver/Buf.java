/*
 * A Buf made without data only writes, appending little-endian values to its byte stream; one made
 * from an array reads that array little-endian, and calling a read method on a writer fails
 * because it has no buffer.
 */
package imserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stands in for the IM server's payload reader/writer. Little-endian like the client's
 * BaseProtocol.newBuffer/wrapBuffer; a UUID is putLong(msb) then putLong(lsb); text is UTF-8.
 */
final class Buf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    Buf() { in = null; }

    Buf(byte[] data) { in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN); }

    static byte[] utf8(String s) { return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8); }

    /** Cuts UTF-8 text to at most max bytes without splitting a character (for the client's signed u8 lengths). */
    static byte[] utf8(String s, int max) {
        byte[] b = utf8(s);
        if (b.length <= max) return b;
        int n = max;
        while (n > 0 && (b[n] & 0xC0) == 0x80) n--;
        return Arrays.copyOf(b, n);
    }

    // ---- writing
    Buf u8(int v) { out.write(v); return this; }
    Buf i16(int v) { out.write(v); out.write(v >> 8); return this; }
    Buf i32(int v) { i16(v); i16(v >> 16); return this; }
    Buf i64(long v) { i32((int) v); i32((int) (v >> 32)); return this; }
    Buf uuid(UUID u) { i64(u.getMostSignificantBits()); i64(u.getLeastSignificantBits()); return this; }
    Buf raw(byte[] b) { out.write(b, 0, b.length); return this; }
    Buf s1(String s) { byte[] b = utf8(s, 127); u8(b.length); return raw(b); }
    Buf s2(String s) { byte[] b = utf8(s); i16(b.length); return raw(b); }
    Buf s4(String s) { byte[] b = utf8(s); i32(b.length); return raw(b); }
    Buf str(String s) { return raw(utf8(s)); }
    byte[] bytes() { return out.toByteArray(); }

    // ---- reading
    int u8() { return in.get() & 0xFF; }
    int i16() { return in.getShort(); }
    int i32() { return in.getInt(); }
    UUID uuid() { return new UUID(in.getLong(), in.getLong()); }
    byte[] take(int n) { byte[] b = new byte[n]; in.get(b); return b; }
    byte[] rest() { return take(in.remaining()); }
    String text(int n) { return new String(take(n), StandardCharsets.UTF_8); }
    String restText() { return new String(rest(), StandardCharsets.UTF_8); }
    int remaining() { return in.remaining(); }
}
