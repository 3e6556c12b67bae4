/*
 * Builds the About screen by inflating its layout and setting the host page's title bar to a
 * back-arrow left button with no right button. It then fills the version label with "V " followed
 * by the installed package's version name.
 */
package elink.mobile.im.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import elink.mobile.im.base.BaseFragment;

public class AboutFragment extends BaseFragment {

	private View rootView;
	private TextView versionView;
	private Button leftButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.about_fragment, null);
		mainPage.setTitleText("关于我们");
		mainPage.setLeftButtonVisible(true);
		mainPage.setRightButtonVisible(false);
		leftButton = (Button)mainPage.findViewById(R.id.leftBtn);
		leftButton.setBackgroundResource(R.drawable.back);
		leftButton.setText("");
		
		PackageManager manager = mainPage.getPackageManager();
		// If the package lookup throws, only the stack trace is printed. The version label keeps
		// whatever the layout gives it, and the view is still returned.
		try {
			PackageInfo info = manager.getPackageInfo(mainPage.getPackageName(), 0);
			String version = info.versionName;
			
			versionView = (TextView)rootView.findViewById(R.id.version);
			versionView.setText("V " + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return rootView;
	}

}
