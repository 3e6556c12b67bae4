/*
 * Launch screen that reads server and credential extras, fills in server settings from AppConfig
 * when none are stored, then binds the IM service. IMServiceConnection and AutoLoginTask decide
 * whether to log in, and MessageHandler reacts to the service's replies. A successful login stores
 * user, contact and domain records and opens MainPage. When the activity was started with server
 * info and a toPerson extra, it instead asks the server about that contact and opens ChatFragment
 * once the person is known locally. Failures and network events lead to LoginActivity.
 */
package elink.mobile.im.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.UpdateActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.net.NotificationHelper;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.contact.Post;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x021E;
import elink.mobile.im.protocol.request.Protocol0x0917;
import elink.mobile.im.protocol.response.Protocol0x0102;
import elink.mobile.im.protocol.response.Protocol0x0107;
import elink.mobile.im.protocol.response.Protocol0x0202;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x021F;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.StoragePaths;
import elink.mobile.im.util.AppConfig;
import elink.mobile.im.file.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;

public class SplashFragment extends FragmentActivity {

  private static final String TAG = SplashFragment.class.getName();

  private static boolean loggedIn = false;

  /**
   * Shared by the -40961 and -2 cases, so only the first of them to arrive shows the toast and
   * opens LoginActivity.
   */
  private boolean timedOut = false;

  IMBaseService service;
  MessageHandler messageHandler = new MessageHandler(this);
  private ServiceConnection serviceConnection = new IMServiceConnection(this);
  ContactDatabase chatDatabase;

  /**
   * Static, so AutoLoginTask, startImBroadCast and later instances of this activity all see the
   * same credentials; a value set here outlives the activity.
   */
  static String userName;
  static String password;
  /**
   * Becomes 1 once the launch extras supplied a user name, a server ip and a nonzero TCP port;
   * only then can handleLoginResponse take the toPerson path.
   */
  private int startMode = 0;
  private String toPerson;
  /**
   * Set by the 0x021f case and read by the 0x0202 case, which opens the chat once this person is
   * stored.
   */
  private String personId;
  private Conversation currentPerson;

  private String deviceId;

  ElinkDataStore loginRecordManager;

  private ImageView splashImage;

