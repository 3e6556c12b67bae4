package elink.mobile.im.activity;

import android.view.View;

class PreviewSendClickListener implements View.OnClickListener
{
    final PreviewPictureActivity host;

    PreviewSendClickListener(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void onClick(View v)
    {
        // The progress dialog shows before either chain starts; sending selects copyListener,
        // otherwise moveListener, and both report to resultSubscriber.
        host.progressDialog.show();
        if(!host.sending)
            c.b_2.a(host.moveListener).b(c.g.a_2.a()).a(c.a.b.a_2.a()).b(host.resultSubscriber);
        else
            c.b_2.a(host.copyListener).b(c.g.a_2.a()).a(c.a.b.a_2.a()).b(host.resultSubscriber);
    }
}
