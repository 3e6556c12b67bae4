/*
 * Subscriber at the end of the preview's photo chain. For each emitted PhotoInfo it closes the
 * progress dialog and finishes the activity with result -1 (RESULT_OK), putting the photo in the
 * extras under photoInfo. An error only closes the dialog and leaves the activity open.
 */
package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;

import rx.Subscriber;

class PhotoResultSubscriber extends Subscriber
{
    final PreviewPictureActivity host;

    PhotoResultSubscriber(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void onCompleted()
    {
    }

    public void onError(Throwable t)
    {
        host.progressDialog.dismiss();
    }

    public void onNext(Object data)
    {
        onPhotoSelected((cn.finalteam.galleryfinal.model.PhotoInfo)data);
    }

    public void onPhotoSelected(cn.finalteam.galleryfinal.model.PhotoInfo photo)
    {
        host.progressDialog.dismiss();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoInfo", photo);
        intent.putExtras(bundle);
        // The photo is stored as a Serializable, so the caller that receives this result must read
        // it back with the same photoInfo key.
        host.setResult(-1, intent);
        host.finish();
    }
}
