// Stand-in for the GalleryFinal photo picker library (not served). openGalleryMuti starts
// PhotoSelectActivity, which lists the image files of the phone's picture folders; the ticked
// photos are handed to the callback. The application calls init once with its Context and the
// ImageLoader for thumbnails; without init, a callback that is itself a Context is used.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static Context appContext;
    private static ImageLoader imageLoader;

    private static int pendingRequestCode;
    private static int pendingMaxSize;
    private static OnHanlderResultCallback pendingCallback;

    public static void init(Context context, ImageLoader loader) {
        appContext = context.getApplicationContext();
        imageLoader = loader;
    }

    static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Opens the picker for up to maxSize photos. */
    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        Context context = callback instanceof Context ? (Context) callback : appContext;
        if (context == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal.init was not called");
            return;
        }
        if (maxSize <= 0) {
            callback.onHanlderFailure(requestCode, "maxSize must be at least 1");
            return;
        }
        pendingRequestCode = requestCode;
        pendingMaxSize = maxSize;
        pendingCallback = callback;
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static int getMaxSize() {
        return pendingMaxSize;
    }

    /** Hands the picked photos to the waiting callback, once. */
    static void deliverSuccess(List<PhotoInfo> photos) {
        OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onHanlderSuccess(pendingRequestCode, photos);
        }
    }

    static void deliverFailure(String errorMsg) {
        OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(pendingRequestCode, errorMsg);
        }
    }

    static void cancel() {
        pendingCallback = null;
    }
}
