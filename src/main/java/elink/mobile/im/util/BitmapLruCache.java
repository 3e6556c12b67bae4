/*
 * LRU cache sized in bytes: each entry costs its bitmap's byte count, so maxSize is a byte budget.
 */
package elink.mobile.im.util;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<Object, Object> {
    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Non-String keys or non-Bitmap values make these casts throw.
        return getBitmapSize((String) key, (Bitmap) value);
    }

    /**
     * 获取bitmap的大小
     */
    protected int getBitmapSize(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
