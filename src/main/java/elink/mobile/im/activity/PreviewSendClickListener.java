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
        // otherwise moveListener, and both report to callback.
        host.progressDialog.show();
        if(!host.sending)
            rx.Observable.create(host.moveListener).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(host.callback);
        else
            rx.Observable.create(host.copyListener).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(host.callback);
    }
}
