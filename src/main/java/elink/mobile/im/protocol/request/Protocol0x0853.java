/*
 * Encodes the command 0x0853 request: a device UUID parsed from deviceName, platform and channel
 * bytes, and a 16-byte group UUID. These are followed by the bytes of the extra string when it is
 * set. Without extra the payload is 34 bytes.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0853 extends Protocol0x0803 {
	private String deviceName;
	private byte platform;
	private byte channel;
	private UUID groupId;
	private String extra;

	@Override
	public ConnectionState encode() {
		ConnectionState cmd = new ConnectionState();
		cmd.setCommand(0x0853);
		cmd.setRequest(true);
		IoBuffer b = newBuffer();
		byte[] data;
		// deviceName must be in the standard UUID text form, or UUID.fromString throws
		// IllegalArgumentException. A null name throws NullPointerException.
		UUID deviceId = UUID.fromString(this.deviceName);
		b.putLong(deviceId.getMostSignificantBits());
		b.putLong(deviceId.getLeastSignificantBits());
		b.put(this.platform);
		b.put(this.channel);
		// groupId must be set before encode.
		b.putLong(this.groupId.getMostSignificantBits());
		b.putLong(this.groupId.getLeastSignificantBits());
		// A null extra is skipped, so the payload ends right after the group id.
		if (this.extra != null)
			b.put(this.extra.getBytes());
		b.flip();
		data = new byte[b.limit()];
		b.get(data);
		b.free();
		cmd.setData(data);
		return cmd;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public boolean parse(byte[] data) {
		return false;
	}

	/**
	 * @param deviceName
	 *            the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(byte platform) {
		this.platform = platform;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(byte channel) {
		this.channel = channel;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

}
