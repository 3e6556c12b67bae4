/*
 * Decodes a one-to-one chat message. The body holds sender and receiver IDs as
 * short-length-prefixed strings, then the content as an int-length-prefixed string, then an 8-byte
 * send time. Each length is checked against the bytes left. The first bad length makes parse
 * return false, and every later field stays unset. Strings use the platform default charset.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0925 extends BaseProtocol {
	private String fromId;
	private String toId;
	private String content;
	private long sendTime;

	public Protocol0x0925() {
	}
	
	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);
		// 发送方ID
		short fuuidlength = iobuf.getShort(); // 用户ID长度
		if (fuuidlength < 0 || fuuidlength > iobuf.remaining())
			return false;
		byte[] fuuidtemp = new byte[fuuidlength];
		iobuf.get(fuuidtemp);
		this.fromId = new String(fuuidtemp);
		// 接收方ID
		short muuidlength = iobuf.getShort(); // 用户ID长度
		if (muuidlength < 0 || muuidlength > iobuf.remaining())
			return false;
		byte[] muuidtemp = new byte[muuidlength];
		iobuf.get(muuidtemp);
		this.toId = new String(muuidtemp);
		// 消息内容
		int msglength = iobuf.getInt(); // 消息长度
		if (msglength < 0 || msglength > iobuf.remaining())
			return false;
		byte[] msgtemp = new byte[msglength];
		iobuf.get(msgtemp);
		this.content = new String(msgtemp);
		// 发送时间
		this.sendTime = iobuf.getLong();
		return true;
	}

	public String getFromId() {
		return fromId;
	}

	public String getToId() {
		return toId;
	}

	public String getContent() {
		return content;
	}

	public long getSendTime() {
		return sendTime;
	}


}
