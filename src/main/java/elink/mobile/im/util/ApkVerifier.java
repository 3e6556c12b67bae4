/*
 * Checks that a downloaded update is a valid zip, then extracts its first file entry ending in
 * .apk, in any case. The apk goes into a folder named appName beside the download, as appName.apk.
 * The method returns that file, or throws ZipException if the zip is invalid or has no apk.
 */
package elink.mobile.im.util;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * 升级包验证：下载的升级包是一个 zip，其中带有 apk；验证后解压出 apk
 */
public class ApkVerifier {

	/**
	 * @param downloaded 下载的升级包
	 * @param appName 应用名称，解压出的 apk 命名为 appName.apk
	 * @return 解压出的 apk 文件
	 * @throws ZipException 不是合法的升级包
	 */
	public static File verify(File downloaded, String appName) throws ZipException {
		ZipFile zipFile = new ZipFile(downloaded);
		if (!zipFile.isValidZipFile()) {
			throw new ZipException("invalid update package: " + downloaded);
		}
		// Example: /dl/pkg.zip with appName Foo extracts to /dl/Foo/Foo.apk.
		File dir = new File(downloaded.getParentFile(), appName);
		List headers = zipFile.getFileHeaders();
		for (Object item : headers) {
			FileHeader header = (FileHeader) item;
			// Only the first matching entry in header order is extracted; later .apk entries are
			// ignored.
			if (!header.isDirectory() && header.getFileName().toLowerCase().endsWith(".apk")) {
				zipFile.extractFile(header, dir.getAbsolutePath(), null, appName + ".apk");
				return new File(dir, appName + ".apk");
			}
		}
		// Reached when no file entry ends in .apk, including when the zip is empty.
		throw new ZipException("no apk in update package: " + downloaded);
	}
}
