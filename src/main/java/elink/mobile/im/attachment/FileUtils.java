/*
 * File helpers for chat attachments: MD5 names for files and raw resources as 32 uppercase hex
 * characters, readable size strings, and copying. saveImage wires copyFile into an Rx pipeline,
 * with CopyCallback doing the copy and SaveResultCallback reporting its Boolean result. Failures
 * are absorbed: the MD5 methods return "" and copyFile returns false.
 */
package elink.mobile.im.attachment;

import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class FileUtils {

	/**
	 * Uppercase digits, so every hash string built here is uppercase hex.
	 */
	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private static String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };
	private static final String TAG = FileUtils.class.getName();

	private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	/**
	 * 缓存文件名：文件的MD5，与按MD5下载到缓存目录的文件同名
	 */
	public static String buildFileName(File file) {
		// The name depends only on the content, so two identical files get the same name.
		return computeMd5(file);
	}

	/**
	 * 获取MD5
	 */
	public static String computeMd5(File file) {
		// A null reference, a directory, a missing path or a zero-length file is not hashed and
		// yields "".
		if (file == null) return "";
		if (!file.isFile()) return "";
		if (file.length() == 0) return "";
		MessageDigest messageDigest = null;
		FileInputStream in = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, len);
			}
			byte[] bytes = messageDigest.digest();
			int n;
			char[] chars = new char[32];
			int c = 0;
			// Each of the 16 digest bytes becomes two characters. n is sign-extended, so the masks
			// keep one nibble each: byte -86 (0xAA) gives n = 0xFFFFFFAA, (n >>> 4) & 0xf = 0xA
			// and n & 0xf = 0xA, producing "AA".
			for (int i = 0; i < 16; i++) {
				n = bytes[i];
				chars[c++] = HEX_DIGITS[(n >>> 4) & 0xf];
				chars[c++] = HEX_DIGITS[n & 0xf];
			}
			return new String(chars);
		} catch (Exception error) {
			Log.e(TAG, error.getMessage());
			return "";
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) { /* ignore */ }
			}
		}
	}
	
	
	/**
	 * Same hashing and hex encoding as computeMd5, but over a raw resource stream; an unknown
	 * resId throws inside the try and so also yields "".
	 */
	public static String computeRawResourceMd5(Resources res, int resId) {
		if (res == null) return "";
		MessageDigest messageDigest = null;
		InputStream in = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			in = res.openRawResource(resId);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, len);
			}
			byte[] bytes = messageDigest.digest();
			int n;
			char[] chars = new char[32];
			int c = 0;
			for (int i = 0; i < 16; i++) {
				n = bytes[i];
				chars[c++] = HEX_DIGITS[(n >>> 4) & 0xf];
				chars[c++] = HEX_DIGITS[n & 0xf];
			}
			return new String(chars);
		} catch (Exception error) {
			Log.e(TAG, error.getMessage());
			return "";
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) { /* ignore */ }
			}
		}
	}


	/**
	 * 文件大小格式化
	 */
	public static String formatSize(double size) {
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB" };
		int step = 0;
		double base = 1024d;
		double sft = 2;
		// Divides by 1024 until the value is below it, counting steps. For example 1536 becomes
		// 1.5 after one step and prints as "1.50KB", while 1023 stays "1023.00B".
		while (size >= base) {
			size /= base;
			step++;
		}
		// units has six entries, so the input is expected to stay below 1024^6; the value is
		// rounded half-up to two decimals.
		return new BigDecimal(size).setScale((int) sft, BigDecimal.ROUND_HALF_UP) + units[step];
	}

	public static String formatFileSize(long size) {
		return formatSize(size);
	}


	/**
	 * The copy runs on the Rx io scheduler and the result is observed on the Android main thread,
	 * because SaveResultCallback shows a Toast.
	 */
	public static void saveImage(File source, File target) {
		// 保存图片: each save carries its own pair, so a second save while one is pending leaves it alone.
		rx.Observable.create(new CopyCallback(source, target)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SaveResultCallback(target));
	}

	public static boolean copyFile(File source, File target) {
		boolean result = true;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			// false opens the target for overwriting, so an existing file is truncated rather than
			// appended to.
			out = new FileOutputStream(target, false);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception error) {
			// If the target was opened, the partial copy is closed and deleted, so a failed copy
			// leaves no truncated file. If the source failed to open, out is still null and the
			// target is left untouched.
			result = false;
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) { }
			}
			if (out != null) target.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) { }
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) { }
			}
		}
		return result;
	}
}
