/*
 * Decodes a sign-in record: a type byte, a 16-byte user id kept as text, two byte-length strings,
 * creation and update times in seconds converted to milliseconds, and an optional parameter block.
 * When the block flag is 1, hours and minutes are read to work out the start time, and the
 * remaining fields are read but not stored.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0915 extends BaseProtocol{

	//签到类型
	private byte type;
	//用户id
	private String userId;
	//签到点名称
	private String name;
	//签到地点备注信息
	private String memo;
	//创建时间
	private long createTime;
	//更新时间
	private long updateTime;
	//开始时间
	private long startTime;

	public String getUserId() {
		return userId;
	}


	public String getName() {
		return name;
	}

	
	public String getMemo() {
		return memo;
	}

	
	public long getCreateTime() {
		return createTime;
	}


	public long getUpdateTime() {
		return updateTime;
	}

	
	public byte getType() {
		return type;
	}



	public long getStartTime() {
		return startTime;
	}




	@Override
	public ConnectionState encode() {
		return null;
	}

	@Override
	public boolean parse(byte[] bytes) {
		IoBuffer buffer = wrapBuffer(bytes);
		//签到类型
		type=buffer.get();
		//用户编号
		userId=new UUID(buffer.getLong(),buffer.getLong()).toString();
		//签到名字的长度
		byte nameLen=buffer.get();
		// Masking with 0xFF reads the length as 0 to 255 rather than as a negative size.
		byte[]nameBytes=new byte[nameLen & 0xFF];
		buffer.get(nameBytes);
		name=new String(nameBytes);
		//签到地点备注信息的长度
		byte memoLen=buffer.get();
		byte[]memoBytes=new byte[memoLen & 0xFF];
		buffer.get(memoBytes);
		memo=new String(memoBytes);


		//创建时间
		createTime=((long)buffer.getInt())*1000l;
		//更新时间
		updateTime=((long)buffer.getInt())*1000l;
		//签到参数标志
		short length=(short)buffer.get();
		// For example, 2 hours and 30 minutes subtract 7,200,000 plus 1,800,000 ms, so the start
		// falls 9,000,000 ms before creation; with any other flag value startTime stays 0.
		if(1==length){
			// 读取后不使用的字段
			buffer.get();

			//小时数
			short timelen = buffer.getShort();
			//分钟数
			byte minLen = buffer.get();
			// 开始时间 = 创建时间 - 小时数 - 分钟数
			startTime=createTime - timelen * 60 * 60 * 1000 - minLen * 60 * 1000;

			// 读取后不使用的字段
			buffer.get();
			buffer.getShort();
			buffer.get();
			buffer.getShort();
			// The three text fields are read only to move past them; each has a one-byte length.
			if(buffer.get() == 1){
				buffer.get();
				byte[] firstText = new byte[buffer.get()];
				buffer.get(firstText);
				new String(firstText);
				byte[] secondText = new byte[buffer.get()];
				buffer.get(secondText);
				new String(secondText);
				byte[] thirdText = new byte[buffer.get()];
				buffer.get(thirdText);
				new String(thirdText);
				buffer.get();
			}
		}

		return true;
	}

}
