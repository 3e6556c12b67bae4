/*
 * Shows a dialog-styled list of the current department's path, with its own window animation and a
 * cancel icon that closes it. The department named by the "currentDepartID" extra is looked up in
 * the user's contact database. Its comma-separated path is turned into name/id pairs, and the
 * domain root gets a fixed top label. Taps on the list go to DepartmentItemClickListener.
 */
package elink.mobile.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import elink.mobile.im.adapter.OrganizationAdapter;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.entity.KeyValuePair;
import elink.mobile.im.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AnimationActivity extends FragmentActivity implements View.OnClickListener {

	List departments = null;
	private OrganizationAdapter adapter = null;
	private ListView listView = null;
	private UUID rootId;
	private ContactDatabase dataManager = null;
	private ImageView cancelIcon;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_organization_dialog);
		
		getWindow().setWindowAnimations(R.style.mystyle);
		
		cancelIcon = (ImageView)findViewById(R.id.cancel);
		cancelIcon.setOnClickListener(this);
		
		String userName = PreferenceUtils.getUserName(this.getApplicationContext());
		dataManager = ContactDatabase.getInstance(this.getApplicationContext(), userName);
		// This must run before the adapter is built, because the adapter receives the departments
		// list that this call creates.
		loadDepartments();
		adapter = new OrganizationAdapter(departments);
		listView = (ListView)findViewById(R.id.organization);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DepartmentItemClickListener(this));
	}
	

	private void loadDepartments() {
		String departmentId = getIntent().getStringExtra("currentDepartID");
		String remarkId = PreferenceUtils.getDomainId(this);
		if(remarkId!=null){
			rootId=UUID.fromString(remarkId);
		}
		
		this.departments = new ArrayList();
		Contact departInfo = this.dataManager.getDepartment(departmentId);
		if(departInfo != null) {
			String subIds = departInfo.getDeptPath();
			if(subIds != null) {
				String[] ids = subIds.split(",");
				if(ids != null && ids.length > 0) {
					for(String id : ids) {
						KeyValuePair keyValue = new KeyValuePair();
						// An id equal to the stored domain id becomes the fixed root entry,
						// compared as a string.
						if(this.rootId.toString().equals(id)){
							keyValue.setKey("组织架构");
							keyValue.setValue(id);
						}else{
							Contact subInfo = this.dataManager.getDepartment(id);
							// An id with no department record still adds a pair, left without key
							// or value, so the list keeps one entry per path id.
							if(subInfo != null) {
								keyValue.setKey(subInfo.getDepartName());
								keyValue.setValue(subInfo.getDepartId().toString());
							}
						}					
						
						this.departments.add(keyValue);
					}
				}
			}else {
				KeyValuePair keyValue = new KeyValuePair();	
				keyValue.setKey("组织架构");
				keyValue.setValue(rootId.toString());
				this.departments.add(keyValue);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			finish();
			break;
		}
	}
}
