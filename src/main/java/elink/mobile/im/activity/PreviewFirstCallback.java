package elink.mobile.im.activity;

import c.g_2;

class PreviewFirstCallback implements c.b_2.a_2
{
    final PreviewPictureActivity host;

    PreviewFirstCallback(PreviewPictureActivity activity)
    {
        this.host = activity;
    }

    public void a(Object data)
    {
        applyFirstImage((g_2)data);
    }

    /**
     * Passes the result of host.saveToGallery() to subscriber.a; the cast requires a g_2 argument.
     */
    public void applyFirstImage(g_2 subscriber)
    {
        subscriber.a(host.saveToGallery());
    }
}
