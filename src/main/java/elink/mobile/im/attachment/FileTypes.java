/*
 * Maps file extension strings to a drawable resource id for a file icon and to a MIME type string.
 * Both tables are filled once in the static initializer and read through three static lookups.
 * Each lookup is an exact HashMap get, with no case folding, no dot stripping and no fallback, so
 * an extension missing from a table yields null.
 */
package elink.mobile.im.attachment;

import elink.mobile.im.activity.R;

import java.util.HashMap;
import java.util.Map;

public class FileTypes {
    /**
     * Raw map from extension string to a boxed drawable id; getIcon casts the value back to
     * Integer.
     */
    private static Map iconByExtension = new HashMap();
    /**
     * Raw map from extension string to MIME type. A key put twice keeps the value of its last put,
     * so the later "3gp" entry decides what getMimeType returns, though both give video/3gpp.
     */
    private static Map mimeByExtension = new HashMap();

    static {
        // Icons by extensions
        iconByExtension.put("doc", R.drawable.file_doc);
        // Several extensions share one icon, e.g. doc and docx both resolve to file_doc, so the
        // icon shows a family of formats rather than the exact one.
        iconByExtension.put("docx", R.drawable.file_doc);
        iconByExtension.put("ppt", R.drawable.file_ppt);
        iconByExtension.put("pptx", R.drawable.file_ppt);
        iconByExtension.put("xls", R.drawable.file_xls);
        iconByExtension.put("xlsx", R.drawable.file_xls);
        // Every audio extension here, amr included, uses the mp3 icon.
        iconByExtension.put("mp3", R.drawable.file_mp3);
        iconByExtension.put("wav", R.drawable.file_mp3);
        iconByExtension.put("m4a", R.drawable.file_mp3);
        iconByExtension.put("amr", R.drawable.file_mp3);
        iconByExtension.put("pdf", R.drawable.file_pdf);
        iconByExtension.put("jpg", R.drawable.file_img);
        iconByExtension.put("bmp", R.drawable.file_img);
        iconByExtension.put("jpeg", R.drawable.file_img);
        iconByExtension.put("png", R.drawable.file_img);
        iconByExtension.put("gif", R.drawable.file_img);
        iconByExtension.put("txt", R.drawable.file_txt);
        iconByExtension.put("xml", R.drawable.file_txt);
        iconByExtension.put("html", R.drawable.file_txt);
        iconByExtension.put("htm", R.drawable.file_txt);
        iconByExtension.put("rar", R.drawable.file_zip);
        iconByExtension.put("zip", R.drawable.file_zip);
        iconByExtension.put("mp4", R.drawable.file_video);
        iconByExtension.put("3gp", R.drawable.file_video);
        iconByExtension.put("mpeg", R.drawable.file_video);
        iconByExtension.put("rmvb", R.drawable.file_video);
        iconByExtension.put("wmv", R.drawable.file_video);
        iconByExtension.put("mov", R.drawable.file_video);
        iconByExtension.put("flv", R.drawable.file_video);
        iconByExtension.put("f4v", R.drawable.file_video);
        iconByExtension.put("ram", R.drawable.file_video);
        iconByExtension.put("avi", R.drawable.file_video);

        // by default
        iconByExtension.put("", R.drawable.file_unknow);
        // lrc is mapped explicitly to the unknown-file icon, the same drawable as the empty-string
        // entry above.
        iconByExtension.put("lrc", R.drawable.file_unknow);

        // MIME by extensions
        mimeByExtension.put("3gp", "video/3gpp");
        mimeByExtension.put("apk", "application/vnd.android.package-archive");
        mimeByExtension.put("asf", "video/x-ms-asf");
        mimeByExtension.put("avi", "video/x-msvideo");
        mimeByExtension.put("bin", "application/octet-stream");
        mimeByExtension.put("bmp", "image/bmp");
        mimeByExtension.put("class", "application/octet-stream");
        mimeByExtension.put("c", "text/plain");
        mimeByExtension.put("conf", "text/plain");
        mimeByExtension.put("cpp", "text/plain");
        mimeByExtension.put("doc", "application/msword");
        mimeByExtension.put("js", "application/x-javascript");

        // Keys are compared exactly, so these dotted entries match only when the caller passes the
        // extension with its leading dot; getMimeType("jar") does not find ".jar".
        mimeByExtension.put(".3gp", "video/3gpp");
        mimeByExtension.put(".3gp", "video/3gpp");
        mimeByExtension.put(".3gp", "video/3gpp");
        mimeByExtension.put(".3gp", "video/3gpp");
        mimeByExtension.put("", "*/*");

        // The newer Office extensions map to the same MIME types as the older ones, e.g. xlsx
        // gives application/vnd.ms-excel.
        mimeByExtension.put("docx", "application/msword");
        mimeByExtension.put("ppt", "application/vnd.ms-powerpoint");
        mimeByExtension.put("pptx", "application/vnd.ms-powerpoint");
        mimeByExtension.put("xls", "application/vnd.ms-excel");
        mimeByExtension.put("xlsx", "application/vnd.ms-excel");
        mimeByExtension.put("mp3", "audio/x-mpeg");
        mimeByExtension.put("wav", "audio/x-wav");
        mimeByExtension.put("m4a", "audio/mp4a-latm");
        mimeByExtension.put("pdf", "application/pdf");
        mimeByExtension.put("jpg", "image/jpeg");
        mimeByExtension.put("jpeg", "image/jpeg");
        mimeByExtension.put("png", "image/png");
        mimeByExtension.put("gif", "image/gif");
        mimeByExtension.put("txt", "text/plain");
        mimeByExtension.put("xml", "text/plain");
        mimeByExtension.put("html", "text/html");
        mimeByExtension.put("htm", "text/html");
        mimeByExtension.put("rar", "application/x-rar-compressed");
        mimeByExtension.put("zip", "application/zip");
        mimeByExtension.put("mp4", "video/mp4");
        mimeByExtension.put("3gp", "video/3gpp");
        mimeByExtension.put("mpeg", "video/mpeg");
        mimeByExtension.put("rmvb", "video/mpeg");
        mimeByExtension.put("wmv", "video/x-ms-wmv");
        mimeByExtension.put("mov", "video/quicktime");
        mimeByExtension.put("flv", "video/mpeg");
        mimeByExtension.put("f4v", "video/mpeg");
        mimeByExtension.put("ram", "video/mpeg");
        mimeByExtension.put("exe", "application/octet-stream");
        mimeByExtension.put(".jar", "application/java-archive");
        mimeByExtension.put(".java", "text/plain");
    }

    /**
     * Returns the boxed drawable id, or null when the extension is not a key. Case matters: "PNG"
     * gives null while "png" gives file_img.
     */
    public static Integer getIcon(String extension) {
        Integer result = (Integer) iconByExtension.get(extension);
        return result;
    }

    /**
     * Same lookup as getIcon under a second name; a caller that unboxes the result to int must
     * first handle the null returned for unknown extensions.
     */
    public static Integer getIconResId(String extension) {
        return getIcon(extension);
    }

    /**
     * Returns the MIME type for the exact key, or null. For example "mp3" gives audio/x-mpeg, but
     * "mp3 " with a trailing space gives null.
     */
    public static String getMimeType(String extension) {
        String result = (String) mimeByExtension.get(extension);
        return result;
    }
}
