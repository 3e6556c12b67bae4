/*
 * Shows the message notification settings page inside the main page. It sets the main page's title
 * and buttons, loads the saved message-content and new-message flags from preferences into two
 * toggle switches, and opens the voice settings fragment when the sound row is tapped. Changes to
 * the toggles go to separate listener objects that are given this fragment.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import elink.mobile.im.activity.view.SlipButton;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.util.PreferencesHelper;

/**
 * 消息通知
 */
public class MessageInformFragment extends BaseFragment implements View.OnClickListener  {


	/**
	 * 新消息提示
	 */
	private RelativeLayout newMesLayout;

	/**
	 * 显示消息内容
	 */
	private RelativeLayout mesContextLayout;

	/**
	 * 显示消息内容开关
	 */
	private SlipButton slipButton;


	/**
	 * 提示声音
	 */
	private RelativeLayout voiceLayout;

	/**
	 * 新消息提示开关
	 */
	private SlipButton isOpenSlip ;

	/**
	 * 是否显示消息内容
	 */
	private boolean mesContextOn = true;

	PreferencesHelper settings;

	/**
	 * 是否有新消息提示
	 */
	private boolean newMesOn = true;

	private View rootView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.messageinform_fragment, null);

		
		mainPage.setTitleText("消息通知");
		mainPage.setLeftButtonVisible(true);
		mainPage.setRightButtonVisible(false);
		// The helper must exist before initViews, which reads both flags through it.
		settings = new PreferencesHelper(mainPage);
		initViews();
		bindListeners();

		return rootView;
	}

	/**
	 * 初始化组件
	 */
	public void initViews() {
		newMesLayout = (RelativeLayout) rootView.findViewById(R.id.new_mes_layout);
		voiceLayout = (RelativeLayout) rootView.findViewById(R.id.voice_layout);
		mesContextLayout = (RelativeLayout) rootView.findViewById(R.id.mes_context_layout);

		isOpenSlip = (SlipButton) rootView.findViewById(R.id.isopen);

		slipButton = (SlipButton) rootView.findViewById(R.id.slipButton);

		voiceLayout.setOnClickListener(this);

		// The default of true is overwritten by whatever the preference helper returns for the
		// key.
		mesContextOn = settings.getBoolean("mesContext"); // 显示文字（是否开启）


		newMesOn= settings.getBoolean("newMes");  // 新消息提示



		slipButton.setCheck(mesContextOn);
		isOpenSlip.setCheck(newMesOn);

	}

	/**
	 * 设置监听
	 */
	private void bindListeners(){
		// The listeners are attached only after initViews has set both switches from the saved
		// values.
		slipButton.setOnToggleListener(new MessageInformMesContextListener(this));
		isOpenSlip.setOnToggleListener(new MessageInformNewMesListener(this));
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.voice_layout:
			// Replaces the current page with a new VoiceFragment under the tab_d_identifier tag.
			mainPage.switchFragment("tab_d_identifier", new VoiceFragment(), null, true, true);
			break;
		default:
			break;
		}
	}

}
