/*
 * Pins down the wire layout of several protocols: requests are encoded and their bytes compared,
 * and replies are parsed from bytes built by hand, all little-endian. ProtocolFactory turns a
 * command code into a new instance of its class.
 */
package elink.mobile.im.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0847;
import elink.mobile.im.protocol.request.Protocol0xA002;
import elink.mobile.im.protocol.request.Protocol0xE002;
import elink.mobile.im.protocol.response.Protocol0x0102;
import elink.mobile.im.protocol.response.Protocol0x0848;

/** Protocol classes as the client builds, sends and parses them. */
@RunWith(RobolectricTestRunner.class) // ProtocolFactory logs unknown codes through android.util.Log
public class ProtocolTest {

    /**
     * All multi-byte fields in these protocols are little-endian, so expected bytes are built the
     * same way.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A UUID takes 16 bytes: the most significant long, then the least significant, each
     * little-endian.
     */
    private static ByteBuffer putUuid(ByteBuffer b, UUID id) {
        return b.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
    }

    /**
     * Only the bytes written so far, up to the position, not the whole allocated array.
     */
    private static byte[] bytes(ByteBuffer b) {
        return Arrays.copyOf(b.array(), b.position());
    }

    @Test
    public void factoryBuildsTheClassForACode() {
        ProtocolFactory factory = ProtocolFactory.getInstance();
        assertTrue(factory.createProtocol(0x0102) instanceof Protocol0x0102);
        assertTrue(factory.createProtocol(0x0201) instanceof Protocol0x0201);
        assertNull(factory.createProtocol(0x7777));
    }

    @Test
    public void loginRequestAndReply() {
        Protocol0xA002 login = new Protocol0xA002();
        login.setKind((byte) 4);
        login.setName("张三");
        // The value given to setPort is the 16-bit length written before the password, 6 for
        // "secret".
        login.setPort((short) "secret".length());
        login.setPassword("secret");
        login.setMode((byte) 1);
        login.setExtra("reg");
        ConnectionState cs = login.encode();

        byte[] name = "张三".getBytes();
        // Kind byte, name length and name in the default charset, password length and password,
        // mode byte, then length 3 and "reg".
        ByteBuffer want = le(64).put((byte) 4).putShort((short) name.length).put(name).putShort((short) 6)
                .put("secret".getBytes()).put((byte) 1).putShort((short) 3).put("reg".getBytes());
        assertEquals(0xA002, cs.getStatus());
        assertTrue(cs.isConnected());
        assertArrayEquals(bytes(want), cs.getData());

        UUID user = UUID.randomUUID(), domain = UUID.randomUUID();
        // A success reply begins with 0xFF, then the user id, two single bytes, and three shorts
        // whose first two are read as major and minor, then the group id, zeroed fields, and last
        // the name read as content.
        ByteBuffer ok = putUuid(le(128).put((byte) 0xFF), user).put((byte) 1).put((byte) 2)
                .putShort((short) 3).putShort((short) 4).putShort((short) 5);
        putUuid(ok, domain).putShort((short) 0).putInt(0).put(new byte[16]).putInt(0).put("张三".getBytes());
        Protocol0x0102 reply = new Protocol0x0102();
        assertTrue(reply.parse(bytes(ok)));
        assertEquals(user, reply.getId());
        assertEquals(3, reply.getMajor());
        assertEquals(4, reply.getMinor());
        assertEquals(domain, reply.getGroupId());
        assertEquals("张三", reply.getContent());

        Protocol0x0102 refused = new Protocol0x0102();
        // A leading 0 marks a refusal, and the UTF-8 text after it comes back from getText.
        refused.parse(bytes(le(64).put((byte) 0).put("用户名或密码错误".getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        assertEquals("用户名或密码错误", refused.getText());
    }

    @Test
    public void chatMessageIsReadBackFromTheRelay() {
        UUID receiver = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");
        UUID messageId = UUID.randomUUID(), sender = UUID.randomUUID();
        Protocol0x0847 message = new Protocol0x0847();
        message.setUserId(receiver);
        message.setPeerId(messageId);
        message.setMode((byte) 1);
        Map<Byte, Byte> extras = new HashMap<Byte, Byte>();
        extras.put((byte) 0, (byte) 1);
        message.setExtras(extras);
        message.setType((byte) 1);
        message.setState((byte) 2);
        message.setSequence(0x00FF00);
        message.setFlags((byte) 10);
        message.setTitle("微软雅黑");
        message.setBody("你好 hello");
        byte[] sent = message.encode().getData();

        byte[] first = { 0x77, 0x66, 0x55, 0x44, 0x33, 0x22, 0x11, 0x00,
                (byte) 0xff, (byte) 0xee, (byte) 0xdd, (byte) 0xcc, (byte) 0xbb, (byte) 0xaa, (byte) 0x99, (byte) 0x88 };
        // The receiver id leads: its most significant long 0x0011223344556677 in little-endian
        // order is 77 66 55 44 33 22 11 00, and the least significant long gives ff ee dd cc bb aa
        // 99 88.
        assertArrayEquals(first, Arrays.copyOf(sent, 16));

        // the relay: the sender in front, the pairs and the message id as sent, the 0x0848 fixed
        // fields, then the title and the text as sent
        int pairsEnd = 16 + 1 + 2 + 16, titleAt = pairsEnd + 1 + 1 + 4 + 1;
        // The sender id takes the receiver id's place, and the fixed fields of 0x0848, ending with
        // the byte 10, go between the copied bytes and the title.
        ByteBuffer relay = putUuid(le(256), sender).put(sent, 16, pairsEnd - 16)
                .put((byte) 0).putShort((short) 0).putShort((short) 1).put((byte) 0).putInt(1700000000)
                .put((byte) 0).put((byte) 0).putInt(0).put((byte) 10).put(sent, titleAt, sent.length - titleAt);
        Protocol0x0848 in = new Protocol0x0848();
        assertTrue(in.parse(bytes(relay)));
        assertEquals(sender, in.getId());
        assertEquals((byte) 1, in.getMap().get((byte) 0));
        assertEquals(messageId, in.getUuid());
        assertEquals("微软雅黑", in.getTitle());
        assertEquals("你好 hello", in.getDescription());

        // self chat sends the same record after a zero byte
        Protocol0xE002 self = new Protocol0xE002();
        self.setRecord(message);
        byte[] selfSent = self.encode().getData();
        // One zero byte comes first, followed by the chat record's encoding unchanged.
        assertEquals(0, selfSent[0]);
        assertArrayEquals(sent, Arrays.copyOfRange(selfSent, 1, selfSent.length));
    }
}
