package elink.mobile.im.activity;

import android.view.View;

/**
 * Closes MainPage's "no SD card" dialog.
 */
class MainPageDismissClickListener implements View.OnClickListener {

    final MainPage mainPage;

    MainPageDismissClickListener(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onClick(View v) {
        mainPage.noSdDialog.dismiss();
    }
}
