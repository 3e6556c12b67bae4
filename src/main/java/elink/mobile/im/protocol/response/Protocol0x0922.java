/*
 * Decodes one record into a new ChatRecord: five short-length texts and an int version, plus an
 * int sort value, a short-length text and a type byte only when bytes remain. The state is always
 * set to 1.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

/** 群组
 *  身份信息
 */
public class Protocol0x0922 extends BaseProtocol {

	ChatRecord info ;

	@Override
	public ConnectionState encode() {
		return null;
	}

	public ChatRecord getInfo() {
		return info;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		info = new ChatRecord();
		byte[] sender = new byte[buffer.getShort()];
		buffer.get(sender);
		info.setAppId(new String(sender));
		byte[] receiver = new byte[buffer.getShort()];
		buffer.get(receiver);
		info.setAppName(new String(receiver));
		byte[] content = new byte[buffer.getShort()];
		buffer.get(content);
		info.setShortName(new String(content));
		byte[] avatar = new byte[buffer.getShort()];
		buffer.get(avatar);
		info.setPackageName(new String(avatar));
		byte[] nickname = new byte[buffer.getShort()];
		buffer.get(nickname);
		info.setActivity(new String(nickname));
		info.setInfover(buffer.getInt());
		info.setState(1);
		// Any bytes left after the version are taken as the start of the sort value, text and
		// type, which are then read together.
		if(buffer.hasRemaining()) {
			info.setSort(buffer.getInt());
			byte[] remark = new byte[buffer.getShort()];
			buffer.get(remark);
			info.setCatagoryId(new String(remark));
			info.setAppType(buffer.get());
		}
		return true;
	}
}
