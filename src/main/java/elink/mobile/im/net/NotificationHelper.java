package elink.mobile.im.net;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import elink.mobile.im.activity.ChatFragment;
import elink.mobile.im.activity.EnterpriseNewsActicity;
import elink.mobile.im.activity.LoginActivity;
import elink.mobile.im.activity.MainPage;
import elink.mobile.im.activity.R;
import elink.mobile.im.activity.SystemMessagesActicity;
import elink.mobile.im.activity.TogetherChatActivity;
import elink.mobile.im.application.BaseApplication;
import elink.mobile.im.contact.Address;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Settings;
import elink.mobile.im.database.ContactDatabase;
import elink.mobile.im.database.ElinkDataStore;
import elink.mobile.im.database.MessageDatabase;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.util.MessageUtil;
import elink.mobile.im.util.PreferenceUtils;
import elink.mobile.im.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 
 * @ClassName: NotificationHelper  
 * @Description: 发送通知栏消息：系统铃声，默认震动，反馈震动，通知栏  
 */
public class NotificationHelper {

	private static volatile NotificationHelper instance;
	/**
	 * Every message notification and the force-offline notice post under this one id, so each new
	 * one replaces the last. cancelNotification removes it by the same id.
	 */
	public static int notifyId = 2;
	/**
	 * cancelAllNotifications cancels only the ids held in this set, then empties it.
	 */
	private static ConcurrentHashSet<Integer> notifyIds = new ConcurrentHashSet<Integer>();
	
	private Context context = null;
	
	private Thread soundThread;
	private Thread vibrateThread;
	/**
	 * Both loop threads read this flag only at the top of their loop. After stopLoops, a thread
	 * leaves once it finishes its current sleep or is woken from its wait.
	 */
	static boolean running=false;
	static Object soundLock=new Object();
	static Object vibrateLock=new Object();
	/**
	 * These are counters, not queues. The loop resets them to 0 after one play, so any number of
	 * requests made before then give a single sound or vibration.
	 */
	final static AtomicInteger soundRequests=new AtomicInteger(0);
	final static AtomicInteger vibrateRequests=new AtomicInteger(0);
	
	//铃声类型
	public static int ringtoneType=-1;
	public static PreferencesHelper settings;
	private SoundPool soundPool;
	private int soundId;
	//音量
	private float volume;
	
	private NotificationHelper(){
		// The threads are created here but do not run until startLoops.
		soundThread=new Thread(new SoundLoopTask(this));
		vibrateThread=new Thread(new VibrateLoopTask(this));
	}

