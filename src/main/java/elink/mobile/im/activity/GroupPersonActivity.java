/*
 * Shows the members of one work group in a list, with a popup offering a delete action. On each
 * start it rebuilds the list from the message database, attaches each member's stored head-picture
 * path, sorts it and posts a presence request for the group on the event bus. Package-visible
 * methods apply incoming protocol responses: each finds the member by employee id, updates it,
 * re-sorts and refreshes the list on the UI thread. The add button is shown only when the current
 * user's own member type in the group is not 2.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.Subscription;

import elink.mobile.im.adapter.GroupMemberAdapter;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.contact.SystemNotice;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.protocol.request.Protocol0x0201;
import elink.mobile.im.protocol.request.Protocol0x0203;
import elink.mobile.im.protocol.request.Protocol0x080D;
import elink.mobile.im.protocol.request.Protocol0x090B;
import elink.mobile.im.protocol.response.Protocol0x0205;
import elink.mobile.im.protocol.response.Protocol0x020F;
import elink.mobile.im.protocol.response.Protocol0x0211;
import elink.mobile.im.protocol.response.Protocol0x090C;
import elink.mobile.im.util.DeviceUtil;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.ProtocolEvent;
import elink.mobile.im.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupPersonActivity extends Activity implements
      OnClickListener {

   protected static final String TAG =
         GroupPersonActivity.class.getName();

   private Button leftButton;
   private TextView titleView;
   private Bundle extras;
   GroupMemberAdapter adapter;
   ListView memberList;
   Conversation appState = BaseApplication.getUserSession();
   String groupId;
   MessageDatabase groupDao;
   private ContactDatabase fileDao;
   private Button rightButton;
   int screenHeight;
   /**
    * SystemNotice entries reused as member rows: messageId holds the employee id, title the name,
    * count the member type, type the gender, content the head-picture path and status the
    * presence. Null until loadMembers first runs in onStart.
    */
   ArrayList members = null;
   int[] statusOrder = {1, 5, 0, 4, 3, 2};
   PopupWindow popupWindow;
   /**
    * Index into members read by the delete action in onClick.
    */
   int selectedPosition;
   private boolean showAddButton = false;

   /**
    * Subscribes when the object is constructed, before onCreate, and unsubscribes in onDestroy.
    * Events are handled on the UI thread, where the list and its adapter change.
    */
   private Subscription subscription =
         EventBus.getInstance().getEvent(ProtocolEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
               new GroupPersonCallback(this));

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.groupperson_activity);
      extras = this.getIntent().getExtras();
      String userName = PreferenceUtils.getUserName(this);
      this.groupDao = MessageDatabase.getInstance(
            BaseApplication.getInstance(), userName);
      this.fileDao =
            ContactDatabase.getInstance(getApplicationContext(), userName);
      this.groupId = extras.getString("groupId");
      // The current user's own membership row; its type decides showAddButton, so this lookup must
      // come before initViews.
      GroupInfo ginfo =
            this.groupDao.getGroupMember(
                  this.groupId,
                  BaseApplication.getUserSession().getEmployeeId().toString());
      if (ginfo.getPType().intValue() != 2)
         showAddButton = true;
      screenHeight = getScreenHeight();
      initViews();
   }

   private void initViews() {
      LayoutInflater layoutInflater = (LayoutInflater)
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = layoutInflater.inflate(
            R.layout.remove_group_member_popwin,
            null);
      popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
      // 设置点击窗口外边窗口消失
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(true);
      // Giving the popup a non-null background lets it receive touches outside its bounds and
      // dismiss on them.
      popupWindow.setBackgroundDrawable(new BitmapDrawable());
      view.findViewById(R.id.deleteLinkman).setOnClickListener(this);

      leftButton = (Button) this.findViewById(R.id.leftBtn);
      titleView = (TextView) this.findViewById(R.id.title);
      leftButton.setVisibility(View.VISIBLE);
      leftButton.setOnClickListener(this);
      memberList = (ListView) this.findViewById(R.id.groupPerson);
      titleView.setText("工作组成员");
      // members is still null at this point; loadMembers later passes the real list through
      // setMembers.
      adapter = new GroupMemberAdapter(members);
      memberList.setAdapter(adapter);
      memberList
            .setOnItemLongClickListener(new GroupPersonItemLongClickListener(
                  this));
      memberList.setOnItemClickListener(new GroupPersonItemClickListener(this));

      // an option to add new group members
      if (showAddButton) {
         rightButton = (Button) this.findViewById(R.id.rightBtn);
         rightButton.setVisibility(View.VISIBLE);
         rightButton.setBackgroundResource(R.drawable.actionbar_add_icon);
         rightButton.setText("");
         rightButton.setOnClickListener(new GroupPersonSearchClickListener(
               this));
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.leftBtn:
         finish();
         break;
      // Posts a removal request for the selected member only, as a one-element list of its
      // employee id; the local list is not changed here.
      case R.id.deleteLinkman:
         popupWindow.dismiss();
         Protocol0x080D post = new Protocol0x080D();
         post.setGroupId(UUID.fromString(this.groupId));
         List memberIds = new ArrayList();
         SystemNotice n = (SystemNotice) this.members.get(selectedPosition);
         memberIds.add(n.getMessageId());
         post.setMemberIds(memberIds);
         EventBus.getInstance().post(post);
         break;
      }
   }

   @Override
   public void onStart() {
      // Runs on every start, so coming back to the screen rereads the database and asks for
      // presence again.
      this.loadMembers();
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      this.subscription.unsubscribe();
      super.onDestroy();
   }

   /**
    * Linear search comparing against UUID.toString, which is lowercase hex, so an id passed in
    * uppercase never matches. Returns null for a null or empty id, an empty list or no match.
    */
   private SystemNotice findMember(String employeeId) {
      if (employeeId == null || "".equals(employeeId)) {
         return null;
      }
      if (this.members == null || this.members.size() <= 0) {
         return null;
      }
      Iterator iter = members.iterator();
      while (iter.hasNext()) {
         SystemNotice m = (SystemNotice) iter.next();
         if (employeeId.equals(m.getMessageId().toString())) {
            return m;
         }
      }
      return null;
   }

   /**
    * Replaces members with a fresh list rather than editing the old one; a blank groupId leaves it
    * empty and sends no presence request. UUID.fromString throws on a malformed employee or group
    * id.
    */
   private void loadMembers() {
      // 1) load members from database
      members = new ArrayList();
      if (this.groupId != null && !"".equals(this.groupId.trim())) {
         List allMembers = groupDao.getGroupMembers(this.groupId);
         if (allMembers != null && !allMembers.isEmpty()) {
            Iterator iter = allMembers.iterator();
            while (iter.hasNext()) {
               GroupInfo g = (GroupInfo) iter.next();
               SystemNotice info = new SystemNotice();
               info.setMessageId(UUID.fromString(g.getEmployeeId()));
               info.setTitle(g.getPName());
               info.setCount(g.getPType());
               info.setType(g.getPGender());

               Quote q = this.fileDao.getHeadPicture(g.getEmployeeId());
               if (q != null) {
                  String picPath = q.getPicSavePath();
                  if (picPath != null && !"".equals(picPath)) {
                     info.setContent(picPath);
                  }
               }
               members.add(info);
            }
         }

         // fetch members' presence status.
         UUID groupUid = UUID.fromString(this.groupId);
         // Presence answers come back asynchronously and are applied by applyMemberStatus.
         Protocol0x090B post = new Protocol0x090B();
         post.setSessionId(groupUid);
         EventBus.getInstance().post(post);
      }
      // The list is sorted before the adapter receives it, so the first display is already
      // ordered.
      this.sortMembers();
      adapter.setMembers(members);
      adapter.notifyDataSetChanged();
   }

   /**
    * statusMap is keyed by employee UUID with Integer presence values; ids not in the list are
    * skipped. Each value is narrowed to a byte, so 300 would be stored as 44.
    */
   void applyMemberStatus(Protocol0x090C receivedContent) {
      Map statusMap = receivedContent.getStatusMap();
      Set modifiedEmployeeIds = statusMap.keySet();
      Iterator iter = modifiedEmployeeIds.iterator();
      while (iter.hasNext()) {
         UUID employeeId = (UUID) iter.next();
         int status = (Integer) statusMap.get(employeeId);
         SystemNotice m = this.findMember(employeeId.toString());
         if (m != null) {
            m.setStatus((byte) status);
         }
      }
      this.sortMembers();
      // runOnUiThread runs the refresh at once when already on the UI thread, which is where the
      // subscription delivers events.
      this.runOnUiThread(new GroupPersonRefreshRunnable(this));
   }

   private void sortMembers() {
      Collections.sort(members, new GroupPersonComparator(this));
   }

   /**
    * The stored head-picture record is deleted before the kind is checked, so any kind other than
    * 1, or kind 1 with no mounted SD card, leaves the member with no picture record.
    */
   void saveReceivedFile(Protocol0x0205 filePro) {
      String employeeId = filePro.getId().toString();
      fileDao.deleteHeadPicture(employeeId);
      switch (filePro.getKind()) {
      case 1:
         // for sd card
         byte[] file = filePro.getPayload();
         if (DeviceUtil.isSdCardMounted()) {
            File tmpFile;
            String filepath;
            File folderFile = new File(StoragePaths.picPath);
            if (!folderFile.exists()) {
               folderFile.mkdirs();
            }
            // The file is named by employee id alone, so a newer picture replaces the older one at
            // the same path.
            String filename = employeeId;
            filepath = folderFile.getAbsolutePath() + "/" + filename;
            tmpFile = new File(filepath);
            if (tmpFile.exists()) {
               tmpFile.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
               tmpFile.createNewFile();
               fileOutputStream = new FileOutputStream(tmpFile);
               fileOutputStream.write(file);
               // The database record is rewritten only for a known employee, with the packet's
               // sequence as its version so onMemberProfileResponse can later compare it with
               // minor.
               Conversation employee = fileDao.getEmployeeById(employeeId);
               if (employee != null) {
                  Timestamp now = new Timestamp(System.currentTimeMillis());
                  Quote pquote = employee.getHeadico();
                  pquote.setEmployeeId(employeeId);
                  pquote.setPicSavePath(filepath);
                  pquote.setLastupdate(now);
                  pquote.setVer(filePro.getSequence());
                  fileDao.insertHeadPicture(pquote);
               }
               SystemNotice m = this.findMember(employeeId);
               if (m != null) {
                  m.setContent(filepath);
                  this.runOnUiThread(new GroupPersonRefreshRunnable(this));
               }
            } catch (IOException e) {
               Log.w(TAG, "", e);
            } finally {
               if (fileOutputStream != null) {
                  try {
                     fileOutputStream.close();
                  } catch (IOException e) {
                     Log.w(TAG, "", e);
                  }
               }
            }
         } // for sd card
         break;
      }
   }

   /**
    * The packet's kind is used directly as the member's new presence status.
    */
   void onMemberInfoChanged(Protocol0x020F m) {
      SystemNotice soice = this.findMember(m.getId().toString());
      if (soice != null) {
         soice.setStatus(m.getKind());
         this.sortMembers();
         this.runOnUiThread(new GroupPersonRefreshRunnable(this));
      }
   }

   /**
    * Compares the server's versions with local ones: major against the stored profile version,
    * minor against the stored picture version, each 0 when no local record exists. For example, a
    * local profile version 3 with major 4 posts a profile request.
    */
   void onMemberProfileResponse(Protocol0x0211 m) {
      UUID memberId = m.getId();
      String picPathLocal = "";
      int picIndexLocal = 0;
      int profileIndexLocal;
      Conversation member = fileDao.getEmployeeById(memberId.toString());
      if (member != null)
      {
         profileIndexLocal = member.getVer();

         Quote head =
               fileDao.getHeadPicture(memberId.toString());
         if (head != null)
         {
            picIndexLocal = head.getVer();
            picPathLocal = head.getPicSavePath();
         }
      } else {
         profileIndexLocal = 0;
      }

      if (m.getMajor() != profileIndexLocal) {
         // fetch member's profile
         Protocol0x0201 post = new Protocol0x0201();
         post.setUuid(memberId);
         EventBus.getInstance().post(post);
      }
      boolean isIndexChanged = m.getMinor() != picIndexLocal;
      // A picture is requested only when storage is mounted; otherwise an existing local path is
      // reused.
      boolean isSdReady = Environment.MEDIA_MOUNTED
            .equals(Environment.getExternalStorageState());
      if (isSdReady && isIndexChanged) {
         // fetch member's head picture
         Protocol0x0203 post = new Protocol0x0203();
         post.setUuid(memberId);
         EventBus.getInstance().post(post);
      } else if (!"".equals(picPathLocal)) {
         // cache己有的head picture
         Quote head =
               member.getHeadico();
         head.setPicSavePath(picPathLocal);
      }
      SystemNotice m2 = findMember(memberId.toString());
      if (m2 != null) {
         if (!"".equals(picPathLocal))
         {
            m2.setContent(picPathLocal);
         }
         // flagA supplies the presence status, which is why the list is re-sorted.
         m2.setStatus(m.getFlagA());
         this.sortMembers();
         this.runOnUiThread(new GroupPersonRefreshRunnable(this));
      }
   }

   /**
    * Height of the default display in pixels, stored once in onCreate.
    */
   private int getScreenHeight() {
      DisplayMetrics outMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
      return outMetrics.heightPixels;
   }

   /**
    * Rebuilds the screen by running onCreate again, which sets a new content view and a new
    * adapter over the current members list without reloading it.
    */
   public void refresh() {
      this.onCreate(null);
   }
}
