/*
 * Decodes a 16-byte identifier and a kind byte; only when that byte is 0xFF does a paged member
 * list follow, introduced by a mode byte and three shorts (offset, limit, count). Each member is
 * an identifier, kind, mode and level bytes, then a name and a description, each with a one-byte
 * length, appended to the list getMembers returns. parse returns false at the first length that is
 * negative or too long, keeping members already added; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0806 extends BaseProtocol { 
	private UUID id;
	private byte kind;
	private byte mode;
	private short offset;
	private short limit;
	private short count;
	private List members = new ArrayList();

	private static boolean isReadable(IoBuffer buff, int length) {
		return length >= 0 && length <= buff.remaining();
	}

	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] message) {
		IoBuffer buff = wrapBuffer(message);
		this.id = new UUID(buff.getLong(), buff.getLong());
		this.kind = buff.get();
		// Comparing the unsigned value with 255 selects the 0xFF byte; any other kind leaves mode,
		// offset, limit, count and the list at their defaults.
		if ((0xFF & this.kind) == 255) {
			this.mode = buff.get();
			this.offset = buff.getShort();
			this.limit = buff.getShort();
			this.count = buff.getShort();
			// count is a signed short, so zero or a value of 0x8000 and up adds no members.
			for (int i = 0; i < count; i++) {
				TogetherMember tm = new TogetherMember();
				tm.setId(new UUID(buff.getLong(), buff.getLong()));
				tm.setKind(buff.get());
				tm.setMode(buff.get());
				tm.setLevel(buff.get());
	
				// The name length is stored in the member's flags field and read back through
				// getFlags to size the name, so flags on a parsed member holds that length.
				tm.setFlags(buff.get());
				if (!isReadable(buff, tm.getFlags())) {
					return false;
				}
				byte[] nb = new byte[tm.getFlags()];
				buff.get(nb);
				tm.setName(new String(nb));
	
				// Widened from a signed byte, so 0x80 to 0xFF give negative lengths that
				// isReadable rejects.
				int descriptionLength = (int) buff.get();
				if (!isReadable(buff, descriptionLength)) {
					return false;
				}
				byte[] db = new byte[descriptionLength];
				buff.get(db);
				tm.setDescription(new String(db));
				members.add(tm);
			}
		}
		return true;
	}

	public UUID getId() {
		return this.id;
	}

	public byte getKind() {
		return this.kind;
	}

	public List getMembers() {
		return this.members;
	}

	/**
	 * One decoded member; name and description use the platform default charset.
	 */
	public class TogetherMember {
		private UUID id;
		private byte kind;
		private byte mode;
		private byte level;
		private byte flags;
		private String name;
		private String description;

		public TogetherMember() {
		}

		@SuppressWarnings({ "unused" })
		public UUID getId() {
			return this.id;
		}

		public void setId(UUID id) {
			this.id = id;
		}

		@SuppressWarnings({ "unused" })
		public byte getKind() {
			return this.kind;
		}

		public void setKind(byte kind) {
			this.kind = kind;
		}

		@SuppressWarnings({ "unused" })
		public byte getMode() {
			return this.mode;
		}

		public void setMode(byte mode) {
			this.mode = mode;
		}

		public void setLevel(byte level) {
			this.level = level;
		}

		@SuppressWarnings({ "unused" })
		public byte getFlags() {
			return this.flags;
		}

		public void setFlags(byte flags) {
			this.flags = flags;
		}

		@SuppressWarnings({ "unused" })
		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		@SuppressWarnings({ "unused" })
		public void setDescription(String description) {
			this.description = description;
		}
	}

}
