/*
 * Tells the member list adapter to redraw from its current data, and must run on the UI thread.
 */
package elink.mobile.im.activity;

// 成员列表重绘任务，通知适配器更新数据
class GroupPersonRedrawRunnable implements Runnable{

    final GroupPersonActivity activity;

    GroupPersonRedrawRunnable(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
