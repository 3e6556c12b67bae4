package elink.mobile.im.activity;

import c.g_2;

class PreviewSecondCallback implements c.b_2.a_2
{
    final PreviewPictureActivity host;

    PreviewSecondCallback(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void a(Object data)
    {
        applySecondImage((g_2)data);
    }

    /**
     * Passes the result of host.copyToGallery() to subscriber.a; the cast requires a g_2 argument.
     */
    public void applySecondImage(g_2 subscriber)
    {
        subscriber.a(host.copyToGallery());
    }
}
