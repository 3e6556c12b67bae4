/*
 * Decodes a short count followed by that many 16-byte group ids into a new list, which replaces
 * userIds on each parse.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取群ID列表
 */
public class Protocol0x0916 extends BaseProtocol {

	private short count;  //群数量
	private UUID groupId;
	private ArrayList userIds;
	
	public short getCount() {
		return count;
	}
	public void setCount(short count) {
		this.count = count;
	}
	
	 
	public UUID getGroupId() {
		return groupId;
	}

	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}
    public ArrayList getUserIds() {
		return userIds;
	}
	public void setUserIds(ArrayList userIds) {
		this.userIds = userIds;
	}
	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		setCount(buffer.getShort());
		ArrayList datas = new ArrayList();
		for(int i=0;i<getCount();i++){
			// Each id passes through groupId, so after parse it holds the last id read; it stays
			// unchanged when the count is zero or negative.
			setGroupId(new UUID(buffer.getLong(), buffer.getLong()));
			datas.add(getGroupId());
		}
		setUserIds(datas);
		return true;
	}

	
}
