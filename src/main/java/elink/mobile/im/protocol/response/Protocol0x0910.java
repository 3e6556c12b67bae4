/*
 * Decodes a list of session records into Protocol0xE001 items, each wrapping a Protocol0x0848
 * built from the record. A record holds sender and receiver ids, a byte-counted map of byte
 * properties, several numeric header fields, a packed flag byte, a length-checked signature and a
 * length-checked UTF-8 text. Parsing stops with false when a declared length is negative or larger
 * than the bytes left.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取会话记录
 */
public class Protocol0x0910 extends BaseProtocol {

	/**
	 * 会话记录
	 */
	private List items = new ArrayList();

	@Override
	public ConnectionState encode() {
		return null;
	}
	
	public List getItems() {
		return this.items;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		// 返回记录数
		short count = buffer.getShort();
		for (int i = 0; i < count; i++) {
			Protocol0xE001 item = new Protocol0xE001();
			item.setSessionId(new UUID(buffer.getLong(), buffer.getLong()));
			
			// 发送的消息
			Protocol0x0848 message = new Protocol0x0848();
			// 发送者用户ID
			message.setId(new UUID(buffer.getLong(), buffer.getLong()));
			// 消息属性表
			Map<Byte, Byte> properties = new HashMap<Byte, Byte>();
			// 属性数量
			byte total = buffer.get();
			for (int j = 0; j < total; j++) {
				//属性键
				byte key = buffer.get();
				//属性值
				byte value = buffer.get();
				properties.put(key, value);
			}
			message.setMap(properties);
			// 接收者用户ID
			message.setUuid(new UUID(buffer.getLong(), buffer.getLong()));
			//优先级
			message.setKind(buffer.get());
			//序列号
			message.setWidth(buffer.getShort());
			//分片数
			message.setHeight(buffer.getShort());
			//状态码
			message.setMode(buffer.get());
			//发送时间
			message.setTimeout(buffer.getInt());
			// 消息标志(已读等)
			byte tmp = buffer.get();
			// 消息类别
			byte kind = (byte)((tmp & 112) >> 2);
			// 等级
			byte level = (byte)(tmp & 3);
			// 是否阅读
			byte read = (byte)((tmp & 128) >> 7);;
			// The flag byte packs read state in bit 7, kind in bits 4 to 6 shifted right by two,
			// and level in bits 0 to 1; for example 0x93 gives read 1, kind (0x10 >> 2) = 4 and
			// level 3.
			if (read == 0x01) {
				message.setOnline(true);
			} else {
				message.setOnline(false);
			}
			message.setFlag(kind);
			message.setLevel(level);
			message.setFlags(buffer.get());
			//消息长度
			message.setOffset(buffer.getInt());
			//加密模式
			message.setLimit(buffer.get());
			//数字签名
			byte signLength = buffer.get();
			// The check keeps a bad length from reading into the next record; records already
			// collected stay in items when false is returned.
			if (signLength < 0 || signLength > buffer.remaining()) {
				return false;
			}
			byte[] signs = new byte[signLength];
			buffer.get(signs);
			try {
				message.setTitle(new String(signs, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//文本消息
			int dataLength = buffer.getInt();
			if (dataLength < 0 || dataLength > buffer.remaining()) {
				return false;
			}
			byte[] data = new byte[dataLength];
			buffer.get(data);
			// Records whose text equals the fixed away message are skipped only after all their
			// bytes have been read, so the buffer stays aligned for the next record.
			try {
				String text = new String(data, "utf-8");
				//过滤消息
				if("您好,我现在不在位置上！".equals(text)) continue;
				message.setDescription(text);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			item.setPacket(message);
			items.add(item);
		}
		return true;
	}

}
