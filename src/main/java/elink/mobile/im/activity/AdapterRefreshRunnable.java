/*
 * Runnable that calls notifyDataSetChanged on the host activity's message adapter, so the message
 * list redraws each time it runs.
 */
package elink.mobile.im.activity;

class AdapterRefreshRunnable implements Runnable
{
    final AppMsgEventListener host;

    AdapterRefreshRunnable(AppMsgEventListener listener)
    {
        host = listener;
    }

    public void run()
    {
        host.activity.msgAdapter.notifyDataSetChanged();
    }
}
