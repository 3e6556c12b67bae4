/*
 * Lets the user edit the SIGNATURE entry of the stored vcard map. It opens the per-user
 * ContactDatabase, fills an EditText from that map, and turns the host's shared right title button
 * into a done button handled by SignatureSaveClickListener. The keyboard is hidden when the view
 * is destroyed.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.util.ActivityUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.Map;

public class SignatureFragment extends BaseFragment{

	private View rootView;
	EditText signatureEdit;
	private Button doneButton;
	ContactDatabase profileDatabase;
	Map signatureInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String user = PreferenceUtils.getUserName(mainPage);
		profileDatabase = ContactDatabase.getInstance(mainPage.getApplicationContext(), user);
		rootView = inflater.inflate(R.layout.signature_fragment, null);
		mainPage.setTitleText("个性签名");
		mainPage.setBackButtonVisible(true);
		mainPage.setRightButtonVisible(true);
		initViews();

		return rootView;
	}

	public void initViews() {
		signatureEdit = (EditText) rootView.findViewById(R.id.edit);
		// The done button belongs to mainPage's title bar, not to this layout, so its text, colour
		// and background are overwritten each time this fragment builds its views.
		doneButton = (Button) mainPage.findViewById(R.id.rightBtn);
		doneButton.setText("完成");
		doneButton.setTextColor(mainPage.getResources().getColor(
				R.color.white));
		doneButton.setBackgroundResource(R.drawable.shapes_login);

		String userName = BaseApplication.getUserSession().getEmployeeId().toString();
		// 获取账户名。
		if (profileDatabase != null && userName != null && !"".equals(userName))
		{
			// The row is looked up by the session's employee id, while the database was opened with
			// the name from preferences.
			signatureInfo = (Map)profileDatabase.getVcardMap(userName);
			// With no stored row, or no SIGNATURE key, the edit box keeps its layout default.
			if(signatureInfo !=null){
				signatureEdit.setText((CharSequence)signatureInfo.get("SIGNATURE"));
			}
		}
		// The listener gets this fragment, giving it access to signatureEdit, profileDatabase and
		// signatureInfo.
		doneButton.setOnClickListener(new SignatureSaveClickListener(this));
	}

	@Override
	public void onDestroyView() {
		// Hides the keyboard opened for the edit box before the view is torn down.
		ActivityUtil.hideSoftInput(mainPage);
		super.onDestroyView();
	}

}
