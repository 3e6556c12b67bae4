/*
 * Encodes the command 0x0303 request: a four-byte group id, each member UUID as 16 bytes, then
 * mode, option, a four-byte version, priority and flag, then the name and remark bytes. Neither
 * the member set nor the two strings carry a count or length. With two members and empty strings
 * the payload is 44 bytes.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0303 extends BaseProtocol {
	private int groupId;
	private Set memberIds = new HashSet();
	private byte mode;
	private byte option;
	private int version;
	private byte priority;
	private byte flag;
	private String name = "";
	private String remark = "";

	public Protocol0x0303() {
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0303);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		b.putInt(this.groupId);
		UUID uuid;
		// HashSet iteration order is unspecified, so members are written in no fixed order.
		for (Iterator iter = memberIds.iterator(); iter.hasNext();) {
			uuid = (UUID) iter.next();
			b.putLong(uuid.getMostSignificantBits());
			b.putLong(uuid.getLeastSignificantBits());
		}
		b.put(this.mode);
		b.put(this.option);
		b.putInt(this.version);
		b.put(this.priority);
		b.put(this.flag);
		b.put(name.getBytes());
		b.put(remark.getBytes());
		b.flip();
		data = new byte[b.limit()];
		b.get(data);
		b.free();
		cmd.setData(data);
		return cmd;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}
}
