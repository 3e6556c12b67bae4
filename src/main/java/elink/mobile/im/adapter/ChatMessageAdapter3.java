/*
 * Turns a list of chat messages into list rows of 14 view types, choosing a left (incoming, chat
 * type 1) or right layout and a content kind from the message's content code, "1" text through "7"
 * call. getView reuses or inflates a row through createItemView, which tags it with a ViewHolder,
 * then decides whether to show a time header, escapes and strips the content, and dispatches to
 * one bind method per kind before loading the sender's avatar. The bind methods attach listeners
 * that pop up copy, save and forward actions, open pictures, start the file download screen and
 * play videos full screen. The host fragment is held through a weak reference that is read again
 * for each action.
 */
package elink.mobile.im.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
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

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.DownFileActivity;
import elink.mobile.im.activity.FullScreenPlayVideoActivity;
import elink.mobile.im.activity.PictureActivity;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.helper.FileOpener;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.attachment.FileTypes;
import elink.mobile.im.attachment.FileUtils;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.entity.ChatMessage;
import elink.mobile.im.entity.ProgressInfo;
import elink.mobile.im.util.DateUtil;
import elink.mobile.im.util.EmojiManager;
import elink.mobile.im.util.ImageUtil;
import elink.mobile.im.util.PreferencesHelper;
import elink.mobile.im.util.SpanLinkMovementMethod;
import elink.mobile.im.util.StoragePaths;
import elink.mobile.im.view.LinkMovementHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatMessageAdapter3 extends BaseAdapter {
	/**
	 * Built from the fragment in the constructor; createItemView inflates every row with it and
	 * passes a null parent.
	 */
	private LayoutInflater inflater;
	/**
	 * Scratch value written by getItemViewType; it holds the content code of whichever item was
	 * asked about last.
	 */
	private String messageType;

	/**
	 * Weak reference to the ChatFragment given to the constructor, which the code casts to
	 * Activity and Context. Readers call get() at use time, and most of them skip their work when
	 * it returns null.
	 */
	WeakReference activityRef;

	/**
	 * Stored as given, not copied, so changes the owner makes are seen on the next getView;
	 * elements are cast to ChatMessage wherever they are read.
	 */
	List messages;

	/**
	 * Popup from the latest long press; each press in MessageLongClickListener replaces it with a
	 * new window.
	 */
	PopupWindow popupWindow;

	/**
	 * Written when a MessageLongClickListener is constructed, which happens while a row is bound,
	 * not when the user presses it.
	 */
	private int selectedPosition;

	/**
	 * Recreated on every bindTextMessage call to read the current text size setting.
	 */
	private PreferencesHelper textPrefs;

	/**
	 * Stays -1 until the constructor reads the chat_expression_wh dimension, which getDimension
	 * returns in pixels.
	 */
	int expressionSize = -1;

	/**
	 * The fragment doubles as the inflater context; the rationNumber argument is not stored.
	 */
	public ChatMessageAdapter3(ChatFragment fragment, List messages,
							   String rationNumber) {
		this.activityRef = new WeakReference(fragment);

		this.messages = messages;
		this.inflater = LayoutInflater.from(fragment);
		// Read once here, so a change to the dimension at runtime is not picked up by this
		// adapter.
		expressionSize = (int) BaseApplication
				.getInstance().getResources().getDimension(R.dimen.chat_expression_wh);
	}

	/**
	 * Resolves img tags when bindBroadcastFileMessage renders content through Html.fromHtml; it is
	 * built with a reference to this adapter.
	 */
	Html.ImageGetter imageGetter = new ArticleImageGetter2(this);



	/** 保存图片到本地 */
	public void saveImage(String imgPath) {
		// Copies the image into StoragePaths.saveImgPath under a name made of the current
		// milliseconds and the type from ImageUtil.getImageType, such as <millis>.png. If the
		// source is missing, only a toast is shown. The target folder is created when absent, and
		// an IOException from createNewFile is swallowed, so the copy is still attempted.
		File fromFile = new File(imgPath);
		if (!fromFile.exists()) {
			Toast.makeText(BaseApplication.getInstance(), "保存失败，图片文件不存在",
					Toast.LENGTH_LONG).show();
		} else {
			String imgType = ImageUtil.getImageType(fromFile);
			String saveDir = StoragePaths.saveImgPath;
			File dirFile = new File(saveDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			File toPath = new File(saveDir, System.currentTimeMillis() + "."
					+ imgType);
			if (!toPath.exists()) {
				try {
					toPath.createNewFile();
				} catch (IOException e) {
				}
			}
			FileUtils.copyFile(fromFile, toPath);
		}
	}

	/**
	 * One row per message; the receipt prompts are ordinary list entries too.
	 */
	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	/** 返回一个long类型的值，该值应该能唯一的标识指定位置id的数据行 */
	public long getItemId(int position) {
		// The id is the String hash of the remote id, so two items with the same remote id report
		// the same id.
		ChatMessage item = (ChatMessage) messages.get(position);
		return item.getRemoteId().hashCode();
	}

	/**
	 * Incoming rows (chat type 1) get even types and outgoing rows odd ones: content "1" through
	 * "6" map to pairs 0/1 up to 10/11, and any other code, "7" included, gives 12/13. For
	 * example, chat type 0 with content "3" gives 5. An incoming message with message type 1 is a
	 * receipt prompt and returns 0, sharing the incoming text layout. This numbering must stay
	 * below getViewTypeCount, which returns 14.
	 */
	public int getItemViewType(int position) {
		ChatMessage item = (ChatMessage) messages.get(position);
		int cfType = item.getChatType();
		if (cfType == 1 && item.getMessageType() == 1) {
			return 0;
		}
		messageType = item.getContent();
		int viewType = cfType == 1 ? ("1"
				.equalsIgnoreCase(messageType) ? 0
				: "2".equalsIgnoreCase(messageType) ? 2
				: "3".equalsIgnoreCase(messageType) ? 4
				: "4".equalsIgnoreCase(messageType) ? 6
				: "5".equalsIgnoreCase(messageType) ? 8
				: "6".equalsIgnoreCase(messageType) ? 10 : 12)
				: ("1".equalsIgnoreCase(messageType) ? 1
				: "2".equalsIgnoreCase(messageType) ? 3
				: "3".equalsIgnoreCase(messageType) ? 5
				: "4".equalsIgnoreCase(messageType) ? 7
				: "5".equalsIgnoreCase(messageType) ? 9
				: "6".equalsIgnoreCase(messageType) ? 11 : 13);
		return viewType;
	}

	/** 获取不同布局的种类的总个数 */
	public int getViewTypeCount() {
		// XXX 修改getView不断增加ViewType时，务必要更新此count常量
		return 14;
	}

	/**
	 * Each space becomes &nbsp; and each newline becomes <br/>, so "a b\nc" becomes
	 * "a&nbsp;b<br/>c"; null comes back as null.
	 */
	public static String toHtmlText(String content) {
		if (content != null) {
			return content.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return null;
	}

	/**
	 * Removes three marker forms: filter(TDialogueaudit){digits}, the empty
	 * filter(TPlugFilterWord){}, and filter(TOfflineFile){...} holding any text without a closing
	 * brace. For example, "hi filter(TDialogueaudit){42}" becomes "hi ". A null input is returned
	 * unchanged.
	 */
	private String toContent(String content) {
		if (content != null) {
			content = content
					.replaceAll("filter\\(TDialogueaudit\\)\\{[0-9]+\\}", "");
			content = content.replaceAll("filter\\(TPlugFilterWord\\)\\{\\}",
					"");
			content = content
					.replaceAll(
							new StringBuffer("(filter)").append("(\\(TOfflineFile\\))")
									.append("(\\{)").append("([^\\}]+)")
									.append("(\\})").toString(),
							"");
			return content;
		}
		return content;
	}

	/**
	 * createItemView fills only the views that the row's layout kind has, and getView adds the
	 * time, name and avatar views. Fields for other kinds stay null, so each bind method may touch
	 * only its own kind's views.
	 */
	public static class ViewHolder {
		public TextView voiceText;
		public TextView nameView;
		public ImageView avatarView;
		public TextView stateText;
		public TextView sizeText;
		public TextView timeView;// 发送时间
		public TextView contentText;// 聊天内容
		public ImageView contentImage;// 聊天内容为图片
		public RelativeLayout contentLayout;// 聊天内容为语音
		public RelativeLayout fileLayout;// 聊天内容为文件
		public ProgressBar progressBar;// 语音、视频进度条
		public ProgressBar fileProgress;// 文件进度条
		public ImageView fileIcon;// 文件Icon
		public TextView fileNameText;
		/**
		 * Holds the chat type the row was created with, not the value from getItemViewType.
		 */
		public int viewType;
		public ImageView videoThumb;
		public ImageView playButton;
	}

	/**
	 * <pre>
	 * messageType -- 消息类型,定义如下：
	 *               1表示文字
	 *               2表示语音
	 *               3表示图片
	 *               4表示文件
	 *               5表示广播文件
	 *               6表示视频
	 *               7表示通话
	 * </pre>
	 */

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// This relies on the ListView passing back a convertView of the same view type, since the
		// holder of a reused row has only that kind's views set.
		final ChatMessage cfMessage = (ChatMessage) messages.get(position);

		int cfType = cfMessage.getChatType();
		String realMessageType = cfMessage.getContent();
		int sendBit = cfMessage.getSendState();
		ViewHolder holder = null;
		// A freshly inflated row looks up the time, name and avatar views once here; reused rows
		// take them from the tag.
		if (convertView == null) {
			convertView = createItemView(realMessageType, cfType,
					cfMessage.getMessageType());
			holder = (ViewHolder) convertView.getTag();
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_userhead);

			holder.viewType = cfType;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time header shows on the first row, or when this message is at least three minutes
		// (180000 ms) after the previous one. For example, gaps of 2 min 59 s and 3 min give
		// hidden and shown.
		boolean showTimeFlag = false;
		if (position == 0) {
			showTimeFlag = true;
		} else {
			long pretime = ((ChatMessage) messages.get(position - 1)).getSendTime();
			if ((((ChatMessage) messages.get(position)).getSendTime() - pretime) >= 1000 * 60 * 3) {
				showTimeFlag = true;
			}

		}
		if (showTimeFlag) {
			holder.timeView.setVisibility(View.VISIBLE);
			String timeStr = DateUtil.formatChatTime(
					((ChatMessage) messages.get(position)).getSendTime(), true);

			holder.timeView.setText(timeStr);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
		// Spaces become &nbsp; and newlines <br/> first, then the filter markers are stripped;
		// both steps pass a null content through as null.
		String exposeStr = toHtmlText(cfMessage.getFilteredContent());
		// The filter markers are matched after escaping, which works because none of the three
		// patterns contains a space or a newline.
		exposeStr = toContent(exposeStr);
		// The receipt prompt is checked first because it is chosen by chat type and message type,
		// whatever the content code says.
		if (cfType == 1 && cfMessage.getMessageType() == 1) {
			bindReceiptPrompt(holder, position);
		} else if ("1".equalsIgnoreCase(realMessageType)) {
			bindTextMessage(holder, cfType, cfMessage, exposeStr, position, sendBit);
		} else if ("2".equalsIgnoreCase(realMessageType)) {
			bindVoiceMessage(holder, cfType, cfMessage, exposeStr, position, sendBit);
		} else if ("3".equalsIgnoreCase(realMessageType)) {
			bindImageMessage(holder, cfType, cfMessage, exposeStr, position, sendBit);
		} else if ("4".equals(realMessageType)) {
			bindFileMessage(holder, cfType, cfMessage, exposeStr, position, sendBit);
		} else if ("5".equals(realMessageType)) {
			bindBroadcastFileMessage(holder, cfType, cfMessage, exposeStr, position, sendBit);
		} else if ("6".equalsIgnoreCase(realMessageType)) {
			bindVideoMessage(holder, cfType, cfMessage, exposeStr, position,
					sendBit);
		} else if ("7".equalsIgnoreCase(realMessageType)) {
			bindCallMessage(holder, cfType, cfMessage, exposeStr, position,
					sendBit);
		}
		// The name view is cleared before the avatar load, so a reused row does not show the
		// previous sender; ImageUtil.displayImage also receives the name view and the name.
		Conversation talker = cfMessage.getSender();

		if (null != holder.nameView) {
			holder.nameView.setText("");
		}

		String userhead = talker.getEmployeeName();
		// The avatar style index is the absolute sum of the first and last bytes of the name's
		// default-charset encoding, taken modulo 10. For example, "AB" gives 65+66=131, so style
		// 1. Multi-byte characters can give negative bytes, which is why the sum goes through
		// Math.abs. A null or empty name gives 0.
		int uType = 0;
		if (userhead != null && !"".equals(userhead)) {
			byte[] userheadB = userhead.getBytes();

			uType = Math
					.abs(userheadB[0]
							+ userheadB[userheadB.length - 1]);
		}
		Activity context2 = (Activity) activityRef.get();
		if (context2 != null) {
			ImageUtil.displayImage(context2, talker.getEmployeeId().toString(),
					holder.avatarView, uType % 10, holder.nameView, userhead);
		}

		return convertView;

	}

	/**
	 * The receipt prompt uses the incoming text layout with only contentText set. Content "7"
	 * shares the text layouts with "1", and every other branch picks the left or right layout by
	 * chat type. The holder is stored as the view's tag for getView to fetch.
	 */
	private View createItemView(String realMessageType, int cfType,
								byte messageType) {
		View convertView = null;
		ViewHolder holder = new ViewHolder();

		if (cfType == 1 && messageType == 1) {
			convertView = inflater.inflate(
					R.layout.chatting_item_msg_text_left, null);

			holder.contentText = (TextView) convertView
					.findViewById(R.id.chatmsgcontent_tv);
			convertView.setTag(holder);
		} else {
			switch (realMessageType) {
				case "7":
				case "1":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_text_left, null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_text_right, null);
					}
					holder.contentText = (TextView) convertView
							.findViewById(R.id.chatmsgcontent_tv);

					break;

				case "2":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_voice_left, null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_voice_right, null);
					}
					holder.contentLayout = (RelativeLayout) convertView
							.findViewById(R.id.chatmsgcontent);
					holder.voiceText = (TextView) convertView
							.findViewById(R.id.chatmsgcontent_tv);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.progressbar);

					break;

				case "3":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_img_left, null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_img_right, null);
					}

					holder.contentImage = (ImageView) convertView
							.findViewById(R.id.chatmsgcontent);

					break;
				case "4":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_file_left, null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_file_right, null);
					}

					holder.fileIcon = (ImageView) convertView
							.findViewById(R.id.chatmsgfile_img);
					holder.fileNameText = (TextView) convertView
							.findViewById(R.id.chatmsgfile_txt);
					holder.stateText = (TextView) convertView
							.findViewById(R.id.state);
					holder.sizeText = (TextView) convertView
							.findViewById(R.id.filesize);
					holder.fileProgress = (ProgressBar) convertView
							.findViewById(R.id.pb_file_upload);

					// The file progress bar starts hidden; the outgoing file branches show it only
					// while a send is in progress.
					holder.fileProgress.setVisibility(View.GONE);
					holder.fileLayout = (RelativeLayout) convertView
							.findViewById(R.id.chatmsgcontent);
					break;
				case "5":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_broadcast_msg_file_left,
								null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_broadcast_msg_file_right,
								null);
					}

					holder.contentText = (TextView) convertView
							.findViewById(R.id.chatmsgcontent_tv);

					holder.fileIcon = (ImageView) convertView
							.findViewById(R.id.chatmsgfile_img);
					holder.fileNameText = (TextView) convertView
							.findViewById(R.id.chatmsgfile_txt);
					holder.stateText = (TextView) convertView
							.findViewById(R.id.state);
					holder.fileLayout = (RelativeLayout) convertView
							.findViewById(R.id.chatmsgcontent);
					holder.sizeText = (TextView) convertView
							.findViewById(R.id.filesize);
					holder.fileProgress = (ProgressBar) convertView
							.findViewById(R.id.pb_file_upload);
					holder.fileProgress.setVisibility(View.GONE);
					// The file layout was already assigned a few lines above; both lookups use the
					// same id.
					holder.fileLayout = (RelativeLayout) convertView
							.findViewById(R.id.chatmsgcontent);
					break;
				case "6":
					if (cfType == 1) {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_video_left, null);
					} else {
						convertView = inflater.inflate(
								R.layout.chatting_item_msg_video_right, null);
					}
					holder.videoThumb = (ImageView) convertView
							.findViewById(R.id.iv_image);
					holder.playButton = (ImageView) convertView
							.findViewById(R.id.iv_play);
					holder.progressBar = (ProgressBar) convertView
							.findViewById(R.id.progressbar);
					break;
			}
			convertView.setTag(holder);
		}
		return convertView;
	}

	/**
	 * Created while a row is bound: the constructor captures the message at that position and
	 * updates the adapter's selectedPosition. On a long press it shows a small popup of actions.
	 * The helper listeners receive this object, so they can read its message, text and keys.
	 */
	class MessageLongClickListener implements View.OnLongClickListener {
		final ChatMessageAdapter3 adapter = ChatMessageAdapter3.this;

		String text;

		ChatMessage message;

		private int position;

		public MessageLongClickListener(int position, String text) {
			this.position = position;
			message = (ChatMessage) messages.get(position);
			selectedPosition = position;
			this.text = text;
		}

		@Override
		public boolean onLongClick(View v) {
			// Messages with message type 1 get no popup, but the press is still consumed by the
			// return value below.
			if (message.getMessageType() != 1) {
				// The voice, image and thumbnail paths are computed from the message's time and
				// sender id and kept on this listener for the helper listeners.
				keyOne = ChatMessage.getVoicePath(message.getTimeMillis(), message
						.getSender().getEmployeeId().toString());
				keyTwo = ChatMessage.getImagePath(message.getTimeMillis(), message
						.getSender().getEmployeeId().toString());
				keyThree = ChatMessage.getThumbPath(message.getTimeMillis(),
						message.getSender().getEmployeeId().toString());
				View contentView = LayoutInflater.from(BaseApplication.getInstance()).inflate(
						R.layout.popu_win_cf_tc, null);
				Button copyBtn = (Button) contentView
						.findViewById(R.id.tranpon_dia_tv_1);
				Button collectionBtn = (Button) contentView
						.findViewById(R.id.tranpon_dia_tv_2);
				Button relayBtn = (Button) contentView
						.findViewById(R.id.tranpon_dia_tv_3);
				// Text ("1") offers copy and forward, and images ("3") offer save and forward. For
				// other content codes the buttons keep their layout defaults and get no listeners
				// here, and the second button is hidden in both handled cases.
				if ("1".equals(message.getContent())) {

					copyBtn.setText("复制文字");
					collectionBtn.setVisibility(View.GONE);
					relayBtn.setText("转发");
					copyBtn.setOnClickListener(new CopyStrippedTextClickListener3(this));

					relayBtn.setOnClickListener(new ForwardEmpClickListener2(this));

				} else if ("3".equals(message.getContent())) {
					copyBtn.setText("保存");
					collectionBtn.setVisibility(View.GONE);
					relayBtn.setText("转发");
					copyBtn.setOnClickListener(new DismissClickListener3(this));
					relayBtn.setOnClickListener(new ForwardEmpClickListener2(this));
				}

				// The content is measured with an unbounded spec first, so its measured size can
				// be used as the popup's width and height.
				contentView.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				popupWindow = new PopupWindow(contentView,
						contentView.getMeasuredWidth(),
						contentView.getMeasuredHeight());

				// Being focusable and outside-touchable with a transparent background lets a touch
				// outside the popup close it.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);

				ColorDrawable cd = new ColorDrawable(
						Color.parseColor("#00000000"));
				popupWindow.setBackgroundDrawable(cd);

				// 弹窗显示在被长按视图的正上方并水平居中
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// Example: a view at x=100 and 200 wide with a popup 120 wide places the popup at
				// x=100+100-60=140, and y is the view's top minus the popup height.
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0]
						+ v.getWidth() / 2 - popupWindow.getWidth() / 2),
						location[1] - popupWindow.getHeight());
			}
			return true;
		}

		private String keyOne;
		private String keyTwo;
		private String keyThree;

	}

	/**
	 * Action 1 plays a voice file through FileOpener with its duration and chat type, and action 2
	 * opens PictureActivity with the url, localPath and isSend extras. Each constructor fills only
	 * the fields its action reads.
	 */
	private class MessageActionListener implements View.OnClickListener {
		private String path;
		private int action;
		private String url;
		private String isSend;
		private long duration;
		private int state;

		public MessageActionListener(int action) {
			this.action = action;
		}

		public MessageActionListener(int action, String path, String url,
									 String isSend) {
			this.path = path;
			this.action = action;
			this.url = url;
			this.isSend = isSend;
		}

		public MessageActionListener(int action, String path, long duration,
									 int state) {
			this.path = path;
			this.action = action;
			this.duration = duration;
			this.state = state;
		}

		public void onClick(View v) {
			if (action == 1) {
				FileOpener.openFile(path, v, duration, state);
			} else if (action == 2) {// 点击查看图片
				Activity context2 = (Activity) activityRef.get();
				if (context2 != null) {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("localPath", path);
					intent.putExtra("isSend", isSend);
					intent.setClass(context2, PictureActivity.class);
					context2.startActivity(intent);
				}

			} else if (action == 7) {
				ChatFragment context2 = (ChatFragment) activityRef
						.get();
				if (context2 != null) {
				}
			}
		}
	}

	/**
	 * Carries everything DownFileActivity needs for one file message. The state extra holds the
	 * transfer progress code, and the activity is started for result with request code 3.
	 */
	private class FileOpenClickListener implements View.OnClickListener {
		private String messageId, md5, fileName, senderId, receiverId, filePath;
		private int state;
		private boolean isReceiveMsg;

		public FileOpenClickListener(String messageId, String md5,
									 String fileName, int state, boolean isReceiveMsg, String senderId,
									 String receiverId, String filePath) {
			this.messageId = messageId;
			this.md5 = md5;
			this.fileName = fileName;
			this.state = state;
			this.isReceiveMsg = isReceiveMsg;
			this.senderId = senderId;
			this.receiverId = receiverId;
			this.filePath = filePath;
		}

		public void onClick(View v) {
			Activity context2 = (Activity) activityRef.get();
			if (context2 != null) {

				Intent intent = new Intent(context2, DownFileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("messageID", messageId);
				bundle.putString("md5", md5);
				bundle.putString("fileName", fileName);
				bundle.putInt("state", state);
				bundle.putBoolean("isReceiveMsg", isReceiveMsg);
				bundle.putString("senderID", senderId);// 文件发送人ID
				bundle.putString("receiverID", receiverId);// 文件接收人ID
				bundle.putString("filePath", filePath);// 文件本地路径
				intent.putExtras(bundle);

				context2.startActivityForResult(intent, 3);// 3 文件下载回调
			}

		}
	}

	/**
	 * The textSize setting maps 0, 1, 2 and 3 to 15, 18, 20 and 23 sp; any other value leaves
	 * whatever size the reused view had. The long-press listener is given empty text.
	 */
	private void bindTextMessage(ViewHolder holder, int cfType,
								 final ChatMessage cfMessage, String exposeStr, int position,
								 int sendBit) {

		textPrefs = new PreferencesHelper(BaseApplication.getInstance());
		int size = textPrefs.getInt("textSize");
		if (size == 0) {

			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (size == 1) {

			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else if (size == 2) {
			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else if (size == 3) {

			holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
		}
		holder.contentText.setOnLongClickListener(new MessageLongClickListener(
				position, ""));

		// 将文本中的 img:{key} 占位符替换为表情图片
		Map images = cfMessage.getStatusMap();
		// A non-empty status map means the text carries img:{key} placeholders. The HTML escapes
		// are first turned back into spaces and newlines so the span offsets match the displayed
		// text.
		if (images != null && images.size() > 0) {

			String spannableText = exposeStr.replace("&nbsp;", " ").replace(
					"<br/>", "\n");
			// When the send status is 1, a newline is put after the content label so the content
			// starts on its own line.
			if (cfMessage.getSendStatus() == 1) {
				spannableText = spannableText.replace("内容:", "内容:\n");
			}
			SpannableString spanStr1 = new SpannableString(spannableText);
			Iterator iter = images.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String emojiText = new StringBuffer("img:{").append(key)
						.append("}").toString();
				int startIndex = -1;
				List<Integer> positions = new ArrayList<Integer>();
				// Collects every occurrence before any span is set. For example, in "hi
				// img:{smile} img:{smile}" the key smile is found at 3 and 15. The spans do not
				// change the text, so the offsets stay valid.
				do {

					startIndex = spannableText.indexOf(emojiText, startIndex + 1);
					if (startIndex != -1) {
						positions.add(startIndex);
					}
				} while (startIndex != -1);
				for (int i : positions) {
					int start = i;
					int end = start + emojiText.length();
					// The bitmap is loaded again for each occurrence. When none is found, the key
					// is looked up as a built-in emoji, and the generic expression drawable is
					// used if that gives 0.
					Bitmap bitmap = ImageUtil.loadBitmap(key,(Context) activityRef.get());

					if (bitmap == null) {

						int id = EmojiManager.getEmojiId(key);
						if (id == 0) {
							id = R.drawable.expression;
						}
                        spanStr1.setSpan(new ResPictureClickListener3(this, (Context)activityRef.get(),
										id, id),
								start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spanStr1.setSpan(new LocalPictureClickListener3(this, (Context)activityRef.get(),
										bitmap,key),
								start, end,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			holder.contentText.setText(spanStr1);
			// This movement method lets the picture spans receive taps; the plain branch below
			// relies on Linkify instead.
			holder.contentText.setMovementMethod(LinkMovementHelper.getInstance());
		} else {
			holder.contentText.setText(exposeStr.replace("&nbsp;", " ").replace(
					"<br/>", "\n"));
			// 添加系统默认的超链接解析支持
			Linkify.addLinks(holder.contentText,
					Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

		}

	}

	private void bindCallMessage(ViewHolder holder, int cfType,
								 final ChatMessage cfMessage, String exposeStr, int position,
								 int sendBit) {

		// The call state is the single character after "memberState=". Outgoing calls (chat type
		// 0) and incoming ones get different icons and wording, and state codes other than 2, 5
		// and 7 leave the text empty.
		String[] temp = exposeStr.split("memberState=");
		String memberStateFrom = temp[1].substring(0, 1);
		String userState = "";
		if (cfType == 0) {
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chat_camare_right, 0, 0, 0);
			if ("2".equals(memberStateFrom)) {
				userState = " 已取消，点击重拔";
				holder.contentText.setOnClickListener(new MessageActionListener(7));
			} else if ("5".equals(memberStateFrom)) {
				userState = " 对方已拒绝";
			} else if ("7".equals(memberStateFrom)) {
				// For state 7, the text after "timing=" with closing braces removed is read as
				// milliseconds. For example, "timing=65000}" gives 65000, which is 65 s, shown as
				// "01:05". A value that does not parse counts as 0, giving "00:00".
				temp = exposeStr.split("timing=");
				String timing = temp[1].replaceAll("\\}", "");
				long time = 0;
				try {
					time = Long.parseLong(timing);
				} catch (NumberFormatException nfe) {

				}
				userState = " 通话时长 " + formatDuration(time / 1000);
			}

		} else {
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.chat_camare_left, 0, 0, 0);
			if ("2".equals(memberStateFrom)) {
				userState = " 未接听，点击回拔";
				holder.contentText.setOnClickListener(new MessageActionListener(7));
			} else if ("5".equals(memberStateFrom)) {
				userState = " 未接听，点击回拔";
				holder.contentText.setOnClickListener(new MessageActionListener(7));
			} else if ("7".equals(memberStateFrom)) {
				temp = exposeStr.split("timing=");
				String timing = temp[1].replaceAll("\\}", "");
				long time = 0;
				try {
					time = Long.parseLong(timing);
				} catch (NumberFormatException nfe) {

				}
				userState = " 通话时长 " + formatDuration(time / 1000);
			}
		}
		holder.contentText.setText(userState);

	}

	/**
	 * Takes seconds and returns mm:ss below an hour and hh:mm:ss from an hour up. For example, 45
	 * gives "00:45", 125 gives "02:05" and 3725 gives "01:02:05".
	 */
	private String formatDuration(long time) {
		String result = null;
		if (time < 60) {
			result = String.format("00:%02d", time % 60);
		} else if (time < 3600) {
			result = String.format("%02d:%02d", time / 60, time % 60);
		} else {// >=3600
			result = String.format("%02d:%02d:%02d", time / 3600,
					time % 3600 / 60, time % 60);
		}
		return result;
	}

	/**
	 * 绑定回执提示消息
	 */
	private void bindReceiptPrompt(ViewHolder holder, int position) {
		// The span offsets are tied to this exact string: 10 characters of text, six dots and two
		// spaces put the first action word at 18–20, and four more spaces put the second at 24–26.
		// Any change to the wording must move these offsets.
		SpannableString spanStr = new SpannableString("此消息需要您进行签收......  签收    回复");
		spanStr.setSpan(new ChatSpanClickListener(this, position), 18, 20,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanStr.setSpan(new ChatSpanClickListener2(this, position),
				24, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.contentText.setText(spanStr);

		// SpanLinkMovementMethod routes taps to the two spans, and long press is turned off so the
		// row gets no popup.
		holder.contentText.setMovementMethod(new SpanLinkMovementMethod());
		holder.contentText.setLongClickable(false);
	}

	private void bindVoiceMessage(ViewHolder holder, int cfType,
								  ChatMessage cfMessage, String exposeStr, int position, int sendBit) {

		// The voice file's local path comes from getOwnerId and its length from getReceiveTime,
		// narrowed to int.
		String localPath = cfMessage.getOwnerId();

		int recordTime = (int) cfMessage.getReceiveTime();

		Activity context2 = (Activity) activityRef.get();
		if (context2 != null) {

			// Incoming voice becomes playable, with its spinner hidden, only once the local file
			// exists. When the mentions map is empty, nothing on the reused row is reset.
			if (cfType == 1) {

				Map images = cfMessage.getMentions();
				if (images == null || images.size() <= 0) {

				} else
					for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
							.entrySet()) {
						ProgressInfo progressInfo = entry.getValue();
						if (progressInfo == null) {
							continue;
						}
						File file = null;
						if (localPath != null && !"".equals(localPath)) {
							file = new File(localPath);
						}
						if (file != null && file.exists()) {
							holder.contentLayout
									.setOnClickListener(new MessageActionListener(1, localPath,
											recordTime, cfType));
							holder.progressBar.setVisibility(View.GONE);

						}
					}
			} else {

				Map images = cfMessage.getMentions();
				if (images == null || images.size() <= 0) {

				} else

					for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
							.entrySet()) {
						ProgressInfo progressInfo = entry.getValue();
						if (progressInfo == null) {
							continue;
						}
						// For outgoing voice, progress 0 entries are skipped, 999 shows the
						// spinner and blocks clicks, and any other value hides it and enables
						// playback.
						int progress = progressInfo.getProgress();
						if (progress == 0) {
							continue;
						}
						if (progress != 999) {
							holder.progressBar.setVisibility(View.GONE);
							holder.contentLayout.setClickable(true);
							holder.contentLayout.setLongClickable(true);
							holder.contentLayout
									.setOnClickListener(new MessageActionListener(1, localPath,
											recordTime, cfType));
						} else {

							holder.progressBar.setVisibility(View.VISIBLE);
							holder.contentLayout.setClickable(false);
							holder.contentLayout.setLongClickable(false);

						}
					}
			}
		}

	}

	private void bindImageMessage(ViewHolder holder, int cfType,
								  ChatMessage cfMessage, String exposeStr, int position, int sendBit) {

		Activity context2 = (Activity) activityRef.get();
		if (context2 != null) {
			String localPath = "";

			String remotePath = "";

			// Each key of the status map is a remote file name. The cached copy at
			// chatFileCachePath+key is tried first, then getAudioPath. If there are several keys,
			// the last one decides the paths the listeners get.
			Map images = cfMessage.getStatusMap();
			if (images != null && images.size() > 0) {
				Iterator iter = images.keySet().iterator();
				while (iter.hasNext()) {

					remotePath = (String) iter.next();
					localPath = StoragePaths.chatFileCachePath + remotePath;
					File localFile = new File(localPath);
					if (!localFile.exists()) {
						localPath = cfMessage.getAudioPath();
						if (localPath != null) {
							localFile = new File(localPath);
						}
					}
					// An existing file is drawn at the size from ImageUtil.getScaledSize, and
					// Glide is told the same size through override.
					if (localFile.exists()) {
						int[] size = ImageUtil.getScaledSize(localPath);
						android.view.ViewGroup.LayoutParams lp = holder.contentImage
								.getLayoutParams();
						lp.width = size[0];
						lp.height = size[1];
						Glide.with(context2).load(localFile).override(size[0], size[1])
								.dontAnimate().into(holder.contentImage);

					} else {
						// Without a local file, the key is treated as an emoji name and shown at
						// 64×64 pixels, with the generic expression drawable as fallback.
						int id = EmojiManager.getEmojiId(remotePath);

						if (id == 0) {
							id = R.drawable.expression;
						}

						android.view.ViewGroup.LayoutParams lp = holder.contentImage
								.getLayoutParams();
						lp.width = 64;
						lp.height = 64;
						holder.contentImage.setLayoutParams(lp);
						Glide.with(context2).load(Integer.valueOf(id)).dontAnimate().into(holder.contentImage);

					}

				}
			}
			// Both chat types get the same long-press popup and the same picture-viewer click; a
			// null path is passed on as an empty string.
			if (cfType == 0) {

				holder.contentImage.setClickable(true);
				holder.contentImage.setLongClickable(true);
				holder.contentImage.setOnLongClickListener(new MessageLongClickListener(
						position, localPath == null ? "" : localPath));
				holder.contentImage.setOnClickListener(new MessageActionListener(2,
						remotePath, localPath == null ? "" : localPath, "1"));

			} else if (cfType == 1) {

				holder.contentImage.setClickable(true);
				holder.contentImage.setLongClickable(true);
				holder.contentImage.setOnLongClickListener(new MessageLongClickListener(
						position, localPath == null ? "" : localPath));
				holder.contentImage.setOnClickListener(new MessageActionListener(2,
						remotePath, localPath == null ? "" : localPath, "1"));
			}

		}
	}

	/**
	 * The mentions map pairs a file md5 with a ProgressInfo whose label is the file name. The icon
	 * comes from the text after the last dot, so "report.pdf" looks up "pdf" and "README" looks up
	 * the whole name. An unknown type uses file_unknow.
	 */
	private void bindFileMessage(ViewHolder holder, int cfType,
								 ChatMessage cfMessage, String exposeStr, int position, int sendBit) {
		String localPath = cfMessage.getOwnerId();
		holder.stateText.setText("");

		if (cfType == 1) {

			Map images = cfMessage.getMentions();
			if (images == null || images.size() <= 0) {

			} else

				for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
						.entrySet()) {
					String md5 = entry.getKey();
					ProgressInfo progressInfo = entry.getValue();
					if (progressInfo == null) {
						continue;
					}
					String name = progressInfo.getLabel();
					int progress = progressInfo.getProgress();

					int splitEndIndex = name != null ? name.lastIndexOf(".") : -1;

					String typeStr = null;
					if (name != null && splitEndIndex != -1) {
						typeStr = name.substring(splitEndIndex + 1);
					} else {
						typeStr = name;
					}
					Integer id = FileTypes.getIconResId(typeStr);
					if (id != null) {
						holder.fileIcon.setImageResource(id);
					} else {
						holder.fileIcon.setImageResource(R.drawable.file_unknow);
					}

					holder.fileNameText.setText(name);
					// For incoming files, progress 0 means not downloaded, with the size hidden.
					// Any other value counts as downloaded and shows the size of the local file
					// when it exists.
					if (progress == 0) {
						holder.stateText.setText("未下载");
						holder.sizeText.setVisibility(View.GONE);
					} else {
						holder.stateText.setText("已下载");
						holder.sizeText.setVisibility(View.VISIBLE);

						File file = new File(localPath);
						if (file.exists()) {
							String sizeOfFormat = FileUtils.formatFileSize(file.length());
							holder.sizeText.setText(sizeOfFormat);
						}
					}
					holder.fileLayout.setClickable(true);
					holder.fileLayout
							.setOnClickListener(new FileOpenClickListener(
									cfMessage.getRemoteId(), md5, name, progress, true,
									cfMessage.getSender().getEmployeeId().toString(), cfMessage
									.getReceiver().getEmployeeId().toString(),
									localPath));
				}
		} else {

			Map images = cfMessage.getMentions();
			if (images == null || images.size() <= 0) {

			} else

				for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
						.entrySet()) {
					String md5 = entry.getKey();
					ProgressInfo progressInfo = entry.getValue();
					if (progressInfo == null) {
						continue;
					}
					String name = progressInfo.getLabel();
					int progress = progressInfo.getProgress();
					int splitEndIndex = name != null ? name.lastIndexOf(".") : -1;

					String typeStr = null;
					if (name != null && splitEndIndex != -1) {
						typeStr = name.substring(splitEndIndex + 1);
					} else {
						typeStr = name;
					}
					Integer id = FileTypes.getIconResId(typeStr);
					if (id != null) {
						holder.fileIcon.setImageResource(id);
					} else {
						holder.fileIcon.setImageResource(R.drawable.file_unknow);
					}

					holder.fileNameText.setText(name);
					boolean isReceiveMsg = false;
					// An outgoing row with no local path is handled as not downloaded and opens
					// the download screen as a received file.
					if (localPath == null || "".equals(localPath)) {
						isReceiveMsg = true;
						holder.stateText.setText("未下载");
						holder.sizeText.setVisibility(View.GONE);
					} else {
						holder.sizeText.setVisibility(View.VISIBLE);
						File file = new File(localPath);
						if (file.exists()) {
							String sizeOfFormat = FileUtils.formatFileSize(file.length());
							holder.sizeText.setText(sizeOfFormat);
						}
					}
					// For outgoing files, progress 0 with the finished flag set shows the bar with
					// total and done bytes and the sending label. A value of 1 means sent, 999
					// means failed, and any other value leaves the state text as it is.
					if (progress == 0) {
						if (progressInfo.isFinished()) {

							holder.fileProgress.setVisibility(View.VISIBLE);
							holder.fileProgress.setMax((int) progressInfo
									.getTotal());
							holder.fileProgress
									.setProgress((int) progressInfo.getDone());
							holder.stateText.setText("发送中...");

						} else {
							holder.fileProgress.setVisibility(View.GONE);
						}
					} else if (progress == 1) {
						holder.fileProgress.setVisibility(View.GONE);
						holder.stateText.setText("已发送");

					} else if (progress == 999) {
						holder.fileProgress.setVisibility(View.GONE);
						holder.stateText.setText("发送失败");

					}

					holder.fileLayout.setClickable(true);
					holder.fileLayout
							.setOnClickListener(new FileOpenClickListener(
									cfMessage.getRemoteId(), md5, name, progress,
									isReceiveMsg, cfMessage.getSender().getEmployeeId().toString(),
									cfMessage.getReceiver().getEmployeeId().toString(),
									localPath));
				}
		}
	}

	private void bindBroadcastFileMessage(ViewHolder holder, int cfType,
										  ChatMessage cfMessage, String exposeStr, int position, int sendBit) {
		// The broadcast body is rendered as HTML, which is why getView escaped spaces and newlines
		// before this point.
		holder.contentText.setText(Html.fromHtml(exposeStr, imageGetter,
				null));
		String localPath = cfMessage.getOwnerId();
		holder.stateText.setText("");

		if (cfType == 1) {

			Map images = cfMessage.getMentions();
			if (images == null || images.size() <= 0) {
			} else
				for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
						.entrySet()) {
					String md5 = entry.getKey();
					ProgressInfo progressInfo = entry.getValue();
					if (progressInfo == null) {
						continue;
					}
					String name = progressInfo.getLabel();
					int progress = progressInfo.getProgress();
					int splitEndIndex = name != null ? name.lastIndexOf(".") : -1;

					String typeStr = null;
					if (name != null && splitEndIndex != -1) {
						typeStr = name.substring(splitEndIndex + 1);
					} else {
						typeStr = name;
					}
					Integer id = FileTypes.getIconResId(typeStr);
					if (id != null) {
						holder.fileIcon.setImageResource(id);
					} else {
						holder.fileIcon.setImageResource(R.drawable.file_unknow);
					}

					holder.fileNameText.setText(name);
					if (progress == 0) {
						holder.stateText.setText("未下载");
						holder.sizeText.setVisibility(View.GONE);
					} else {
						holder.stateText.setText("已下载");
						holder.sizeText.setVisibility(View.VISIBLE);
						File file = new File(localPath);
						if (file.exists()) {
							String sizeOfFormat = FileUtils.formatFileSize(file.length());
							holder.sizeText.setText(sizeOfFormat);
						}
					}
					holder.fileLayout.setClickable(true);
					holder.fileLayout
							.setOnClickListener(new FileOpenClickListener(
									cfMessage.getRemoteId(), md5, name, progress, true,
									cfMessage.getSender().getEmployeeId().toString(), cfMessage
									.getReceiver().getEmployeeId().toString(),
									localPath));

				}
		} else {

			Map images = cfMessage.getMentions();
			if (images == null || images.size() <= 0) {

			} else

				for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
						.entrySet()) {
					String md5 = entry.getKey();
					ProgressInfo progressInfo = entry.getValue();
					if (progressInfo == null) {
						continue;
					}
					String name = progressInfo.getLabel();
					int progress = progressInfo.getProgress();

					int splitEndIndex = name != null ? name.lastIndexOf(".") : -1;

					String typeStr = null;
					if (name != null && splitEndIndex != -1) {
						typeStr = name.substring(splitEndIndex + 1);
					} else {
						typeStr = name;
					}
					Integer id = FileTypes.getIconResId(typeStr);
					if (id != null) {
						holder.fileIcon.setImageResource(id);
					} else {
						holder.fileIcon.setImageResource(R.drawable.file_unknow);
					}
					holder.fileNameText.setText(name);
					// Outgoing broadcast rows show the local file size whenever the file exists
					// and open the download screen with isReceiveMsg set to false, unlike the
					// plain file rows.
					localPath = cfMessage.getOwnerId();
					holder.sizeText.setVisibility(View.VISIBLE);
					File file = new File(localPath);
					if (file.exists()) {
						String sizeOfFormat = FileUtils.formatFileSize(file.length());
						holder.sizeText.setText(sizeOfFormat);
					}
					if (progress == 0) {
						if (progressInfo.isFinished()) {

							holder.fileProgress.setVisibility(View.VISIBLE);
							holder.fileProgress.setMax((int) progressInfo
									.getTotal());
							holder.fileProgress
									.setProgress((int) progressInfo.getDone());
							holder.stateText.setText("发送中...");

						} else {
							holder.fileProgress.setVisibility(View.GONE);
						}
					} else if (progress == 1) {
						holder.fileProgress.setVisibility(View.GONE);
						holder.stateText.setText("已发送");

					} else if (progress == 999) {
						holder.fileProgress.setVisibility(View.GONE);
						holder.stateText.setText("发送失败");

					}

					holder.fileLayout.setClickable(true);
					holder.fileLayout
							.setOnClickListener(new FileOpenClickListener(
									cfMessage.getRemoteId(), md5, name, progress, false,
									cfMessage.getSender().getEmployeeId().toString(), cfMessage
									.getReceiver().getEmployeeId().toString(),
									localPath));

				}
		}

	}

	@SuppressLint("NewApi")
	private void bindVideoMessage(ViewHolder holder, int cfType,
								  ChatMessage cfMessage, String exposeStr, int position, int sendBit) {
		// The video thumbnail is cached beside the video as path + ".thumb.jpg". It is created
		// with ThumbnailUtils at MINI_KIND when missing or empty, so the first bind of a video row
		// decodes it inside getView.
		String localPath = cfMessage.getOwnerId();
		Activity context2 = (Activity) activityRef.get();
		if (context2 != null) {

			if (cfType == 1) {

				Map images = cfMessage.getMentions();
				if (images == null || images.size() <= 0) {

				} else
					for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
							.entrySet()) {
						ProgressInfo progressInfo = entry.getValue();
						if (progressInfo == null) {
							continue;
						}
						int progress = progressInfo.getProgress();
						File file = null;
						if (localPath != null && !"".equals(localPath)) {
							file = new File(localPath);
						}
						// Incoming videos at progress 0 or 999 get a play button that cannot be
						// clicked, and the entry is skipped. Playback is wired only when the file
						// and its thumbnail both exist.
						if (progress == 0) {
							holder.playButton.setClickable(false);
							continue;
						} else if (progress == 999) {
							holder.playButton.setClickable(false);
							continue;
						}

						if (file != null && file.exists()) {

							holder.progressBar.setVisibility(View.GONE);

							String lImagePath = localPath + ".thumb.jpg";

							File thumbnailFile = new File(lImagePath);
							if (!thumbnailFile.exists()
									|| thumbnailFile.length() == 0) {
								Bitmap videoBitmap = ThumbnailUtils
										.createVideoThumbnail(localPath,
												MediaStore.Images.Thumbnails.MINI_KIND);
								if (videoBitmap != null) {
									ImageUtil.saveBitmap(lImagePath, videoBitmap);
								}

							}
							if (thumbnailFile.exists()
									&& thumbnailFile.length() > 0) {

								Glide.with(context2).load(lImagePath)
										.dontAnimate().into(holder.videoThumb);

								holder.playButton
										.setOnClickListener(new VideoPlayClickListener(
												localPath));
							}

						}
					}
			} else {

				Map images = cfMessage.getMentions();
				if (images == null || images.size() <= 0) {

				} else
					for (Map.Entry<String, ProgressInfo> entry : ((Map<String, ProgressInfo>) images)
							.entrySet()) {
						ProgressInfo progressInfo = entry.getValue();
						if (progressInfo == null) {
							continue;
						}
						int progress = progressInfo.getProgress();
						// For outgoing videos, 999 shows the spinner, any other non-zero value
						// hides it, and 0 leaves it as it was. The play button's clickability is
						// set only once a thumbnail is available.
						if (progress == 0) {

						} else if (progress == 999) {

							holder.progressBar.setVisibility(View.VISIBLE);
							holder.playButton.setClickable(false);
						} else {

							holder.progressBar.setVisibility(View.GONE);
						}

						String lImagePath = localPath + ".thumb.jpg";
						File thumbnailFile = new File(lImagePath);
						if (!thumbnailFile.exists()
								|| thumbnailFile.length() == 0) {
							Bitmap videoBitmap = ThumbnailUtils
									.createVideoThumbnail(localPath,
											MediaStore.Images.Thumbnails.MINI_KIND);
							if (videoBitmap != null) {
								ImageUtil.saveBitmap(lImagePath, videoBitmap);
							}

						}
						if (thumbnailFile.exists() && thumbnailFile.length() > 0) {

							Glide.with(context2).load(lImagePath)
									.dontAnimate().into(holder.videoThumb);

							holder.playButton
									.setOnClickListener(new VideoPlayClickListener(
											localPath));
							holder.playButton.setClickable(progress != 999);
						}
					}
			}
		}
	}

	/**
	 * Opens FullScreenPlayVideoActivity with the local video path in the "path" extra, provided
	 * the fragment is still alive.
	 */
	public class VideoPlayClickListener implements View.OnClickListener {
		private String localPath;

		public VideoPlayClickListener(String localPath) {
			this.localPath = localPath;
		}

		public void onClick(View v) {
			Activity context2 = (Activity) activityRef.get();
			if (context2 != null) {

				Intent pvIntent = new Intent(context2,
						FullScreenPlayVideoActivity.class);
				pvIntent.putExtra("path", localPath);
				context2.startActivity(pvIntent);
			}
		}
	}

	/**
	 * No row counts as enabled, so the ListView dispatches no item clicks or selection. All
	 * interaction goes through the listeners set on child views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

}