	public static NotificationHelper getInstance(Context paramContext) {
		// Settings are rebuilt from the newest context on every call. The instance itself is
		// created only once.
		settings=new PreferencesHelper(paramContext);
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper();
				}
			}
		}
		
		// The ringtone type is read from the profile only while it is still -1. Any failure, such
		// as no current user or a non-numeric value, leaves it at -1, so the read is tried again
		// on the next call.
		if(ringtoneType==-1){
			try{
				ringtoneType=Integer.parseInt(ElinkDataStore.getInstance(paramContext).getProfile(BaseApplication.getUserSession().getEmployeeId().toString()));
			}catch(Exception ex){
				
			}
		}
		//每次都更新为最新传入的Context
		instance.context=paramContext;
		return instance;
	}

	/**
	 * 显示消息提醒
	 * @param soundFlag 提醒方式：0、2、3：按单聊提醒设置；1：按群聊提醒设置
	 */
	public void showUnreadNotification(int soundFlag){
		// Posts a status bar notification only when another app's activity is in front. While this
		// app is in front, it only plays sound and vibration.
		if(isAppInBackground(context)){
			Context paramContext=context;
			
			String accountId=PreferenceUtils.getUserName(paramContext);
			MessageDatabase dbInstance = MessageDatabase.getInstance(paramContext, accountId);
			ContactDatabase contactDbInstance = ContactDatabase.getInstance(
					paramContext, accountId);
			String targetId=BaseApplication.getUserSession().getEmployeeId().toString();
			// There is one Address per conversation with unread messages. getZipCode is used as
			// that conversation's unread count, getStreet as its kind ("0" to "3"), and getCity as
			// the sender id. An empty list shows nothing.
			List<Address> unreadCounts = dbInstance.getUnreadCounts(targetId);
			//未读消息数大于1,
			if(unreadCounts.size()>1){
				int totalCount=0;
				for(Address addr:unreadCounts){
					totalCount+=addr.getZipCode();
				}
				
				//显示通知栏消息
				Intent intent=new Intent(BaseApplication.getInstance(),MainPage.class);
				showMessageNotification(intent, "\u6d88\u606f\u4e2d\u5fc3", "\u60a8\u6709"+totalCount+"\u6761\u672a\u8bfb\u6d88\u606f", totalCount,soundFlag);
				
				return;
			}
			//未读消息数为1
			else if(unreadCounts.size()==1){
				Address address=unreadCounts.get(0);
				//单聊
				if("0".equals(address.getStreet())){
					ChatMessage chatMsg = dbInstance.getLatestUnreadChat(address.getCity());
					if (chatMsg != null) {
						Intent intent1 = new Intent(BaseApplication.getInstance(), ChatFragment.class);
						String fromId = address.getCity();
						Conversation contact = contactDbInstance
								.getEmployeeById(fromId);
						String fromName = "\u5bf9\u8bdd\u6d88\u606f";
						if (contact != null) {
							// The contact's avatar field is used as the display name.
							fromName = contact.getEmployeeName();
						}

						int count = dbInstance.countUnreadChatBySender(
								address.getCity(), false);

						Bundle data = new Bundle();
						data.putString("personid", fromId);
						data.putString("personname", fromName);
						intent1.putExtras(data);
						
						showMessageNotification(intent1, fromName, MessageUtil.toPlainText(chatMsg.getTxtMsg()), count, soundFlag);
					}
				}
				//多聊
				else if("1".equals(address.getStreet())){
					HistoryMessage history = dbInstance.getLatestUnreadTogether();

					if (history != null) {
						Intent Intent2 = new Intent(BaseApplication.getInstance(),
								TogetherChatActivity.class);
						String togetherName = "\u5de5\u4f5c\u7ec4\u5bf9\u8bdd\u6d88\u606f";

						// The history's from-name is used as the group id, both for lookup and in
						// the intent extra.
						LoginInfo group = dbInstance.getGroup(history.getTogetherID());
						if (group != null) {
							togetherName = "\u5de5\u4f5c\u7ec4[" + group.getGName() + "]";
						}

						int count = dbInstance.countUnreadTogetherByGroup(
								history.getTogetherID(), 0);
						Bundle data = new Bundle();
						data.putString("togetherID", history.getTogetherID());
						Intent2.putExtras(data);
						
						showMessageNotification(Intent2, togetherName,
								MessageUtil.toPlainText(history.getTxtMsg()), count, soundFlag);
					}
				}
				//系统消息
				else if("2".equals(address.getStreet())){
					Settings systemMessage = dbInstance
							.getLatestUnreadSystemMessage();

					if (systemMessage != null) {
						Intent intent3 = new Intent(BaseApplication.getInstance(),
								SystemMessagesActicity.class);

						String content = systemMessage.getContent().trim();

						// A system message always reports a count of 1.
						showMessageNotification(intent3, "\u7cfb\u7edf\u6d88\u606f["
								+ systemMessage.getTitle() + "]",
								MessageUtil.toPlainText(content), 1, soundFlag);
					}
				}
				//企业新闻
				else if("3".equals(address.getStreet())){
					UserProfile article = dbInstance.getLatestNewsHeadline();

					if (article != null) {
						Intent intent4 = new Intent(BaseApplication.getInstance(),
								EnterpriseNewsActicity.class);
						// Only the news intent is given FLAG_ACTIVITY_NEW_TASK.
						intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent4.putExtra("accountId", article.getAccountID());

						String content = article.getTitle().trim();
						
						
						showMessageNotification(intent4, "\u4f01\u4e1a\u65b0\u95fb["
								+ article.getTitle() + "]",
								MessageUtil.toPlainText(content), address.getZipCode(), soundFlag);
						
					}
				}
			}
		}
		//App在前台运行
		else{
			//如果满足声音震动状态要求，则进行声音播放与震动请求
			playAlert(soundFlag);
		}
	}
	
	/**
	 * 强制离线通知
	 * @param remindMessage 提示内容
	 */
	public void showForceOfflineNotification(String remindMessage){
		boolean message_shock = settings.getBoolean("shake");
		boolean group_shake = settings.getBoolean("groupshake");
		boolean message_sound = settings.getBoolean("voice");
		boolean group_sound = settings.getBoolean("groupvoice");
	
		// Nothing is posted unless at least one sound or vibrate setting is on. The sound and
		// vibration here follow only the single-chat settings.
		if (message_shock || message_sound || group_shake || group_sound) {
			BaseApplication context = BaseApplication.getInstance();
			
			long when = System.currentTimeMillis();

			
			Notification localNotification = new Notification(R.drawable.notify_icon, remindMessage, when);
			localNotification.flags = Notification.FLAG_AUTO_CANCEL;

			if (message_sound) {
				localNotification.sound = Uri.parse("android.resource://"
						+ this.context.getPackageName() + "/" + R.raw.system);
			}

			if (message_shock) {
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			localNotification.contentView = null;
			// FLAG_NO_CLEAR keeps the notice through "clear all". FLAG_AUTO_CANCEL still removes
			// it when tapped.
			localNotification.flags |= Notification.FLAG_NO_CLEAR;
			localNotification.contentView = null;
			// Request code 0 with flags 0 reuses any matching PendingIntent as it is.
			PendingIntent localPendingIntent = PendingIntent.getActivity(
					context, 0, new Intent(BaseApplication.getInstance(),
							LoginActivity.class), 0);

			localNotification = Notification.Builder.recoverBuilder(context, localNotification).setContentTitle(
					"\u5f3a\u5236\u79bb\u7ebf\u901a\u77e5").setContentText(remindMessage).setContentIntent(localPendingIntent).build();
			context.getNotificationManager().notify(notifyId, localNotification);
			
		}
	}
	
	
	/**
	 * 显示消息提示
	 * @param intent
	 * @param title
	 * @param content
	 * @param count 未读消息数目
	 * @param soundFlag 提醒方式：0、2、3：按单聊提醒设置；1：按群聊提醒设置
	 */
	private void showMessageNotification(Intent intent,String title,String content,int count,int soundFlag){
		boolean message_shock = settings.getBoolean("shake");
		boolean group_shake = settings.getBoolean("groupshake");
		boolean message_sound = settings.getBoolean("voice");
		boolean group_sound = settings.getBoolean("groupvoice");
		boolean message_disp = settings.getBoolean("mesContext");
		
		//至少有一种通知方式被使能
		if (message_shock || message_sound || group_shake || group_sound) {
			BaseApplication context = BaseApplication.getInstance();
			
			long when = System.currentTimeMillis();

			
			Notification localNotification = new Notification(R.drawable.icon, content, when);
			localNotification.flags = Notification.FLAG_AUTO_CANCEL;

			// soundFlag 0, 2 and 3 follow the single-chat settings and 1 follows the group
			// settings. Any other value gives a notification with no sound or vibration.
			if ((soundFlag==0||soundFlag==2||soundFlag==3)&&message_sound) {
				localNotification.sound = Uri.parse("android.resource://"
						+ this.context.getPackageName() + "/" + R.raw.system);
			} else if(soundFlag==1&&group_sound){
				localNotification.sound = Uri.parse("android.resource://"
						+ this.context.getPackageName() + "/" + R.raw.system);
			}

			if ((soundFlag==0||soundFlag==2||soundFlag==3)&&message_shock) {
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}else if(soundFlag==1&&group_shake){
				localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			localNotification.contentView = null;
			localNotification.flags |= Notification.FLAG_NO_CLEAR;
			localNotification.contentView = null;
			// 0x8000000 is FLAG_UPDATE_CURRENT. Every message reuses request code 0, so without it
			// the old extras (personid, togetherID) would stay in the reused PendingIntent.
			PendingIntent localPendingIntent = PendingIntent.getActivity(
					context, 0, intent, 0x8000000);

			// With message display off, the title still shows the count but the body is empty.
			localNotification = Notification.Builder.recoverBuilder(context, localNotification).setContentTitle(
					title + " (" + count + "\u6761\u65b0\u6d88\u606f)").setContentText(message_disp ? content : "").setContentIntent(localPendingIntent).build();
			context.getNotificationManager().notify(notifyId, localNotification);
			notifyIds.add(notifyId);
		}
	}

	/**
	 * 判断应用是否处于后台
	 * @param paramContext
	 * @return
	 */
	public boolean isAppInBackground(Context paramContext) {
		
		boolean bool = false;
		ActivityManager localActivityManager = (ActivityManager) paramContext
				.getSystemService("activity");
		List<ActivityManager.RunningTaskInfo> localObject = localActivityManager.getRunningTasks(1);
		
		// An empty task list counts as foreground.
		if (!localObject.isEmpty()) {
			ActivityManager.RunningTaskInfo localRunningTaskInfo = localObject
					.get(0);
			
			if (!localRunningTaskInfo.topActivity.getPackageName().equals(
					paramContext.getPackageName())) {
				bool = true;
			}
		}
		
		return bool;
	}

	public void cancelNotification() {
		BaseApplication.getInstance().getNotificationManager().cancel(notifyId);
	}

	/**
	 * 播放警告声音 并震动
	 * @param soundFlag 提醒方式：0、2、3：按单聊提醒设置；1：按群聊提醒设置
	 */
	public void playAlert(int soundFlag) {
		boolean message_shock = settings.getBoolean("shake");
		boolean group_shake = settings.getBoolean("groupshake");
		boolean message_sound = settings.getBoolean("voice");
		boolean group_sound = settings.getBoolean("groupvoice");

		if (message_shock || message_sound || group_shake || group_sound) {
			if ((soundFlag==0||soundFlag==2||soundFlag==3)&&message_shock) {
				requestVibrate();
			} 
			
			else if(soundFlag==1&&group_shake){
				requestVibrate();
			}
			
			if ((soundFlag==0||soundFlag==2||soundFlag==3)&&message_sound) {
				requestSound();
			}else if(soundFlag==1&&group_sound){
				requestSound();
			}
		}
	}

	private int getVolume(Context context) {
		
		AudioManager localAudioManager = (AudioManager) context.getSystemService("audio");
		
		return localAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}
	
	public void requestSound(){
		soundRequests.addAndGet(1);
		// Notifying under the lock wakes a loop that is waiting on it. If the loop is playing,
		// this call blocks until playback returns.
		synchronized (soundLock) {
			soundLock.notifyAll();
		}
	}
	
	public void requestVibrate(){
		vibrateRequests.addAndGet(1);
		synchronized (vibrateLock) {
			vibrateLock.notifyAll();
		}
	}
	
	public void stopLoops(){
		running=false;
		// Requests not yet played end with the loops; the next startLoops doesn't play them.
		soundRequests.set(0);
		vibrateRequests.set(0);
	}
	
	public void startLoops(){
		if (!running){
			running=true;
			// A request counted after stopLoops (a writer finishing while the service shuts down)
			// ends with the old loops too.
			soundRequests.set(0);
			vibrateRequests.set(0);
			// A loop thread that has ended can't be started again, so it is replaced.
			if (!soundThread.isAlive()) { soundThread=new Thread(new SoundLoopTask(this)); soundThread.start(); }
			if (!vibrateThread.isAlive()) { vibrateThread=new Thread(new VibrateLoopTask(this)); vibrateThread.start(); }
		}
	}

	/**
	 * 播放铃声
	 */
	public void playRingtone() {
		int ringtone=ringtoneType;
		// 0 or below plays the bundled sound, 1 plays the system default notification sound, and 2
		// and up pick from the system notification list at ringtone-2. For example, 5 picks
		// position 3.
		if(ringtone<=0){
			if (soundPool == null) {
				soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
				
				//加载系统声音
				soundId = soundPool.load(context, R.raw.system, 1);
			}
			
			volume = getVolume(context);
			try {
				
				// SoundPool.load is asynchronous, and playing before loading finishes gives no
				// sound. This short wait gives the load time to complete.
				Thread.sleep(200);
			} catch (InterruptedException localInterruptedException) {
				
				localInterruptedException.printStackTrace();
			}
			soundPool.play(soundId, volume, volume, 1, 0, 1);
		}else if(ringtone==1){
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			Ringtone r = RingtoneManager.getRingtone(context,notification);
			
			r.play();
		}else{
			RingtoneManager manager = new RingtoneManager(context);
     		// 设置要显示的类型
     		manager.setType(RingtoneManager.TYPE_NOTIFICATION);
     		
     		Ringtone r=manager.getRingtone(ringtone-2);
     		
     		r.play();
		}
	}
	
	public void vibrate2(){
		Vibrator localVibrator;
		
		localVibrator = (Vibrator) context.getSystemService("vibrator");
		
		// Waits 50 ms, vibrates for 200 ms, and -1 means no repeat.
		localVibrator.vibrate(new long[] { 50, 200 }, -1);
	}
	
	/**
	 * 清除消息通知
	 */
	public void cancelAllNotifications(){
		if(!notifyIds.isEmpty()){
			List<Integer> list = new ArrayList<Integer>();
			
			// The ids are copied and the set cleared before cancelling, so the loop never iterates
			// the live set.
			list.addAll(notifyIds);
			
			notifyIds.clear();
			
			BaseApplication context = BaseApplication.getInstance();
			for(Integer id:list){
				context.getNotificationManager().cancel(id.intValue());
			}
		}
	}
}
