package elink.mobile.im.activity;

import rx.Subscriber;

class PreviewSecondCallback implements rx.Observable.OnSubscribe
{
    final PreviewPictureActivity host;

    PreviewSecondCallback(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void call(Object data)
    {
        applySecondImage((Subscriber)data);
    }

    /**
     * Passes the result of host.copyToGallery() to subscriber.onNext; the cast requires a Subscriber argument.
     */
    public void applySecondImage(Subscriber subscriber)
    {
        subscriber.onNext(host.copyToGallery());
    }
}
