/*
 * Decodes a group identifier and a mode byte; only mode 1 is followed by two shorts, which parse
 * reads into first and second. getGroupId and getMode expose the header; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080E extends BaseProtocol {
	private UUID groupId;
	private byte mode;
	private short first;
	private short second;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.groupId = new UUID(buff.getLong(), buff.getLong());
		this.mode = buff.get();
		// Any other mode leaves first and second at 0.
		if (mode == 1) {
			this.first = buff.getShort();
			this.second = buff.getShort();
		}
		return true;
	}

	public UUID getGroupId() {
		return groupId;
	}

	public byte getMode() {
		return mode;
	}

}
