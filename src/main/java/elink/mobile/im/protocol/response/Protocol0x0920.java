/*
 * Decodes a short count of entries, each a short-length app id text and three int version numbers,
 * into SessionInfo objects appended to items.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.entity.SessionInfo;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 会话列表
 */
public class Protocol0x0920 extends BaseProtocol {
	
	private List items = new ArrayList();

	public List getItems() {
		return this.items;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		short count = buffer.getShort();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				SessionInfo info = new SessionInfo();
				// Each entry is read as the id length, the id bytes, then the info, icon and
				// package versions.
				byte[] data = new byte[buffer.getShort()];
				buffer.get(data);
				info.setAppId(new String(data));
				info.setInfover(buffer.getInt());
				info.setIconver(buffer.getInt());
				info.setApkver(buffer.getInt());
				this.items.add(info);
			}
		}
		return true;
	}
}
