/*
 * Shows ChatHistory search results as dialog rows with a name, a "来自：" source line from
 * getContent, and an avatar chosen by getCount. Count 1 loads a personal avatar through ImageUtil
 * keyed by the id; 2 and 3 load the group and discussion icons. The list can be swapped through
 * setItems. While it is null, the count and item come from BaseListAdapter, whose inflater field
 * this class also uses.
 */
package elink.mobile.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.base.BaseListAdapter;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.util.ImageUtil;

import java.util.List;

public class OrganizationSearchAdapter extends BaseListAdapter {
	private List items;
	
	/**
	 * Stores the list by reference; the caller must notify the adapter for the rows to refresh.
	 */
	public void setItems(List items){
		this.items = items;
	}

	public OrganizationSearchAdapter(List items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// With no list set, the base adapter decides the count.
		return items != null ? items.size() : super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrganizationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.organization_search_dialog_item, null);
			holder = new OrganizationViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.imgv_headico);
			holder.title = (TextView) convertView.findViewById(R.id.tv_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.source = (TextView) convertView.findViewById(R.id.tv_source_path);

			convertView.setTag(holder);
			
		} else {
			holder = (OrganizationViewHolder) convertView.getTag();
		}
		ChatHistory chat = (ChatHistory) items.get(position);
		if (chat != null) {
			holder.title.setText(chat.getName());
			if (holder.name != null) {
				// Cleared so that a recycled row does not keep the previous person's text.
				holder.name.setText("");
			}
			// Counts other than 1, 2 and 3 leave the avatar as the recycled row had it.
			switch (chat.getCount()) {
			case 1:// 单人聊天头像加载显示
				holder.avatar.setBackgroundResource(R.color.transparent);
                if (holder.name != null) {
                    holder.name.setText("");
                }
				// position % 10 gives a slot from 0 to 9, passed along with the name field and
				// display name.
				ImageUtil.displayImage(BaseApplication.getInstance(), chat.getId().toString(), holder.avatar,
						position % 10, holder.name, chat.getName());
				break;
			case 2:// 群组聊天头像加载显示
				com.bumptech.glide.Glide.with(BaseApplication.getInstance()).load(Integer.valueOf(R.drawable.im_group)).into(holder.avatar);
				break;
			case 3:// 讨论组聊天头像加载显示
				com.bumptech.glide.Glide.with(BaseApplication.getInstance()).load(Integer.valueOf(R.drawable.im_discuss_on_group)).into(holder.avatar);
				break;
			}
			holder.source.setText("来自："+chat.getContent());
		}
		return convertView;
	}

	static class OrganizationViewHolder {
		ImageView avatar;
		TextView  title;
		TextView  name;
		TextView  source;
	}
}
