/*
 * Inflates the group-settings layout, shows the host page's title bar with its right button
 * hidden, and returns the inflated view.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elink.mobile.im.base.BaseFragment;

public class GroupSetFragment extends BaseFragment {

   private View settingsView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup group,
         Bundle savedInstanceState) {
      settingsView =
            (View) inflater.inflate(R.layout.groupset_fragment, null);
      // mainPage is inherited from BaseFragment and dereferenced here, so it must be set before
      // the view is created.
      this.mainPage.setTitleBarVisible(true);
      this.mainPage.setRightButtonVisible(false);
      this.initSettings();
      return settingsView;
   }

   private void initSettings() {
   }
}
