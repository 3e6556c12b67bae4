/*
 * Shows one person's business card and offers call, SMS, chat and add-to-group actions. The person
 * comes from the personid and personname arguments. onStart opens the contact database for the
 * logged-in account and posts Protocol0x0210 for that id. The subscription created with the
 * fragment delivers ProtocolEvents on the main thread to EcardMessageHandler and is released in
 * onDestroy. requestContactIfMissing either posts Protocol0x0201 to fetch a missing vCard or
 * renders the stored one through showContact, which fills the views from the employee record, the
 * department list and the vCard map.
 */
package elink.mobile.im.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import rx.Subscription;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0210;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * 名称: EcardFragment.java 描述: 名片界面fragemnt <BR>
 */
@SuppressLint("ValidFragment")
public class EcardFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = EcardFragment.class.getName();
    static final Logger LOGGER = Logger.getLogger(TAG);
    private ImageView headIcon;
    private TextView usernameView;
    private TextView sexView;
    private TextView jobView;
    private TextView phoneView;
    private TextView emailView;
    private TextView telView;
    private TextView departmentView;
    private View rootView;
    private ImageView callButton;
    private ImageView messageButton;
    private Button leftButton;
    private Bundle arguments;
    private Button sendButton;
    private TextView headIconName;
    /**
     * Session of the logged-in user, read once at construction; initViews compares its employee id
     * with personid.
     */
    private Conversation currentUser = BaseApplication.getUserSession();
    /**
     * Null until onStart opens it; requestContactIfMissing and showContact read through it.
     */
    ContactDatabase contactDatabase = null;
    /**
     * Subscribes as soon as the fragment object is built, not when its views exist; onDestroy must
     * unsubscribe.
     */
    @SuppressWarnings("rawtypes")
    private Subscription subscription = EventBus.getInstance().getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new EcardMessageHandler(this));

    /**
     * The Context is not kept; only the argument bundle is, and every later step reads personid
     * and personname from it.
     */
    public EcardFragment(Context c, Bundle b) {
        super();
        arguments = b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ecard_fragment, null);
        // The title bar belongs to the host page (mainPage), so the person's name is shown there
        // rather than in this layout.
        mainPage.setTitleText(arguments.getString("personname"));
        mainPage.setLeftButtonVisible(true);
        mainPage.setRightButtonVisible(false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        String account = PreferenceUtils.getUserName(BaseApplication.getInstance());
        // The database is scoped to the account name stored in preferences, so each login reads
        // its own contacts.
        contactDatabase = ContactDatabase.getInstance(BaseApplication.getInstance(), account);
        String username = arguments.getString("personid");
        if (username != null && !"".equals(username)) {
            Protocol0x0210 protocol = new Protocol0x0210();
            // personid must be UUID text, since UUID.fromString throws IllegalArgumentException
            // otherwise; a missing or empty id skips the request.
            protocol.setUuid(UUID.fromString(username));
            EventBus.getInstance().postProtocol(protocol);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void initViews() {
        // The back button lives in the host page's title bar, hence mainPage.findViewById.
        leftButton = (Button)mainPage.findViewById(R.id.leftBtn);
        leftButton.setBackgroundResource(R.drawable.back);
        leftButton.setText("");
        headIcon = (ImageView)rootView.findViewById(R.id.head);
        callButton = (ImageView)rootView.findViewById(R.id.call);
        messageButton = (ImageView)rootView.findViewById(R.id.mes);
        usernameView = (TextView)rootView.findViewById(R.id.username);
        headIconName = (TextView)rootView.findViewById(R.id.tv_head_icon_name);
        sexView = (TextView)rootView.findViewById(R.id.sex);
        jobView = (TextView)rootView.findViewById(R.id.job);
        phoneView = (TextView)rootView.findViewById(R.id.phone);
        telView = (TextView)rootView.findViewById(R.id.tel);
        emailView = (TextView)rootView.findViewById(R.id.email);
        departmentView = (TextView)rootView.findViewById(R.id.department);
        sendButton = (Button)rootView.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        View addlinkBtn = (View)rootView.findViewById(R.id.addlink_btn);
        String username = arguments.getString("personid");
        // It is your own card when your employee id, as a string, equals personid.
        String userId = currentUser.getEmployeeId().toString();
        // 如果是自己的名片，隐藏加入用户LINK组、聊天、发短信和打电话按钮
        if (userId.equals(username)) {
            // The add-to-group button gets its click listener only on other people's cards.
            addlinkBtn.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            addlinkBtn.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Call and SMS both use the number now shown in the phone field, which showContact filled
        // from the vCard; an empty field makes those clicks do nothing.
        String phoneNumber = phoneView.getText().toString();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.call:
                if (phoneNumber != null && !"".equals(phoneNumber)) {
                    // ACTION_CALL dials at once; a missing dialer app is reported with a toast
                    // rather than thrown.
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        Toast.makeText(mainPage, "没有找到拨号程序！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.mes:
                if (phoneNumber != null && !"".equals(phoneNumber)) {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + phoneNumber));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        Toast.makeText(mainPage, "没有找到短信程序！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.addlink_btn:
                Bundle b = new Bundle();
                // Passes personid and personname on so the group chooser knows whom to add.
                String username = arguments.getString("personid").toString();
                b.putString("personid", username);
                b.putString("personname", arguments.getString("personname"));
                intent = new Intent(mainPage, ChoiceLinkGroupActivity.class).putExtras(b);
                startActivity(intent);
                break;
            case R.id.send_btn:// 聊天
                b = new Bundle();
                b.putString("personid", arguments.getString("personid"));
                b.putString("personname", arguments.getString("personname"));
                // Chat receives the same two keys.
                intent = new Intent(mainPage, ChatFragment.class).putExtras(b);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("rawtypes")
    void showContact(String uuid, Map vcardMap) {
        // 加载用户名片信息
        if (uuid == null || "".equals(uuid) || vcardMap == null) {
            return;
        }
        // Without a local employee record nothing is shown, even if a vCard exists.
        Conversation employee = contactDatabase.getEmployeeById(uuid);
        if (employee == null) {
            return;
        }
        List<Contact> sortedDepartments = contactDatabase.getDepartmentsByEmployee(uuid);
        // 加载单位信息
        String dept = "";
        if (sortedDepartments != null && sortedDepartments.size() > 0) {
            StringBuffer departmentBuffer = new StringBuffer();
            for (Contact contact : sortedDepartments) {
                // Each department path goes on its own line: "A/B" and "C" build "A/B\nC\n", and
                // the trim below gives "A/B\nC".
                departmentBuffer.append(contact.getDeptPathName());
                departmentBuffer.append("\n");
            }

            int lastIndexOfNewlineMark = departmentBuffer.lastIndexOf("\n");
            if (departmentBuffer.length() > 0 && lastIndexOfNewlineMark != -1) {
                // 排除末尾的换行符
                dept = departmentBuffer.substring(0, lastIndexOfNewlineMark);
            }
        }
        String title = "";
        String cellphone = "";
        String tel = "";
        String email = "";
        if (vcardMap != null) {
            // vCard property names are the keys; a missing key yields null, which TextView.setText
            // shows as empty text.
            title = (String)vcardMap.get("TITLE");
            cellphone = (String)vcardMap.get("TEL;CELL;VOICE");
            tel = (String)vcardMap.get("TEL;WORK;VOICE");
            email = (String)vcardMap.get("EMAIL;PREF;INTERNET");
        }
        int gender = employee.getGender();
        usernameView.setText(employee.getEmployeeName());
        headIconName.setText("");
        // The initials label is cleared before ImageUtil receives the head view, the label and the
        // name.
        ImageUtil.displayImage(mainPage, uuid, headIcon, 0, headIconName, employee.getEmployeeName());

        String sex = "保密";
        // 0 is female and 1 is male; 2 and any other value fall through to the default and show
        // 保密.
        switch (gender) {
            case 0:
                sex = "女";
                break;
            case 1:
                sex = "男";
                break;
            default:
            case 2:
                sex = "保密";
                break;
        }
        sexView.setText(sex);
        departmentView.setText(dept);
        jobView.setText(title);
        // With no mobile number, call and SMS are hidden; nothing here shows them again.
        if (cellphone == null || "".equals(cellphone)) {
            messageButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        }
        phoneView.setText(cellphone);
        telView.setText(tel);
        emailView.setText(email);

    }

    /**
     * Needs contactDatabase from onStart. An empty stored vCard triggers a Protocol0x0201 request
     * for it; otherwise the stored card is rendered at once.
     */
    final void requestContactIfMissing() {
        String uuid = arguments.getString("personid");
        if (contactDatabase != null && uuid != null && !"".equals(uuid)
                && contactDatabase.getVcardMap(uuid).size() == 0) {
            Protocol0x0201 protocol = new Protocol0x0201();
            protocol.setUuid(UUID.fromString(uuid));
            EventBus.getInstance().postProtocol(protocol);
        } else if (uuid != null) {
            @SuppressWarnings("rawtypes")
            Map vcardMap = contactDatabase.getVcardMap(uuid);
            showContact(uuid, vcardMap);
        }
    }

    @Override
    public void onDestroy() {
        // Ends the event subscription so the handler no longer reaches this fragment after it is
        // destroyed.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
