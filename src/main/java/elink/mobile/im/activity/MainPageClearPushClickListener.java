package elink.mobile.im.activity;

import android.view.View;

/**
 * The title bar's back button: goes back one fragment in the current tab. popFragment also
 * clears the stored "pushId".
 */
class MainPageClearPushClickListener implements View.OnClickListener {

    final MainPage mainPage;

    MainPageClearPushClickListener(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onClick(View v) {
        mainPage.popFragment();
    }
}
