/*
 * Encodes command 0x0214 as a mode byte followed by one record per Group. Each record is a type
 * byte, the name bytes, a short member count, and then that many 16-byte UUIDs. encode returns
 * null when mode is 0 or the group list is null or empty. Group is an inner, non-static class, so
 * each Group is created through an enclosing Protocol0x0214.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 设置好友分组
 * 
 */
public class Protocol0x0214 extends BaseProtocol {
    /**
     * 1 全部采用此分组信息 2 表示部分添加
     */
    private byte mode;
    /**
     * A raw list; encode casts each element to Group.
     */
    private List groups;

    public Protocol0x0214() {
        groups = new ArrayList();
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public ConnectionState encode() {
        if (mode == 0x00) return null;
        if (groups == null || groups.size() == 0) return null;

        ConnectionState req = new ConnectionState();
        req.setCommand(0x0214);
        req.setRequest(true);
        IoBuffer b = this.newBuffer();
        b.put(mode);
        // Example: mode 1 and one group with type 0, name "ab", count 1 and one UUID. This gives 1
        // + 1 + 2 + 2 + 16 = 22 bytes.
        for (Group item : (List<Group>) groups) {
            b.put(item.getType());
            // The name bytes use the platform default charset.
            b.put(item.getName().getBytes());
            b.putShort(item.getCount());
            // A null or empty member list writes no UUIDs, even when count is nonzero.
            if (item.getMembers() != null && item.getMembers().size() > 0) {
                // The loop runs count times and reads members by index, so members must hold at
                // least count UUIDs.
                for (int i = 0; i < item.getCount(); i++) {
                    UUID uuid = (UUID) item.getMembers().get(i);
                    b.putLong(uuid.getMostSignificantBits());
                    b.putLong(uuid.getLeastSignificantBits());
                }
            }
        }

        b.flip();

        byte[] temp = new byte[b.limit()];
        b.get(temp);
        b.free();

        req.setBody(temp);
        return req;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

    /**
     * One group record. encode sends count as it is and uses it to decide how many members to
     * read, so keep count equal to the number of UUIDs in members.
     */
    public class Group {
        private byte type;
        private String name;
        private short count;
        private List members;

        public Group() {
            members = new ArrayList();
        }

        public byte getType() {
            return type;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public short getCount() {
            return count;
        }

        public void setCount(short count) {
            this.count = count;
        }

        public List getMembers() {
            return members;
        }

        public void setMembers(List members) {
            this.members = members;
        }
    }

}
