/*
 * Helpers for chat images. loadBitmap serves thumbnails from a byte-sized memory cache, filling
 * misses through ImageCompressor at up to defaultMaxSize per side. getScaledSize predicts display
 * dimensions from the file header, and displayImage shows a local picture or a placeholder through
 * Glide. The rest sniff the file type, save JPEGs and read EXIF rotation. getExifRotation is
 * shared with ImageCompressor, so both code paths use the same angle.
 */
package elink.mobile.im.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
    
    /**
     * Shared pixel bound for thumbnail decoding and size prediction; changing it changes both.
     */
    public static int defaultMaxSize = 270;
    
    /**
     * The budget is 3 MiB of bitmap bytes as counted by BitmapLruCache, keyed by picture name.
     */
    private static LruCache bitmapCache = new BitmapLruCache((int) (3 * 1024 * 1024));
    
    public static android.graphics.Bitmap loadBitmap(String picName , Context context) {
        android.graphics.Bitmap bitmap = null ;

        bitmap = (android.graphics.Bitmap)bitmapCache.get(picName);
        if(bitmap == null){
            // picName is appended directly to chatFileCachePath, with no separator added.
            File f = new File(StoragePaths.chatFileCachePath + picName);
            if (f.exists()) {
                ImageCompressor.CompressOptions opt = new ImageCompressor.CompressOptions();
                opt.inputPath = f.getAbsolutePath();
                opt.MAX_HEIGHT = defaultMaxSize;
                opt.MAX_WIDTH = defaultMaxSize;
                ImageCompressor icsp = new ImageCompressor();
                bitmap = icsp.compressImage(opt);
                // Failed decodes are not cached, so they are retried on the next call. A missing
                // file returns null.
                if (bitmap != null) {
                    bitmapCache.put(picName, bitmap);
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Reads only the header and returns {width, height} without loading pixels.
     */
    public static int[] getImageSize(String pathName) {
        int[] size = new int[2];
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, bmOptions);
        size[0] = bmOptions.outWidth;
        size[1] = bmOptions.outHeight;
        return size;
    }
    
    public static int[] getScaledSize(String pathName) {
        int[] size = getImageSize(pathName);
        // An unreadable size gives a 64×64 placeholder, which still gets the rotation swap below.
        if (size[0] == 0 || size[1] == 0) {
            size[0] = 64;
            size[1] = 64;
        } else  {
            // Step one caps the longer side at defaultMaxSize and keeps the aspect ratio, so
            // 1000×500 becomes 270×135.
            if (size[0] > size[1]) {
                if (size[0] > defaultMaxSize) {
                    int h = (size[1] * defaultMaxSize) / size[0];
                    int w = defaultMaxSize;
                    size[0] = w;
                    size[1] = h;
                }
            } else if (size[1] > size[0]){
                if (size[1] > defaultMaxSize) {
                    int h = defaultMaxSize;
                    int w = (size[0] * defaultMaxSize) / size[1];
                    size[0] = w;
                    size[1] = h;
                }
            } else {
                if (size[0] > defaultMaxSize) {
                    size[0] = defaultMaxSize;
                    size[1] = defaultMaxSize;
                }
            }
            // Step two enlarges. If both sides fit in half the limit they double, so 100×50
            // becomes 200×100. Otherwise a longer side of at least 135 is stretched to 270, so
            // 200×100 becomes 270×135. Squares above half the limit are left as they are.
            if (size[0] <= defaultMaxSize / 2 && size[1] <= defaultMaxSize / 2) {
                size[0] *= 2;
                size[1] *= 2;
            } else if (size[0] > size[1] && (size[0] >= defaultMaxSize / 2)) {
                int h = (size[1] * defaultMaxSize) / size[0];
                int w = defaultMaxSize;
                size[0] = w;
                size[1] = h;
            } else if (size[1] > size[0] && (size[1] >= defaultMaxSize / 2)) {
                int h = defaultMaxSize;
                int w = (size[0] * defaultMaxSize) / size[1];
                size[0] = w;
                size[1] = h;
            }
            // Step three lifts tiny results so the longer side becomes 64: 30×20 doubles to 60×40
            // in step two, then ends as 64×42.
            if (size[0] < 64 && size[1] < 64) {
                if (size[0] > size[1]) {
                    int h = (size[1] * 64) / size[0];
                    int w = 64;
                    size[0] = w;
                    size[1] = h;
                } else {
                    int h = 64;
                    int w = (size[0] * 64) / size[1];
                    size[0] = w;
                    size[1] = h;
                }
            }
        }
        int rotate = getExifRotation(pathName);
        // Quarter-turn orientations swap width and height in place by sum and difference, without
        // a temporary.
        if (rotate == 90 || rotate == 270) {
            size[0] = size[0] + size[1];
            size[1] = size[0] - size[1];
            size[0] = size[0] - size[1];
        }
        return size;
    }
    
    public static void displayImage(Context context, String picName,
            ImageView imageView, int position , TextView mOpenBigImage ,String content) {
        if(context == null)return;
        File file = new File(StoragePaths.picPath + "/" + picName);
        // An empty file counts as missing. The placeholder is shown, the caption is made visible
        // with content, and the empty file is deleted.
        if (file.exists() && file.length() > 0) {
            Glide.with(context).load(file).dontAnimate().into(imageView);
            if(mOpenBigImage != null)mOpenBigImage.setVisibility(View.GONE);
        } else {
            if(mOpenBigImage != null && content != null){
                mOpenBigImage.setVisibility(View.VISIBLE);
                mOpenBigImage.setText(content);
            }
            Glide.with(context).load((Integer.valueOf(
                    StoragePaths.backgroundIds[position % 10]))).dontAnimate().into(imageView);
            if(file.exists()){
                file.delete();
            }
        }
    }
    
    public static String getImageType(File mFile) {
        String imgType = "jpg";
        byte[] temp = new byte[10];
        try {
            InputStream in = new FileInputStream(mFile);
            in.read(temp);
            in.close();
            // Checks fixed header bytes for png, then gif, then jpg. No match, a short read or any
            // exception leaves the default "jpg".
            if (temp[1] == 80 && temp[2] == 78 && temp[3] == 71) {
                imgType = "png";
            } else if (temp[0] == 71 && temp[1] == 73 && temp[2] == 70) {
                imgType = "gif";
            } else if (temp[6] == 74 && temp[7] == 70 && temp[8] == 73 && temp[9] == 70) {
                imgType = "jpg";
            }
        } catch (Exception e1) {
       }
       return imgType;
    }
    
    public static void saveBitmap(String filename, Bitmap bitmap) {
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            Log.e("ImageUtil", e.getMessage());
        }
        // The bitmap is recycled even when the file could not be opened, so callers must not use
        // it after this call.
        if (bitmap != null) {
            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            }
            bitmap.recycle();
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }
    }
    
    @SuppressLint("NewApi")
    public static int getExifRotation(String filepath) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags map to angles. Normal, mirrored or unknown orientations
            // and an IOException give 0.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }


}
