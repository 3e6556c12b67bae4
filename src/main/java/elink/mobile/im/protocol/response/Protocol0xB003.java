/*
 * Decodes a group status response: a group UUID built from two longs, a short-prefixed name and a
 * flag byte. A second UUID for the owner follows only when the flag is 1; for any other flag
 * ownerId stays null. encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB003 extends BaseProtocol {
	private UUID groupId;
	private String groupName;
	private byte flag;
	private UUID ownerId;

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		// 群组ID
		this.groupId = new UUID(iobuf.getLong(), iobuf.getLong());
		// 会议名称
		int groupNameLength = iobuf.getShort();
		if (groupNameLength < 0 || groupNameLength > iobuf.remaining())
			return false;
		byte[] groupNameTemp = new byte[groupNameLength];
		iobuf.get(groupNameTemp);
		this.groupName = new String(groupNameTemp);
		// 状态标志
		this.flag = iobuf.get();
		if (flag == 1) {
			// 群主ID
			this.ownerId = new UUID(iobuf.getLong(), iobuf.getLong());
		}
		return true;
	}

}
