/*
 * Decodes a response body into a list of GroupInfo records: a one-byte count, then for each record
 * a short-prefixed name, a short-prefixed title and two ints. parse appends to the same items list
 * that getItems returns. encode returns null, so this type is only read from the wire.
 */
package elink.mobile.im.protocol.response;

import elink.mobile.im.entity.GroupInfo;
import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

public class Protocol0x0924 extends BaseProtocol{
	private List items = new ArrayList();

	@Override
	public ConnectionState encode(){
		return null;
	}
	
	@Override
	public boolean parse(byte[] body){
		IoBuffer iobuf = wrapBuffer(body);
		// The count is one signed byte widened to short, so a byte of 0x80 or above reads as
		// negative and the loop adds nothing.
		short count = (short) iobuf.get(); // 数量
		if(count > 0){
			for (int i = 0; i < count; i++) {
				GroupInfo gInfo = new GroupInfo(); // 群组信息
				// 名称
				short nameLen = iobuf.getShort(); // 名称长度
				// A negative or oversized length makes parse return false, and records already
				// added stay in items.
				if (nameLen < 0 || nameLen > iobuf.remaining())
					return false;
				byte[] nameTemp = new byte[nameLen];
				iobuf.get(nameTemp);
				gInfo.setCatagoryId(new String(nameTemp));
				// 标题
				short titleLen = iobuf.getShort(); // 标题长度
				if (titleLen < 0 || titleLen > iobuf.remaining())
					return false;
				byte[] titleTemp = new byte[titleLen];
				iobuf.get(titleTemp);
				gInfo.setCatagoryName(new String(titleTemp));
				// 等级
				gInfo.setSort(iobuf.getInt());
				// 人数
				gInfo.setVer(iobuf.getInt());
				items.add(gInfo);
			}
		}
		return true;
	}

	public List getItems() {
		return items;
	}

	
	
}
