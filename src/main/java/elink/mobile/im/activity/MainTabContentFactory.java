package elink.mobile.im.activity;

import android.view.View;
import android.widget.TabHost;

/**
 * Content of every main tab. The tab's real screen is a fragment that MainPage puts into
 * realtabcontent, so the TabHost itself only gets an empty view.
 */
class MainTabContentFactory implements TabHost.TabContentFactory {

    final MainPage mainPage;

    MainTabContentFactory(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(mainPage);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
