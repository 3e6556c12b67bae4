/*
 * Decodes a list of offline messages in arrival order. It reads a short count, then for each
 * message a type byte, a 16-byte message id, a short content length, that many content bytes and a
 * short sequence number, and keeps each one as an OfflineMessage.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0896 extends BaseProtocol {

	private short count;
	private List messages = new ArrayList();

	@Override
	public ConnectionState encode() {
		return null;
	}
	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		count = buffer.getShort();
		// A zero or negative count reads nothing and leaves the list empty.
		for(int i=0;i<count;i++){
			OfflineMessage message = new OfflineMessage();
			message.setType(buffer.get());
			message.setMsgId(new UUID(buffer.getLong(),buffer.getLong()));
			message.setLength(buffer.getShort());
			// The length is stored first and read back here to size the content array; the bytes
			// are decoded with the default charset.
			byte[] param=new byte[message.getLength()];
			buffer.get(param);
			message.setContent(new String(param));
			message.setSeqNo(buffer.getShort());
			messages.add(message);
		}

		return true;
	}
	/**
	 * Plain holder filled by parse; only the length has a getter.
	 */
	public class OfflineMessage{
		private byte type;
		private UUID msgId;
		private short length;
		private String content;
		private short seqNo;

		public void setType(byte type) {
			this.type = type;
		}

		public void setMsgId(UUID msgId) {
			this.msgId = msgId;
		}

		public short getLength() {
			return length;
		}

		public void setLength(short length) {
			this.length = length;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setSeqNo(short seqNo) {
			this.seqNo = seqNo;
		}
	}
}
