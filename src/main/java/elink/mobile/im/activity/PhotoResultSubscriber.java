package elink.mobile.im.activity;

import android.content.Intent;
import android.os.Bundle;

import c.g_2;

class PhotoResultSubscriber extends g_2
{
    final PreviewPictureActivity host;

    PhotoResultSubscriber(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void d_()
    {
    }

    public void a(Throwable t)
    {
    }

    public void a(Object data)
    {
        onPhotoSelected((cn.finalteam.galleryfinal.b.b_2)data);
    }

    /**
     * Dismisses the progress dialog, then returns the photo under photoInfo with result -1
     * (RESULT_OK) before finishing.
     */
    public void onPhotoSelected(cn.finalteam.galleryfinal.b.b_2 photo)
    {
        host.progressDialog.dismiss();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoInfo", photo);
        intent.putExtras(bundle);
        host.setResult(-1, intent);
        host.finish();
    }
}
