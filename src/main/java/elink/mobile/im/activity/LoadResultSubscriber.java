package elink.mobile.im.activity;

import android.view.View;
import android.widget.TextView;

import rx.Subscriber;

import elink.mobile.im.adapter.ChatMessageAdapter3;
import elink.mobile.im.entity.ChatMessage;

import java.util.List;

// 把读取到的历史消息插到列表前面，并保持当前阅读位置
class LoadResultSubscriber extends Subscriber {

    final ChatFragment fragment;

    LoadResultSubscriber(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onNext(Object result) {
        showHistory((List) result);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    public void showHistory(List items) {
        if (items != null && !items.isEmpty()) {
            View v = fragment.msgListView.getChildAt(1);
            int top = (v == null) ? 0 : v.getTop();
            // 比较已显示的最早一条与读取到的最新一条
            long shownStart = 0L;
            if (ChatFragment.messages.size() > 0) {
                shownStart = ((ChatMessage) ChatFragment.messages.get(0)).getSendTime();
            }
            long loadedEnd = ((ChatMessage) items.get(items.size() - 1)).getSendTime();
            int height = 0;
            // 三分钟以内视为连续，加上时间栏的高度
            if (shownStart != 0L && shownStart - loadedEnd < 1000 * 60 * 3) {
                if (v != null && v.getTag() != null) {
                    TextView timeView = ((ChatMessageAdapter3.ViewHolder) v.getTag()).timeView;
                    height = timeView.getHeight();
                }
            }
            ChatFragment.messages.addAll(0, items);
            fragment.msgListView.stopRefresh();
            fragment.chatAdapter.notifyDataSetChanged();
            fragment.msgListView.setSelectionFromTop(items.size() + 1, top + height);
        } else {
            fragment.msgListView.stopRefresh();
        }
    }
}
