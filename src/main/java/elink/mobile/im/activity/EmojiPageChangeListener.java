package elink.mobile.im.activity;

import android.support.v4.view.ViewPager;

class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {

    final ChatFragment fragment;

    EmojiPageChangeListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) { // 页卡被选中时更新页码指示
        int count = fragment.dotContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (position == i) { // 当前页码开启选中状态
                fragment.dotContainer.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
            } else { // 其它页码关闭选中状态
                fragment.dotContainer.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
