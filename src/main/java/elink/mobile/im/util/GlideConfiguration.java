package elink.mobile.im.util;

import android.content.Context;

import com.bumptech.glide.h_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(Context context, h_2 glide) {
    }

    @Override
    public void a(Context context, com.bumptech.glide.i builder) {
        // The size argument is 1024 * 1024 * 100 = 104,857,600 bytes, which is 100 MiB.
        builder.a(new com.bumptech.glide.load.b.b.d(StoragePaths.cachePath, 1024 * 1024 * 100));
    }
}
