/*
 * Lets the user choose one of their contact groups and add a person, passed in as the personid and
 * personname extras, to it as a contact. The id and name survive recreation through
 * onSaveInstanceState. Groups come from MessageDatabase as maps: "name" fills each row, and "id"
 * becomes the group UUID. Tapping a row only records its position. save does the insert, then
 * posts a fresh contact-tree request and closes the screen.
 */
package elink.mobile.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.contact.FriendRelation;
import elink.mobile.im.protocol.request.Protocol0x0214;
import elink.mobile.im.util.EventBus;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChoiceLinkGroupActivity extends Activity  implements AdapterView.OnItemClickListener
{
	protected static final String TAG = ChoiceLinkGroupActivity.class.getName();
	private ListView groupListView;
	private SimpleAdapter adapter;
	private MessageDatabase appManager;
	/**
	 * Defaults to 0, so save uses the first group when no row has been tapped.
	 */
	private int selectedPosition = 0;
	private String personId;
	private String personName;
	//联系人分组列表
	private List groups = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_group_fragment);
		String userName = PreferenceUtils.getUserName(this);
		appManager = MessageDatabase.getInstance(BaseApplication.getInstance(), userName);
		// On first creation the person comes from the intent. After recreation it comes from the
		// saved state, and the intent is not read again.
		if (savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				this.personId = extras.getString("personid");
				this.personName = extras.getString("personname");
			}
		}
		else
		{
			this.personId = savedInstanceState.getString("personid");
			this.personName = savedInstanceState.getString("personname");
		}
		initViews();
	}
	
	private void initViews(){
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("选择联系人分组");
		groupListView = (ListView) findViewById(R.id.groupList);
		groupListView.setOnItemClickListener(this);
		groups = appManager.getContactGroups();
		adapter = new SimpleAdapter(this, groups, R.layout.groupitem2, new String[]{"name" }, new int[]{ R.id.content_001 });
		groupListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		groupListView.setSelection(0);
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("personid", personId);
		outState.putString("personname", personName);
	}
	
	/**
	 * 保存联系人
	 * @param v
	 */
	public void save(View v){
		if (groups.size() == 0){
			Toast.makeText(this, "请先添加分组", Toast.LENGTH_LONG).show();
		    return;
		}
		// A person who is already a contact is not added a second time; only a toast is shown.
		if (appManager.isContact(personId)){
			Toast.makeText(this, "对方已在您联系人列表中，请勿重复添加", Toast.LENGTH_LONG).show();
		}else{
			FriendRelation relation = new FriendRelation();
			relation.setEmployeeId(UUID.fromString(personId));
			relation.setGroupEmployeeName(this.personName);
			// personId and the chosen group's id are parsed as UUIDs, and a value that is not a
			// UUID string makes UUID.fromString throw.
			relation.setGroupID(UUID.fromString((String)((Map)groups.get(selectedPosition)).get("id")));
			relation.setSort(999);
			// Only a positive row id counts as success. Otherwise nothing is shown and the screen
			// stays open.
			long contactId = appManager.saveContactEmployee(relation);
			if (contactId > 0l){
				Toast.makeText(this, "成功添加联系人", Toast.LENGTH_LONG).show();
				requestGroupList();
				finish();
			}
		}
	}
	
	/**
     * 请求重新下载联系人列表
     */
	private void requestGroupList() {
		// The database builds the contact-tree request and the bus sends it, so the contact list
		// is fetched again with the new member.
		Protocol0x0214 p1 = appManager.getContactTree();
		EventBus.getInstance().post(p1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;		
	}
}
