/*
 * Redraws the member list after members changes. The 0x080E handler posts it with runOnUiThread
 * after removing a member.
 */
package elink.mobile.im.activity;

// 成员列表刷新任务，通知适配器更新数据
class GroupPersonRefreshRunnable implements Runnable{

    final GroupPersonActivity activity;

    GroupPersonRefreshRunnable(GroupPersonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
