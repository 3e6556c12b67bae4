package elink.mobile.im.activity;

import android.support.v4.app.Fragment;
import android.widget.TabHost;

import java.util.Stack;

/**
 * Records the selected tab in MainPage.currentTabId and shows the top fragment of that tab's
 * stack. An empty stack first gets the tab's root fragment.
 */
class MainTabChangeListener implements TabHost.OnTabChangeListener {

    final MainPage mainPage;

    MainTabChangeListener(MainPage mainPage) {
        this.mainPage = mainPage;
    }

    @Override
    public void onTabChanged(String tabId) {
        mainPage.currentTabId = tabId;
        Stack stack = (Stack) mainPage.tabStacks.get(tabId);

        if (stack.size() == 0) {
            Fragment root = createRootFragment(tabId);
            if (root != null) {
                mainPage.switchFragment(tabId, root, null, false, true);
            }
        } else {
            // Shown again without being pushed a second time.
            mainPage.switchFragment(tabId, (Fragment) stack.lastElement(), null, false, false);
        }
    }

    private Fragment createRootFragment(String tabId) {
        if ("tab_a_identifier".equals(tabId)) {
            return new MessageCenterFragment();
        }
        if ("tab_b_identifier".equals(tabId)) {
            return new OrganizationFragment();
        }
        if ("tab_e_identifier".equals(tabId)) {
            return new NavigationFragment1();
        }
        if ("tab_c_identifier".equals(tabId)) {
            return new LinkmanFragment();
        }
        if ("tab_d_identifier".equals(tabId)) {
            return new SettingFragment();
        }
        return null;
    }
}
