/*
 * Static HTTP helpers for the file server. Each call first rebuilds the base, upload and download
 * URLs from the saved server IP and HTTP port, then sends one request through HttpUtils with the
 * caller's RequestCallback. Downloads that build a local file name from a caller value check the
 * path with isWithin. They return without any callback when that path falls outside the target
 * directory, or, for download, when the md5 is null or empty.
 */
package elink.mobile.im.net;

import com.web.client.http.callback.RequestCallback;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.IOException;

public class FileService {
	private static String baseUrl = "";
	private static String uploadUrl = "";
	private static String downloadUrl = "";

	// Read at each request, so a server changed in the settings (SetNetActivity) is used from the next request on.
	private static void readServer() {
		String ip = PreferenceUtils.getServerIp(BaseApplication.getInstance(),1);
		int port = PreferenceUtils.getServerHttpPort(BaseApplication.getInstance(), 1);
		baseUrl = new StringBuffer().append("http://").append(ip).append(":").append(port).toString();
		uploadUrl = baseUrl + "/fileservice/fileupload.do";
		downloadUrl = baseUrl + "/fileservice/filedownload.do";
	}

	/**
	 * Sends a POST with method=upload in the query string and the name, md5, type and file in the
	 * body.
	 */
	public static void upload(File file, String fileName, String md5, String type, RequestCallback callBack){
		readServer();
		   com.web.client.HttpUtils http = new com.web.client.HttpUtils();
		   com.web.client.http.RequestParams params = new com.web.client.http.RequestParams();
		   params.addQueryStringParameter("method","upload");
		   params.addBodyParameter("fileName", fileName);
		   params.addBodyParameter("md5",md5);
		   params.addBodyParameter("type", type);
		   params.addBodyParameter("file",file);
		   http.send(com.web.client.http.HttpMethod.POST, uploadUrl, params,callBack);
	}

	public static void download(String md5, RequestCallback callback){
		readServer();
		if(md5==null||"".equals(md5)){
			return;
		}
		// The md5 is also the cached file name, so a value that resolves outside the chat cache
		// directory is refused.
		if(!isWithin(StoragePaths.chatFileCachePath, md5)){
			return;
		}
		com.web.client.http.RequestParams params = new com.web.client.http.RequestParams();
		params.addQueryStringParameter("method", "download");
		params.addBodyParameter("md5", md5);
        com.web.client.HttpUtils https = new com.web.client.HttpUtils();
        https.download(downloadUrl+"?md5="+md5, StoragePaths.chatFileCachePath+md5,true,false, callback);
	}

	public static void downloadUpdate(RequestCallback callback) {
		readServer();
		com.web.client.http.RequestParams params = new com.web.client.http.RequestParams();
		params.addQueryStringParameter("method", "download");
		com.web.client.HttpUtils https = new com.web.client.HttpUtils();
		String url = baseUrl + "/autoupdate/mobile/android/autoupdate.zip";
		// Fixed URL and fixed target file, so every update download writes to the same
		// autoupdate.zip path under updatePath.
		https.download(url, StoragePaths.updatePath + "autoupdate.zip",true, false, callback);
	}

	public static void downloadIcon(String appId, RequestCallback callback) {
		readServer();
		if(!isWithin(StoragePaths.appPath, appId+".new")) {
			return;
		}
		com.web.client.http.RequestParams params = new com.web.client.http.RequestParams();
		params.addQueryStringParameter("method", "download");
		com.web.client.HttpUtils https = new com.web.client.HttpUtils();
		String url = baseUrl + "/appIcon/" + appId;
		String appPath = StoragePaths.appPath;
		File f = new File(appPath);
		// Only the icon download creates the app directory when it is missing; downloadApk writes
		// to the same directory without creating it.
		if(!f.exists()) {
			// 建立目录
			f.mkdirs();
		}
		https.download(url, StoragePaths.appPath + appId+".new",true, false, callback);
	}

	public static void downloadApk(String appId, RequestCallback callback) {
		readServer();
		if(!isWithin(StoragePaths.appPath, appId+".apk")) {
			return;
		}
		com.web.client.http.RequestParams params = new com.web.client.http.RequestParams();
		params.addQueryStringParameter("method", "download");
		com.web.client.HttpUtils https = new com.web.client.HttpUtils();
		String url = baseUrl + "/appApk/" + appId+".apk";
		https.download(url, StoragePaths.appPath + appId+".apk",true, false, callback);
	}

	/**
	 * Returns true only when base+name, after canonical resolution of ".." and links, lies under
	 * the directory that base+name sits in. That directory is the parent of base+"x", so a base of
	 * "/cache/" and a base of "/cache/pre" both give "/cache/". Example: base "/cache/" with name
	 * "../etc" resolves to "/etc", which does not start with "/cache/", so the result is false. A
	 * failed resolution also gives false.
	 */
	private static boolean isWithin(String base, String name) {
		String prefix = String.valueOf(base);
		try {
			File dir = new File(prefix + "x").getCanonicalFile().getParentFile();
			if(dir == null) {
				return false;
			}
			// The trailing separator keeps a path such as "/cachex/f" from matching a directory of
			// "/cache".
			String dirPath = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
			File target = new File(prefix + name).getCanonicalFile();
			return target.getPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
}
