package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息传输协议
 */
public class Protocol0x0854 extends BaseProtocol {

	/**
	 * 服务器消息ID
	 */
	private UUID msgId;
	/**
	 * 消息类型
	 */
	private byte msgType;
	/**
	 * 接收者ID
	 */
	private UUID toId;
	/**
	 * 消息优先级
	 */
	private byte priority;
	/**
	 * 标识
	 */
	private byte flags;
	/**
	 * 序列号
	 */
	private short seqNo;
	/**
	 * 分片数
	 */
	private short pageSize;
	/**
	 * 处理状态
	 */
	private byte status;
	/**
	 * 发送时间
	 */
	private long timestamp;
	/**
	 * 加密模式
	 */
	private byte mode;
	/**
	 * 等级
	 */
	private byte level;
	/**
	 * 总长度
	 */
	private int size;
	/**
	 * 消息类别
	 */
	private byte kind;
	/**
	 * 文本内容
	 */
	private String content;
	/**
	 * 富文本
	 */
	private String text;
	
	/**
	 * 获取消息ID
	 * @return
	 */
	public UUID getMsgId() {
		return msgId;
	}
	
	/**
	 * 获取接收者ID
	 * @return
	 */
	public UUID getToId() {
		return this.toId;
	}
	
	/**
	 * 设置接收ID
	 * @param id
	 */
	public void setToId(UUID id) {
		this.toId = id;
	}
	
	/**
	 * 获取消息状态
	 * @return
	 */
	public byte getStatus() {
		return this.status;
	}
	
	/**
	 * 获取发送时间
	 * @return
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public ConnectionState encode() {
		return null;
	}
	
	/**
	 * 获取等级
	 * @return
	 */
	public byte getLevel() {
		return this.level;
	}
	
	/**
	 * 获取消息总长度
	 * @return
	 */
	public int getSize() {
		return this.size;
	}
	
	/**
	 * 获取消息类别
	 * @return
	 */
	public byte getKind() {
		return this.kind;
	}

	/**
	 * 获取文本内容
	 * @return
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * 获取富文本
	 * @return
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * 设置富文本
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = this.wrapBuffer(bytes);
		//通讯消息id
		msgId = new UUID(buffer.getLong(), buffer.getLong());
		//消息类型
		msgType = buffer.get();
		//接收方ID
		toId = new UUID(buffer.getLong(), buffer.getLong());
		//消息优先级
		priority = buffer.get();
		//标识
		flags = buffer.get();
		//序列号
		seqNo = buffer.getShort();
		//分片数
		pageSize = buffer.getShort();
		//处理状态
		status = buffer.get();
		//发送时间
		timestamp = buffer.getInt();
		//加密模式
		mode = buffer.get();
		//等级
		level = buffer.get();
		//消息总长度
		size = buffer.getInt();
		//消息类别
		kind = buffer.get();
		//文本内容
		int contentLen = buffer.get() & 0xFF;
		if (contentLen > buffer.remaining()) {
			return false;
		}
		byte[] contentByte = new byte[contentLen];
		buffer.get(contentByte);
		content = new String(contentByte);
		// 再获取富文本数据
		if (buffer.hasRemaining()) {
			byte[] textByte = new byte[buffer.remaining()];
			buffer.get(textByte);
			text = new String(textByte);
			text = text.replace("img:{info}", "");
		}
		return true;
	}
}
