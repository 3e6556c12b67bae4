/*
 * A central table of external-storage directories for the app's files, plus the chat background
 * drawables. Each path is computed once, when the class is first loaded, from the external storage
 * root. Each ends with a separator so callers can append file names directly. Nothing here creates
 * the directories.
 */
package elink.mobile.im.util;

import android.os.Environment;

import elink.mobile.im.activity.R;

import java.io.File;

public class StoragePaths {
    /**
     * AudioRecorder.resolvePath appends its file name here, and AudioRecorder.start() creates the
     * directory if it is missing.
     */
    public static final String voicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/chat/voice/";
    public static final String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/chat/image/";
    public static final String picPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/chat/pic/";
    public static final String collectionImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/collection/image/";
    /**
     * GlideConfiguration places Glide's disk cache in this directory.
     */
    public static final String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/cache/";
    public static final String collectionVoicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/collection/voice/";
    public static final String headImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/headimg/";
    public static final String coursePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/course/img/";
    public static final String currentLessonVoicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/currentlesson/voice/";
    public static final String chatFileCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/chat/filecache/";
    public static final String updatePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/update/";
    public static final String newsTopicImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/news/topicImg/";
    public static final String saveImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/saveImg/";
    public static final String structurePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/structure/";
    public static final String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/elink/android/app/";
    /**
     * Unlike the other paths, this one lies outside the app's elink tree, under the shared
     * DCIM/Camera folder.
     */
    public static final String cameraPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + "Camera" + File.separator;

    /**
     * Ten background drawables, so valid indexes run from 0 to 9.
     */
    public static final int[] backgroundIds = {
            R.drawable.bg_01,
            R.drawable.bg_02,
            R.drawable.bg_03,
            R.drawable.bg_04,
            R.drawable.bg_05,
            R.drawable.bg_06,
            R.drawable.bg_07,
            R.drawable.bg_08,
            R.drawable.bg_09,
            R.drawable.bg_10
    };
}
