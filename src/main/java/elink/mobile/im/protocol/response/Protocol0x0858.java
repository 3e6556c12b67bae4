/*
 * Decodes a response made of a 16-byte request id and a short count, then count records of a
 * 16-byte user id and a short-length-prefixed name, into a map from user id to name; encode
 * produces nothing.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取记录用户关系消息
 */
public class Protocol0x0858 extends BaseProtocol {

	/**
	 * 请求id
	 */
	private UUID requestId;
	
	/**
	 * 请求数据数量
	 */
	private short count;
	
	/**
	 * 返回对象
	 */
	private Map names = new HashMap();
	
	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] content) {
		IoBuffer buffer = wrapBuffer(content);
		/** 解析请求id **/
		requestId = new UUID(buffer.getLong(), buffer.getLong());
		
		/** 获取请求数量 **/
		count = buffer.getShort();
		
		/** 遍历保存用户数据 **/
		for (int i = 0; i < count; i++) {
			/** 用户编号 **/
			UUID userId = new UUID(buffer.getLong(), buffer.getLong());
			
			/** 用户名字 **/
			byte[] nameData = new byte[buffer.getShort()];
			// Fills the array exactly, so the next record starts right after the name; the bytes
			// are decoded with the default charset.
			buffer.get(nameData);
			String name = new String(nameData);
			
			// A repeated user id replaces the name stored earlier.
			names.put(userId, name);
		}
		return true;
	}

}
