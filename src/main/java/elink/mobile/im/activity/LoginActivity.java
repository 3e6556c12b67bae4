/*
 * Drives the login screen: it starts and binds the IM service, fills the name and password fields
 * from saved preferences, and on the login button saves them and sends a login through the bound
 * service, or opens network settings when no server address is stored. The package-level handlers
 * process the login, version and file replies and share the IMService, chatDao and erDao fields
 * with the click path. A successful login records the session, domain and user in local stores,
 * may request the business card and avatar, then opens the main page. Avatar replies are written
 * to external storage and recorded through chatDao.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.Post;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x0917;
import elink.mobile.im.protocol.response.Protocol0x0102;
import elink.mobile.im.protocol.response.Protocol0x0107;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.SearchPopupWindow;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	protected static final String TAG = LoginActivity.class.getName();

	/**
	 * Read once when the activity is constructed; initViews uses it to choose between the user's
	 * picture and the default image.
	 */
	private Conversation myAccount = BaseApplication.getUserSession();

	/**
	 * Opened for the typed login name in doLogin and null before that; the store updates in
	 * handleLoginResponse and all of handleFileResponse are skipped while it is null.
	 */
	ContactDatabase chatDao;
	
	ElinkDataStore erDao;

	private RelativeLayout userSelectLayout;

	private LinearLayout setNetLayout;

	ImageView headerView;

	ImageView usernameClearBtn;

	ImageView pwdClearBtn;

	EditText loginEdit;

	EditText pwdEdit;

	private Button loginBtn;

	/**
	 * doLogin sends nothing while this is null.
	 */
	IMBaseService IMService;

	ui.widget.dialog.LoadingDialog progressDialog;

	boolean loginInProgress = false;

	SearchPopupWindow popWindow;

	private TextView posnView;

	private String username;

	private String password;
	
	/**
	 * Set in onCreate; showUserSelectPopup builds the popup only while this still resolves to an
	 * activity.
	 */
	WeakReference activityRef;

	/**
	 * 消息监听
	 */
	Handler handler = new LoginHandler(this);

	private ServiceConnection serviceConnection = new LoginServiceConnection(this);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service is started as well as bound in onStart, so it keeps running after onDestroy
		// unbinds it.
		startService(new Intent(this, IMBaseService.class));

		setContentView(R.layout.login_activity);
		
		activityRef = new WeakReference(this);

		initViews();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		headerView = (ImageView) findViewById(R.id.logo);
		posnView = (TextView) findViewById(R.id.name);
		loginEdit = (EditText) findViewById(R.id.username);
		username = PreferenceUtils.getUserName( BaseApplication.getInstance());
		// The saved password is looked up with the saved user name as its key, the same key that
		// onClick and handleLoginResponse save it under.
		password= PreferenceUtils.getString2(BaseApplication.getInstance(), username);
		
		// A null or empty saved value leaves the field as the layout defines it.
		if (username != null && !"".equals(username)) {
			loginEdit.setText(username);
		}

		pwdEdit = (EditText) findViewById(R.id.password_input);
		
		if (password != null && !"".equals(password)) {
			pwdEdit.setText(password);
		}
		
		userSelectLayout = (RelativeLayout) findViewById(R.id.rl_user_select);
		loginBtn = (Button) findViewById(R.id.login_btn);
		setNetLayout = (LinearLayout) findViewById(R.id.setnet);

		userSelectLayout.setOnClickListener(this);
		setNetLayout.setOnClickListener(this);
		loginBtn.setOnClickListener(this);

		usernameClearBtn = (ImageView) findViewById(R.id.username_delete);
		pwdClearBtn = (ImageView) findViewById(R.id.pwd_delete);
		usernameClearBtn.setOnClickListener(this);
		pwdClearBtn.setOnClickListener(this);

		progressDialog = new ui.widget.dialog.LoadingDialog.Builder(this).setMessage("正在登陆").setSize(30).build();
		// With cancel turned off, the back key does not close the dialog while a login is pending.
		progressDialog.setCancelable(false);

		headerView.setBackgroundResource(R.color.transparent);
		posnView.setText("");

		// With an existing session the logo shows that employee's picture and name; otherwise it
		// shows the first built-in background image.
		if (myAccount != null) {
			ImageUtil.displayImage(this, myAccount.getEmployeeId().toString(), headerView, 0, posnView, myAccount.getEmployeeName());
		} else {
			Glide.with(this).load(StoragePaths.backgroundIds[0])
			.dontAnimate().into(headerView);
		}

		loginEdit.addTextChangedListener(new LoginUsernameWatcher(this));
		
		pwdEdit.addTextChangedListener(new LoginPasswordWatcher(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		Intent intent = new Intent(this, IMBaseService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {// 按钮单击事件
		case R.id.username_delete:
			loginEdit.setText("");
			break;
		case R.id.pwd_delete:
			pwdEdit.setText("");
			break;
		case R.id.rl_user_select: // 选择历史记录
			showUserSelectPopup(view, erDao.getLoginHistory());
			break;
		case R.id.login_btn: // 登录按钮
			String loginName =  loginEdit.getText().toString();
			String loginPwd = pwdEdit.getText().toString();
			// The name is saved even when the password is blank, but a blank password is not
			// saved, so any password saved earlier for that name is kept.
			if(loginName!=null&&!"".equals(loginName)){
				PreferenceUtils.setUserName( BaseApplication .getInstance(), loginName);
				if(loginPwd!=null&&!"".equals(loginPwd)){
					PreferenceUtils.saveString( BaseApplication .getInstance(), loginName, pwdEdit.getText().toString());
				}
			}

			String addr = PreferenceUtils.getServerIp(this, 1);
			// A stored text of "null" counts as no server address; in that case the user goes to
			// network settings and this screen closes instead of logging in.
			if(addr != null && !"null".equals(addr)){
				doLogin();
			}else{
				startActivity(new Intent(this, SetNetActivity.class));
				finish();
			}
			break;
		case R.id.setnet: // 设置网络
			startActivity(new Intent(this, SetNetActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 用户选择界面
	 *
	 * @param view
	 * @param localUserDao
	 */
	private void showUserSelectPopup(View view, List localUserDao) {
		LoginActivity activity = (LoginActivity) activityRef.get();
		if(activity != null) {
			this.popWindow = new SearchPopupWindow(activity, loginEdit);
			for (int i = 0; i < localUserDao.size(); i++) {
			    addUserItem((Post) localUserDao.get(i), loginEdit);
			}
			// Shows the filled list anchored below the name field.
			popWindow.show(loginEdit, null, 200);
		}
	}

	/**
	 * 添加用户项目
	 *
	 * @param user
	 */
	public void addUserItem(Post user, EditText textView) {
		if (null != user) {
			View view = LayoutInflater.from(this)
					.inflate(R.layout.ac_search_dialog_text_item, null);
			RelativeLayout userComp = (RelativeLayout) view
					.findViewById(R.id.rl_recent_login_user);
			TextView userTv = (TextView) view.findViewById(R.id.textView);
			TextView tv_name_login = (TextView) view.findViewById(R.id.tv_name_login);
			ImageView imgv_userico = (ImageView) view.findViewById(R.id.imgv_userico);
			imgv_userico.setBackgroundResource(R.color.transparent);
			ImageUtil.displayImage(this, user.getEmployeeId() , imgv_userico, 0, tv_name_login, user.getUserName());
			userTv.setText(user.getUserName());
			// Each row gets its own listener bound to its own Post.
			userComp.setOnClickListener(new LoginDialogClickListener(this, user));
			popWindow.getCustomLayout().addView(view);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the connection made in onStart.
		unbindService(serviceConnection);
	}

	/**
	 * 登陆请求
	 */
	private void doLogin() {
		String loginName =  loginEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();

		// Without a bound service no progress dialog appears and no request is sent.
		if(IMService != null && loginName != null && pwd != null){
			progressDialog.show();
			IMService.login(loginName, pwd, (byte) 4);
		}
		// The database is opened for the typed name even when no request was sent, so later
		// replies can use it.
		chatDao = ContactDatabase.getInstance(BaseApplication.getInstance(), loginName);
	}

	/**
	 * 0x0102指令处理
	 * @param packet
	 */
	void handleLoginResponse(Protocol0x0102 packet) {

		// 登录验证返回
		if(packet.getType() == -1){
			// A type of -1 marks success; any other type shows the packet text in a toast.
			Protocol0x0917 pct = new Protocol0x0917();
			this.IMService.sendProtocol(pct);

			Log.w(TAG, "handleMessage 0x0102，登陆成功：" + packet.getContent());
			PreferenceUtils.setLoggedIn(BaseApplication.getInstance(), "1");

			Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

			// The packet's group id serves as the domain id: it is saved in preferences and
			// becomes the Attachment's id and name, with version 0.
			UUID lastUpdateTime = packet.getGroupId();
			String loginName = loginEdit.getText().toString();
			PreferenceUtils.setUserName(BaseApplication.getInstance(), loginName);
			PreferenceUtils.saveString( BaseApplication .getInstance(), loginName, pwdEdit.getText().toString());
			PreferenceUtils.setDomainId(BaseApplication.getInstance(), lastUpdateTime.toString());
			PreferenceUtils.setCurrentUid( BaseApplication .getInstance(),	packet.getId().toString());

			if(chatDao != null) {
				// 保存更新时间
				Attachment domain = new Attachment();
				domain.setDomainID(lastUpdateTime);
				domain.setDomainName(lastUpdateTime.toString());
				domain.setDomainVer(0L);
				chatDao.updateDomain(domain);

				// 更新用户信息
				Conversation entity = chatDao.getEmployeeById(packet.getId().toString());
				// A user not yet in the database gets a new record with a head-picture entry
				// carrying the id, so the version read below comes from that entry.
				if(entity == null) {
					entity = new Conversation();
					Quote info = new Quote();
					info.setEmployeeId(packet.getId().toString());
					entity.setHeadico(info);
				}

				entity.setEmployeeId(packet.getId());
				entity.setEmployeeName(packet.getContent());
				entity.setUserName(loginName);
				entity.setDeleted(0);
				entity.setVer(packet.getStatus());
				entity.setGender(packet.getPriority());
				entity.setVer(packet.getMajor());
				entity.setLastupdate(timeStamp);

				// 更新用户信息
				chatDao.updateEmployee(entity);

				Post post = new Post();
				post.setEmployeeId(packet.getId().toString());
				post.setUserName(loginName);
				post.setPasswd(pwdEdit.getText().toString());
				post.setLastLoginTime(timeStamp);
				erDao.updateLoginRecord(post);
				entity.setDomain(domain);
				BaseApplication.setUserSession(entity);

				// The locally stored picture version, compared below with the server's minor
				// value.
				int cmd5 = entity.getHeadico().getVer();

				Map vcardMap =  chatDao.getVcardMap(packet.getId().toString());

				// 请求个人名片
				if(packet.getMajor() != 0 || vcardMap == null || vcardMap.size() == 0) {
					// The card is requested when the server reports a nonzero major value or no
					// local card map exists; for example, major 0 with an empty map still requests
					// it.
					Protocol0x0201 pct0x0201 = new Protocol0x0201();
					pct0x0201.setUuid(packet.getId());
					this.IMService.sendProtocol(pct0x0201);
				}

				// 请求头像
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					// The avatar is requested only when external storage is mounted and the
					// server's minor value differs from the stored version, for example minor 3
					// against stored 2.
					if(packet.getMinor() != cmd5) {
						Protocol0x0203 pct0x0203 = new Protocol0x0203();
						pct0x0203.setUuid(packet.getId());
						this.IMService.sendProtocol(pct0x0203);
					}
				}
			}

			// 跳转到主页面
			Intent intent = new Intent(LoginActivity.this, MainPage.class);
			// The main page opens whether or not chatDao was set; the tab to show comes from the
			// tab.default config value.
			Bundle bundle = new Bundle();
			bundle.putString("index", AppConfig.getValue("tab.default"));
			intent.putExtras(bundle);
			startActivity(intent);
			finish();

		}else{
			Log.w(TAG, "handleMessage 0x0102，登陆失败:" + packet.getText());
			// 显示登陆失败
			Toast.makeText(this, packet.getText(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 0x0107指令处理
	 *
	 * @param packet
	 */
	void handleVersionResponse(Protocol0x0107 packet) {
		if(packet != null){
			// Any difference from the local version code, higher or lower, opens the update screen
			// if an SD card is mounted; the offset is passed on as the update type and this screen
			// closes.
			int newVersionCode = packet.getLength();
			int lastSupportVer = packet.getOffset();
			int localVersion = DeviceUtil.getClientVersionCode(this);
			if(newVersionCode != localVersion && DeviceUtil.isSdCardMounted()){
				Intent updateIntent = new Intent(LoginActivity.this, UpdateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("localVer", localVersion);
				bundle.putInt("updateType", lastSupportVer);
				bundle.putInt("serverVer", newVersionCode);
				updateIntent.putExtras(bundle);
				startActivity(updateIntent);
				finish();
			}
		}
	}

	/**
	 * 处理头像请求返回0x0205
	 *
	 * @param packet
	 */
	void handleFileResponse(Protocol0x0205 packet) {

		if (packet == null) {
			return;
		}

		// Replies that arrive before doLogin opened the database are dropped.
		if (chatDao == null) {
			return;
		}


		final String fName = packet.getId().toString();
		// The old picture record is removed before the kind is checked, so a reply of any kind
		// other than 1 clears the avatar without saving a new one.
		chatDao.deleteHeadPicture(fName);

		if (packet.getKind() == 1) {
			byte[] data = packet.getPayload();
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File iconDir = new File(StoragePaths.picPath);
				if (!iconDir.exists()) {
					iconDir.mkdirs();
				}
				// The file is named by the packet id under picPath and replaces any existing file
				// of that name.
				String absFilePath = iconDir.getAbsolutePath() + "/" + fName;
				File file = new File(absFilePath);
				if (file.exists()) {
					file.delete();
				}
				OutputStream os = null;
				try {
					file.createNewFile();
					os = new FileOutputStream(file);
					os.write(data);

					Timestamp now = new Timestamp(System.currentTimeMillis());
					Quote po = new Quote();
					po.setEmployeeId(fName);
					po.setPicSavePath(absFilePath);
					po.setLastupdate(now);
					// The packet sequence becomes the stored picture version for this id.
					po.setVer(packet.getSequence());
					chatDao.insertHeadPicture(po);

				} catch (IOException e) {
					// A write failure is only logged; the record is inserted only after the bytes
					// have been written.
					Log.w(TAG, "", e);
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							Log.w(TAG, "", e);
						}
					}
				}
			}
		}
	}
}
