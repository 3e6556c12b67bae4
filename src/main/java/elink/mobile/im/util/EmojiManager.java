/*
 * Holds the app's 64 built-in emoji in two static collections filled by loadEmojis. One is an
 * ordered list of EmojiItem for the picker, the other a map from each image's content hash to its
 * drawable id. loadEmojis must run before getEmojiPages, getEmojiId or
 * copyNamedResourceToTempFile, which only read that state, and calling it again clears and
 * rebuilds both. An emoji is identified by its hash text, resolved back to a drawable id, and
 * copied from resources into a temp file to be sent as an image.
 */
package elink.mobile.im.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import elink.mobile.im.activity.R;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.entity.EmojiItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情管理类，包括表情临时文件生成
 */
public class EmojiManager {
    // DEBUG
    private static final String logTag = EmojiManager.class.getName();

    /**
     * loadEmojis fills this in drawable order, e_1 to e_64. getEmojiPages slices it into pages
     * that hold the same item objects.
     */
    public static List emojis = new ArrayList();

    /**
     * Keys are the MD5 strings from loadEmojis and values are boxed drawable ids. Two images with
     * identical bytes would share one key, and the later id would win.
     */
    private static Map emojiIdMap = new HashMap();

    /**
     * getEmojiPages puts 3 * 6 = 18 emoji on each page.
     */
    private static int pageSize = 3 * 6;

    /**
     * 拷贝ode_1至ode_xx 类资源文件（在raw目录内）到临时目录，用于发送图片消息
     *
     * @param prefix 临时文件名前缀
     * @param suffix 临时文件名后缀
     * @return 表情文件
     */
    public static File copyNamedResourceToTempFile(Context context, String odename,
                                                   String prefix, String suffix) {
        // The name is looked up as an MD5 key. An unknown key yields id 0, for which null is
        // returned.
        int rawID = getEmojiId(odename);
        if (rawID == 0) {
            return null;
        }
        return copyRawResourceToTempFile(context, rawID, prefix, suffix);
    }

