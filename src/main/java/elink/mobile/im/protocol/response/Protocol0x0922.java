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
		info.setSender(new String(sender));
		byte[] receiver = new byte[buffer.getShort()];
		buffer.get(receiver);
		info.setReceiver(new String(receiver));
		byte[] content = new byte[buffer.getShort()];
		buffer.get(content);
		info.setContent(new String(content));
		byte[] avatar = new byte[buffer.getShort()];
		buffer.get(avatar);
		info.setAvatar(new String(avatar));
		byte[] nickname = new byte[buffer.getShort()];
		buffer.get(nickname);
		info.setNickname(new String(nickname));
		info.setSeq(buffer.getInt());
		info.setState(1);
		if(buffer.hasRemaining()) {
			info.setExtra(buffer.getInt());
			byte[] remark = new byte[buffer.getShort()];
			buffer.get(remark);
			info.setRemark(new String(remark));
			info.setKind(buffer.get());
		}
		return true;
	}
}
