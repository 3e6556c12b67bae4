/*
 * Decodes an image file into a bitmap bounded by MAX_WIDTH and MAX_HEIGHT, applies its EXIF
 * rotation and optionally writes it back compressed. compressImage reads only the header to pick a
 * power-of-two sample size. It decodes the reduced bitmap, scales it exactly to the target and
 * rotates it. It then hands the bitmap to writeCompressedFile when outputPath is set.
 */
package elink.mobile.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressor {

    public static class CompressOptions {
        public int MAX_WIDTH = 960;
        public int MAX_HEIGHT = 960;

        public String inputPath;
        public String outputPath;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 75;
    }

    public Bitmap compressImage(CompressOptions options) {
        Bitmap bitmap = null;
        if (options.inputPath == null) {
            return bitmap;
        }
        File f = new File(options.inputPath);
        if (!f.exists()) {
            return bitmap;
        }
        // Rotation is applied after scaling, so the limits act on the stored, unrotated width and
        // height.
        int rotate = ImageUtil.getExifRotation(options.inputPath);
        
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(options.inputPath, bmOptions);
        
        int w = bmOptions.outWidth;
        int h = bmOptions.outHeight;

        float destWidth = options.MAX_WIDTH;
        float destHeight = options.MAX_HEIGHT;
        // Only the longer side is pinned to its limit and the other follows the aspect ratio, so
        // 4000×3000 with limit 960 gives 960×720. A square falls through both branches and keeps
        // the full limit on each side.
        if (h > destHeight || w > destWidth) {
            if (w > h) {
                destHeight = (destWidth / w) * h;
            } else if (h > w) {
                destWidth = (destHeight / h) * w;
            }
        } else {
            // Images already within the limits keep their own size and are never enlarged.
            destWidth = w;
            destHeight = h;
        }
        
        bmOptions.inJustDecodeBounds = false;
        // For 4000 wide and a 960 target the ratio is about 4.17, giving sample size 4. The decode
        // comes out 1000×750, still no smaller than the target, and the scale below shrinks it to
        // 960×720.
        bmOptions.inSampleSize = calculateSampleSize(w / destWidth);
        bitmap = BitmapFactory.decodeFile(options.inputPath, bmOptions);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > destWidth || bitmap.getHeight() > destHeight) {
            Bitmap temp = bitmap;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)destWidth, (int)destHeight, true);
            temp.recycle();
        }
        if (rotate > 0) {
            bitmap = rotateBitmap(bitmap, rotate);
        }
        if (options.outputPath != null) {
            writeCompressedFile(options, bitmap);
        }

        return bitmap;
    }

    private void writeCompressedFile(CompressOptions options, Bitmap bitmap) {
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(options.outputPath);
        } catch (FileNotFoundException e) {
            Log.e("ImageCompress", e.getMessage());
            return;
        }

        bitmap.compress(options.format, options.quality, fos);

        if (fos != null) {
            try {
                // Appends a marker after the image data
                fos.write("ELINKCOMPRESS".getBytes());
            } catch (IOException e) {
                Log.e("ImageCompress", "write failed", e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                Log.e("ImageCompress", "close failed", e);
            }
        }
    }

    /**
     * Returns the largest power of two below x, or 1 when x ≤ 2. So x=4.17 gives 4 and x=4 gives
     * 2, since the loop stops once doubling would reach x.
     */
    private static int calculateSampleSize(double x) {
        float i;
        for (i = 1; i * 2 < x; i *= 2) {
        }
        return (int) i;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate);

        Bitmap rotateBitmap = null;
        try {
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // On OutOfMemoryError it forces garbage collection and finalization, then repeats the
            // whole rotation recursively until a bitmap comes back.
            while (rotateBitmap == null) {
                System.gc();
                System.runFinalization();
                rotateBitmap = rotateBitmap(bitmap, rotate);
            }
        }
        if (null == rotateBitmap) {
            rotateBitmap = bitmap;
        }
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made. Callers must keep only the returned bitmap.
        if (bitmap != rotateBitmap) {
            bitmap.recycle();
        }
        return rotateBitmap;
    }

}
