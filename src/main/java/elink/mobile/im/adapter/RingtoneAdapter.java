/*
 * Lists ringtone names and shows a marker next to the selected one. The public selection byte
 * array runs parallel to the items, and a value of 1 marks a selected entry. The constructor sets
 * the initial choice; callers can change selection directly and then refresh the adapter.
 */
package elink.mobile.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elink.mobile.im.activity.R;

import java.util.ArrayList;

public class RingtoneAdapter extends BaseAdapter{
	
	//上下文
	private Context context;
	//铃声名称列表
	private ArrayList items;
	//各项是否被选中的标记
	public byte[] selection;
	
	public RingtoneAdapter(Context context,ArrayList items,int selItem){
		this.context = context;
		this.items = items;
		// A new byte array is already all zeros. selItem must lie between 0 and size−1, or the
		// next assignment throws ArrayIndexOutOfBoundsException.
		selection = new byte[this.items.size()];
		for(byte item:selection){
			item = 0;
		}
		selection[selItem] = 1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		RingtoneViewHolder viewHolder;
		if(view==null){
			//取得父视图的子视图项
			viewHolder = new RingtoneViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_ringtone,null);
			//标题控件
			viewHolder.title = (TextView)view.findViewById(R.id.title);
			//是否选择控件
			viewHolder.image = (ImageView)view.findViewById(R.id.image);
			view.setTag(viewHolder);
		}else{
			viewHolder = (RingtoneViewHolder) view.getTag();
		}
		//显示列表项标题
		viewHolder.title.setText((CharSequence)items.get(index));
		//根据是否所选项是否选择显示选择图标
		if(selection[index]==1){	
            viewHolder.image.setVisibility(View.VISIBLE);
        }else{
            viewHolder.image.setVisibility(View.GONE);
        }
		return view;
	}
	private class RingtoneViewHolder{
		//标题控件
		public TextView title;
		//图片控件
		public ImageView image;
	}

}
