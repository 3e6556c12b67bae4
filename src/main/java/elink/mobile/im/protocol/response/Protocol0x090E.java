/*
 * Decodes a list of chat sessions into ChatSession objects appended to the list returned by
 * getItems. Each session has a 16-byte id, a short-length UTF-8 name, a 16-byte icon or group id,
 * a long creation time and a short-counted list of members, and each member is built into a
 * UserProfile. The entity setters are used under their own names for these values, so this mapping
 * alone decides which field each value lands in.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取会话列表
 */
public class Protocol0x090E extends BaseProtocol {

	/**
	 * 会话数量
	 */
	private short count;
	/**
	 * 会话列表
	 */
	private List items = new ArrayList();



	/**
	 * 返回会话列表
	 * @return
	 */
	public List getItems() {
        return items;
    }
	
	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		this.count = buffer.getShort();
		if (this.count > 0) {
			for (int i = 0; i < this.count; i++) {
				ChatSession item = new ChatSession();
		        UUID id = new UUID(buffer.getLong(),buffer.getLong());
                item.setAccountID(id.toString());					// 会话ID
                // The length prefix is a signed short; the name is decoded as UTF-8, with the
                // default charset used only as a fallback.
                byte[] nickname = new byte[buffer.getShort()];
                buffer.get(nickname);
                try {
                	item.setNickname(new String(nickname, "UTF-8"));	// 会话名称
				} catch (UnsupportedEncodingException e) {
					item.setNickname(new String(nickname));
				}
				
				// The same variable now holds the icon id; it is used for every member's message
				// id and for the session's own message id below, so it must not be reassigned
				// inside the member loop.
				id = new UUID(buffer.getLong(),buffer.getLong());	// 群头像（群ID）	用户头像ID
				long created = buffer.getLong();				// 会话创建时间
				
				// 群用户数量
				short usercount = buffer.getShort();
				// 	群用户列表（群用户数量*）
				List users = new ArrayList();
				if (usercount > 0) {
					for (int j = 0; j < usercount; j++) {
						// 用户编号
						UUID userid = new UUID(buffer.getLong(),buffer.getLong());
						// 姓名
						byte[] username = new byte[buffer.getShort()];
						buffer.get(username);
						String str;
						try {
							str = new String(username, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							str = new String(username);
						}
						// 第二个文本字段
						byte[] extraData = new byte[buffer.getShort()];
						buffer.get(extraData);
						String extra;
						try {
							extra = new String(extraData, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							extra = new String(extraData);
						}
						// state 状态
						short state = buffer.getShort();
						// This value and the session creation time are both passed straight to
						// Timestamp, which takes milliseconds since the epoch.
						long laseUpdate = buffer.getLong();


						UserProfile info = new UserProfile();
						info.setNewsID(userid.toString());			// 用户ID
						info.setMessageID(id.toString());
						info.setTitle(str);
						info.setTopic(extra);
						info.setIsHeadLine(state);										// 状态
						info.setCreateTime(new Timestamp(laseUpdate));	// 最后更新
						
						users.add(info);
					}
				}
				
				item.setMessageID(id.toString());							// 会话图标（群ID）
				item.setCreateTime(new Timestamp(created));	// 创建时间
				item.setMessages(users);								// 用户列表	
				
				items.add(item);
			}
		}
		return true;
	}

	
}
