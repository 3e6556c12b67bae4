/*
 * Builds the settings tab: it sets the shared title bar through mainPage and routes each row's
 * click to one of three things: a sub-fragment pushed onto the same tab stack, the password
 * activity, or logout. An IMBaseService binding is held only while the fragment is resumed, taken
 * in onResume and released in onPause. The serviceBound flag makes onPause unbind only after a
 * bind that succeeded. imService is public and is filled by SettingServiceConnection; logout uses
 * it only as a presence check and otherwise calls the service singleton.
 */
package elink.mobile.im.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.protocol.request.Protocol0x0005;
import elink.mobile.im.service.IMBaseService;

import java.util.concurrent.TimeUnit;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = SettingFragment.class.getName() ;
	
	private View rootView;
	private RelativeLayout informationItem;
	private RelativeLayout messageInformItem;
	private RelativeLayout assistItem;
	private RelativeLayout exitItem;
	private RelativeLayout changePwdItem;
	private RelativeLayout signatureItem;
	private RelativeLayout aboutItem;

	public IMBaseService imService;
	/**
	 * Created once per fragment and reused for every bind/unbind pair, so onPause releases the
	 * same object that onResume bound.
	 */
	private ServiceConnection serviceConnection = new SettingServiceConnection(this) ;
	/**
	 * Holds bindService's return value; unbinding a connection that was never registered throws
	 * IllegalArgumentException, which the guard in onPause avoids.
	 */
	private boolean serviceBound;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.setting_fragment, null);
		mainPage.setTitleText("设置");		
		mainPage.setBackButtonVisible(false);
		mainPage.setRightButtonVisible(false);
		initViews();

		return rootView;
	}

	/**
	 * Looks up the seven rows and makes this fragment the click listener of all of them; onClick
	 * tells them apart by view id. It must run after rootView is inflated.
	 */
	public void initViews() {
		informationItem = (RelativeLayout) rootView.findViewById(R.id.information_item);
		signatureItem = (RelativeLayout) rootView.findViewById(R.id.signature_item);
		messageInformItem = (RelativeLayout) rootView.findViewById(R.id.mes_inform_item);
		aboutItem= (RelativeLayout) rootView.findViewById(R.id.about_item);
		exitItem = (RelativeLayout) rootView.findViewById(R.id.exit_item);
		changePwdItem = (RelativeLayout) rootView.findViewById(R.id.changePwd_item);
		assistItem = (RelativeLayout) rootView.findViewById(R.id.assist_item);

		informationItem.setOnClickListener(this);
		signatureItem.setOnClickListener(this);
		messageInformItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		exitItem.setOnClickListener(this);
		changePwdItem.setOnClickListener(this);
		assistItem.setOnClickListener(this);

	}

	@Override
	public void onResume() {		
		Intent bindIntent = new Intent(this.mainPage, IMBaseService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running, so the bind can
		// succeed even when the service was stopped.
		serviceBound = this.mainPage.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		if(serviceConnection != null && mainPage != null && serviceBound){
			this.mainPage.unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Five rows push a new fragment under the same tab tag with no arguments and identical
		// flags; only password change and exit take other paths.
		switch (v.getId()) {
		case R.id.mes_inform_item:
			mainPage.pushFragment("tab_d_identifier", new MessageInformFragment(), null, true, true);
			break;
		case R.id.information_item:
			mainPage.pushFragment("tab_d_identifier", new MyProfileFragment(), null, true, true);
			break;
		case R.id.signature_item:
			mainPage.pushFragment("tab_d_identifier", new SignatureFragment(), null, true, true);
			break;
		case R.id.assist_item:
			mainPage.pushFragment("tab_d_identifier", new AssistFragment(), null, true, true);
			break;
		case R.id.about_item:
			mainPage.pushFragment("tab_d_identifier", new AboutFragment(), null, true, true);
			break;
		case R.id.changePwd_item:
			mainPage.startActivity(new Intent(mainPage, ChangePwdActivity.class));
			break;

		case R.id.exit_item:
			if (imService != null) {
				// When a service is present, the disconnect request is sent ten times with a 100
				// millisecond pause between sends. An interrupt during the pause is ignored and
				// the loop carries on.
				Protocol0x0005 diconn = new Protocol0x0005();
				for (int i = 0; i < 10; i++) {
					IMBaseService.getInstance().sendProtocol(diconn);
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
			// 与服务器断开TCP链接之后，重置资源
			IMBaseService.getInstance().releaseResources();
			// These singleton calls run whether or not imService was set, so logout releases
			// resources and stops the service even before the connection callback has arrived.
			IMBaseService.getInstance().stopSelf();
			// 登录页不在栈顶时打开登录页
			if(!IMBaseService.getInstance().isTopActivity(LoginActivity.class.getName())){
				Intent intent = new Intent(mainPage, LoginActivity.class) ;
				startActivity(intent);
			}
			// Finishing mainPage closes the host activity and this fragment with it, after the
			// login page has been started when needed.
			mainPage.finish();
			break;
		}
	}

}
