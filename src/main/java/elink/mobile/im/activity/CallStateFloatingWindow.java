/*
 * Shows an overlay card when a call rings from a number that matches a known employee, and removes
 * it when the line goes idle. Each state change reloads the logged-in user name and own id from
 * preferences, opens that user's contact database and looks up the caller by phone number. RINGING
 * builds a window a third of the screen tall and fills in name, title, a list of department names
 * and an avatar. IDLE removes the view kept in floatingView, and OFFHOOK leaves the card in place.
 * The window fields are kept between calls so that IDLE can remove what RINGING added.
 */
package elink.mobile.im.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elink.mobile.im.adapter.DepartAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.entity.TokenHolder;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CallStateFloatingWindow extends PhoneStateListener {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout floatingView;

    private ContactDatabase contactManager = null;
    private UUID callerId = null; // 通话方ID
    private String title = ""; // 通话方职位
    private String userName = ""; // 来电姓名
    /**
     * Despite the comment, this list holds department names: one holder per id in the caller's
     * department paths that differs from ownId.
     */
    private List<TokenHolder> members = null; // 部门成员
    private DepartAdapter adapter = null;
    private UUID ownId; // 我的ID,用于排除在部门成员中

    private String userId;
    private int gender;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // This local userName names the logged-in account used to open the database; the field of
        // the same name holds the caller's name.
        String userName = PreferenceUtils.getUserName(BaseApplication.getInstance().getApplicationContext());
        String ver = PreferenceUtils.getDomainId(BaseApplication.getInstance());
        // If no domain id is stored, ownId keeps whatever value an earlier call set.
        if (ver != null) {
            ownId = UUID.fromString(ver);
        }

        contactManager = ContactDatabase.getInstance(BaseApplication.getInstance(), userName);

        // A ringing call from a number that matches no employee is ignored. IDLE comes with no
        // number, and still removes the overlay.
        this.callerId = contactManager.getEmployeeIdByPhone(incomingNumber);
        if (this.callerId == null && state == TelephonyManager.CALL_STATE_RINGING) {
            return;
        }

        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING: // 响铃状态 来电
            windowManager = (WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // TYPE_PHONE draws the card above other apps, and FLAG_NOT_FOCUSABLE keeps key input
            // away from it.
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams.x = 0;
            layoutParams.y = 25;

            int w = BaseApplication.getAppScreenDimension(0);
            int h = BaseApplication.getAppScreenDimension(1);
            // For example, with w 1080 and h 1920 the card is 1080 wide and 640 tall (1920 / 3).
            layoutParams.width = w;
            layoutParams.height = h / 3;

            // 获取浮动窗口视图所在布局
            floatingView = (LinearLayout) LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.floatingwindows, null);
            // The view is attached first, and its text, list and image are filled in afterwards.
            windowManager.addView(floatingView, layoutParams);

            TextView name = (TextView) floatingView.findViewById(R.id.name);
            TextView duty = (TextView) floatingView.findViewById(R.id.duty);

            ImageView img = (ImageView) floatingView.findViewById(R.id.img);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) img.getLayoutParams();
            rl.addRule(RelativeLayout.CENTER_VERTICAL); // 使图片垂直居中
            rl.leftMargin = 20;
            // The avatar is a square of side w / 3; for w 1080 that is 360 by 360, left margin 20.
            rl.width = w / 3;
            rl.height = w / 3;
            img.setLayoutParams(rl);

            ListView listview = (ListView) floatingView.findViewById(R.id.departlist);

            // 获取职位
            this.userId = this.callerId.toString();
            Map<String, String> vcardMap = contactManager.getVcardMap(this.userId);
            if (vcardMap != null) {
                title = vcardMap.get("TITLE");
                duty.setText(title);
            }
            // 获取来电方姓名和部门成员
            Conversation conversation = contactManager.getEmployeeById(this.userId);
            if (conversation != null) {
                // When no employee record is found, members is not rebuilt and keeps its value
                // from a previous ringing call, or null on the first.
                members = new ArrayList<TokenHolder>();
                List<Contact> departments = contactManager.getDepartmentsByEmployee(this.userId);

                gender = conversation.getGender();

                this.userName = conversation.getEmployeeName();
                name.setText(this.userName);
                // 获取来电方部门
                if (departments != null && departments.size() > 0) {
                    for (Contact department : departments) {
                        String strEmps = department.getDeptPath();
                        if (strEmps != null) {
                            // For a path of "a,b,c", each of the three ids is checked. An id equal
                            // to ownId is skipped. An id with no department found still adds a
                            // holder, just with no token.
                            String[] strList = strEmps.split(",");
                            if (strList != null && strList.length > 0) {
                                for (String emp : strList) {
                                    TokenHolder th = new TokenHolder();
                                    if (!ownId.toString().equals(emp)) {
                                        Contact dep = contactManager.getDepartment(emp);
                                        if (dep != null) {
                                            th.setToken(dep.getDepartName());
                                        }
                                        members.add(th);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // 显示来电者所在的部门信息
            adapter = new DepartAdapter(members);
            listview.setAdapter(adapter);
            // 显示来电者头像信息
            ImageUtil.displayImage(BaseApplication.getInstance(), this.userId, img, 0, null, null);
            break;
        // 无任何状态
        case TelephonyManager.CALL_STATE_IDLE:
            // windowManager is set only when RINGING added the view; resetting it to null makes a
            // later IDLE skip removal.
            if (null != windowManager) {
                windowManager.removeView(floatingView);
                windowManager = null;
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中状态 接听
            break;
        }
    }
}
