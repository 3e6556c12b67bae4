/*
 * Shows the signed-in user's profile. onCreateView opens the per-user ContactDatabase, inflates
 * the layout and sets up the host page's title bar. initViews then binds the widgets and click
 * listeners, after which loadProfile reads the vCard map for the session account and fillProfile
 * writes it and the employee record into the text views. Tapping the sex row opens a bottom dialog
 * whose choices rewrite the sex label. Tapping the birthday row opens a date picker, and the row
 * stays unclickable until the picker is dismissed.
 */
package elink.mobile.im.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseFragment;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.dialog.BottomDialog;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *我的资料个人信息类
 */
public class MyProfileFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; initViews searches it for the profile widgets, so it
	 * must be set before initViews runs.
	 */
	private View v;
	private Button leftBtn;
	private Button rightBtn;
	private ImageView headPortrait;
	private TextView sexText;
	private TextView signatureText;
	private TextView birthdayText;
	private TextView telText;
	private TextView phoneText;
	private TextView faxText;
	private TextView emailText;
	private TextView addressText;
	
	private RelativeLayout signatureLayout;
	private RelativeLayout sexLayout;
	RelativeLayout birthdayLayout;
	private RelativeLayout telLayout;
	private RelativeLayout phoneLayout;
	private RelativeLayout faxLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout addressLayout;
	
	/**
	 * Built once in initViews with the sex_dialog layout and reused on every tap of the sex row.
	 */
	private BottomDialog sexDialog;
	
	private TextView unknownText;
	private TextView manText;
	private TextView womanText;
	private TextView sex_cancel;

	
	/**
	 * Per-user database handle opened in onCreateView; loadProfile returns without filling
	 * anything while it is null.
	 */
	private ContactDatabase profileStore = null;	//数据库操作

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The store is keyed by the saved user name, so it has to be opened before loadProfile
		// reads from it.
		String username = PreferenceUtils.getUserName(mainPage);
		profileStore = ContactDatabase.getInstance(mainPage.getApplicationContext(), username);
		v = inflater.inflate(R.layout.myprofile_fragment, null);

		mainPage.setTitleText("我的资料");
		mainPage.showLeftButton(true);
		mainPage.showRightButton(true);
		// initViews must run before loadProfile, because fillProfile writes into the text views
		// that initViews assigns.
		initViews();
		loadProfile();
		return v;
	}
	
	/*找控件*/
	public void initViews() {
		// The back and done buttons belong to the host page's title bar, so they are looked up on
		// mainPage rather than in this fragment's view.
		leftBtn = (Button)mainPage.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.back);
		leftBtn.setText("");
		rightBtn = (Button)mainPage.findViewById(R.id.rightBtn);
		rightBtn.setText("完成");
		rightBtn.setTextColor(mainPage.getResources().getColor(R.color.white));
		rightBtn.setBackgroundResource(R.drawable.shapes_login);
		
		signatureLayout = (RelativeLayout)v.findViewById(R.id.signature_layout);
		sexLayout = (RelativeLayout)v.findViewById(R.id.sex_layout);
		birthdayLayout = (RelativeLayout)v.findViewById(R.id.birthday_layout);
		telLayout = (RelativeLayout)v.findViewById(R.id.tel_layout);
		phoneLayout = (RelativeLayout)v.findViewById(R.id.phone_layout);
		faxLayout = (RelativeLayout)v.findViewById(R.id.fax_layout);
		emailLayout = (RelativeLayout)v.findViewById(R.id.email_layout);
		addressLayout = (RelativeLayout)v.findViewById(R.id.address_layout);
		
		signatureText = (TextView)v.findViewById(R.id.signature);
		sexText = (TextView)v.findViewById(R.id.sex);
		birthdayText = (TextView)v.findViewById(R.id.birthday);
		telText = (TextView)v.findViewById(R.id.tel);
		phoneText = (TextView)v.findViewById(R.id.phone);
		faxText = (TextView)v.findViewById(R.id.fax);
		emailText = (TextView)v.findViewById(R.id.email);
		addressText = (TextView)v.findViewById(R.id.address);
		
		headPortrait = (ImageView)v.findViewById(R.id.head_portrait);
		// Only the sex and birthday rows have cases in onClick; taps on the other rows fall to its
		// default branch.
		signatureLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		faxLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		sexDialog = new BottomDialog(mainPage, R.layout.sex_dialog);
	}
	String date;
	/*显示生日的datePicker*/
	private void showDatePicker(View view)
    {
        // The picker opens on today's date. Calendar.MONTH is zero-based, as DatePickerDialog also
        // expects, so January is passed as 0.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);       
        int month = calendar.get(Calendar.MONTH);    
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picked date goes to ProfileDateSetListener, which receives this fragment and the
        // view passed in (the birthday text from onClick).
        DatePickerDialog dialog = new DatePickerDialog(mainPage, new ProfileDateSetListener(this,view), year, month, day);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Re-enables the row that onClick disabled when opening the picker, so a new
                // picker can be opened only after this one closes.
                birthdayLayout.setClickable(true);
            }
        });
        dialog.show();
    }

	/* 读取当前用户的个人资料*/
	private void loadProfile() {
		// 初始化人员信息
		String loginIMAddr = BaseApplication.getUserSession().getAccount().toString();

		// A missing store or an empty account leaves the profile fields as they appear in the
		// layout.
		if (profileStore == null
				|| loginIMAddr == null
				|| "".equals(loginIMAddr)) {
			return;
		}
		Map vcard = profileStore.getVcardMap(loginIMAddr);
		fillProfile(loginIMAddr, vcard);
	}

	/**
	 * @param conversationID
	 *            会话ID
	 * @param vcard
	 *            需要显示的VCard字段
	 */
	private void fillProfile(String conversationID, Map vcard) {
		// Returns without filling anything when the id is null or empty, when the vCard map is
		// null, or when the store has no employee with that id.
		if (conversationID == null || "".equals(conversationID) || vcard == null) {
			return;
		}
		Conversation profile = profileStore.getEmployeeById(conversationID);

		if (profile == null) {
			return;
		}
		String realName = "";
		String sex = "";
		String title = "";
		String mail = "";
		String photo = "";
		String address = "";

		List departments = profileStore.getDepartmentsByEmployee(conversationID);
		StringBuffer courseBuffer = new StringBuffer();
		if (departments != null && departments.size() > 0) {
			Iterator it = departments.iterator();
			while (it.hasNext()) {
				Contact dep = (Contact) it.next();
				String depName = dep.getDepartName();
				courseBuffer.append(depName);
				courseBuffer.append(",");
			}

			int pos = courseBuffer.lastIndexOf(",");
			if (courseBuffer.length() > 0 && pos != -1) {
				courseBuffer.substring(0, pos);
			}
		}

		if (vcard != null) {
			// Each text view shows the value at one vCard key: phone gets TEL;CELL;VOICE, tel gets
			// TEL;WORK;VOICE, fax gets TEL;WORK;FAX, birthday gets BDAY, email gets
			// EMAIL;PREF;INTERNET and address gets ADR;WORK. A missing key leaves a null value.
			realName = (String) vcard.get("TEL;CELL;VOICE");
			title = (String) vcard.get("TEL;WORK;VOICE");
			mail = (String) vcard.get("TEL;WORK;FAX");
			photo = (String) vcard.get("BDAY");
			sex = (String) vcard.get("EMAIL;PREF;INTERNET");
			address = (String) vcard.get("ADR;WORK");

		}

		// Gender comes from the employee record, not the vCard. 0 shows 女, 1 shows 男, and any
		// other value, such as 2 or -1, shows 保密.
		int sexId = profile.getGender();					//获取性别
		ImageUtil.displayImage(mainPage, conversationID, headPortrait,0, null, null);//头像显示
		
		String sexDescription;
		switch (sexId) {								//判断性别显示
		case 0:
			sexDescription = "女";
			break;
		case 1:
			sexDescription = "男";
			break;
		default:
			sexDescription = "保密";
			break;
		}

		sexText.setText(sexDescription);
		phoneText.setText(realName);
		telText.setText(title);
		faxText.setText(mail);
		birthdayText.setText(photo);
		emailText.setText(sex);
		addressText.setText(address);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves both the profile rows and the sex dialog's entries, which are told
		// apart by view id.
		switch (v.getId()) {
		case R.id.sex_layout:
			// The dialog's entries are looked up after show(), and their listeners are set again
			// each time it opens.
			sexDialog.show();
			unknownText = (TextView)sexDialog.findViewById(R.id.unknow);
			manText = (TextView)sexDialog.findViewById(R.id.man);
			womanText = (TextView)sexDialog.findViewById(R.id.woman);
			sex_cancel = (TextView)sexDialog.findViewById(R.id.cancel);
			unknownText.setOnClickListener(this);
			manText.setOnClickListener(this);
			womanText.setOnClickListener(this);
			sex_cancel.setOnClickListener(this);
			break;
		case R.id.birthday_layout:
			showDatePicker(birthdayText);
			// Disabled right after the picker is shown so a second tap cannot open another picker
			// on top of it; the dismiss listener in showDatePicker turns it back on.
			birthdayLayout.setClickable(false);
			break;
		case R.id.unknow:
			// Each choice rewrites the sex label and closes the dialog; cancel closes it and
			// leaves the label unchanged.
			sexText.setText("保密");
			sexDialog.dismiss();
			break;
		case R.id.man:
			sexText.setText("男");
			sexDialog.dismiss();
			break;
		case R.id.woman:
			sexText.setText("女");
			sexDialog.dismiss();
			break;
		case R.id.cancel:
			sexDialog.dismiss();
			break;
		default:
			break;
		}

	}

}
