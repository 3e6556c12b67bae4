/*
 * Decodes a short count, then that many records of a 16-byte user id, a status byte and a level
 * byte, into two maps keyed by user id: one for status and one for level.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取客户状态
 */
public class Protocol0x090A extends BaseProtocol {

	/**
	 * 请求数据数量
	 */
	private short count;
	
	/**
	 * 状态对象
	 */
	private Map statusMap = new HashMap();
	private Map levelMap = new HashMap();
	
	
	public short getCount() {
		return count;
	}

	public void setCount(short count) {
		this.count = count;
	}

	public Map getStatusMap() {
		return statusMap;
	}

	public Map getLevelMap() {
		return levelMap;
	}
	
	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		
		/** 获取请求数量 **/
		setCount(buffer.getShort());
		
		/** 遍历保存用户数据 **/
		for (int i = 0; i < getCount(); i++) {
			/** 用户编号 **/
			UUID userId = new UUID(buffer.getLong(),buffer.getLong());
			/** 用户状态 **/
			byte status = buffer.get();

			byte level = buffer.get();
			
			// Bytes are widened to Integer with their sign kept, so a wire byte 0xFF is stored as
			// -1; a repeated user id overwrites both entries.
			statusMap.put(userId, (int) status);
			levelMap.put(userId,(int)level);
		}
		return true;
	}

}
