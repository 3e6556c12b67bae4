/*
 * Feeds an expandable list of transferred files grouped by task. Check states live in a static map
 * keyed by file id that every instance shares: the constructor resets each listed file to
 * unchecked, and setData swaps in another map for all instances. getChildView gets its file
 * through getChild, which returns null for out-of-range positions. It fills in the name, type
 * icon, completion time, size, a direction label, and the check box. getGroupView shows the task
 * label and an expanded or collapsed arrow. The database handle opened in the constructor turns
 * sender and receiver ids into employee names.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.file.SharedPrefs;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.attachment.FileTypes;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.entity.TaskBundle;
import elink.mobile.im.util.PreferenceUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Two-level file list: groups are TaskBundle entries and children are UserProfile records. The
 * name comes from getFileName, the time from getCompleteTime, the size from getFileSize, the
 * receiver from getReceiverUUID and the sender from getSenderUUID.
 */
public class FileListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Formats completion times as year-month-day hour:minute on a 24-hour clock.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private List groups;
	/**
	 * Static, so every FileListAdapter shares one map of check states, keyed by getFileID().
	 */
	private static Map checkedStates = new HashMap();
	/**
	 * Chosen by the user name stored in preferences; getChildView uses it only to look up employee
	 * names by id.
	 */
	private ContactDatabase fileManager = null;

	public FileListAdapter(Context context, List groups, Map checkedStates) {
		this.context = context;
		this.groups = groups;
		initCheckStates(groups);
		fileManager = ContactDatabase.getInstance(context,
				PreferenceUtils.getUserName(context.getApplicationContext()));
	}

	/**
	 * Puts false for every file in every group, overwriting any earlier state for the same id in
	 * the shared map. Null or empty group and file lists are skipped.
	 */
	private void initCheckStates(List groups) {
		if (groups != null && !groups.isEmpty()) {
			for (Iterator it = groups.iterator(); it.hasNext();) {
				TaskBundle task = (TaskBundle) it.next();
				List files = task.getItems();
				if (files != null && !files.isEmpty()) {
					for (Iterator jt = files.iterator(); jt.hasNext();) {
						UserProfile file = (UserProfile) jt.next();
						checkedStates.put(file.getFileID(), false);
					}
				}
			}
		}
	}

	/**
	 * The new map replaces the one seen by every FileListAdapter. No redraw is triggered here, so
	 * the caller must call notifyDataSetChanged.
	 */
	public void setData(List groups, Map checkedStates) {
		this.groups = groups;
		FileListAdapter.checkedStates = checkedStates;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when either position is past the end, or when a group
		// or its file list is missing.
		if (groups != null && !groups.isEmpty() && groups.size() > groupPosition) {
			TaskBundle group = (TaskBundle) groups.get(groupPosition);
			if (group != null) {
				List files = group.getItems();
				if (files != null && !files.isEmpty() && files.size() > childPosition) {
					UserProfile file = (UserProfile) files.get(childPosition);
					return file;
				}
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		if (groups != null && groups.size() >= groupPosition) {
			TaskBundle group = (TaskBundle) groups.get(groupPosition);
			if (group != null) {
				List files = group.getItems();
				if (files != null) {
					childrenCount = files.size();
				}
			}
		}
		return childrenCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		boolean[] check_Array;
		check_Array = new boolean[((TaskBundle) groups.get(groupPosition)).getItems().size()];
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.file_childitem, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.child_text);
		TextView size = (TextView) convertView.findViewById(R.id.child_size);
		TextView time = (TextView) convertView.findViewById(R.id.child_time);
		TextView person = (TextView) convertView.findViewById(R.id.child_person);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		ImageView img = (ImageView) convertView.findViewById(R.id.child_image);
		UserProfile file = (UserProfile) getChild(groupPosition, childPosition);
		if (file != null) {
			String filename = file.getFileName();
			text.setText(filename);

			// The icon key is the text after the last dot. For "report.v2.pdf", lastIndexOf gives
			// the last dot and the key becomes "pdf". A name with no dot is passed whole to
			// FileTypes.getIcon.
			String extension = filename;
			if (extension != null) {
				int index = filename.lastIndexOf(".");
				if (index != -1) {
					extension = extension.substring(index + 1);
				}
			}

			// An extension with no mapped icon yields null and falls back to the file_unknow
			// drawable.
			Integer iconResId = FileTypes.getIcon(extension);
			if (iconResId != null) {
				img.setImageResource(iconResId.intValue());
			} else {
				img.setImageResource(R.drawable.file_unknow);
			}

			Timestamp ts = null;

			ts = file.getCompleteTime();
			time.setText(dateFormat.format(ts));
			size.setText(FileUtils.formatSize(file.getFileSize().doubleValue()));
			String receiver = file.getReceiverUUID();
			String sender = file.getSenderUUID();
			// When the sender equals the userId stored in shared preferences, the row names the
			// receiver after "发给". Otherwise it names the sender after "来自". If the id is not
			// found in the database, the label is not set.
			if (sender.equals(SharedPrefs.getString(context, "userId"))) {
				Conversation contact = fileManager.getEmployeeById(receiver);
				if (contact != null)
					person.setText("发给" + contact.getEmployeeName());
			} else {
				Conversation contact = fileManager.getEmployeeById(sender);
				if (contact != null)
					person.setText("来自" + contact.getEmployeeName());
			}
			img.setBackgroundResource(R.color.transparent);
			// A file id absent from the map shows as unchecked rather than failing on unboxing.
			Boolean checked = (Boolean) checkedStates.get(file.getFileID());
			check.setChecked(checked == null ? false : checked.booleanValue());
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.groupitem, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.content_001);
		ImageView img = (ImageView) convertView.findViewById(R.id.ImageView01);
		TaskBundle group = (TaskBundle) getGroup(groupPosition);
		if (group != null)
			text.setText(group.getTask().getLabel());
		// The arrow drawable follows the expanded state passed in by the list on every bind.
		if (isExpanded) {
			img.setBackgroundResource(R.drawable.btn_browser2);// 展开的图
		} else {
			img.setBackgroundResource(R.drawable.organization_open);// 未展开的图
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null && !groups.isEmpty() && groups.size() > groupPosition) {
			return (TaskBundle) groups.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null group list counts as zero groups.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
