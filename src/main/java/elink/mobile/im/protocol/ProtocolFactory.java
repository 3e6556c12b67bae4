/*
 * Builds protocol message objects from a numeric command code by reflection. The code becomes a
 * class name with four uppercase hex digits, which is looked up first in the response package and
 * then in the request package. The Class found is cached per code, so later calls skip the lookup
 * and only instantiate. The result is null when neither package has the class, or when an access
 * or instantiation error occurs.
 */
package elink.mobile.im.protocol;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协议工厂，负责根据命令号产生对应的协议实例 该类为单例模式
 * 
 */
public class ProtocolFactory {
    // 类缓存， 提高类加载速度。
    private static Map classCache = new ConcurrentHashMap();

    private static ProtocolFactory instance = null;

    private ProtocolFactory() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ProtocolFactory getInstance() {
        if (instance == null) {
            instance = new ProtocolFactory();
        }
        return instance;
    }

    /**
     * 根据命令号产生协议实例
     * 
     * @param code 命令号
     */
    public BaseProtocol createProtocol(int code) {
        BaseProtocol protocol = null;
        try {
            Object obj = classCache.get(code);
            if (obj == null) {
                // Pads with three zeros and keeps the last four characters. Code 0x20A gives
                // "00020a", which is trimmed to "020a" and uppercased, giving Protocol0x020A.
                // Codes above 0xFFFF keep only their low four hex digits.
                String temp = "000" + Integer.toHexString(code);
                String name = "Protocol0x" + temp.substring(temp.length() - 4).toUpperCase();
                try {
                    Class clazz = Class.forName("elink.mobile.im.protocol.response." + name);
                    // A Class is cached only after it has been found, so an unknown code is
                    // searched for again on every call.
                    classCache.put(code, clazz);
                    protocol = (BaseProtocol) clazz.newInstance();
                } catch (ClassNotFoundException ex) {
                    try {
                        Class clazz = Class.forName("elink.mobile.im.protocol.request." + name);
                        classCache.put(code, clazz);
                        protocol = (BaseProtocol) clazz.newInstance();
                    } catch (ClassNotFoundException ex2) {
                        ex.printStackTrace();
                        ex2.printStackTrace();
                        Log.e(ProtocolFactory.class.getName(), "获取命令实例类型失败，命令:" + Integer.toHexString(code));
                    }
                }
            } else {
                // Every call gets a new instance; only the Class is cached.
                protocol = (BaseProtocol) ((Class) obj).newInstance();
            }
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return protocol;
    }
}
