/*
 * Decodes the same layout as Protocol0xB002: a short-prefixed name, a join-mode byte, then either
 * a path for mode 0 or, for mode 1, a token plus a short count of floor UUID and level pairs. The
 * difference is that this class decodes the path with the platform default charset rather than
 * UTF-8.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.HashMap;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB00A extends BaseProtocol {
	private String name; // 会议名称
	private byte type;
	private String path;
	private String token;
	private HashMap levels = new HashMap();

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		// 会议名称
		short groupLen = iobuf.getShort(); // 会议名称长度
		if (groupLen < 0 || groupLen > iobuf.remaining())
			return false;
		byte[] nameTemp = new byte[groupLen];
		iobuf.get(nameTemp);
		this.name = new String(nameTemp);
		// 加入模式
		this.type = iobuf.get();
		if (this.type == 0) {
			short pathLen = iobuf.getShort();
			if (pathLen < 0 || pathLen > iobuf.remaining())
				return false;
			byte[] pathTemp = new byte[pathLen];
			iobuf.get(pathTemp);
			// A multi-byte path decodes as intended only when the default charset matches the one
			// the sender used.
			this.path = new String(pathTemp);
		} else if (this.type == 1) {
			// 密码验证加入
			short tokenLen = iobuf.getShort();
			if (tokenLen < 0 || tokenLen > iobuf.remaining())
				return false;
			byte[] tokenTemp = new byte[tokenLen];
			iobuf.get(tokenTemp);
			this.token = new String(tokenTemp);
			// 楼层参数
			short levelCount = iobuf.getShort();
			for (int i = 0; i < levelCount; i++) {
				// 楼层ID
				UUID levelId = new UUID(iobuf.getLong(), iobuf.getLong());
				// 配置等级
				short level = iobuf.getShort();
				// A repeated floor UUID overwrites its earlier level.
				this.levels.put(levelId, level);
			}
		}
		return true;
	}


}
