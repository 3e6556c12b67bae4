/*
 * Renders a list of ChatMessage2 items as chat rows, choosing one of twelve view types from each
 * message's type and direction, and starts viewers, playback, downloads and a long-press menu from
 * those rows. getView reuses or builds a row whose ViewHolder createItemView filled with the views
 * for that type. It then sets the time divider and the sender avatar, and hands the message to the
 * bind method for types 1, 2, 3, 4, 6 and 7: text, voice, image, file, video and call. Content
 * first passes through escapeHtml and stripFilterTags, and the text binder either decodes it again
 * for image spans or renders it with Html.fromHtml. Listeners created during binding capture paths
 * and ids at bind time and act only when tapped, while MessageLongClickListener keeps its popup in
 * the shared popupWindow field.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import elink.mobile.im.activity.DownFileActivity;
import elink.mobile.im.activity.FullScreenPlayVideoActivity;
import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.helper.FileOpener;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.attachment.FileTypes;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ChatMessage2;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.util.DateUtil;
import elink.mobile.im.util.EmojiManager;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferencesHelper;
import elink.mobile.im.util.StoragePaths;
import elink.mobile.im.view.ExpressionSpan;
import elink.mobile.im.view.LinkMovementHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatMessageAdapter2 extends BaseAdapter {
	/**
	 * Pixel size read from R.dimen.chat_expression_wh in the constructor, truncated toward zero by
	 * the int cast; -1 holds only until the constructor runs.
	 */
	int expressionSize = -1;
	Activity activity;
	
	private LayoutInflater inflater;
	/**
	 * Raw list of ChatMessage2 items, cast on each read. The constructor stores the caller's
	 * reference as given, so getCount and getItem always reflect that list's current contents.
	 */
	private List messages;
	private String type;
	private String currentUserId;
	/**
	 * Replaced by a new PreferencesHelper on every text bind and read there only for the text-size
	 * setting.
	 */
	private PreferencesHelper preferences;
	Html.ImageGetter imageGetter = new ExpressionImageGetter(this);
	

	public ChatMessageAdapter2(Activity ctx, List messages, String currentUserId) {
		activity = ctx;
		this.messages = messages;
		this.currentUserId = currentUserId;
		inflater = LayoutInflater.from(ctx);
		expressionSize = (int)activity.getResources().getDimension(R.dimen.chat_expression_wh);
	}
	
	/**
	 * Copies an existing image file into StoragePaths.saveImgPath, naming it
	 * System.currentTimeMillis() plus "." plus the type ImageUtil detects. A missing source, a
	 * failed createNewFile or a failed copy each shows a failure toast and returns before the scan
	 * broadcast.
	 */
	public void saveImage(String src){
		String saveLocalPath = "";
		File file = new File(src);
		if (!file.exists()) {
			Toast.makeText(BaseApplication.getInstance(), "保存失败，图片文件不存在", Toast.LENGTH_LONG).show();
			return;
		}
		
		String imageType = ImageUtil.getImageType(file);
		saveLocalPath = StoragePaths.saveImgPath;
		File saveFileDir = new File(saveLocalPath);
		if(!saveFileDir.exists()){
			saveFileDir.mkdirs();
		}
		String newfileName = System.currentTimeMillis() +  "." + imageType;
		File newFileName = new File(saveLocalPath, newfileName);
		if (!newFileName.exists()) {
			try {
				newFileName.createNewFile();
			} catch (IOException e) {
				Toast.makeText(BaseApplication.getInstance(), "保存失败", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (!FileUtils.copyFile(file, newFileName)) {
			Toast.makeText(BaseApplication.getInstance(), "保存失败", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The media scanner broadcast is sent only after a successful copy, so gallery apps pick
		// up the new file.
		Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		localIntent.setData(Uri.fromFile(newFileName));
		BaseApplication.getInstance().sendBroadcast(localIntent);
		Toast.makeText(BaseApplication.getInstance(), "图片已保存至" + saveLocalPath + "文件夹", Toast.LENGTH_LONG).show();
	}

	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	/**
	 * Rows never act as selectable list items; every tap and long press is handled by listeners
	 * set on views inside the row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Must agree with createItemView, because the list only recycles a convertView into rows of
	 * the same view type. Direction 1 gives the even value and any other direction the odd one.
	 * Types other than 1, 2, 3, 4 and 6 fall to 10 or 11, and createItemView serves those with the
	 * text layouts. For example, type "3" with direction 0 yields 5.
	 */
	@Override
	public int getItemViewType(int position){
		ChatMessage2 message = (ChatMessage2) messages.get(position);
		type = message.getPlainText();
		//0：左文本    1：右文本   2:左语音   3:右语音  4:左图片  5:右图片  6:左文件   7:右文件  8:左视频   9:右视频  10:左其他  11:右其他   
		if (message.getDirection() == 1) {
			if ("1".equalsIgnoreCase(type)) {
				return 0;
			}else if ("2".equalsIgnoreCase(type)) {
				return 2;
			}else if ("3".equalsIgnoreCase(type)) {
				return 4;
			}else if ("4".equalsIgnoreCase(type)) {
				return 6;
			}else if ("6".equalsIgnoreCase(type)) {
				return 8;
			}
			return 10;
		} else {
			if ("1".equalsIgnoreCase(type)) {
				return 1;
			}else if ("2".equalsIgnoreCase(type)) {
				return 3;
			}else if ("3".equalsIgnoreCase(type)) {
				return 5;
			}else if ("4".equalsIgnoreCase(type)) {
				return 7;
			}else if ("6".equalsIgnoreCase(type)) {
				return 9;
			}
			return 11;
		}
	}
	
	/**
	 * Twelve covers every value getItemViewType returns, 0 through 11.
	 */
	@Override
	public int getViewTypeCount(){
		return 12;
	}
	
	public static String escapeHtml(String text) {
	    // The order matters: "&" must be replaced first, or the "&" inside each later "&lt;",
	    // "&gt;" and "&nbsp;" would be escaped again. For example, "a<b c" becomes
	    // "a&lt;b&nbsp;c". Null input returns null.
	    return (text != null) ?
	        text.replace("&", "&amp;")
	            .replace("<", "&lt;")
	            .replace(">", "&gt;")
	            .replace(" ", "&nbsp;")
	            .replace("\n", "<br/>") : null;
	}
	
	/**
	 * Removes markers of the form filter(TDialogueaudit){digits} and filter(TPlugFilterWord){}
	 * anywhere in the text, so "hi filter(TPlugFilterWord){}" becomes "hi ". getView runs this
	 * after escapeHtml, which is fine because the markers contain no character escapeHtml changes.
	 * Null is returned unchanged.
	 */
	private String stripFilterTags(String content){
		String p = "filter\\(TDialogueaudit\\)\\{[0-9]+\\}";
		String q = "filter\\(TPlugFilterWord\\)\\{\\}";
		if(content != null){
			content = content.replaceAll(p, "");
			content = content.replaceAll(q, "");
		}else{
			return content;			
		}
		return content;
	}
	
	@SuppressLint({ "NewApi", "InflateParams" }) 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 根据位置得到消息
		final ChatMessage2 message = (ChatMessage2) getItem(position);
		//获取当前消息发送方
		int direction = message.getDirection();
		//获取当前的消息类型 
		//文本消息:1
		//语音消息:2 
		//图片消息:3 
		//文件消息:4
		final String type = message.getPlainText();
		//消息的发送状态
		int status = message.getDeliveryState();		

		
		// A row is built only when there is none to recycle. The header views that every type
		// shares are looked up once and kept in the holder. viewType records the direction, and
		// nicknameView exists only for direction 1, which is why later code sets it only in that
		// case.
		if (convertView == null) {
			convertView = createItemView(type, direction);
			//从converView中取出holder
			holder = (ViewHolder) convertView.getTag();
			holder.sendTimeView = ((TextView) convertView.findViewById(R.id.tv_sendtime));
			holder.senderNameView = (TextView) convertView.findViewById(R.id.name);
			holder.headImageView = ((ImageView) convertView.findViewById(R.id.iv_userhead));
			holder.viewType = direction;
			if(direction == 1){
				holder.nicknameView = (TextView) convertView.findViewById(R.id.fullname);
				holder.nicknameView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置发送时间  不足3分钟不显示时间
		boolean showTime;
		// The first row always shows a time. A later row shows one only when at least 3 * 60 *
		// 1000 = 180000 ms passed since the previous message. Receive times 1000 and 181000 differ
		// by exactly 180000, so the second row shows its time, while 180999 would not.
		if(position == 0){
			showTime = true;
		}else{			
			long prevTime = ((ChatMessage2) messages.get(position - 1)).getReceiveTime();
			showTime = (message.getReceiveTime() - prevTime) >= (3 * 60 * 1000);
		}
		
		if(showTime){
			holder.sendTimeView.setVisibility(View.VISIBLE);
			String time = DateUtil.formatChatTime(message.getReceiveTime(), true);
			holder.sendTimeView.setText(time);
		}else{
			holder.sendTimeView.setVisibility(View.GONE);
		}

		String content = null;
		
		// Escaping comes first so characters such as < in user text reach Html.fromHtml as
		// entities and display literally. Every bind method receives this escaped, filtered form.
		content = stripFilterTags(escapeHtml(message.getContent()));
		
		// Type 7 rows use the text layout but are bound by bindCallContent. Types other than these
		// six get no content binding here.
		if ("1".equalsIgnoreCase(type)) {
			bindTextContent(position, message, direction, status, holder, content);
		} else if ("2".equalsIgnoreCase(type)) {
			bindVoiceContent(holder, direction, message, content, position, status);
		} else if ("3".equalsIgnoreCase(type)) {
			bindImageContent(position, message, direction, holder);
		} else if ("4".equalsIgnoreCase(type)) {
			bindFileContent(holder, direction, message, content, position, status);
		} else if ("6".equalsIgnoreCase(type)) {
			bindVideoContent(holder, direction, message,content, position, status);
		} else if ("7".equalsIgnoreCase(type)) {
			bindCallContent(holder, direction, message,content, position, status);
		} 
		
		Conversation senderInfo = message.getPeer();
		
		// Cleared first so a recycled row starts without a name; displayImage receives this view
		// together with the sender's name.
		if (holder.senderNameView != null) {
			holder.senderNameView.setText("");
		}
		
		//获取头像图片
		String avatarUrl = senderInfo.getEmployeeName();
		// The sender's employee name feeds both the nickname label and an index for displayImage.
		// The index is the absolute sum of the name's first and last bytes, modulo 10, giving 0 to
		// 9. For "ab", 97 + 98 = 195 and 195 % 10 = 5. Math.abs covers the negative bytes of
		// multi-byte characters, and a null or empty name keeps 0.
		int avatarResId = 0;
		if (avatarUrl != null && !"".equals(avatarUrl)) {
			byte[] bytes = avatarUrl.getBytes();
			int offset = bytes.length-1;
			avatarResId = Math.abs(bytes[0] + bytes[offset]);
			
			if (direction == 1) {
				holder.nicknameView.setText(avatarUrl + ":");
			}
		}
		ImageUtil.displayImage(activity, senderInfo.getEmployeeId().toString(), holder.headImageView, (avatarResId % 10), holder.senderNameView, avatarUrl);

		return convertView;
	}

	/**
	 * Each receipts key names an image. The file is looked for at StoragePaths.chatFileCachePath
	 * plus the key, and then at the path returned by message.getSessionId(). A found file is
	 * scaled by ImageUtil.getScaledSize and loaded by Glide at that size. Otherwise the key is
	 * looked up as an emoji, with R.drawable.expression used when EmojiManager returns 0, shown at
	 * 64 by 64 pixels. Every key loads into the same ImageView, so with several keys the last one
	 * stays on screen and supplies the listeners' key and path.
	 */
	private void bindImageContent(int position, final ChatMessage2 message, int direction, ViewHolder holder) {
		Set keys = null;
		Iterator it = null;
		String imageKey = "";
		String localPath = "";
		String imgurl = "";
		Map images = message.getReceipts();
		if(images != null && images.size() > 0){
			keys = images.keySet();
			it = keys.iterator();
			while(it.hasNext()){
				imageKey = (String) it.next();
				imgurl = imageKey;
				localPath = StoragePaths.chatFileCachePath + imgurl;
				File imgFile = new File(localPath);
				if(!imgFile.exists()) {
					localPath = message.getSessionId();
					if(null != localPath)
						imgFile = new File(localPath);
				}
				
				if(imgFile.exists()){
					int[] wh = ImageUtil.getScaledSize(localPath);
					ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
					params.width = wh[0];
					params.height = wh[1];
					Glide.with(activity).load(imgFile).override(wh[0], wh[1]).dontAnimate().into(holder.imageView);
				}else{
					int id = EmojiManager.getEmojiId(imgurl);
					if(id == 0){
						id = R.drawable.expression;
					}
					ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
					params.width = 64;
					params.height = 64;
					holder.imageView.setLayoutParams(params);
					Glide.with(activity).load(Integer.valueOf(id)).dontAnimate().into(holder.imageView);
				}				
			}
		}

		// Directions 0 and 1 set the same listeners. The constructor order is (action, path, url,
		// isSend), so the key lands in path and the local path in url; onClick then sends them as
		// the localPath and url extras respectively. A null local path is passed as an empty
		// string.
		if (direction == 0) {
			holder.imageView.setClickable(true);
			holder.imageView.setLongClickable(true);
			holder.imageView.setOnLongClickListener(new MessageLongClickListener(position,localPath));
			holder.imageView.setOnClickListener(new ContentClickListener(2, imgurl, (localPath == null) ? "" : localPath,"1"));
		} else if (direction == 1) {
			holder.imageView.setClickable(true);
			holder.imageView.setLongClickable(true);
			holder.imageView.setOnLongClickListener(new MessageLongClickListener(position, localPath));
			holder.imageView.setOnClickListener(new ContentClickListener(2, imgurl, (localPath == null) ? "" : localPath,"1"));
		}
	}

	/**
	 * The stored textSize flag 0 to 3 maps to 15, 18, 20 and 23 sp. Any other value leaves the
	 * view's current size, which on a recycled row is the size from its last bind.
	 */
	private void bindTextContent(int position, final ChatMessage2 message, int direction, int status, ViewHolder holder, String content) {
		preferences = new PreferencesHelper(activity);
		int flag = preferences.getInt("textSize");
		if (flag == 0) {
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (flag == 1) {
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else if (flag == 2) {
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else if (flag == 3) {
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		}
		
		// Text rows pass an empty path to the long-press menu, which looks the message up by
		// position itself.
		holder.textView.setOnLongClickListener(new MessageLongClickListener(position, ""));
		// This first setText is always replaced by one of the two branches below.
		holder.textView.setText(content, TextView.BufferType.EDITABLE);
		Map images = message.getReceipts();
		if( images != null && images.size() > 0){
			// This undoes escapeHtml in reverse order, with "&amp;" last, so "&amp;lt;" comes back
			// as "&lt;" and not "<". Span offsets are taken from this decoded text, so the
			// "img:{key}" markers must be searched here and not in the escaped content.
			String src = content.replace("&nbsp;"," ").replace("<br/>", "\n")
					.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
			SpannableString span = new SpannableString(src);
			
			String imageKey = null;
			Iterator ir = images.keySet().iterator();
			while(ir.hasNext()){
				imageKey = (String) ir.next();
				
				// Each key is matched as the literal marker img:{key}, and every occurrence gets
				// its own span. For the key "smile" in "hi img:{smile}", the 11-character marker
				// starts at offset 3, so the span covers offsets 3 to 14, exclusive at both ends.
				StringBuffer tempStr = new StringBuffer();
				tempStr.append("img:{").append(imageKey).append("}");
				
				List<Integer> result = new ArrayList<Integer>();
				int i = -1;
				// Searching from i + 1 finds every later occurrence, including one that overlaps
				// the previous match.
				while((i = src.indexOf(tempStr.toString(), i+1)) != -1) {
					result.add(i);
				}
				
				for (Integer offset: result) {
					final int start = offset;
					int end = start + tempStr.length();
					// The bitmap is loaded once per occurrence. When ImageUtil.loadBitmap returns
					// null, the key is treated as an emoji name, with R.drawable.expression used
					// when EmojiManager returns 0.
					Bitmap picture = ImageUtil.loadBitmap(imageKey,activity);
					ExpressionSpan picSpan;
					if(picture == null){
						int id = EmojiManager.getEmojiId(imageKey);
						if(id == 0){
							id = R.drawable.expression;
						}
						picSpan = new ResPictureClickListener2(this, activity, id, id);
					}else{
						picSpan = new LocalPictureClickListener2(this, activity, picture, imageKey);
					}
					span.setSpan(picSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			holder.textView.setText(span);
			// LinkMovementHelper is set as the movement method only in this branch; the other
			// branch leaves link handling to Linkify.
			holder.textView.setMovementMethod(LinkMovementHelper.getInstance());
		}else{
			// With no image receipts, fromHtml turns the escaped text back into display text.
			// "<br/>" becomes a line break and "&nbsp;" keeps repeated spaces. Links, e-mail
			// addresses and phone numbers are then made tappable.
			holder.textView.setText(Html.fromHtml(content));
			Linkify.addLinks(holder.textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
		}
	}
	
	/**
	 * Holds the child views of one row. createItemView fills only the group for the row's type and
	 * getView adds the shared header views, so the other fields stay null. viewType stores the
	 * message direction, not the value from getItemViewType, and video rows keep their progress
	 * bar in voiceProgressBar.
	 */
	public static class ViewHolder {
		public TextView sendTimeView;
		public TextView nicknameView;
		public TextView senderNameView;
		public ImageView headImageView;

		public TextView textView;
		public ImageView imageView;

		public ProgressBar voiceProgressBar;
		public TextView voiceTextView;
		public RelativeLayout voiceLayout;

		public ProgressBar fileProgressBar;
		public ImageView fileIconView;
		public TextView fileNameView;
		public TextView fileSizeView;
		public TextView fileStateView;
		public RelativeLayout fileLayout;
		
		public ImageView videoThumbView;
		public ImageView playButtonView;
		
		public int viewType;
	}
	
	/**
	 * Inflates the layout for a type and direction, with direction 1 taking the left layouts, and
	 * stores a new holder as the view's tag. Types "1", "7" and any unlisted type share the text
	 * layouts. Layouts are inflated without a parent, and the list view attaches them when it
	 * shows the row.
	 */
	private View createItemView(String type, int direction) {
		View newView = null;
		ViewHolder holder = new ViewHolder() ;
		
		// Switching on a String calls hashCode on it, so the type must not be null.
		switch(type){
		case "7":
		case "1":
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			holder.textView = ((TextView) newView.findViewById(R.id.chatmsgcontent_tv));
			break;
		case "6":
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_video_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_video_right, null);
			}
			holder.videoThumbView = ((ImageView) newView.findViewById(R.id.iv_image));
			holder.playButtonView = (ImageView) newView.findViewById(R.id.iv_play);
			holder.voiceProgressBar = ((ProgressBar) newView.findViewById(R.id.progressbar));
			break;
		case "3":
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_img_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_img_right, null);
			}
			holder.imageView = ((ImageView) newView.findViewById(R.id.chatmsgcontent));
			break;
		case "4":
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_file_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_file_right, null);
			}
			holder.fileIconView = ((ImageView) newView.findViewById(R.id.chatmsgfile_img));
			holder.fileNameView = (TextView) newView.findViewById(R.id.chatmsgfile_txt);
			holder.fileStateView = (TextView) newView.findViewById(R.id.state);
			holder.fileSizeView = (TextView) newView.findViewById(R.id.filesize);
			holder.fileProgressBar = (ProgressBar) newView.findViewById(R.id.pb_file_upload);
			// The upload bar starts hidden; bindFileContent shows it only for the sent-file case
			// with progress 0 and isFinished true.
			holder.fileProgressBar.setVisibility(View.GONE);
			holder.fileLayout = (RelativeLayout) newView.findViewById(R.id.chatmsgcontent);
			break;
		case "2":
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_voice_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_voice_right, null);
			}
			holder.voiceLayout = (RelativeLayout) newView.findViewById(R.id.chatmsgcontent);
			holder.voiceTextView = ((TextView) newView.findViewById(R.id.chatmsgcontent_tv));
			holder.voiceProgressBar = ((ProgressBar) newView.findViewById(R.id.progressbar));
			break;
		default:
			if (direction == 1) {
				newView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				newView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			holder.textView = ((TextView) newView.findViewById(R.id.chatmsgcontent_tv));
			break;
		}
		newView.setTag(holder);
		return newView;
	}

	/**
	 * The call state is the single character after memberState=, so the content must contain that
	 * key with at least one character after it. For content ending in memberState=7,timing=65000},
	 * the state is 7 and the text after timing= with braces removed is 65000 ms. 65000 / 1000 = 65
	 * seconds, shown as 01:05. A timing that does not parse counts as 0 and shows 00:00.
	 */
	private void bindCallContent(ViewHolder holder, int direction, final ChatMessage2 message, String content, int position, int status){
		String[] stateStr = content.split("memberState=");
		String state = stateStr[1].substring(0,1);
		String callStateStr = "";
		// Direction 0 gets the right-side camera icon and any other direction the left one. States
		// other than 2, 5 and 7 leave the label empty.
		if(direction == 0){
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_camare_right, 0, 0, 0);
			if("2".equals(state)){
				callStateStr = " 已取消";
				holder.textView.setOnClickListener(new ContentClickListener(7));
			}else if("5".equals(state)){
				callStateStr = " 对方已拒绝";
			}else if("7".equals(state)){
				String[] timingStr = content.split("timing=");
				String timing = timingStr[1].replaceAll("\\}", "");
				
				long time = 0L;
				try{
					time = Long.parseLong(timing);
				}catch(NumberFormatException e){
					time = 0L;
				}
				
				callStateStr = " 通话时长 " + formatDuration(time/1000);
			}
		}else{
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_camare_left, 0, 0, 0);
			if("2".equals(state)){
				callStateStr = " 未接听，点击回拔";
				holder.textView.setOnClickListener(new ContentClickListener(7));
			}else if("5".equals(state)){
				callStateStr = " 未接听";
				holder.textView.setOnClickListener(new ContentClickListener(7));
			}else if("7".equals(state)){
				String[] timingStr = content.split("timing=");
				String timing = timingStr[1].replaceAll("\\}", "");
				
				long time = 0L;
				try{
					time = Long.parseLong(timing);
				}catch(NumberFormatException e){
					time = 0L;
				}
				
				callStateStr = " 通话时长 " + formatDuration(time/1000);
			}
		}

		holder.textView.setText(callStateStr);
	}
	
	/**
	 * Formats whole seconds as mm:ss below one hour and as hh:mm:ss from one hour up: 59 gives
	 * 00:59, 125 gives 02:05 and 3725 gives 01:02:05. Hours are not capped, so 360000 gives
	 * 100:00:00.
	 */
	private String formatDuration(long seconds){
		String timing = "";
		if(seconds < 60){
			timing = String.format("00:%02d", seconds%60);
		}else if(seconds < 3600){
			timing = String.format("%02d:%02d", seconds/60, seconds%60);
		}else{
			timing = String.format("%02d:%02d:%02d", seconds/3600, (seconds%3600)/60, seconds%60);
		}
		
		return timing;
	}
	
	/**
	 * message.getSender() is used as the attachment's local file path. Each attachments entry sets
	 * the icon from the label's extension, the name and the state text, and attaches a
	 * FileOpenListener keyed by that entry's key, so with several entries the last one stays.
	 * Direction 1 is treated as received and passes isReceived true.
	 */
	private void bindFileContent(ViewHolder holder, int direction, final ChatMessage2 message, String content, int position, int status){

		final String localPath=message.getSender();
		// Cleared first so a recycled row does not keep an earlier state text when none of the
		// cases below sets one.
		holder.fileStateView.setText("");
		if(direction == 1){
			//设置文件类型图标		
			 Map images = message.getAttachments();
			
			 if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);
					if(progressInfo != null){
						String desc = progressInfo.getLabel();
						int state = progressInfo.getProgress();
					
						if(desc !=null )
						{			
							// Only the part after the last dot is looked up, so "report.final.pdf"
							// gives "pdf". A label with no dot is looked up whole, and a null
							// label reaches FileTypes as null.
							int index = desc.lastIndexOf(".");
							if(index != -1){
								desc = desc.substring(index + 1);
							}
						}
						
				  		Integer iconId = FileTypes.getIconResId(desc);
				  		
						if (iconId != null){			
							holder.fileIconView.setImageResource(iconId);
						}else{
							holder.fileIconView.setImageResource(R.drawable.file_unknow);						
						}
						holder.fileNameView.setText(progressInfo.getLabel());			
						
						// Progress 0 is shown as not downloaded, with the size hidden. Any other
						// value is shown as downloaded, with the size filled in only when the
						// local file exists.
						if(state==0){
							holder.fileStateView.setText("未下载");
							holder.fileSizeView.setVisibility(View.GONE);
						}else{	
							//文件大小					
							holder.fileStateView.setText("已下载");
							holder.fileSizeView.setVisibility(View.VISIBLE);
					
							File file  = new File(localPath);
							if(file.exists()){
								String fileSize = FileUtils.formatSize(file.length());
								holder.fileSizeView.setText(fileSize);
							}
						}
						holder.fileLayout.setClickable(true);
						holder.fileLayout.setOnClickListener(new FileOpenListener(message.getMessageId(), key, progressInfo.getLabel(), state, true, message.getPeer().getEmployeeId().toString(),message.getReceiverId(),localPath));
					}
				}
			}	
		}else{
			
			//设置文件类型图标		
			Map images = message.getAttachments();
				
			if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);
					if(progressInfo != null){
						String desc = progressInfo.getLabel();
												
						if(desc !=null)
						{	
							int index = desc.lastIndexOf(".");
							if(index != -1){
								desc = desc.substring(index + 1);
							}
						}
						
				  		Integer iconId = FileTypes.getIconResId(desc);
				  		
						if (iconId != null){			
							holder.fileIconView.setImageResource(iconId);
						}else{
							holder.fileIconView.setImageResource(R.drawable.file_unknow);						
						}
						holder.fileNameView.setText(progressInfo.getLabel());					
						
						// True only when no local path is recorded; it goes to FileOpenListener in
						// the isReceived slot.
						boolean isHasNotimg = false;
						if (localPath==null ||"".equals(localPath)) {
							isHasNotimg=true;
							holder.fileStateView.setText("未下载");
							holder.fileSizeView.setVisibility(View.GONE);
						}
						else
						{		
							holder.fileSizeView.setVisibility(View.VISIBLE);
							File file  = new File(localPath);
							if(file.exists()){
								String fileSize = FileUtils.formatSize(file.length());
								holder.fileSizeView.setText(fileSize);
							}
						}
													
						// For sent files, progress 0 with isFinished true shows the bar with
						// getTotal as its maximum and getDone as its progress, plus the sending
						// label; 512 of 2048, for example, fills a quarter. Progress 0 otherwise
						// hides the bar, 1 shows sent and 999 shows failed. Both sizes are cast to
						// int.
						int state = progressInfo.getProgress();
						if(state == 0){
							if(progressInfo.isFinished()){
								holder.fileProgressBar.setVisibility(View.VISIBLE);
								// the maximum goes first, otherwise the progress gets clamped to the old maximum
								holder.fileProgressBar.setMax((int)progressInfo.getTotal());
								holder.fileProgressBar.setProgress((int)progressInfo.getDone());
								holder.fileStateView.setText("发送中...");
							}else{
								holder.fileProgressBar.setVisibility(View.GONE);
							}												
						}else if(state == 1){
							holder.fileProgressBar.setVisibility(View.GONE);
							holder.fileStateView.setText("已发送");
						}else if(state == 999){
							holder.fileProgressBar.setVisibility(View.GONE);
							holder.fileStateView.setText("发送失败");	
						}
						
						holder.fileLayout.setClickable(true);
						holder.fileLayout.setOnClickListener(new FileOpenListener(message.getMessageId(), key, progressInfo.getLabel(), state, isHasNotimg, message.getPeer().getEmployeeId().toString(),message.getReceiverId(),localPath));
					}
				}
		    }
		}
	}
	/**
	 * The thumbnail is cached next to the video as localPath plus ".thumb.jpg", so /x/a.mp4 gives
	 * /x/a.mp4.thumb.jpg. ThumbnailUtils creates it only when that file is missing or empty, and
	 * Glide loads it only when it then holds data. Received videos (direction 1) get a thumbnail
	 * only when their progress is neither 0 nor 999 and the video file exists, while sent videos
	 * always try. Every entry sets a play listener, even when no thumbnail was shown.
	 */
	@SuppressLint("NewApi") 
	private void bindVideoContent(ViewHolder holder, int direction, final ChatMessage2 message, String content, int position, int status){

		final String localPath = message.getSender();
		
		if(direction == 1){
			Map images = message.getAttachments();
			if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);
											
					if(progressInfo != null){
						int state = progressInfo.getProgress();
						File csVideoPath = null;
						if(localPath != null && !"".equals(localPath)){
							csVideoPath = new File(localPath);
						}
						if(state != 0 && state != 999 && csVideoPath!=null && csVideoPath.exists()){
							holder.voiceProgressBar.setVisibility(View.GONE);											
							
							String imgPath = localPath + ".thumb.jpg";
							File imgFile = new File(imgPath);
							if(!imgFile.exists() || imgFile.length() == 0){
								Bitmap videodio = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
								if(videodio != null){
									ImageUtil.saveBitmap(imgPath, videodio);
								}
							}
							if(imgFile.exists() && imgFile.length()>0){
								Glide.with(activity).load(imgPath).dontAnimate().into(holder.videoThumbView);
							}
						}
						
						holder.playButtonView.setOnClickListener(new VideoPlayListener(localPath));
					}
				}
			}	
		}else{
			Map images = message.getAttachments();
			if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);
											
					if(progressInfo != null){
						// 得到文件的下载进度和状态							
						int state = progressInfo.getProgress();
						// Progress 999 shows the bar, other nonzero values hide it, and 0 leaves
						// it as the recycled row had it.
						if(state != 0){

							// 显示和隐藏图片下方跟上传进度相关的控件
							if (state != 999) {
								holder.voiceProgressBar.setVisibility(View.GONE);
							} else {
								holder.voiceProgressBar.setVisibility(View.VISIBLE);
							}
						}
						
						String imgPath = localPath + ".thumb.jpg";
						File imgFile = new File(imgPath);
						if(!imgFile.exists() || imgFile.length() == 0){
							Bitmap videodio = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Images.Thumbnails.MINI_KIND);
							if(videodio != null){
								ImageUtil.saveBitmap(imgPath, videodio);
							}
						}
						if(imgFile.exists() && imgFile.length()>0){
							Glide.with(activity).load(imgPath).dontAnimate().into(holder.videoThumbView);
						}
						
						holder.playButtonView.setOnClickListener(new VideoPlayListener(localPath));
					}
				}
			}	
		}
		
	}
	
	/**
	 * The duration passed to playback comes from getReadTime, cast to int. For sent voice (any
	 * direction other than 1), progress 999 shows the bar and disables clicks, other nonzero
	 * values hide the bar and attach the play listener, and 0 changes nothing.
	 */
	private void bindVoiceContent(ViewHolder holder, int direction, final ChatMessage2 message, String content, int position, int status) {
		final String localPath = message.getSender();
		int duration = (int) message.getReadTime();
		if(direction == 1){
			Map images = message.getAttachments();
			if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);			
					if(progressInfo != null){
						File file = null;
						if(localPath != null && !"".equals(localPath)){
							file = new File(localPath);
					 }
						// A received voice message becomes playable only once its local file
						// exists. Until then, the row has no click listener.
						if(file!=null&&file.exists()){
							holder.voiceLayout.setOnClickListener(new ContentClickListener(1,localPath,duration,direction));
							holder.voiceProgressBar.setVisibility(View.GONE);
						}else{
							holder.voiceLayout.setOnClickListener(null);
							holder.voiceProgressBar.setVisibility(View.VISIBLE);
						}
					}
				}
			}	
		}else{
			Map images = message.getAttachments();
			if(images != null && images.size() > 0){
				Set keys = images.keySet();
				Iterator it = keys.iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					ProgressInfo progressInfo = (ProgressInfo) images.get(key);
					
					if(progressInfo != null){
						// 得到文件的下载进度和状态							
						int state = progressInfo.getProgress();
						if(state != 0){

							// 显示和隐藏图片下方跟上传进度相关的控件
							if (state != 999) {
								holder.voiceProgressBar.setVisibility(View.GONE);
								holder.voiceLayout.setClickable(true);
								holder.voiceLayout.setLongClickable(true);
								holder.voiceLayout.setOnClickListener(new ContentClickListener(1,localPath,duration,direction));
							} else {
								holder.voiceProgressBar.setVisibility(View.VISIBLE);
								holder.voiceLayout.setClickable(false);
								holder.voiceLayout.setLongClickable(false);
							}
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Each constructor fills only the fields its action uses: (action) for calls, (action, path,
	 * url, isSend) for images, and (action, path, duration, type) for voice, where type carries
	 * the message direction. The remaining fields stay null or 0.
	 */
	private class ContentClickListener implements View.OnClickListener {
		private String path;
		private int action;
		private long duration;
		private int type;
		private String url;
		private String isSend;
		public ContentClickListener(int click){
			 this.action = click;
		}
		public ContentClickListener(int click,String path,String url,String isSend){
			this.path = path;
			this.action = click;
			this.url = url;
			this.isSend=isSend;
		}
		public ContentClickListener(int click,String path,long playDuration,int type){
			this.path = path;
			this.action = click;
			this.duration = playDuration;
			this.type = type;
		}
		@Override
		public void onClick(View view) {
			// 1: voice, 2: image, 7: call
			if(action == 1){
				// Voice playback goes to FileOpener with the local path, the clicked view, the
				// duration and the direction.
				FileOpener.openFile(path, view, duration, type);
			}else if(action == 2){
				// isSend is "1" for every image row bound in this adapter.
				Intent picSourceIntent = new Intent();
				picSourceIntent.putExtra("url", url);
				picSourceIntent.putExtra("localPath", path);
				picSourceIntent.putExtra("isSend", isSend);
				picSourceIntent.setClass(activity, PictureActivity.class);
				activity.startActivity(picSourceIntent);
			}else if(action == 7){
				
			}
		}
	}
	
	/**
	 * Starts FullScreenPlayVideoActivity with the path captured at bind time, which may be null or
	 * empty when the message records no local file.
	 */
	public class VideoPlayListener implements View.OnClickListener {
        private String videoPath;
        
        public VideoPlayListener(String videoPath){
        	this.videoPath = videoPath;
        }
        
		@Override
		public void onClick(View v) {
			Intent innerIntent = new Intent(activity, FullScreenPlayVideoActivity.class);
			innerIntent.putExtra("path", videoPath);
			activity.startActivity(innerIntent);
		}
    }
	
	//文件打开
	private class FileOpenListener implements View.OnClickListener {
		/**
		 * md5 holds the attachments map key of the bound entry.
		 */
		private String messageId;
		private String md5;
		private String fileName;
		private int state;

		private boolean isReceived;
		private String senderId;
		private String filePath;
		private String receiverID;
		

		public FileOpenListener(final String messageId, final String md5, final String fileName, final int state, boolean isReceived, String senderId, String receiverID, String filePath) {
			this.messageId = messageId;
			this.md5 = md5;
			this.fileName = fileName;
			this.state = state;
			this.isReceived = isReceived;
			this.senderId = senderId;
			this.receiverID = receiverID;
			this.filePath = filePath;
		}

		@Override
		public void onClick(View v) {
			// Packs the captured values into a bundle and starts DownFileActivity with request
			// code 3, so the result reaches the hosting activity's onActivityResult. messageType
			// is always 1 here.
			Bundle args = new Bundle();
			Intent intent = new Intent();
			intent.setClass(activity, DownFileActivity.class);
			args.putString("messageID", messageId);
			args.putString("md5", md5);
			args.putString("fileName", fileName);
			args.putInt("state", state);
			args.putBoolean("isReceiveMsg", isReceived);
			args.putString("senderID", senderId);
			args.putString("receiverID", receiverID);
			args.putString("filePath", filePath);
			args.putInt("messageType", 1);
			intent.putExtras(args);
			activity.startActivityForResult(intent, 3);
		}

	}
	
	
	/**
	 * Replaced by a new window on every long press.
	 */
	PopupWindow popupWindow;

	/**
	 * The message is read by position when the listener is created, so the popup acts on the
	 * message that was at that position at bind time. text carries the local image path for image
	 * rows and is empty for text rows.
	 */
	class MessageLongClickListener implements View.OnLongClickListener {
		final ChatMessageAdapter2 adapter = ChatMessageAdapter2.this;
		ChatMessage2 message;
		String text;
		private int position;
		private String firstKey;
		private String secondKey;
		private String thirdKey;
		public MessageLongClickListener(int position,String text) {
			this.position = position;
			this.message = (ChatMessage2) getItem(position);
			this.text = text;
		}

		@SuppressLint("InflateParams")
		@Override
		public boolean onLongClick(View v) {

			// The three paths are derived from the message's create time and the peer's employee
			// id each time the popup opens, and are stored on this listener, which the button
			// listeners receive as this.
			firstKey = ChatMessage.getVoicePath(message.getCreateTime(),message.getPeer().getEmployeeId().toString());
			secondKey = ChatMessage.getImagePath(message.getCreateTime(),message.getPeer().getEmployeeId().toString());
			thirdKey = ChatMessage.getThumbPath(message.getCreateTime(),message.getPeer().getEmployeeId().toString());
			
			View popView = LayoutInflater.from(activity).inflate(R.layout.popu_win_cf_tc, null);

			Button tranpond = (Button) popView.findViewById(R.id.tranpon_dia_tv_1);
			Button collection = (Button) popView.findViewById(R.id.tranpon_dia_tv_2);
			Button forwardClick = (Button) popView.findViewById(R.id.tranpon_dia_tv_3);
			View onlineExa = (View) popView.findViewById(R.id.tranpon_dia_vi_1);
			
			// Text messages get copy and forward, and image messages get save and forward and show
			// onlineExa. Every other type keeps the layout's default labels, with no listeners set
			// here.
			if ("1".equals(message.getPlainText())) {
				tranpond.setText("复制文字");
				collection.setVisibility(View.GONE);
				forwardClick.setText("转发");
                tranpond.setOnClickListener(new CopyStrippedTextClickListener2(this)); //复制
				forwardClick.setOnClickListener(new ForwardTogClickListener(this));	 //转发
			} else if ("3".equals(message.getPlainText())) {
				tranpond.setText("保存");
				collection.setVisibility(View.GONE);
				onlineExa.setVisibility(View.VISIBLE);
				forwardClick.setText("转发");
				tranpond.setOnClickListener(new DismissClickListener2(this));        //保存
				forwardClick.setOnClickListener(new ForwardTogClickListener(this));	 //转发
			}

			// Measuring without constraints gives PopupWindow an explicit width and height before
			// it is shown.
			popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			popupWindow = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// The transparent background, together with the focusable and outside-touchable
			// settings, lets a touch outside the popup close it.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(dw);
			
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
			// Centered horizontally over the pressed view and placed directly above it. A view at
			// x 100 with width 200 and a popup 120 wide gives x = 100 + 100 - 60 = 140, and y is
			// the view's top minus the popup height.
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWindow.getWidth() / 2,location[1] - popupWindow.getHeight());
		
			// Returning true consumes the long press, so no click fires when the finger lifts.
			return true;
		}

	}

}
