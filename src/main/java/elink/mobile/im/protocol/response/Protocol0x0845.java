/*
 * Decodes a counted list of search results. A leading short gives the item count; each item is a
 * 16-byte identifier, six strings each with a two-byte length, a 16-byte parent identifier, a
 * seventh length-prefixed string and a kind byte, decoded into a SearchItem and appended to items.
 * parse returns false at the first length that is negative or larger than the bytes left, keeping
 * items already added; encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0845 extends BaseProtocol {
	private short count; 
	private List items = new ArrayList();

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
		// A count of zero, or of 0x8000 and up (read as negative), yields an empty list and true.
		this.count = buff.getShort();
		// With all strings empty an item takes 47 bytes: a 16-byte id, six 2-byte lengths, a
		// 16-byte parent id, a 2-byte length and the kind byte; three such items need 2 + 141 =
		// 143 bytes.
		for (int i = 0; i < count; i++) {
			SearchItem item = new SearchItem();
			item.setId(new UUID(buff.getLong(), buff.getLong()));
			// The first length is held in a local before it is stored; the later lengths are
			// stored first and read back through the item's getters, which return the same value.
			short firstLength = buff.getShort();
			item.setFirstLength(firstLength);

			// Lengths are signed shorts, so 0x8000 to 0xFFFF read as negative and are rejected,
			// and each string holds at most 32767 bytes.
			if (!isReadable(buff, firstLength)) {
				return false;
			}
			byte[] nameBytes = new byte[firstLength];
			buff.get(nameBytes);
			item.setFirst(new String(nameBytes));
			item.setSecondLength(buff.getShort());

			if (!isReadable(buff, item.getSecondLength())) {
				return false;
			}
			byte[] remarkBytes = new byte[item.getSecondLength()];
			buff.get(remarkBytes);
			item.setSecond(new String(remarkBytes));
			item.setThirdLength(buff.getShort());

			if (!isReadable(buff, item.getThirdLength())) {
				return false;
			}
			byte[] departmentBytes = new byte[item.getThirdLength()];
			buff.get(departmentBytes);
			item.setThird(new String(departmentBytes));
			item.setFourthLength(buff.getShort());

			if (!isReadable(buff, item.getFourthLength())) {
				return false;
			}
			byte[] titleBytes = new byte[item.getFourthLength()];
			buff.get(titleBytes);
			item.setFourth(new String(titleBytes));
			item.setFifthLength(buff.getShort());

			if (!isReadable(buff, item.getFifthLength())) {
				return false;
			}
			byte[] contactBytes = new byte[item.getFifthLength()];
			buff.get(contactBytes);
			item.setFifth(new String(contactBytes));
			item.setSixthLength(buff.getShort());

			if (!isReadable(buff, item.getSixthLength())) {
				return false;
			}
			byte[] emailBytes = new byte[item.getSixthLength()];
			buff.get(emailBytes);
			item.setSixth(new String(emailBytes));
			// The parent identifier lies between the sixth and seventh strings, so the reads must
			// keep this order.
			item.setParentId(new UUID(buff.getLong(), buff.getLong()));
			item.setSeventhLength(buff.getShort());

			if (!isReadable(buff, item.getSeventhLength())) {
				return false;
			}
			byte[] hierarchyNameBytes = new byte[item.getSeventhLength()];
			buff.get(hierarchyNameBytes);
			item.setSeventh(new String(hierarchyNameBytes));
			// The kind byte ends the item; the next item's identifier starts right after it.
			item.setKind(buff.get());
			items.add(item);
		}
		return true;
	}

	/**
	 * One decoded item, each string kept beside the length that sized it; strings use the platform
	 * default charset.
	 */
	public class SearchItem {
		private UUID id;
		private short firstLength;
		private String first;
		private short secondLength;
		private String second;
		private short thirdLength;
		private String third;
		private short fourthLength;
		private String fourth;
		private short fifthLength;
		private String fifth;
		private short sixthLength;
		private String sixth;
		private UUID parentId;
		private short seventhLength;
		private String seventh;
		private byte kind;

		public SearchItem() {
		}

		public void setId(UUID id) {
			this.id = id;
		}

		public void setFirstLength(short firstLength) {
			this.firstLength = firstLength;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public short getSecondLength() {
			return this.secondLength;
		}

		public void setSecondLength(short secondLength) {
			this.secondLength = secondLength;
		}

		public void setSecond(String second) {
			this.second = second;
		}

		@SuppressWarnings({ "unused" })
		public short getThirdLength() {
			return this.thirdLength;
		}

		public void setThirdLength(short thirdLength) {
			this.thirdLength = thirdLength;
		}

		public void setThird(String third) {
			this.third = third;
		}

		public short getFourthLength() {
			return this.fourthLength;
		}

		public void setFourthLength(short fourthLength) {
			this.fourthLength = fourthLength;
		}

		public void setFourth(String fourth) {
			this.fourth = fourth;
		}

		@SuppressWarnings({ "unused" })
		public short getFifthLength() {
			return this.fifthLength;
		}

		public void setFifthLength(short fifthLength) {
			this.fifthLength = fifthLength;
		}

		public void setFifth(String fifth) {
			this.fifth = fifth;
		}

		@SuppressWarnings({ "unused" })
		public short getSixthLength() {
			return this.sixthLength;
		}

		public void setSixthLength(short sixthLength) {
			this.sixthLength = sixthLength;
		}

		public void setSixth(String sixth) {
			this.sixth = sixth;
		}

		public void setParentId(UUID parentId) {
			this.parentId = parentId;
		}

		public short getSeventhLength() {
			return this.seventhLength;
		}

		public void setSeventhLength(short seventhLength) {
			this.seventhLength = seventhLength;
		}

		public void setSeventh(String seventh) {
			this.seventh = seventh;
		}

		public void setKind(byte kind) {
			this.kind = kind;
		}
	}

}
