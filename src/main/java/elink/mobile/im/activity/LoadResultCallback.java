package elink.mobile.im.activity;

import rx.Subscriber;

// 从本地数据库读取一页历史消息，交给订阅者
class LoadResultCallback implements rx.Observable.OnSubscribe {

    final ChatFragment fragment;

    LoadResultCallback(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void call(Object observer) {
        loadHistory((Subscriber) observer);
    }

    public void loadHistory(Subscriber subscriber) {
        subscriber.onNext(fragment.loadMessages());
    }
}
