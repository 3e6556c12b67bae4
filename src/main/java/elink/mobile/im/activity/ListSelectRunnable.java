/*
 * Scrolls the news list view to a fixed position when run, so the selection can be handed off and
 * applied later.
 */
package elink.mobile.im.activity;

class ListSelectRunnable implements Runnable {

    final EnterpriseNewsActicity activity;

    final int position;

    ListSelectRunnable(EnterpriseNewsActicity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.listView.setSelection(position);
    }

}
