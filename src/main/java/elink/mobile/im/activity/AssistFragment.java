/*
 * Settings screen for assistance options. It offers a text-size picker saved through
 * PreferencesHelper under the key textSize, a switch wired to ReceivePicSwitchListener, and two
 * buttons that delete stored messages from the current user's MessageDatabase. onCreateView
 * creates the dialog, the preferences and the database before initView, because initView reads the
 * saved size and onClick uses all three. The same onClick handles both the fragment's own views
 * and the rows inside the text-size dialog.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.activity.view.SlipButton;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.dialog.BottomDialog;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.PreferencesHelper;

/**
 * 辅助功能的界面
 */
public class AssistFragment extends BaseFragment implements View.OnClickListener
{
	// 字体大小设置布局
	private RelativeLayout textSizeLayout;
	// 显示目前字体大小的控件
	private TextView textSizeText;
	// 开关按钮
	private SlipButton slipButton;
	// 清空消息列表
	private TextView deleteListView;
	// 清空所记录的聊天记录
	private TextView deleteAllView;
	// 选择字体大小的对话框
	private BottomDialog textSizeDialog;
	PreferencesHelper settings;
	// 布局根视图
	private View rootView;
	// 数据库管理类
	private MessageDatabase appManager = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflating with a null parent means the root view's layout params are not resolved
		// against the container.
		rootView=inflater.inflate(R.layout.assist_fragment, null);
		textSizeDialog = new BottomDialog(mainPage, R.layout.textsize_dialog);
		settings = new PreferencesHelper(mainPage);
		String currentUsername = PreferenceUtils.getUserName(mainPage
				.getApplicationContext());
		appManager = MessageDatabase.getInstance(BaseApplication.getInstance(),
				currentUsername);
		// Sets the host page's title and shows only its left title button.
		mainPage.setTitleText("辅助功能");
		mainPage.showLeftButton(true);
		mainPage.showRightButton(false);
		initView();
		return rootView;
	}

	private void initView()
	{
		textSizeLayout = (RelativeLayout) rootView
				.findViewById(R.id.textsize_layout);
		textSizeText = (TextView) rootView.findViewById(R.id.textsize);
		slipButton = (SlipButton) rootView.findViewById(R.id.slipButton);
		deleteListView = (TextView) rootView.findViewById(R.id.deleteList);
		deleteAllView = (TextView) rootView.findViewById(R.id.deleteAll);
		textSizeLayout.setOnClickListener(this);
		deleteListView.setOnClickListener(this);
		deleteAllView.setOnClickListener(this);
		// 显示上次保存的用户设定的字体大小
		int textSize=settings.getInt("textSize");
		if(textSize==0)
			textSizeText.setText("小");
		else if(textSize==1)
			textSizeText.setText("中");
		else if(textSize==2)
			textSizeText.setText("大");
		else if(textSize==3)
			textSizeText.setText("特大");
		// 添加监听器
		slipButton.setOnToggleListener(new ReceivePicSwitchListener(this));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.textsize_layout:
				// The row views are looked up after show(), and their listeners are rebound on
				// every opening. Each row routes back into this same onClick.
				textSizeDialog.show();
				RelativeLayout Small = (RelativeLayout) textSizeDialog
						.findViewById(R.id.small);
				RelativeLayout Medium = (RelativeLayout) textSizeDialog
						.findViewById(R.id.middle);
				RelativeLayout Large = (RelativeLayout) textSizeDialog
						.findViewById(R.id.large);
				RelativeLayout VeryLarge = (RelativeLayout) textSizeDialog
						.findViewById(R.id.verylarge);
				TextView cancelText = (TextView) textSizeDialog
						.findViewById(R.id.cancel);
				Small.setOnClickListener(this);
				Medium.setOnClickListener(this);
				Large.setOnClickListener(this);
				VeryLarge.setOnClickListener(this);
				cancelText.setOnClickListener(this);
				break;
			case R.id.small:
				// Each choice saves its index and updates the label at once, so the label matches
				// what initView will show on the next visit.
				settings.putInt("textSize", 0);
				textSizeText.setText("小");
				textSizeDialog.dismiss();
				break;
			case R.id.middle:
				settings.putInt("textSize", 1);
				textSizeText.setText("中");
				textSizeDialog.dismiss();
				break;
			case R.id.large:
				settings.putInt("textSize", 2);
				textSizeText.setText("大");
				textSizeDialog.dismiss();
				break;
			case R.id.verylarge:
				settings.putInt("textSize", 3);
				textSizeText.setText("特大");
				textSizeDialog.dismiss();
				break;
			case R.id.cancel:
				textSizeDialog.dismiss();
				break;
			case R.id.deleteList:

				// Clearing the list removes recent contacts, recent togethers, system messages and
				// news details. It keeps chat history, together messages and news.
				appManager.clearRecentContacts();
				appManager.clearRecentTogethers();
				appManager.clearSystemMessages();
				appManager.clearNewsDetails();
				Toast.makeText(mainPage, "清空消息列表成功！", Toast.LENGTH_LONG)
						.show();
				break;
			case R.id.deleteAll:

				// Clearing everything also removes chat history, together messages and news, on
				// top of what deleteList removes.
				appManager.clearRecentContacts();
				appManager.clearRecentTogethers();
				appManager.clearSystemMessages();
				appManager.clearChatHistory();
				appManager.clearTogetherMessages();
				appManager.clearNewsDetails();
				appManager.clearNews();
				Toast.makeText(mainPage, "清空所有聊天记录成功！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}
}
