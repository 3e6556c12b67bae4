/*
 * Keeps the row of page dots in step with the ViewPager. When a page is selected, the dot at the
 * same index gets the focused background and every other dot gets the unfocused one.
 */
package elink.mobile.im.activity;

import android.support.v4.view.ViewPager;

class PageIndicatorListener implements ViewPager.OnPageChangeListener {

    final TogetherChatActivity activity;

    PageIndicatorListener(TogetherChatActivity mainPage) {
        this.activity = mainPage;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) { // 页卡被选中时更新页码指示
        int count = activity.pageIndicatorLayout.getChildCount();
        // One child per page is assumed. For 3 dots and position 1, dot 1 is focused and dots 0
        // and 2 are unfocused; a position past the last dot leaves all of them unfocused.
        for (int i = 0; i < count; i++) {
            if (position == i) { // 当前页码开启选中状态
                activity.pageIndicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
            } else { // 其它页码关闭选中状态
                activity.pageIndicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