  /**
   * Index 0 opens LoginActivity; index 1 clears notifications and opens MainPage on the tab named
   * by tab.default. Both cases finish this activity, so Back does not return to the splash.
   */
  final void navigate(int index) {
    Intent intent = new Intent();
    switch (index) {
      case 0:
        intent.setClass(this, LoginActivity.class);
        finish();
        break;
      case 1:
        NotificationHelper notificationHandler = NotificationHelper.getInstance(this);
        notificationHandler.cancelAllNotifications();
        intent.setClass(this, MainPage.class);
        Bundle bundle = new Bundle();
        bundle.putString("index", AppConfig.getValue("tab.default"));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        return;
    }
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_fragment);
    splashImage = (ImageView) findViewById(R.id.splashImg);
    splashImage.setImageResource(R.drawable.start_qj);
    splashImage.setBackgroundResource(R.drawable.start_bj);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      userName = bundle.getString("userName");
      password = bundle.getString("passWord");
      toPerson = bundle.getString("toPerson");
      String ip = bundle.getString("ip");
      String tcpport = bundle.getString("port");
      String httpport = bundle.getString("httpPort");
      // A TCP port of 0 means none was given, and it blocks saving the server info below. The HTTP
      // port defaults to 9090. A non-numeric port string makes parseInt throw
      // NumberFormatException.
      int iTcpport = 0;
      int iHttpport = 9090;
      if (tcpport != null && !"".equals(tcpport)) {
        iTcpport = Integer.parseInt(tcpport);
      }
      if (httpport != null && !"".equals(httpport)) {
        iHttpport = Integer.parseInt(httpport);
      }
      // Example: port "5222" with no httpPort saves slot 1 with TCP 5222 and HTTP 9090, as long as
      // userName and ip are non-null. A missing user name saves nothing.
      if (userName != null && ip != null && iTcpport != 0) {
        PreferenceUtils.saveServerInfo(BaseApplication.getInstance(), 1, ip, iTcpport, iHttpport);
        startMode = 1;
      }
    } else {
      // Same parsing as above for when getExtras() is null; toPerson is read only in the branch
      // above.
      userName = intent.getStringExtra("userName");
      password = intent.getStringExtra("passWord");
      String ip = intent.getStringExtra("ip");
      String tcpport = intent.getStringExtra("port");
      String httpport = intent.getStringExtra("httpPort");
      int iTcpport = 0;
      int iHttpport = 9090;
      if (tcpport != null && !"".equals(tcpport)) {
        iTcpport = Integer.parseInt(tcpport);
      }
      if (httpport != null && !"".equals(httpport)) {
        iHttpport = Integer.parseInt(httpport);
      }
      if (userName != null && ip != null && iTcpport != 0) {
        PreferenceUtils.saveServerInfo(BaseApplication.getInstance(), 1, ip, iTcpport, iHttpport);
        startMode = 1;
      }
    }
    String ip = PreferenceUtils.getServerIp(BaseApplication.getInstance(), 1);
    int port = PreferenceUtils.getServerPort(BaseApplication.getInstance(), 1);
    String protocol = PreferenceUtils.getProtocol(BaseApplication.getInstance());
    // Any gap (empty ip, port 0 or no protocol) replaces all of slot 1 and the protocol with
    // AppConfig values. So a stored ip and port are overwritten even when only the protocol is
    // missing.
    if (ip == null || "".equals(ip) || port == 0 || protocol == null || "".equals(protocol)) {
      String networkIp = AppConfig.getValue("network.ip");
      int networkPort = Integer.parseInt(AppConfig.getValue("network.port"));
      String networkProtocol = AppConfig.getValue("network.protocol");
      int httpPortp = Integer.parseInt(AppConfig.getValue("http.port"));
      PreferenceUtils.saveServerInfo(BaseApplication.getInstance(), 1, networkIp.trim(),
          networkPort, httpPortp);
      PreferenceUtils.setProtocol(BaseApplication.getInstance(), networkProtocol);
    }
    deviceId = PreferenceUtils.isLoggedIn(BaseApplication.getInstance());
  }

  @Override
  protected void onStart() {
    // Binding here and unbinding in onStop gives each visible period one connection. Each new bind
    // reaches onServiceConnected again, which schedules another AutoLoginTask.
    bindService(new Intent(this, IMBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    super.onStart();
  }

  @Override
  protected void onStop() {
    unbindService(serviceConnection);
    super.onStop();
  }

  /**
   * Replaces the static credentials. When both are non-empty, AutoLoginTask uses them instead of
   * the stored preferences.
   */
  static public class startImBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      userName = intent.getStringExtra("userName");
      password = intent.getStringExtra("passWord");
      System.out.println("username:" + userName);
      loggedIn = true;
    }

  }

  /**
   * The weak reference lets handleMessage drop messages once the activity has been collected.
   */
  class MessageHandler extends Handler {
    private final WeakReference fragmentRef;

    public MessageHandler(SplashFragment fragment) {
      fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message message) {
      SplashFragment fragment = (SplashFragment) this.fragmentRef.get();
      if (fragment == null) {
        return;
      }
      switch (message.what) {
        case -40961:
          Log.w(TAG, "登陆失败");
          if (!timedOut) {
            timedOut = true;
            Toast.makeText(fragment, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
            navigate(0);
          }
          break;
        case -2:
          if (!timedOut) {
            timedOut = true;
            Toast.makeText(fragment, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
            navigate(0);
          }
          break;
        case 0x0102:
          Protocol0x0102 protocol0x0102 = (Protocol0x0102) message.obj;
          handleLoginResponse(protocol0x0102);
          break;
        case 0x0107:
          Protocol0x0107 protocol0x0107 = (Protocol0x0107) message.obj;
          handleVersionCheck(protocol0x0107);
          break;
        case 0x0202:
          Protocol0x0202 protocol0x0202 = (Protocol0x0202) message.obj;
          // Both steps need chatDatabase, which is null until AutoLoginTask opens it and again
          // after the service disconnects.
          if (protocol0x0202 != null && chatDatabase != null) {
            if (message.arg1 == 0) { // a second look (arg1 1, below) has stored the vCard already
              chatDatabase.deleteEmployeeVcard(protocol0x0202.getId().toString());
              chatDatabase.enqueueVcard(protocol0x0202.getId().toString(), protocol0x0202.getMessage());
              SharedPrefs.saveString(BaseApplication.getInstance(), "userId", protocol0x0202.getId()
                  .toString());
            }
            // personId is set only by the 0x021f case, so an ordinary vCard reply just stores the
            // card.
            if (personId != null) {
              currentPerson = chatDatabase.getEmployeeById(personId);
              if (currentPerson != null) {
                Intent intent = new Intent(fragment, ChatFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("personid", personId);
                intent.putExtras(bundle);
                startActivity(intent);
                fragment.finish();
              } else if (!fragment.isFinishing()) {
                // The service stores the person through ContactDatabase's writer queue, which may
                // not have written it yet: look again shortly.
                Message again = Message.obtain(message);
                again.arg1 = 1;
                // Message.obtain(message) copies what and obj, so the retry re-enters this case.
                // It repeats every 100 ms until the person is found or the activity is finishing.
                sendMessageDelayed(again, 100);
              }
            }
          }
          break;
        case 0x0205:
          Protocol0x0205 protocol0x0205 = (Protocol0x0205) message.obj;
          handleFileReceived(protocol0x0205);
          break;
        case 0x021f:
          Protocol0x021F protocol0x021F = (Protocol0x021F) message.obj;
          // UUID.fromString below needs personId in UUID form and throws IllegalArgumentException
          // otherwise.
          personId = protocol0x021F.getId().toString();
          String contactName = protocol0x021F.getMessage();
          if (personId != null && !"".equals(personId)) {
            currentPerson = chatDatabase.getEmployeeById(personId);
            if (currentPerson == null) {
              // The person is unknown locally, so this asks the server for them and stops here.
              // The 0x0202 case opens the chat once the person is in chatDatabase.
              Protocol0x0201 protocol0x0201 = new Protocol0x0201();
              protocol0x0201.setUuid(UUID.fromString(personId));
              service.sendProtocol(protocol0x0201);
              break;
            } else {
              Intent intent = new Intent(fragment, ChatFragment.class);
              Bundle bundle = new Bundle();
              bundle.putString("personid", personId);
              bundle.putString("personname", contactName);
              intent.putExtras(bundle);
              startActivity(intent);
              fragment.finish();
            }
          }
          break;
        // These three codes are not guarded by timedOut, so each arrival shows its toast and opens
        // LoginActivity.
        case 0xFF01:
          Log.w(TAG, "网络没有找到");
          Toast.makeText(fragment, "网络没有找到，请检查网络是否正常", Toast.LENGTH_LONG).show();
          navigate(0);
          break;
        case 0xFF02:
          Log.w(TAG, "网络连接已断开");
          Toast.makeText(fragment, "网络连接已断开，请重新登陆", Toast.LENGTH_LONG).show();
          navigate(0);
          // handled separately from the heartbeat timeout
          break;
        case 0xFF03:
          Log.w(TAG, "网络断开，心跳超时");
          Toast.makeText(fragment, "网络连接超时，请检查您的网络设置", Toast.LENGTH_LONG).show();
          navigate(0);
          break;
        default:
      }
    }

    /**
     * Saves a received head picture under StoragePaths.picPath, in a file named by the owner's id.
     * The old database row is deleted first. So if the kind is not 1, storage is not mounted, or
     * writing fails, the id is left with no head-picture row.
     */
    private void handleFileReceived(Protocol0x0205 protocol0x0205) {
      if (protocol0x0205 != null && chatDatabase != null) {
        String headPic = protocol0x0205.getId().toString();
        chatDatabase.deleteHeadPicture(headPic);
        int business = protocol0x0205.getKind();
        if (business == 1) {
          byte[] imgbuf = protocol0x0205.getPayload();
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = new File(StoragePaths.picPath);
            if (!path.exists()) {
              path.mkdirs();
            }
            // file and sourceFile name the same path. Any earlier file there is removed and
            // recreated before the payload is written.
            File file = new File(path.getAbsolutePath() + "/" + headPic);
            File sourceFile = new File(path.getAbsolutePath() + "/" + headPic);
            if (sourceFile.exists()) {
              sourceFile.delete();
            }
            FileOutputStream fos = null;
            try {
              sourceFile.createNewFile();
              fos = new FileOutputStream(sourceFile);
              fos.write(imgbuf);
              // Reached only after the whole payload is written, so an IOException skips the
              // insert. The version recorded is the message's sequence.
              Timestamp time = new Timestamp(System.currentTimeMillis());
              Quote quote = new Quote();
              quote.setEmployeeId(headPic);
              quote.setPicSavePath(file.getAbsolutePath());
              quote.setLastupdate(time);
              quote.setVer(protocol0x0205.getSequence());
              chatDatabase.insertHeadPicture(quote);
            } catch (IOException e) {
              Log.w(TAG, "", e);
            } finally {
              try {
                if (fos != null) {
                  fos.close();
                }
              } catch (IOException e) {
                Log.w(TAG, "", e);
              }
            }
          }
        }
      }
    }

    /**
     * Treats the reply's length as the server version and its offset as the update type. Any
     * difference counts, not just a newer server: with the SD card mounted, server 12 against
     * local 11 opens UpdateActivity, and so does server 10 against local 11. Equal versions do
     * nothing.
     */
    private void handleVersionCheck(Protocol0x0107 protocol0x0107) {
      if (protocol0x0107 != null) {
        int serverVersion = protocol0x0107.getLength();
        int updateType = protocol0x0107.getOffset();
        int localVersion = DeviceUtil.getClientVersionCode(SplashFragment.this);
        if (serverVersion != localVersion && DeviceUtil.isSdCardMounted()) {
          Intent intent = new Intent(SplashFragment.this, UpdateActivity.class);
          Bundle bundle = new Bundle();
          bundle.putInt("localVer", localVersion);
          bundle.putInt("updateType", updateType);
          bundle.putInt("serverVer", serverVersion);
          intent.putExtras(bundle);
          startActivity(intent);
          finish();
        }
      }
    }

    /**
     * Type -1 is the success path; any other type shows a toast and opens LoginActivity.
     */
    private void handleLoginResponse(Protocol0x0102 protocol0x0102) {
      if (protocol0x0102.getType() == -1) {
        Log.w(TAG, "handleMessage 0x0102，登陆成功：" + protocol0x0102.getContent());
        Timestamp time = new Timestamp(System.currentTimeMillis());
        UUID domainId = protocol0x0102.getGroupId();
        // Saved here as well as in AutoLoginTask, so credentials that came from intent extras or
        // startImBroadCast become the stored login.
        PreferenceUtils.setUserName(BaseApplication.getInstance(), userName);
        PreferenceUtils.saveString(BaseApplication.getInstance(), userName, password);
        PreferenceUtils.setDomainId(BaseApplication.getInstance(), domainId.toString());
        PreferenceUtils.setCurrentUid(BaseApplication.getInstance(), protocol0x0102.getId().toString());
        // Without chatDatabase no records are written, but the navigation below still happens.
        if (chatDatabase != null) {
          Attachment attachment = new Attachment();
          attachment.setDomainID(domainId);
          attachment.setDomainName(domainId.toString());
          attachment.setDomainVer(0L);
          chatDatabase.updateDomain(attachment);

          // Reuses the stored row for this id, or starts a new one with a head-picture entry, so
          // getHeadico() below is non-null.
          Conversation employee =
              chatDatabase.getEmployeeById(protocol0x0102.getId().toString());
          if (employee == null) {
            employee = new Conversation();
            Quote info = new Quote();
            info.setEmployeeId(protocol0x0102.getId().toString());
            employee.setHeadico(info);
          }
          employee.setEmployeeId(protocol0x0102.getId());
          employee.setEmployeeName(protocol0x0102.getContent());
          employee.setUserName(userName);
          employee.setDeleted(0);
          // On this path getType() is always -1, so the stored version is -1.
          employee.setVer(protocol0x0102.getType());
          employee.setOnlineStatus(protocol0x0102.getStatus());
          employee.setTerminal(protocol0x0102.getPriority());
          employee.setLastupdate(time);
          chatDatabase.updateEmployee(employee);
          // The head-picture version known locally, read before any new picture arrives and
          // compared with the reply's minor value below.
          int versionid = employee.getHeadico().getVer();
          Map map = chatDatabase.getVcardMap(protocol0x0102.getId().toString());
          Post post = new Post();
          post.setEmployeeId(protocol0x0102.getId().toString());
          post.setUserName(userName);
          post.setPasswd(password);
          post.setLastLoginTime(time);
          loginRecordManager.updateLoginRecord(post);

          employee.setDomain(attachment);

          BaseApplication.setUserSession(employee);
          // Requests the vCard when the reply's major value is nonzero or no vCard is stored
          // locally, for example on a first login with an empty map.
          if (protocol0x0102.getMajor() != 0 || map == null || map.size() == 0) {
            Protocol0x0201 protocol0x0201 = new Protocol0x0201();
            protocol0x0201.setUuid(protocol0x0102.getId());
            service.sendProtocol(protocol0x0201);
          }
          // The picture is requested only when external storage is mounted, which
          // handleFileReceived needs in order to save it, and only when the reply's minor value
          // differs from the local version.
          if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (protocol0x0102.getMinor() != versionid) {
              Protocol0x0203 protocol0x0203 = new Protocol0x0203();
              protocol0x0203.setUuid(protocol0x0102.getId());
              service.sendProtocol(protocol0x0203);
            }
          }
        }
        // With startMode 1 and a contact name, this sends the name and stays on this screen to
        // await the 0x021f reply. Otherwise it sends 0x0917 and opens MainPage.
        if (startMode == 1 && toPerson != null && !"".equals(toPerson)) {
          Protocol0x021E protocol0x021E = new Protocol0x021E();
          protocol0x021E.setText(toPerson);
          service.sendProtocol(protocol0x021E);
        } else {
          Protocol0x0917 protocol0x0917 = new Protocol0x0917();
          service.sendProtocol(protocol0x0917);
          Intent intent = new Intent(SplashFragment.this, MainPage.class);
          Bundle bundle = new Bundle();
          bundle.putString("index", AppConfig.getValue("tab.default"));
          intent.putExtras(bundle);
          startActivity(intent);
          finish();
        }
      } else {
        Log.w(TAG, "handleMessage 0x0102，登陆失败:" + protocol0x0102.getText());
        Toast.makeText(SplashFragment.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setClass(SplashFragment.this, LoginActivity.class);
        startActivity(intent);
        finish();
      }
    }
  }
}
