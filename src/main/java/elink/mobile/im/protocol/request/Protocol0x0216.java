/*
 * Encodes command 0x0216 from an alias and a token. The body is one length byte, the alias bytes,
 * and then the token bytes, which have no length prefix and run to the end of the body.
 */
package elink.mobile.im.protocol.request;

import elink.mobile.im.net.packet.ConnectionState;
import elink.mobile.im.protocol.BaseProtocol;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 设置昵称或备注
 * 
 */
public class Protocol0x0216 extends BaseProtocol {

    private String alias; // 昵称或备注
    private String token; // 备注所属人的标示
    
    public void setAlias(String alias){
        this.alias = alias;
    }
    public void setToken (String token){
        this.token = token;
    }
    @Override
    public ConnectionState encode() {
        // Returns null when either is null. Both must be set, because each is dereferenced
        // below.
        if(alias == null || token == null){
            return null;
        }
        ConnectionState req = new ConnectionState();
        req.setCommand(0x0216);
        req.setRequest(true);
        IoBuffer b  = this.newBuffer();
        byte[] alias_bytes = alias.getBytes();
        // Counts encoded bytes rather than characters. With alias "ab" the body begins 0x02, 'a',
        // 'b', and the token follows.
        b.put((byte)alias_bytes.length);
        b.put(alias_bytes);
        b.put(token.getBytes());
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

}
