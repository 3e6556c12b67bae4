/*
 * Encodes the command 0x0601 request as a 16-byte device UUID, one channel byte, a two-byte count
 * and the raw payload bytes, which comes to 19 bytes plus the payload length.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0601 extends BaseProtocol {
	private UUID deviceId;
	private byte channel;
	private byte[] payload;
	private short count;

	public void setDeviceId(UUID deviceId) {
		this.deviceId = deviceId;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public void setCount(short count) {
		this.count = count;
	}

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0601);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		b.putLong(deviceId.getMostSignificantBits());
		b.putLong(deviceId.getLeastSignificantBits());
		b.put(this.channel);
		// count is written as given by setCount; encode does not compare it with the payload's
		// length.
		b.putShort(count);
		b.put(payload);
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
