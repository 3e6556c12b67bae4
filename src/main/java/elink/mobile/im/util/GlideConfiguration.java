/*
 * A Glide module that only changes where Glide caches on disk and how much; it registers no
 * components.
 */
package elink.mobile.im.util;

import android.content.Context;

import com.bumptech.glide.Glide;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        // The disk cache lives in StoragePaths.cachePath and is capped at 1024 * 1024 * 100 =
        // 104,857,600 bytes.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(StoragePaths.cachePath, 1024 * 1024 * 100));
    }
}
