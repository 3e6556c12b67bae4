package elink.mobile.im.activity;

import rx.Subscriber;

class PreviewFirstCallback implements rx.Observable.OnSubscribe
{
    final PreviewPictureActivity host;

    PreviewFirstCallback(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void call(Object data)
    {
        applyFirstImage((Subscriber)data);
    }

    /**
     * Passes the result of host.saveToGallery() to subscriber.onNext; the cast requires a Subscriber argument.
     */
    public void applyFirstImage(Subscriber subscriber)
    {
        subscriber.onNext(host.saveToGallery());
    }
}
