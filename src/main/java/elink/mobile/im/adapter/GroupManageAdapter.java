/*
 * Lists editable contact groups; each item is a Map whose "name" is shown and whose "id" is used
 * for deletion. Construction binds to IMBaseService so that AdapterServiceConnection can fill the
 * public service field. ConfirmDeleteListener uses that field to send the updated contact tree.
 * Each row's delete button opens the confirmation dialog from DeleteClickListener.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.service.IMBaseService;
import elink.mobile.im.util.PreferenceUtils;

import java.util.List;
import java.util.Map;

public class GroupManageAdapter extends  BaseAdapter{
	/**
	 * Per-user database chosen by the user name in preferences. deleteContactGroup and
	 * getContactTree are called on it when a deletion is confirmed.
	 */
	MessageDatabase groupManager;
	Context context;
	List items;	
	private LayoutInflater inflater;
	/**
	 * Null until the connection callback runs and again after a disconnect, so sending depends on
	 * the binding having completed.
	 */
	public IMBaseService service;
	/**
	 * Created during field initialisation, so it exists before the constructor passes it to
	 * bindService.
	 */
	private ServiceConnection serviceConnection = new AdapterServiceConnection(this);	
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public GroupManageAdapter(Context context, List items) {
		this.context = context;
		this.items = items;  			
		this.inflater = LayoutInflater.from(context);   	  	
  	    groupManager = MessageDatabase.getInstance(context,
					PreferenceUtils.getUserName(context.getApplicationContext()));    		
		// BIND_AUTO_CREATE starts the service if needed. The connection callback arrives
		// asynchronously, so service is still null when the constructor returns.
		context.bindService(new Intent(context, IMBaseService.class), serviceConnection, Context.BIND_AUTO_CREATE); 	
	}

	/** Releases the constructor's binding once the screen replaces this adapter or is destroyed. */
	public void unbindService() {
		context.unbindService(serviceConnection);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		
		GroupManageViewHolder holder;
		if (view == null) {
			holder = new GroupManageViewHolder();
			view = inflater.inflate(R.layout.group_manage_list, null);
		 
			holder.deleteButton = (Button) view.findViewById(R.id.delete_btn);
			holder.nameView = (TextView) view.findViewById(R.id.group_name1);
			view.setTag(holder);
	     } else {
			holder = (GroupManageViewHolder) view.getTag();
		  }
		// 复用的view也要绑定当前位置
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
		  
		// Each item must be a Map whose "name" value is a String.
		holder.nameView.setText((String) ((Map) items.get(position)).get("name"));
		return view;
	}
				
	public final class GroupManageViewHolder {
		public Button deleteButton;
	    public  TextView nameView;		
	}
	
}
