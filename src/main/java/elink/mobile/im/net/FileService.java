package elink.mobile.im.net;

import com.b.a.c.a.d;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;

public class FileService {
	private static String baseUrl = "";
	private static String uploadUrl = "";
	private static String downloadUrl = "";

	static {
		String ip = PreferenceUtils.getServerIp(BaseApplication.getInstance(),1);
		int port = PreferenceUtils.getServerHttpPort(BaseApplication.getInstance(), 1);
		baseUrl = new StringBuffer().append("http://").append(ip).append(":").append(port).toString();
		uploadUrl = baseUrl + "/fileservice/fileupload.do";
		downloadUrl = baseUrl + "/fileservice/filedownload.do";
	}

	public static void upload(File file, String fileName, String md5, String type, d callBack){
		   com.b.a.a_2 http = new com.b.a.a_2();
		   com.b.a.c.d params = new com.b.a.c.d();
		   params.a("method","upload");
		   params.b("fileName", fileName);
		   params.b("md5",md5);
		   params.b("type", type);
		   params.a("file",file);
		   http.a(com.b.a.c.b.c_2.a_2.POST, uploadUrl, params,callBack);
	}

	public static void download(String md5, d callback){
		if(md5==null||"".equals(md5)){
			return;
		}
		if(!isWithin(StoragePaths.chatFileCachePath, md5)){
			return;
		}
		com.b.a.c.d params = new com.b.a.c.d();
		params.a("method", "download");
		params.b("md5", md5);
        com.b.a.a_2 https = new com.b.a.a_2();
        https.a(downloadUrl+"?md5="+md5, StoragePaths.chatFileCachePath+md5,true,false, callback);
	}

	public static void downloadUpdate(d callback) {
		com.b.a.c.d params = new com.b.a.c.d();
		params.a("method", "download");
		com.b.a.a_2 https = new com.b.a.a_2();
		String url = baseUrl + "/autoupdate/mobile/android/autoupdate.zip";
		https.a(url, StoragePaths.updatePath + "autoupdate.zip",true, false, callback);
	}

	public static void downloadIcon(String appId, d callback) {
		if(!isWithin(StoragePaths.appPath, appId+".new")) {
			return;
		}
		com.b.a.c.d params = new com.b.a.c.d();
		params.a("method", "download");
		com.b.a.a_2 https = new com.b.a.a_2();
		String url = baseUrl + "/appIcon/" + appId;
		String appPath = StoragePaths.appPath;
		File f = new File(appPath);
		if(!f.exists()) {
			// 建立目录
			f.mkdirs();
		}
		https.a(url, StoragePaths.appPath + appId+".new",true, false, callback);
	}

	public static void downloadApk(String appId, d callback) {
		if(!isWithin(StoragePaths.appPath, appId+".apk")) {
			return;
		}
		com.b.a.c.d params = new com.b.a.c.d();
		params.a("method", "download");
		com.b.a.a_2 https = new com.b.a.a_2();
		String url = baseUrl + "/appApk/" + appId+".apk";
		https.a(url, StoragePaths.appPath + appId+".apk",true, false, callback);
	}

	private static boolean isWithin(String base, String name) {
		String prefix = String.valueOf(base);
		try {
			File dir = new File(prefix + "x").getCanonicalFile().getParentFile();
			if(dir == null) {
				return false;
			}
			String dirPath = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
			File target = new File(prefix + name).getCanonicalFile();
			return target.getPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
}
