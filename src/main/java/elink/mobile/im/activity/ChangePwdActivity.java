/*
 * Screen for changing a password. The user enters a user name, a new password and its
 * confirmation, and on submit a Protocol0x0216 request is posted to the app's EventBus. The reply
 * arrives as a ProtocolEvent on the same bus and is handled on the main thread by
 * ChangePwdResultHandler. That subscription is made when the activity object is constructed and
 * cancelled in onDestroy. The loading dialog shown on submit cannot be cancelled, and this class
 * never dismisses it itself.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ui.widget.dialog.LoadingDialog;
import rx.Subscription;

import elink.mobile.im.protocol.request.Protocol0x0216;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ProtocolEvent;

/**
 * 修改密码activity
 */

public class ChangePwdActivity extends Activity implements View.OnClickListener {	
	protected static final String TAG = ChangePwdActivity.class.getName();

	/**
	 * "用户名"输入框
	 */
	EditText usernameInput;
	/**
	 * 新密码输入框
	 */
	EditText passwordInput;
	/**
	 * 确认密码输入框
	 */
	EditText confirmPasswordInput;
	/**
	 *  "用户名"的删除按钮
	 */
	ImageView usernameDeleteButton;
	/**
	 *  新密码的删除按钮
	 */
	ImageView passwordDeleteButton;
	/**
	 *  确认密码的删除按钮
	 */
	ImageView confirmDeleteButton;
	/**
	 *  保存按钮
	 */
	private Button changeButton;
	/**
	 * 等待圆圈提示
	 */
	LoadingDialog loadingDialog;

	/**
	 * 事件订阅
	 */
	private Subscription subscription = EventBus.getInstance()
			.getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(new ChangePwdResultHandler(this));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_activity);
		initViews();
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password_input);
		confirmPasswordInput = (EditText) findViewById(R.id.password_conform);
		
		usernameDeleteButton = (ImageView) findViewById(R.id.username_delete);
		passwordDeleteButton = (ImageView) findViewById(R.id.pwd_delete);
		confirmDeleteButton = (ImageView) findViewById(R.id.pwd_delete2);
		changeButton = (Button) findViewById(R.id.changePwd);
		
		usernameDeleteButton.setOnClickListener(this);
		passwordDeleteButton.setOnClickListener(this);
		confirmDeleteButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		
		usernameInput.addTextChangedListener(new PasswordTextWatcher(this));
		passwordInput.addTextChangedListener(new OldPasswordWatcher(this));
		confirmPasswordInput.addTextChangedListener(new NewPasswordWatcher(this));
		
		//显示等待圈
		loadingDialog = new LoadingDialog.Builder(this).setMessage("处理中").setSize(30)
		.build();
		loadingDialog.setCancelable(false);
		//设置标题栏
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("修改密码");
		Button backButton = (Button) findViewById(R.id.leftBtn);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	public void onClick(View v) {
	
			switch (v.getId()) {
			// Username删除按钮
			case R.id.username_delete:
				// Each delete icon empties only its own field.
				usernameInput.setText("");
				break;
			// password删除按钮
			case R.id.pwd_delete:
				passwordInput.setText("");
				break;
			// 确认密码删除按钮
			case R.id.pwd_delete2:
				confirmPasswordInput.setText("");
				break;
			// 修改密码
			case R.id.changePwd:
				String userName = usernameInput.getText().toString();
				String password = passwordInput.getText().toString();
				String cpassword = confirmPasswordInput.getText().toString();
				
				// All three fields must be non-empty and the two passwords must be identical. If
				// either check fails, a toast is shown and the switch is left before anything is
				// sent; for example, passwords 123 and 124 give the mismatch message.
				if(!"".equals(userName)  && !"".equals(password) && !"".equals(cpassword)){
					if (!password.equals(cpassword)){
						Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
						break;
					}
				}else{
					Toast.makeText(this, "请完善输入", Toast.LENGTH_LONG).show();
					break;
				}
				// 显示等待圈圈
				loadingDialog.show();
				// 发送通讯协议
				Protocol0x0216 p1 = new Protocol0x0216();
				// The request carries the user name as alias and the new password as token; no old
				// password is sent.
				p1.setAlias(userName);
				p1.setToken(password);

				// Posting does not wait for a reply; the outcome comes back through the
				// subscription.
				EventBus.getInstance().post(p1);
				break;
			case R.id.leftBtn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		//退出时撤销订阅
		subscription.unsubscribe();
		super.onDestroy();
	}
}
