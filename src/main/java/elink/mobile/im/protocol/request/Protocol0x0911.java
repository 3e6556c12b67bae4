/*
 * Builds a command 0x0911 packet from the keyword kept in the inherited account field, plus two
 * shorts. The body is a two-byte length, the keyword bytes in the platform default charset, then
 * major and minor. setKeyword or setAccount has to run before encode, since encode calls getBytes
 * on the account string.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0911 extends Protocol0x0844 {

    private short major;
    private short minor;

    /** setAccount under the name the search screens call: the keyword searched for */
    public void setKeyword(String keyword) {
        setAccount(keyword);
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    @Override
    public ConnectionState encode() {
        ConnectionState bytes = new ConnectionState();
        bytes.setCommand(0x0911);
        bytes.setFlag(true);

        byte[] account = getAccount().getBytes();
        IoBuffer buffer = newBuffer();
        // Example: keyword "abc" gives 2 + 3 + 2 + 2 = 9 body bytes.
        buffer.putShort((short)account.length);
        buffer.put(account);
        buffer.putShort(major);
        buffer.putShort(minor);
        buffer.flip();
        byte[] body = new byte[buffer.limit()];
        buffer.get(body);
        buffer.free();

        bytes.setBody(body);

        return bytes;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }
}
