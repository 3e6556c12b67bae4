/*
 * Receives the photos picked in the gallery, appends their paths to the activity's selectedPhotos
 * and asks it to send the queue. A failure only shows the library's error text in a toast.
 */
package elink.mobile.im.activity;

import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;

import java.util.List;

class GalleryCallback implements GalleryFinal.OnHanlderResultCallback {
    final SelfChatActivity activity;

    GalleryCallback(SelfChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onHanlderSuccess(final int reqeustCode, List filePaths) {
        // Only request code 0 is handled, the code passed when AttachMenuItemClickListener opens
        // the gallery. A null list is ignored.
        if (reqeustCode == 0 && filePaths != null) {
            activity.selectedPhotos.addAll(filePaths);
            activity.sendQueuedPhotos();
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
