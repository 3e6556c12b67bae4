package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Request 0x0815: a 16-byte session id, kind, a 4-byte size and flag, then content with a 1-byte
 * length, then remark bytes to the end.
 */
public class Protocol0x0815 extends BaseProtocol {
	private UUID sessionId;
	private byte kind;
	private int size;
	private byte flag;
	private byte status;
	private String content;
	private String remark;

	/**
	 * @return the sessionId
	 */
	public UUID getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @param kind
	 *            the kind to set
	 */
	public void setKind(byte kind) {
		this.kind = kind;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(byte flag) {
		this.flag = flag;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(byte status) {
		this.status = status;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0815);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		b.putLong(this.sessionId.getMostSignificantBits());
		b.putLong(this.sessionId.getLeastSignificantBits());
		b.put(this.kind);
		b.putInt(this.size);
		b.put(this.flag);
		data = this.content.getBytes();
		// The length byte holds the encoded byte count and keeps only its low 8 bits. sessionId,
		// content and remark must be non-null.
		byte len = (byte) data.length;
		b.put(len);
		b.put(data);
		// remark has no length prefix, so it must stay last. For example, a 2-byte content and an
		// empty remark give 16+1+4+1+1+2 = 25 bytes.
		data = this.remark.getBytes();
		b.put(data);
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
