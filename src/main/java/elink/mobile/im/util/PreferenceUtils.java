/*
 * Static accessors for one private SharedPreferences file named by prefName, holding server
 * addresses, login identity and flags. Every write goes through putString2 or putInt2, which
 * commit synchronously on the calling thread. Each getter supplies its own default when a key is
 * absent.
 */
package elink.mobile.im.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    
    /**
     * Every accessor reads this name on each call, so changing it moves all later reads and writes
     * to another file.
     */
    public static String prefName = "Info";
    
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }   
    
    public static void putString2(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void putInt2(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
    
    //保存服务器信息，key中后面的数字为id号
    public static void saveServerInfo(Context context, int id, String ip, int port, int httpPort) {
        // Keys carry the id as a suffix, so id 2 writes "ip2", "port2" and "httpPort2", each in
        // its own commit.
        putString2(context, "ip"+id, ip);
        putInt2(context, "port"+id, port);
        putInt2(context, "httpPort"+id, httpPort);
    }

    public static String getServerIp(Context context, int id) {
        // Absent server keys read as null for the ip and 0 for the ports. The Integer results are
        // boxed ints and never null.
        return getPreferences(context)
                .getString("ip"+id, null);
    }

    public static Integer getServerPort(Context context, int id) {
        return getPreferences(context)
                .getInt("port"+id, 0);
    }

    public static Integer getServerHttpPort(Context context, int id) {
        return getPreferences(context)
                .getInt("httpPort"+id, 0);
    }

    public static void setUserName(Context context, String userName) {
        putString2(context, "userName", userName);
    }

    public static String getUserName(Context context) {
        return getPreferences(context)
                .getString("userName", "");
    }

    public static String getCurrentUid(Context context) {
        return getPreferences(context)
                .getString("currentUID", "");
    }

    public static void setCurrentUid(Context context, String currentUid) {
        putString2(context, "currentUID", currentUid);
    }

    public static void saveString(Context context, String key, String string) {
        putString2(context, key, string);
    }

    /**
     * Unset keys read as "" here and in the other string getters, except getServerIp and
     * isLoggedIn.
     */
    public static String getString2(Context context, String key) {
        return getPreferences(context)
                .getString(key, "");
    }
    
    public static void setDomainId(Context context, String domainID) {
        putString2(context, "domainID", domainID);
    }

    public static String getDomainId(Context context) {
        return getPreferences(context)
                .getString("domainID", "");
    }

    public static void setProtocol(Context context, String protocol) {
        putString2(context, "protocol", protocol);
    }

    public static String getProtocol(Context context) {
        return getPreferences(context)
                .getString("protocol","");
    }
    
    public static void setLoggedIn(Context context, String flag) {
        putString2(context, "isLogined", flag);
    }

    public static String isLoggedIn(Context context) {
        // The login flag is stored as a string and reads "0" when never set.
        return getPreferences(context)
                .getString("isLogined", "0");
    }

    /**
     * 客户端版本
     */
    public static void setClientVersion(Context context, String string) {
        putString2(context, "CLIENT_VERSION", string);
    }
}
