/*
 * Decodes a batch of chat messages into ChatMessage items. Each item holds a chat type, two UUIDs
 * stored as strings, a send time in seconds, priority, font colour, size and name, and
 * int-prefixed UTF-8 content. Each item is marked read, stamped with the local receive time and
 * given a message type derived from its content.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;
import elink.mobile.im.util.MessageUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0xE005 extends BaseProtocol {
	private List items = new ArrayList();

	@Override
	public ConnectionState encode() {
		return null;
	}

	public List getItems() {
		return items;
	}

	@Override
	public boolean parse(byte[] body) {
		IoBuffer iobuf = wrapBuffer(body);

		// item count; short; (listed)
		short itemCount = iobuf.getShort();

		// A NumberFormatException from the message type drops only that item. Every field has
		// already been read, so the next item still starts at the right offset.
		for (int i = 0; i < itemCount; i++) {
			try {
				ChatMessage item = new ChatMessage();
				// chat type
				item.setChatType(iobuf.get());
				// name&session id
				UUID nameUuid = new UUID(iobuf.getLong(), iobuf.getLong());
				item.setSender(nameUuid.toString());
				// person id
				UUID idUuid = new UUID(iobuf.getLong(), iobuf.getLong());
				item.setMsgID(idUuid.toString());
				// send time; int
				int stime = iobuf.getInt();
				// Seconds are widened to long before multiplying, so 2,000,000,000 becomes
				// 2,000,000,000,000 ms instead of overflowing an int.
				item.setSendTime(new Timestamp((long) stime * 1000));
				item.setRecvTime(new Timestamp(System.currentTimeMillis()));
				// priority
				item.setPriority(iobuf.get());
				// flag
				item.setFontColo(iobuf.getInt());
				item.setFontSize((int) iobuf.get());
				// data type
				int clen = (int) iobuf.get();
				if (clen < 0 || clen > iobuf.remaining())
					return false;
				byte[] cTemp = new byte[clen];
				iobuf.get(cTemp);
				item.setFontName(new String(cTemp, "UTF-8"));
				// content : byte[]
				int ctlen2 = iobuf.getInt();
				if (ctlen2 < 0 || ctlen2 > iobuf.remaining())
					return false;
				byte[] ctemp = new byte[ctlen2];
				iobuf.get(ctemp);
				String content = new String(ctemp, "UTF-8");
				item.setTxtMsg(content);
				item.setRead(true);
				item.setMsgType(Integer.parseInt(MessageUtil
						.getMessageType(content, null)));
				items.add(item);
			} catch (NumberFormatException nfex) {

			} catch (UnsupportedEncodingException e) {
			}

		}

		return true;
	}

}
