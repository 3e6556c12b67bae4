package elink.mobile.im.util;

import android.content.Context;
import android.os.Environment;

public class DeviceUtil {

    /**
     * 获取当前的存储介质是否可用
     *
     * @return true为可用，false为不可用
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so read-only media returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }
    /**
     * 获取客户端版本
     * @return    int
     */
    public static int getClientVersionCode(Context context) {
        int clientVersionCode = 0;
        try {
            // The version UpdateActivity saved when it handed a newer package to the installer
            // (setClientVersion) stands before the one the config ships with.
            String versionCodeStr = PreferenceUtils.getPreferences(context).getString("CLIENT_VERSION", AppConfig.getValue("client.version"));
            // A missing or empty value gives 0. A non-numeric value throws, is caught, and also
            // gives 0.
            clientVersionCode = Integer.parseInt((versionCodeStr == null || "".equals(versionCodeStr))?"0":versionCodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientVersionCode;
    }
}
