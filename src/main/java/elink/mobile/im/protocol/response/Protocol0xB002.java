/*
 * Decodes a meeting join response. It starts with a short-prefixed name and a join-mode byte that
 * selects the rest of the layout. Mode 0 carries a short-prefixed path decoded as UTF-8. Mode 1
 * carries a short-prefixed token and then a short count of UUID and short level pairs, which go
 * into levels. Any other mode stops after the byte. encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xB002 extends BaseProtocol {
	private String name; // 会议名称
	private byte type;
	private String path;
	private String token;
	/**
	 * Keys are UUIDs built from two longs and values are boxed shorts. A repeated UUID keeps the
	 * last level read.
	 */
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
			try {
				this.path = new String(pathTemp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (this.type == 1) {
			// 密码验证加入
			short tokenLen = iobuf.getShort();
			if (tokenLen < 0 || tokenLen > iobuf.remaining())
				return false;
			byte[] tokenTemp = new byte[tokenLen];
			iobuf.get(tokenTemp);
			this.token = new String(tokenTemp);
			short levelCount = iobuf.getShort();
			// A zero or negative level count adds no entries.
			for (int i = 0; i < levelCount; i++) {
				UUID levelId = new UUID(iobuf.getLong(), iobuf.getLong());
				short level = iobuf.getShort();
				this.levels.put(levelId, level);
			}
		}
		return true;
	}

}
