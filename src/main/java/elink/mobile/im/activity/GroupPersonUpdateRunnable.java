/*
 * Notifies the member list adapter of changed data, and must be posted to the UI thread before it
 * runs.
 */
package elink.mobile.im.activity;

// 成员列表更新任务，通知适配器更新数据视图
class GroupPersonUpdateRunnable implements Runnable{

    final GroupPersonActivity activity;

    GroupPersonUpdateRunnable(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