    /**
     * 使用资源是根据id，拷贝未命名的资源ode文件 （在raw目录内）
     *
     * @param prefix 临时文件名前缀
     * @param suffix 临时文件名后缀
     * @return 表情文件
     */
    public static File copyRawResourceToTempFile(Context context, int odeId, String prefix,
                                                 String suffix) {
        // Returns null if the temp file could not be created or if copying fails midway. Errors are
        // only logged.
        Resources res = context.getResources();
        // The streams start as null so the finally block can tell which ones were actually opened.
        InputStream input = null;
        FileOutputStream output = null;
        File tempFile = null;
        try {
            // Only IOException is handled below. An id with no resource surfaces as
            // Resources.NotFoundException from openRawResource.
            input = res.openRawResource(odeId);
            // The temp file goes to the system temporary directory. prefix must have at least
            // three characters, or createTempFile throws IllegalArgumentException.
            tempFile = File.createTempFile(prefix, suffix);
            output = new FileOutputStream(tempFile);
            // Copies in 1 KB chunks until read() returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = input.read(buf)) != -1) {
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            Log.e(logTag, "", e);
            // A partly written file is deleted, so callers get either a complete copy or null.
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "", e);
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "", e);
            }
        }
        // Nothing here removes the file on success; the caller holds it and decides when to delete
        // it.
        return tempFile;
    }

    /**
     * 为翻页的表情控件返回emoji分页
     *
     * @return emoji的翻页列表
     */
    @SuppressWarnings("unchecked")
    public static List getEmojiPages() {
        // Example with the 64 loaded emoji: new pages start at i = 0, 18, 36 and 54, and the last
        // index, 63, closes the final page. That gives pages of 18, 18, 18 and 10. An empty list
        // yields no pages.
        List pageList = new ArrayList();
        List currentPage = null;
        for (int i = 0; i < emojis.size(); i++) {
            // A full page is added only when the next one starts. The check below adds the last
            // page, which may be short.
            if (i % pageSize == 0) {
                if (currentPage != null) {
                    pageList.add(currentPage);
                }
                currentPage = new ArrayList();
            }
            currentPage.add(emojis.get(i));
            if (i >= emojis.size() - 1) {
                pageList.add(currentPage);
            }
        }
        return pageList;
    }

    /**
     * Maps the text name "R.drawable.e_N" to the generated resource id. Any other text gives 0.
     */
    private static int resolveDrawableId(String id) {
        int drawableId = R.drawable.e_36;
        if ("R.drawable.e_1".equals(id)) {
            drawableId = R.drawable.e_1;
        } else if ("R.drawable.e_2".equals(id)) {
            drawableId = R.drawable.e_2;
        } else if ("R.drawable.e_3".equals(id)) {
            drawableId = R.drawable.e_3;
        } else if ("R.drawable.e_4".equals(id)) {
            drawableId = R.drawable.e_4;
        } else if ("R.drawable.e_5".equals(id)) {
            drawableId = R.drawable.e_5;
        } else if ("R.drawable.e_6".equals(id)) {
            drawableId = R.drawable.e_6;
        } else if ("R.drawable.e_7".equals(id)) {
            drawableId = R.drawable.e_7;
        } else if ("R.drawable.e_8".equals(id)) {
            drawableId = R.drawable.e_8;
        } else if ("R.drawable.e_9".equals(id)) {
            drawableId = R.drawable.e_9;
        } else if ("R.drawable.e_10".equals(id)) {
            drawableId = R.drawable.e_10;
        } else if ("R.drawable.e_11".equals(id)) {
            drawableId = R.drawable.e_11;
        } else if ("R.drawable.e_12".equals(id)) {
            drawableId = R.drawable.e_12;
        } else if ("R.drawable.e_13".equals(id)) {
            drawableId = R.drawable.e_13;
        } else if ("R.drawable.e_14".equals(id)) {
            drawableId = R.drawable.e_14;
        } else if ("R.drawable.e_15".equals(id)) {
            drawableId = R.drawable.e_15;
        } else if ("R.drawable.e_16".equals(id)) {
            drawableId = R.drawable.e_16;
        } else if ("R.drawable.e_17".equals(id)) {
            drawableId = R.drawable.e_17;
        } else if ("R.drawable.e_18".equals(id)) {
            drawableId = R.drawable.e_18;
        } else if ("R.drawable.e_19".equals(id)) {
            drawableId = R.drawable.e_19;
        } else if ("R.drawable.e_20".equals(id)) {
            drawableId = R.drawable.e_20;
        } else if ("R.drawable.e_21".equals(id)) {
            drawableId = R.drawable.e_21;
        } else if ("R.drawable.e_22".equals(id)) {
            drawableId = R.drawable.e_22;
        } else if ("R.drawable.e_23".equals(id)) {
            drawableId = R.drawable.e_23;
        } else if ("R.drawable.e_24".equals(id)) {
            drawableId = R.drawable.e_24;
        } else if ("R.drawable.e_25".equals(id)) {
            drawableId = R.drawable.e_25;
        } else if ("R.drawable.e_26".equals(id)) {
            drawableId = R.drawable.e_26;
        } else if ("R.drawable.e_27".equals(id)) {
            drawableId = R.drawable.e_27;
        } else if ("R.drawable.e_28".equals(id)) {
            drawableId = R.drawable.e_28;
        } else if ("R.drawable.e_29".equals(id)) {
            drawableId = R.drawable.e_29;
        } else if ("R.drawable.e_30".equals(id)) {
            drawableId = R.drawable.e_30;
        } else if ("R.drawable.e_31".equals(id)) {
            drawableId = R.drawable.e_31;
        } else if ("R.drawable.e_32".equals(id)) {
            drawableId = R.drawable.e_32;
        } else if ("R.drawable.e_33".equals(id)) {
            drawableId = R.drawable.e_33;
        } else if ("R.drawable.e_34".equals(id)) {
            drawableId = R.drawable.e_34;
        } else if ("R.drawable.e_35".equals(id)) {
            drawableId = R.drawable.e_35;
        } else if ("R.drawable.e_36".equals(id)) {
            drawableId = R.drawable.e_36;
        } else if ("R.drawable.e_37".equals(id)) {
            drawableId = R.drawable.e_37;
        } else if ("R.drawable.e_36".equals(id)) {
            drawableId = R.drawable.e_36;
        } else if ("R.drawable.e_37".equals(id)) {
            drawableId = R.drawable.e_37;
        } else if ("R.drawable.e_38".equals(id)) {
            drawableId = R.drawable.e_38;
        } else if ("R.drawable.e_39".equals(id)) {
            drawableId = R.drawable.e_39;
        } else if ("R.drawable.e_40".equals(id)) {
            drawableId = R.drawable.e_40;
        } else if ("R.drawable.e_41".equals(id)) {
            drawableId = R.drawable.e_41;
        } else if ("R.drawable.e_42".equals(id)) {
            drawableId = R.drawable.e_42;
        } else if ("R.drawable.e_43".equals(id)) {
            drawableId = R.drawable.e_43;
        } else if ("R.drawable.e_44".equals(id)) {
            drawableId = R.drawable.e_44;
        } else if ("R.drawable.e_45".equals(id)) {
            drawableId = R.drawable.e_45;
        } else if ("R.drawable.e_46".equals(id)) {
            drawableId = R.drawable.e_46;
        } else if ("R.drawable.e_47".equals(id)) {
            drawableId = R.drawable.e_47;
        } else if ("R.drawable.e_48".equals(id)) {
            drawableId = R.drawable.e_48;
        } else if ("R.drawable.e_49".equals(id)) {
            drawableId = R.drawable.e_49;
        } else if ("R.drawable.e_50".equals(id)) {
            drawableId = R.drawable.e_50;
        } else if ("R.drawable.e_51".equals(id)) {
            drawableId = R.drawable.e_51;
        } else if ("R.drawable.e_52".equals(id)) {
            drawableId = R.drawable.e_52;
        } else if ("R.drawable.e_53".equals(id)) {
            drawableId = R.drawable.e_53;
        } else if ("R.drawable.e_54".equals(id)) {
            drawableId = R.drawable.e_54;
        } else if ("R.drawable.e_55".equals(id)) {
            drawableId = R.drawable.e_55;
        } else if ("R.drawable.e_56".equals(id)) {
            drawableId = R.drawable.e_56;
        } else if ("R.drawable.e_57".equals(id)) {
            drawableId = R.drawable.e_57;
        } else if ("R.drawable.e_58".equals(id)) {
            drawableId = R.drawable.e_58;
        } else if ("R.drawable.e_59".equals(id)) {
            drawableId = R.drawable.e_59;
        } else if ("R.drawable.e_60".equals(id)) {
            drawableId = R.drawable.e_60;
        } else if ("R.drawable.e_61".equals(id)) {
            drawableId = R.drawable.e_61;
        } else if ("R.drawable.e_62".equals(id)) {
            drawableId = R.drawable.e_62;
        } else if ("R.drawable.e_63".equals(id)) {
            drawableId = R.drawable.e_63;
        } else if ("R.drawable.e_64".equals(id)) {
            drawableId = R.drawable.e_64;
        } else {
            // 0 marks an unknown name, since 0 is never a valid resource id.
            drawableId = 0;
        }

        return drawableId;
    }

    @SuppressWarnings("unchecked")
    public static void loadEmojis(Context context) {
        // Clearing first keeps repeated calls from duplicating items or leaving stale hashes.
        emojis.clear();
        emojiIdMap.clear();
        // Indices 1 to 64 fix both the list order and the page order the picker shows.
        for (int i = 1; i <= 64; i++) {
            String id = "R.drawable.e_" + i;
            // The names are built as text and resolved through resolveDrawableId, so e_1 to e_64
            // each need a branch there.
            int drawableId = resolveDrawableId(id);

            // The hash of the resource bytes, as computed by FileUtils.computeRawResourceMd5,
            // becomes the emoji's identity in messages and in emojiIdMap.
            String md5 = FileUtils.computeRawResourceMd5(context.getResources(), drawableId);
            emojiIdMap.put(md5, drawableId);
            // The third argument is this emoji's message text, img:{hash}, where the hash is the
            // same key stored in emojiIdMap.
            EmojiItem emojiItem = new EmojiItem(drawableId, md5, "img:{" + md5 + "}");
            emojis.add(emojiItem);
        }
    }

    /**
     * Returns 0 for null, blank or unknown hashes. copyNamedResourceToTempFile treats 0 as not
     * found.
     */
    public static int getEmojiId(String md5) {
        int emojiId = 0;
        // Only the blank check trims. The map lookup uses the hash as given, so a hash with
        // surrounding spaces is not found.
        if (md5 == null || "".equals(md5.trim()) || emojiIdMap.get(md5) == null) {
            emojiId = 0;
        } else {
            emojiId = (Integer) emojiIdMap.get(md5);
        }
        return emojiId;
    }
}
