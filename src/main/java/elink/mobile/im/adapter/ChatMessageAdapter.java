/*
 * Binds a list of ChatMessage objects to chat rows in a ListView. The row layout depends on the
 * content code ("1" text, "3" image, "4" file) and on chatType: 1 uses the left-hand layouts and
 * any other value the right-hand ones. getView reuses a recycled row through the ChatViewHolder
 * stored as the view's tag. It shows a time header when at least three minutes have passed since
 * the previous message, then escapes the filtered text, strips filter markers and passes the row
 * to the bind method for its type. The bound listeners open PictureActivity or DownFileActivity,
 * or show a copy, save and forward popup. All of them go through the weak activity reference and
 * stop when it has been cleared.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.TypedValue;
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

import elink.mobile.im.activity.DownFileActivity;
import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.helper.FileOpener;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.attachment.FileTypes;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.entity.ChatMessage;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * 复制或转发弹出框
	 */
	PopupWindow popupWindow;

	private LayoutInflater inflater;

	/**
	 * The caller's list is kept by reference, not copied, so changes the caller makes show up
	 * after the list view refreshes.
	 */
	private List messages;

	/**
	 * Overwritten on every getItemViewType call, so it only holds the content code of the row
	 * asked about last.
	 */
	private String messageType;
	private PreferencesHelper settings;

	/**
	 * 表情图片大小
	 */
	int expressionSize = -1;

	/**
	 * Set whenever a MessageLongClickListener is constructed, that is while an image row is being
	 * bound, not when the user long-presses.
	 */
	private int selectedPosition;
	/**
	 * Weak, so the adapter does not keep the activity alive; every user calls get() and handles
	 * null.
	 */
	WeakReference activityRef;

	/**
	 * communityID is not stored. The inflater comes from the activity, but the expression size is
	 * resolved through the application's resources.
	 */
	public ChatMessageAdapter(Activity activity, List messages, String communityID) {

		activityRef = new WeakReference(activity);
		this.messages = messages;

		inflater = LayoutInflater.from(activity);
        expressionSize = (int)BaseApplication.getInstance().getResources().getDimension(R.dimen.chat_expression_wh);
	}

	/**
	 * Copies the image at path into StoragePaths.saveImgPath under the name "<current
	 * millis>.<suffix>", where the suffix comes from ImageUtil. For example, suffix "png" gives
	 * "t.png" for time t. It then broadcasts a media scan so the copy gets indexed. Each failing
	 * step shows a toast and returns early.
	 */
	public void saveImage(String path) {
		Activity activity = (Activity) activityRef.get();
		if (activity == null) {
			Toast.makeText(BaseApplication.getInstance(), "保存失败", Toast.LENGTH_LONG).show();
			return;
		}
		File sourceFile = new File(path);
		if (!sourceFile.exists()) {
			Toast.makeText(activity, "保存失败，图片文件不存在", Toast.LENGTH_LONG).show();
			return;
		}

		String suffix = ImageUtil.getImageType(sourceFile);
		String dirPath = StoragePaths.saveImgPath;
		File dir = new File(dirPath);
		// The result of mkdirs is ignored. If the directory still does not exist, createNewFile
		// throws and the IOException branch reports the failure.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File targetFile = new File(dirPath, System.currentTimeMillis() + "." + suffix);
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (!FileUtils.copyFile(sourceFile, targetFile)) {
			Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();
			return;
		}
		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index this one file URI.
		Intent scanIntent = new Intent();
		scanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(targetFile));
		activity.sendBroadcast(scanIntent);
		Toast.makeText(activity, "图片已保存至" + dirPath + "文件夹", Toast.LENGTH_LONG).show();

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
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	/**
	 * 根据位置，获取视图类型：区分消息类型以及发送和接收消息
	 */
	@Override
	public int getItemViewType(int position) {

		ChatMessage message = (ChatMessage) messages.get(position);
		messageType = message.getContent();
		
		if(message.getChatType()==1){
			if("1".equalsIgnoreCase(messageType)){
				return 0;
			}else if("3".equalsIgnoreCase(messageType)){
				return 2;
			}else{
				return 5;
			}
		}else {
			if("1".equalsIgnoreCase(messageType)){
				return 1;
			}else if("3".equalsIgnoreCase(messageType)){
				return 3;
			}else{
				return 4;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		
		// Must equal the number of distinct values from getItemViewType (0 to 5). A larger type
		// value breaks ListView view recycling.
		return 6;
	}

	/**
	 * Type 2 starts PictureActivity with the url, localPath and isSend extras; type 1 hands
	 * localPath to FileOpener; other types do nothing. bindImageMessage passes the md5 key as
	 * localPath and the resolved file path as url.
	 */
	private class PictureClickListener implements View.OnClickListener {

		private String localPath;
		private int type;
		private String url;
		private String sendFlag;
		private long timestamp;
		private int index;

		public PictureClickListener(int type, String localPath, String url, String sendFlag) {
			this.localPath = localPath;
			this.type = type;
			this.url = url;
			this.sendFlag = sendFlag;
		}

		@Override
		public void onClick(View view) {

			if (type == 1) {
				FileOpener.openFile(localPath, view, timestamp, index);
			} else if (type == 2) {
				Activity activity = (Activity) activityRef.get();
				if (activity == null)
					return;
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("localPath", localPath);
				intent.putExtra("isSend", sendFlag);
				intent.setClass(activity, PictureActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Packs its constructor values into a Bundle and starts DownFileActivity for a result.
	 */
	private class FileClickListener implements View.OnClickListener {

		private String messageID;
		private String md5;
		private String fileName;
		private int state;
		private boolean isReceiveMsg;
		// 发送者id。
		private String senderID;
		// 接收者id。
		private String receiverID;
		// 文件路径。
		private String filePath;

		public FileClickListener(String messageID, String md5, String fileName, int state, boolean isReceiveMsg,
									 String receiverID, String senderID, String filePath) {
			this.messageID = messageID;
			this.md5 = md5;
			this.fileName = fileName;
			this.state = state;
			this.isReceiveMsg = isReceiveMsg;
			this.senderID = receiverID;
			this.receiverID = senderID;
			this.filePath = filePath;
		}

		@Override
		public void onClick(View view) {
			Activity activity = (Activity) activityRef.get();
			if (activity == null)
				return;
			Intent intent = new Intent(activity, DownFileActivity.class);
			Bundle bundle = new Bundle(); // 存储传递参数的容器。
			bundle.putString("messageID", messageID);
			bundle.putString("md5", md5);
			bundle.putString("fileName", fileName);
			bundle.putInt("state", state);
			bundle.putBoolean("isReceiveMsg", isReceiveMsg);
			bundle.putString("senderID", senderID);
			bundle.putString("receiverID", receiverID);
			bundle.putString("filePath", filePath);
			intent.putExtras(bundle);
			// The host activity receives the outcome in onActivityResult under request code 3.
			activity.startActivityForResult(intent, 3);
		}
	}

	/**
	 * Encodes first, then turns spaces into &nbsp; and newlines into <br/> so the added markup is
	 * not itself escaped. Html.fromHtml then keeps them. Example: "a <b>\nc" gives
	 * "a&nbsp;&lt;b&gt;<br/>c". null returns null.
	 */
	public static String escapeHtml(String html) {
		if(html!=null){
			String result = TextUtils.htmlEncode(html).replace(" ", "&nbsp;").replace("\n", "<br/>");
			return result;
		}
		return null;
	}

	/**
	 * Reverses the entities produced by escapeHtml. &amp; goes last so "&amp;lt;" ends as "&lt;",
	 * not "<". <br/> is left as is.
	 */
	private static String decodeEntities(String text) {
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
	
	/**
	 * Removes three marker forms: filter(TDialogueaudit){digits}, filter(TPlugFilterWord){} and
	 * filter(TOfflineFile){any text without '}'}. It runs on escaped text. The patterns use no
	 * characters that htmlEncode changes, and &nbsp; contains no '}', so they still match.
	 */
	private String stripFilterTags(String message) {
		// null is returned unchanged, so getView can pass the result of escapeHtml(null) straight
		// through.
		if (message == null) {
			return message;
		}

		message = message.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
		message = message.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}", "");
		// The groups only help build the pattern; the whole match is removed. Because [^}]+ needs
		// at least one character, "filter(TOfflineFile){}" is left in place.
		message = message.replaceAll(new StringBuffer("(filter)")//
				.append("(\\(TOfflineFile\\))")//
				.append("(\\{)")//
				.append("([^\\}]+)")//
				.append("(\\})")//
				.toString(), "");//

		return message;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMessage message = (ChatMessage) messages.get(position);

		int direction = message.getChatType();
		String content = message.getContent();

		int state = message.getSendState();

		ChatViewHolder vh;
		// A new row is built with only the widgets for its content type. The time and avatar views
		// are looked up once here and then kept in the tag.
		if (convertView == null) {
			convertView = createView(content, direction);
			vh = (ChatViewHolder) convertView.getTag();

			vh.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			// 头像图片
			vh.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Recorded only when the row is first built; recycling does not update it.
			vh.type = direction;
		} else {
			vh = (ChatViewHolder) convertView.getTag();
		}
		// 时间显示逻辑
		boolean showTime = false;
		// 第一条
		if (position == 0) {
			showTime = true;
		} else {
			// 除第一条以外，都和前一条消息进行对比
			ChatMessage prevMessage = (ChatMessage) messages.get(position - 1);
			long prevTime = prevMessage.getSendTime();
			long curTime = message.getSendTime();
			// 大于三分钟，显示时间
			if (curTime - prevTime >= 3 * 60 * 1000) {
				showTime = true;
			}
		}
		if (showTime) {
			vh.time.setVisibility(View.VISIBLE);
			String timeString = DateUtil.formatChatTime(message.getSendTime(), true);
			vh.time.setText(timeString);
		} else {
			vh.time.setVisibility(View.GONE);
		}

		// 填充数据
		String text = escapeHtml(message.getFilteredContent());
		text = stripFilterTags(text);
		if ("1".equalsIgnoreCase(content)) {
			bindTextMessage(vh, direction, message, text, position, state);
		} else if ("3".equalsIgnoreCase(content)) {
			bindImageMessage(vh, direction, message, text, position, state);
		} else if ("4".equals(content)) {
			bindFileMessage(vh, direction, message, text, position, state);
		}
		// 设置头像
		Activity activity = (Activity) activityRef.get();
		// The avatar is a fixed drawable chosen only by direction: chatType 1 gets fileassistant,
		// everything else gets phone.
		if (activity != null) {
			if (direction == 1) {
				com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(R.drawable.fileassistant))
				.dontAnimate().into(vh.head);
			} else {
				com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(R.drawable.phone))
						.dontAnimate().into(vh.head);
			}
		}
		return convertView;
	}

	/**
	 * Inflates the layout for the content code and direction, and fills only the holder fields
	 * that layout needs. Switching on a null String throws NullPointerException.
	 */
	private View createView(String content, int direction) {

		View view = null;
		ChatViewHolder ivHolder = new ChatViewHolder();

		switch (content) {
		case "1":
			if (direction == 1) {
				view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			ivHolder.text = (TextView) view.findViewById(R.id.chatmsgcontent_tv);
			break;
		case "3":
			if (direction == 1) {
				view = inflater.inflate(R.layout.chatting_item_msg_img_left, null);
			} else {
				view = inflater.inflate(R.layout.chatting_item_msg_img_right, null);
			}
			ivHolder.content = (ImageView) view.findViewById(R.id.chatmsgcontent);
			break;
		case "4":
			if (direction == 1) {
				view = inflater.inflate(R.layout.chatting_item_msg_file_left, null);
			} else {
				view = inflater.inflate(R.layout.chatting_item_msg_file_right, null);
			}
			ivHolder.fileIcon = (ImageView) view.findViewById(R.id.chatmsgfile_img);
			ivHolder.fileName = (TextView) view.findViewById(R.id.chatmsgfile_txt);
			ivHolder.state = (TextView) view.findViewById(R.id.state);
			ivHolder.fileSize = (TextView) view.findViewById(R.id.filesize);
			ivHolder.progress = (ProgressBar) view.findViewById(R.id.pb_file_upload);
			// The upload progress bar starts hidden; bindFileMessage shows it only while a send is
			// in progress.
			ivHolder.progress.setVisibility(View.GONE);
			ivHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.chatmsgcontent);

			break;

		default:
			break;
		}
		view.setTag(ivHolder);
		return view;
	}

	/**
	 * Stored as the row view's tag. Fields that belong to other content types stay null, so a bind
	 * method may only touch the fields of its own type.
	 */
	public static class ChatViewHolder {
		public ImageView head;
		public TextView time;
		public TextView text;
		public ImageView content;
		public int type;

		public ImageView fileIcon;
		public TextView fileName;
		public TextView state;
		public TextView fileSize;
		public ProgressBar progress;
		public RelativeLayout contentLayout;

	}

	// 聊天文本
	private void bindTextMessage(ChatViewHolder vh, int direction, ChatMessage message, String text, int postion,
			int state) {
		// A new PreferencesHelper is built on every text bind and kept in the field.
		settings = new PreferencesHelper(BaseApplication.getInstance());
		int textSize = settings.getInt("textSize");
		if(textSize == 0){
			vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}else if(textSize == 1){
			vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}else if(textSize == 2){
			vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}else if(textSize == 3){
			vh.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		}
		
		Map<String, String> map = message.getStatusMap();
		if (map != null && map.size() > 0) {
			// Escaping is undone so that span offsets match the characters actually displayed. For
			// example, "a&nbsp;img:{k}" becomes "a img:{k}", and its marker starts at index 2.
			text = decodeEntities(text.replace("<br/>", "\n"));
			vh.text.setText(text, TextView.BufferType.EDITABLE);

			SpannableString span = new SpannableString(text);
			for (String key : map.keySet()) {
				String target = new StringBuffer("img:{").append(key).append("}").toString();

				List<Integer> posList = new ArrayList<Integer>();
				int pos = -1;
				// pos starts at -1 and ++pos moves one past each hit, so the search begins at 0
				// and finds every occurrence. In "img:{k}img:{k}" it finds offsets 0 and 7.
				while ((pos = text.indexOf(target, ++pos)) != -1) { // 处理重复内容。
					posList.add(pos);
				}

				for (int start : posList) {
					int end = start + target.length();
					// 优先加载网络ico。
					Bitmap expressionIco = ImageUtil.loadBitmap(key, (Context) activityRef.get());
					ExpressionSpan expressionSpan;
					if (expressionIco == null) {
						int pic_id = EmojiManager.getEmojiId(key);
						if (pic_id == 0)// 常量中不存在时默认使用新表情
							pic_id = R.drawable.expression;
						expressionSpan = new ResPictureClickListener(this, (Context) activityRef.get(), pic_id, pic_id);
					} else {
						expressionSpan = new LocalPictureClickListener(this, (Context) activityRef.get(),
								expressionIco, key);
					}
					// The span covers exactly the marker characters, from start to start plus the
					// target length.
					span.setSpan(expressionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			vh.text.setText(span);

			vh.text.setMovementMethod(LinkMovementHelper.getInstance());
		} else {
			// The escaped text keeps spaces and line breaks as &nbsp; and <br/>. Linkify then
			// scans the displayed text and adds link spans for web addresses, phone numbers and
			// email addresses.
			vh.text.setText(Html.fromHtml(text, imageGetter, null));
			Linkify.addLinks(vh.text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
		}

	}

	// 聊天图片
	private void bindImageMessage(ChatViewHolder vh, int direction, ChatMessage message, String content, int postion,
			int state) {
		Activity activity = (Activity) activityRef.get();
		if (activity != null) {
			String md5 = "";
			String path = "";
			Map<String, String> map = message.getStatusMap();
			if (map != null && map.size() > 0) {
				for (Iterator<String> i = map.keySet().iterator(); i.hasNext();) {
					md5 = (String) i.next();
					path = StoragePaths.chatFileCachePath + md5;
					File file = new File(path);

					if (!file.exists()) {
						// path can become null here. The file variable then still points at the
						// missing cache file, so the else branch runs, and the listeners receive
						// "" for the path.
						path = message.getAudioPath();
						if (path != null) {
							file = new File(path);
						}
					}

					if (file.exists()) {
						int[] wh = ImageUtil.getScaledSize(path);

						ImageView view = vh.content;
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.width = wh[0];
						lp.height = wh[1];
						view.setLayoutParams(lp);

						com.bumptech.glide.Glide.with(activity).load(file).override(wh[0], wh[1]).dontAnimate()
								.into(vh.content);
					} else {

						int pic_id = EmojiManager.getEmojiId(md5);
						if (pic_id == 0)// 常量中不存在时默认使用新表情
							pic_id = R.drawable.expression;
						ImageView view = vh.content;
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						// Layout params are in pixels, so this size is not scaled for screen
						// density.
						lp.width = 64;
						lp.height = 64;
						view.setLayoutParams(lp);

						com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(pic_id)).dontAnimate().into(vh.content);
					}
				}
			}

			// Directions 0 and 1 get identical listeners; any other direction gets no click
			// handling.
			if (direction == 0) {
				vh.content.setClickable(true);
				vh.content.setLongClickable(true);
				vh.content.setOnLongClickListener(new MessageLongClickListener(postion, path));
				vh.content.setOnClickListener(
						new PictureClickListener(2, md5, path == null ? "" : path, "1"));
			} else if (direction == 1) {
				vh.content.setClickable(true);
				vh.content.setLongClickable(true);
				vh.content.setOnLongClickListener(new MessageLongClickListener(postion, path));
				vh.content.setOnClickListener(
						new PictureClickListener(2, md5, path == null ? "" : path, "1"));
			}
		}
	}

	// 聊天文件
	private void bindFileMessage(ChatViewHolder vh, int direction, ChatMessage message, String content, int postion,
			int state) {

		String filePath = message.getOwnerId();
		// Cleared first so a recycled row does not keep the previous message's status text.
		vh.state.setText("");

		if (direction == 1) {// 接收方
			// 可能包含多个文件，逐个处理。
			Map<String, ProgressInfo> files = (Map<String, ProgressInfo>) message.getMentions();
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, ProgressInfo> fileMap : files.entrySet()) {
					String md5 = fileMap.getKey();
					ProgressInfo progress = fileMap.getValue();
					if (progress != null) {
						String fileName = progress.getLabel();
						int state1 = progress.getProgress();

						// Takes the text after the last dot: "report.pdf" gives "pdf", a name
						// without a dot is used whole, and a null name passes null to
						// FileTypes.getIcon.
						String type = fileName;
						if (type != null) {
							int dot = fileName.lastIndexOf(".");
							if (dot != -1) { // 文件存在扩展名
								type = type.substring(dot + 1);
							}
						}
						// 设置文件图标。如找不到该文件类型，设置默认的文件图标。

						Integer icon = FileTypes.getIcon(type);

						if (icon != null) {
							vh.fileIcon.setImageResource(icon);
						} else {
							vh.fileIcon.setImageResource(R.drawable.file_unknow);
						}
						// 设置文件标题。
						vh.fileName.setText(fileName);
						if (state1 == 0)// 未下载
						{
							vh.state.setText("未下载");
							vh.fileSize.setVisibility(View.GONE);
						} else {
							vh.state.setText("已下载");
							vh.fileSize.setVisibility(View.VISIBLE);
							// A null path becomes File(""), which does not exist, so the size text
							// is left unchanged.
							File file = new File(filePath == null ? "" : filePath);
							if (file.exists()) {
								String Size = FileUtils.formatSize(file.length());
								vh.fileSize.setText(Size);
							}
						}

						vh.contentLayout.setClickable(true);
						// Either getEmployeeId() call throws NullPointerException if the sender or
						// receiver, or its id, is null.
						vh.contentLayout.setOnClickListener(new FileClickListener(message.getRemoteId(), md5, fileName,
								state1, true, message.getSender().getEmployeeId().toString(),
								message.getReceiver().getEmployeeId().toString(), filePath));
					}
				}
			}
		} else {
			// 可能包含多个文件，逐个处理。
			Map<String, ProgressInfo> files = (Map<String, ProgressInfo>) message.getMentions();
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, ProgressInfo> fileMap : files.entrySet()) {
					String md5 = fileMap.getKey();
					ProgressInfo progress = fileMap.getValue();
					if (progress != null) {
						String fileName = progress.getLabel();
						String type = fileName;
						if (type != null) {
							int dot = fileName.lastIndexOf(".");
							if (dot != -1) { // 文件存在扩展名
								type = type.substring(dot + 1);
							}
						}
						// 设置文件图标。如找不到该文件类型，设置默认的文件图标。

						Integer icon = FileTypes.getIcon(type);

						if (icon != null) {
							vh.fileIcon.setImageResource(icon);
						} else {
							vh.fileIcon.setImageResource(R.drawable.file_unknow);
						}

						// 设置文件标题。
						vh.fileName.setText(fileName);
						// Passed to FileClickListener. It is true only when the sent message has
						// no local file path.
						boolean isReceiveMsg = false;
						if (filePath == null || "".equals(filePath)) {
							isReceiveMsg = true;// 接收消息
							vh.state.setText("未下载");
							vh.fileSize.setVisibility(View.GONE);
						} else {
							vh.fileSize.setVisibility(View.VISIBLE);
							File file = new File(filePath);
							if (file.exists()) {
								String Size = FileUtils.formatSize(file.length());
								vh.fileSize.setText(Size);
							}
						}

						// Progress codes: 0 shows the progress bar only when isFinished is true, 1
						// means sent, and 999 means failed. Any other code leaves the progress bar
						// and status text unchanged. For example, total 2048 and done 512 fill a
						// quarter of the bar. Both values are cast to int.
						int state1 = progress.getProgress();

						// 处理进度。
						if (state1 == 0) {
							if (progress.isFinished()) {
								vh.progress.setVisibility(View.VISIBLE);
								vh.progress.setMax((int) progress.getTotal());
								vh.progress.setProgress((int) progress.getDone());
								vh.state.setText("发送中...");
							} else {
								vh.progress.setVisibility(View.GONE);
							}
						} else if (state1 == 1) {
							vh.progress.setVisibility(View.GONE);
							vh.state.setText("已发送");
						} else if (state1 == 999) {
							vh.progress.setVisibility(View.GONE);
							vh.state.setText("发送失败");
						}

						vh.contentLayout.setClickable(true);
						vh.contentLayout.setOnClickListener(new FileClickListener(message.getRemoteId(), md5, fileName,
								state1, isReceiveMsg, message.getSender().getEmployeeId().toString(),
								message.getReceiver().getEmployeeId().toString(), filePath));
					}
				}
			}
		}

	}

	/**
	 * Captures the row's message when constructed. A long press then builds a popup above the
	 * pressed view. Text messages get copy and forward buttons with the save button hidden; image
	 * messages get copy-text, save and forward. Other content types show the layout's buttons with
	 * no listeners.
	 */
	class MessageLongClickListener implements View.OnLongClickListener {
		final ChatMessageAdapter adapter = ChatMessageAdapter.this;

		ChatMessage message;
		private int position;
		private String copyKey;
		String filePath;
		private String saveKey;
		private String forwardKey;

		public MessageLongClickListener(int position, String path) {
			this.position = position;
			this.message = (ChatMessage) messages.get(position);
			selectedPosition = position;
			this.filePath = path;
		}

		@Override
		public boolean onLongClick(View view) {

			Activity activity = (Activity) activityRef.get();
			if (activity == null)
				return true;
			// The three keys are derived from the message time and the sender id, and kept in
			// fields of this listener, which is handed to each button listener.
			copyKey = ChatMessage.getVoicePath(message.getTimeMillis(), message.getSender().getEmployeeId().toString());
			saveKey = ChatMessage.getImagePath(message.getTimeMillis(), message.getSender().getEmployeeId().toString());
			forwardKey = ChatMessage.getThumbPath(message.getTimeMillis(), message.getSender().getEmployeeId().toString());
			View outer = inflater.inflate(R.layout.popu_win_cf_tc, null);
			Button btn_copy = (Button) outer.findViewById(R.id.tranpon_dia_tv_1);
			Button btn_save = (Button) outer.findViewById(R.id.tranpon_dia_tv_2);
			Button btn_forward = (Button) outer.findViewById(R.id.tranpon_dia_tv_3);
			View vi_1 = (View) outer.findViewById(R.id.tranpon_dia_vi_1);

			String message_type = message.getContent();
			if ("1".equals(message_type)) {
				btn_copy.setText("复制");
				btn_save.setVisibility(View.GONE);
				btn_forward.setText("转发");

				btn_copy.setOnClickListener(new CopyTextClickListener(this, activity));
				btn_forward.setOnClickListener(new ForwardEmpClickListener(this, activity));
			} else if ("3".equals(message_type)) {
				btn_copy.setText("复制文字");
				btn_save.setText("保存");
				vi_1.setVisibility(View.VISIBLE);
				btn_forward.setText("转发");
				btn_copy.setOnClickListener(new CopyStrippedTextClickListener(this, activity));
				btn_save.setOnClickListener(new DismissClickListener(this));
				btn_forward.setOnClickListener(new ForwardEmpClickListener(this, activity));
			} 
			// measure(0,0) measures with UNSPECIFIED specs, so the content's natural size is known
			// before the PopupWindow is sized.
			outer.measure(0,0);
			popupWindow = new PopupWindow(outer, outer.getMeasuredWidth(), outer.getMeasuredHeight());
			popupWindow.setFocusable(true); // 使其聚集
			popupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
			// A background drawable lets outside touches and the back key dismiss the popup on
			// older platform versions; this one is fully transparent.
			ColorDrawable dw = new ColorDrawable(0x00000000); // 背景色
			popupWindow.setBackgroundDrawable(dw);

			int[] viewpoint = new int[2];
			view.getLocationOnScreen(viewpoint);
			// The popup is centred horizontally on the view and placed just above it. For example,
			// a view at (100,500) that is 200 wide, with a 120×60 popup, gives x=140 and y=440.
			popupWindow.showAtLocation(view, 0, viewpoint[0] + view.getWidth() / 2 - popupWindow.getWidth() / 2, viewpoint[1] - popupWindow.getHeight());

			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}

	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable at list level; interaction happens only through the listeners
		// set on child views.
		return false;
	}

	/**
	 * Created together with the adapter and used only by the Html.fromHtml branch of
	 * bindTextMessage.
	 */
	Html.ImageGetter imageGetter = new ArticleImageGetter(this);
}
