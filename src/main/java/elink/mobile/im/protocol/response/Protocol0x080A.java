/*
 * Decodes the reply to a group creation: a leading result byte picks the layout. Result 1 carries
 * group details that parse copies into a new LoginInfo, returned by getGroupInfo; results 0, 2 and
 * 3 carry nothing more and only set a fixed text for getMessage. encode returns null.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x080A extends BaseProtocol {
	private LoginInfo groupInfo;
	//返回成功0x01,失败0x00
	private int result;
	private String message;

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
		// The byte is sign-extended, so 0xFF becomes -1; a value outside 0 to 3 leaves both
		// groupInfo and message null while parse still returns true.
		this.result = buff.get();
		if (result==1) {
			groupInfo =new LoginInfo();
			UUID uuid=new UUID(buff.getLong(), buff.getLong());
			groupInfo.setGUUID(uuid.toString());
			// Byte and short values widen with their sign, so a version of 0xFFFF is stored as -1.
			groupInfo.setGType(Integer.valueOf(buff.get()));
			groupInfo.setGInfoVer(Integer.valueOf(buff.getShort()));
			groupInfo.setGPersVer(Integer.valueOf(buff.getShort()));
			// 跳过一个未使用的短整型字段
			buff.getShort();
			
			// Name and creator use signed one-byte lengths and the note a two-byte length; each
			// length is checked against the remaining bytes before its string is read.
			int length=buff.get();
			if (!isReadable(buff, length)) {
				return false;
			}
			byte[] dns = new byte[length];
			buff.get(dns);
			groupInfo.setGName(new String(dns));
			
			length=buff.getShort();
			if (!isReadable(buff, length)) {
				return false;
			}
			byte[] osb = new byte[length];
			buff.get(osb);
			groupInfo.setGNote(new String(osb));
			
			length=buff.get();
			if (!isReadable(buff, length)) {
				return false;
			}
			byte[] db = new byte[length];
			buff.get(db);
			groupInfo.setGCreater(new String(db));
			// Marks the new group record as not deleted.
			groupInfo.setDeleted(0);
		}else if (result==0) {
			this.message="创建失败,不允许创建群";
		}else if (result==2) {
			this.message="创建失败,没有权限";
			
		}else if (result==3) {
			this.message="创建失败,超过允许最大群数";
		}
		return true;
	}
	public LoginInfo getGroupInfo() {
		return groupInfo;
	}
	public int getResult() {
		return result;
	}
	public String getMessage() {
		return message;
	}
}
