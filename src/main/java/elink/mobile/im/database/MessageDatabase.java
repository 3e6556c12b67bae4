/*
 * Keeps the app's local SQLite data for one-to-one chat, self chat, group ("together") messages,
 * system messages, news, contacts, groups, apps, calendar events and app pushes, behind one shared
 * instance opened through PersonDbHelper. Chat, system and group message inserts go through three
 * ConcurrentLinkedQueues. Each queue is drained by its own lazily started worker thread, in
 * batches of up to 100 rows per transaction, and waits and notifies on a lock object of its own;
 * every other method runs its SQL directly on the caller's thread. Reads map cursor columns,
 * mostly by position, into the contact and entity beans, and most methods log and swallow
 * exceptions, returning 0, null or an empty or partly filled list. Paged queries treat page 0 as 1
 * and size 0 as 10, and return each page oldest first. close stops the workers, closes the
 * database and clears the shared instance, so the next getInstance opens a fresh one.
 */
package elink.mobile.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elink.mobile.im.contact.Account;
import elink.mobile.im.contact.Address;
import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.FriendRelation;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.HistoryMessage;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.Member;
import elink.mobile.im.contact.Note;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.Settings;
import elink.mobile.im.contact.TextPair;
import elink.mobile.im.entity.ChatRecord;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.DownloadTask;
import elink.mobile.im.entity.FileRecord;
import elink.mobile.im.entity.SessionInfo;
import elink.mobile.im.entity.ShareInfo;
import elink.mobile.im.entity.UserProfile;
import elink.mobile.im.protocol.request.Protocol0x0214;
import elink.mobile.im.protocol.response.Protocol0x0925;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageDatabase {	
	/**
	 * Both log channels share this name: some methods report through android.util.Log, others
	 * through the java.util.logging logger below.
	 */
	private static final String logTag = MessageDatabase.class.getName(); 
	private static final Logger logger = Logger.getLogger(logTag); 
	
	/**
	 * Single shared instance; getInstance creates it and close sets it back to null.
	 */
	private static MessageDatabase instance;	
	
	/**
	 * One monitor per write queue. The enqueue methods hold it to start the worker lazily and to
	 * notify after an offer, the worker holds it while it rechecks the queue and waits, and close
	 * holds it to wake a waiting worker after setting its stop flag.
	 */
	private static final Object chatLock = new Object();
	private static final Object systemLock = new Object();
	private static final Object togetherLock = new Object();
	
	private PersonDbHelper helper;
	
	/**
	 * Each worker is created on the first enqueue call of its kind and stays null until then;
	 * close and finalize test for null before stopping it.
	 */
	private ChatWriteThread chatWriter = null;
	private SystemWriteThread systemWriter = null;
	private TogetherWriteThread togetherWriter = null;
	
	/**
	 * Each queue holds TaggedCallback entries that pair a payload with its OnResultListener. The
	 * enqueue methods are the producers and the matching worker is the single consumer; offers and
	 * polls need no lock because the queue is concurrent.
	 */
	private ConcurrentLinkedQueue chatQueue = new ConcurrentLinkedQueue();
	private ConcurrentLinkedQueue systemQueue = new ConcurrentLinkedQueue();
	private ConcurrentLinkedQueue togetherQueue = new ConcurrentLinkedQueue();
	
	/**
	 * One connection shared by all public methods and the three workers, so a worker's batch
	 * transaction and a direct call from another thread run on the same SQLiteDatabase.
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * Opens the helper for the given name. If opening for write throws, it falls back to a
	 * readable database; later writes then fail inside their own try blocks and are logged, except
	 * in the few methods that have no catch, where the exception reaches the caller.
	 */
	private MessageDatabase(Context context, String databaseName) {	
		this.helper = PersonDbHelper.getInstance(context, databaseName);
		try {
			this.db = helper.getWritableDatabase();
		}
		catch(Exception e) {
			this.db = helper.getReadableDatabase();
		}
	}
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Creates the instance on the first call. After that the context and databaseName arguments
	 * are ignored until close resets the instance, so a different database name takes effect only
	 * after close. The static synchronized modifier lets only one thread at a time run the check
	 * and the creation.
	 */
	public static synchronized MessageDatabase getInstance(Context context, String databaseName) {
		if (instance == null) {
			synchronized (MessageDatabase.class) {
				instance = new MessageDatabase(context, databaseName);
			}
		}
		
		return instance;
	}
	
	/**
	 * Shutdown order: each running worker first gets its stop flag and is then woken under its
	 * lock, so a waiting run loop rechecks the flag and leaves. Only after that are the database
	 * and the helper closed. Setting instance to null lets the next getInstance build a new object
	 * with empty queues and no workers.
	 */
	public void close() {
		if((chatWriter != null) && !chatWriter.stopped) {
			chatWriter.setStopped(true);
			synchronized (chatLock) {
				chatLock.notifyAll();
			}
		}
		
		if((systemWriter != null) && !systemWriter.stopped) {
			systemWriter.setStopped(true);
			synchronized (systemLock) {
				systemLock.notifyAll();
			}
		}
		
		if((togetherWriter != null) && !togetherWriter.stopped) {
			togetherWriter.setStopped(true);
			synchronized (togetherLock) {
				togetherLock.notifyAll();
			}
		}
		
		if(db != null) {
			db.close();
		}
		
		if(helper != null) {
			helper.close();
			helper = null;
		}
		
		instance = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if((chatWriter != null) && !chatWriter.stopped) {
			chatWriter.setStopped(true);
		}
		
		if((systemWriter != null) && !systemWriter.stopped) {
			systemWriter.setStopped(true);
		}
		
		if((togetherWriter != null) && !togetherWriter.stopped) {
			togetherWriter.setStopped(true);
		}
		
		if(helper != null) {
			helper.close();
		}
		
		super.finalize();
	}

	/**
	 * Single consumer of chatQueue. It sleeps on chatLock while the queue is empty and otherwise
	 * writes batches to ChatHisMsg until it is stopped.
	 */
	private class ChatWriteThread extends Thread {
		/**
		 * volatile, so the flag that close sets on another thread is seen by the run loop without
		 * taking a lock.
		 */
		private volatile boolean stopped = false;
		
		public void setStopped(boolean flag) {
			this.stopped = flag;
		}
		
		@Override
		public void run() {
			// The flag is checked only between iterations. A batch already inside drainChatQueue
			// finishes its transaction before the loop ends, and entries still queued when the
			// flag is set stay unwritten.
			while (!stopped) {
				if (chatQueue.isEmpty()) {
					synchronized (chatLock) {
						try {
							if (chatQueue.isEmpty() && !stopped) chatLock.wait(); // an offer made since the check above has already notified
						}
						catch (InterruptedException e) {
							Log.w(logTag, "", e);
						}
					}
				}
				else {
					drainChatQueue();
				}
			}
		}
		
		// Writes at most 100 queued chat messages in one transaction
		private void drainChatQueue () {
			// Declared outside the try, so the finally block can report the last polled message
			// and callback whether or not an insert threw.
			Object[] args = null;
			ChatMessage chatMessage = null;
			OnResultListener callback = null;
			int result = 0;
			
			try {
				db.beginTransaction();
				
				// The loop stops at 100 entries or at an empty queue, so a backlog is split into
				// several transactions. For example, 250 queued messages are written in batches of
				// 100, 100 and 50, and each batch ends with its own report.
				for (int i = 0; i < 100 && !chatQueue.isEmpty(); i += 1) {
					TaggedCallback tc = (TaggedCallback) chatQueue.poll();
					
					if (tc == null) {
						break;
					}
					
					chatMessage = (ChatMessage) tc.getPayload();
					callback = tc.getCallback();
					
					// Values must follow the INSERT column list position by position, 15 values
					// for 15 placeholders; getReceiver is stored as Receiver.
					args = new Object[] { 
						chatMessage.getMsgID(), chatMessage.getMsgType(), chatMessage.getSender(), 
						chatMessage.getReceiver(), chatMessage.getSendTime(), chatMessage.getRecvTime(), 
						chatMessage.getFontName(), chatMessage.getFontSize(), chatMessage.getFontColo(), 
						chatMessage.getFontStyle(), chatMessage.getTxtMsg(), chatMessage.getIsDisplayTime(), chatMessage.getRead(), 
						chatMessage.getSigninFlag(), chatMessage.getIsSignin()
					};
					db.execSQL("INSERT INTO ChatHisMsg (MsgID,MsgType,Sender,Receiver,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime, read,signinFlag,isSignin) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
				}
				
				// Reached only if every insert in the batch succeeded. Any exception skips it, so
				// endTransaction rolls back the whole batch; the entries were already polled and
				// are not put back on the queue.
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				// 1 tells the listener the batch failed; 0 means success.
				result = 1;
				
				Log.e(logTag, e.getMessage());
			}
			finally {
				// The transaction ends before the callback, so the listener runs after the rows
				// are committed or rolled back. The report goes once per batch, to the callback of
				// the last polled entry, together with that entry's message.
				db.endTransaction();
				
				if (callback != null) {
					callback.onResult(result, chatMessage);
				}
			}
		}
	}
	
	/**
	 * Consumer of systemQueue. It writes Settings payloads into SystemMessage with the same
	 * waiting, batching and reporting rules as the chat worker.
	 */
	private class SystemWriteThread extends Thread {
		private volatile boolean stopped = false;

		public boolean isStopped() {
			return this.stopped;
		}
		
		public void setStopped(boolean flag) {
			this.stopped = flag;
		}
		
		@Override
		public void run() {
			while (!isStopped()) {
				if (systemQueue.isEmpty()) {
					synchronized (systemLock) {
						try {
							if (systemQueue.isEmpty() && !isStopped()) systemLock.wait(); // an offer made since the check above has already notified
						}
						catch (InterruptedException e) {
							Log.w(logTag, "", e);
						}
					}
				}
				else {
					drainSystemQueue();
				}
			}
		}
		
		// Writes at most 100 queued system messages in one transaction
		private void drainSystemQueue () {
			Object[] args = null;
			Settings settings = null;
			OnResultListener callback = null;
			int result = 0;
			
			try {
				db.beginTransaction();
				
				// At most 100 rows per transaction here as well; a 101st queued message waits for
				// the next pass of the run loop.
				for (int i = 0; i < 100 && !systemQueue.isEmpty(); i += 1) {
					TaggedCallback tc = (TaggedCallback) systemQueue.poll();
					
					if (tc == null) {
						break;
					}
					
					settings = (Settings) tc.getPayload();
					callback = tc.getCallback();
					
					// Twelve values in the order of the column list. getSystemMessages and
					// getLatestUnreadSystemMessage read them back by the same positions, with
					// getRead stored as read.
					args = new Object[] {
						settings.getMessageID(), settings.getTitle(), settings.getContent(),
						settings.getSourceID(), settings.getTypeID(), settings.getLevelID(), settings.getDisplay(),
						settings.getIsForce(), settings.getExpires(), settings.getInvalidation(), settings.getCreateTime(), settings.getRead()
					};
					db.execSQL("INSERT INTO SystemMessage (messageID, title, content, sourceID, typeID, levelID, display, isForce, expires, invalidation, createTime, read) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				result = 1;
				
				Log.e(logTag, e.getMessage());
			}
			finally {
				// Commit or rollback happens first; the listener then gets 0 or 1 with the
				// Settings object that was polled last.
				db.endTransaction();
				
				if (callback != null) {
					callback.onResult(result, settings);
				}
			}
		}
	}
	
	/**
	 * Consumer of togetherQueue. It writes HistoryMessage payloads into togetherMessage and
	 * follows the same wait, 100-row batch and single-report rules as the other two workers.
	 */
	private class TogetherWriteThread extends Thread {
		private volatile boolean stopped = false;
		
		public void setStopped(boolean flag) {
			this.stopped = flag;
		}
		
		@Override
		public void run() {
			while (!stopped) {
				if (togetherQueue.isEmpty()) {
					synchronized (togetherLock) {
						try {
							if (togetherQueue.isEmpty() && !stopped) togetherLock.wait(); // an offer made since the check above has already notified
						}
						catch (InterruptedException e) {
							Log.w(logTag, "", e);
						}
					}
				}
				else {
					drainTogetherQueue();
				}
			}
		}
		
		// Writes at most 100 queued group messages in one transaction
		private void drainTogetherQueue() {
			Object[] args = null;
			HistoryMessage historyMessage = null;
			OnResultListener callback = null;
			int result = 0;
			
			try {
				db.beginTransaction();
				
				// A failing insert anywhere in the loop rolls back every group message of this
				// batch, including those written before it.
				for (int i = 0; i < 100 && !togetherQueue.isEmpty(); i += 1) {
					TaggedCallback tc =  (TaggedCallback) togetherQueue.poll();
					
					if (tc == null) {
						break;
					}
					
					historyMessage = (HistoryMessage) tc.getPayload();
					callback = tc.getCallback();
					
					// Thirteen values in column order. getTogetherID is stored as togetherID, the
					// key that getTogetherMessages, setTogetherReadByTogetherId and
					// deleteTogetherMessages filter on.
					args = new Object[] {
						historyMessage.getMessageID(), historyMessage.getTogetherID(), historyMessage.getSenderUUID(),
						historyMessage.getMsgType(), historyMessage.getSendTime(), historyMessage.getRecvTime(),
						historyMessage.getFontName(), historyMessage.getFontSize(), historyMessage.getFontColo(),
						historyMessage.getFontStyle(), historyMessage.getTxtMsg(), historyMessage.getRead(), historyMessage.getIsDisplayTime()
					};
					db.execSQL("INSERT INTO togetherMessage (messageID, togetherID, senderUUID, msgType, sendTime, recvTime, fontName, fontSize, fontColo, fontStyle,txtMsg,read, isDisplayTime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				result = 1;
				
				Log.e(logTag, e.getMessage());
			}
			finally {
				// The listener is called after the transaction ends, with the last polled
				// HistoryMessage and 0 or 1.
				db.endTransaction();
				
				if (callback != null) {
					callback.onResult(result, historyMessage);
				}
			}
		}
	}
	
	/**
	 * Writes one row into SelfChatHisMsg on the caller's thread, with no queue and no explicit
	 * transaction. A null message writes nothing and still reports 0. The callback always receives
	 * null as its payload; the code is 1 only when the insert throws.
	 */
	public void insertSelfChatMessage(ChatMessage chatMessage, OnResultListener callback) {
		int result = 0;
		
		try {
			if (chatMessage != null) {
				// Thirteen values in column order. getSourceType fills the sourceType column,
				// which getSelfChatHistory, getSelfChatMessage and getLatestSelfChat read back at
				// position 3.
				Object[] args = new Object[] {
					chatMessage.getMsgID(), chatMessage.getMsgType(), chatMessage.getSender(), 
					chatMessage.getSourceType(), chatMessage.getSendTime(), chatMessage.getRecvTime(), 
					chatMessage.getFontName(), chatMessage.getFontSize(), chatMessage.getFontColo(), 
					chatMessage.getFontStyle(), chatMessage.getTxtMsg(), chatMessage.getIsDisplayTime(), chatMessage.getRead()
				};
				
				db.execSQL("INSERT INTO SelfChatHisMsg (MsgID,MsgType,sender,sourceType,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime, read) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
			}
		}
		catch (Exception e) {
			result = 1;
			
			Log.e(logTag, e.getMessage());
		}
		finally {
			if (callback != null) {
				callback.onResult(result, null);
			}
		}
	}
	
	/**
	 * Looks up one ChatHisMsg row by MsgID and maps its first 13 columns. Returns null when no row
	 * matches or when anything throws, including a SendTime or RecvTime text that
	 * Timestamp.valueOf cannot parse. signinFlag and isSignin are not selected, so those fields
	 * keep the bean's defaults.
	 */
	public ChatMessage findChatMessage(String msgId) {
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		try {
			String[] args = { msgId };
			String sql = "SELECT MsgID,MsgType,Sender,Receiver,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime,read FROM ChatHisMsg WHERE MsgID = ? ";
			
			cursor = db.rawQuery(sql, args);
			
			// If several rows share the MsgID, only the first row the cursor yields is used.
			if (cursor.moveToFirst()) {
				chatMessage = new ChatMessage();
				
				chatMessage.setMsgID(cursor.getString(0));
				chatMessage.setMsgType(cursor.getInt(1));
				chatMessage.setSender(cursor.getString(2));
				chatMessage.setReceiver(cursor.getString(3));
				// Times are stored as text and must be in the yyyy-mm-dd hh:mm:ss[.fffffffff] form
				// that Timestamp.valueOf accepts. Anything else throws IllegalArgumentException,
				// which the catch below turns into a null result.
				chatMessage.setSendTime(Timestamp.valueOf(cursor.getString(4)));
				chatMessage.setRecvTime(Timestamp.valueOf(cursor.getString(5)));
				chatMessage.setFontName(cursor.getString(6));
				chatMessage.setFontSize(cursor.getInt(7));
				chatMessage.setFontColo(cursor.getInt(8));
				chatMessage.setFontStyle(cursor.getInt(9));
				chatMessage.setTxtMsg(cursor.getString(10));
				chatMessage.setIsDisplayTime((byte) cursor.getInt(11));
				// read is stored as an integer. Only 1 maps to true; any other value, 2 included,
				// maps to false.
				chatMessage.setRead((cursor.getInt(12) == 1));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return chatMessage;
	}
	
	/**
	 * Hands a message to the chat worker and returns at once. The return value is always 1 and
	 * says nothing about the write; the outcome arrives later through the callback, on the worker
	 * thread.
	 */
	public int enqueueChatMessage(ChatMessage chatMessage, OnResultListener callback) {
		synchronized (chatLock) {
			// Starting the worker under chatLock means two threads enqueuing at the same moment
			// create only one ChatWriteThread.
			if (chatWriter == null) {
				chatWriter = new ChatWriteThread();
				chatWriter.start();
			}
		}
		
		TaggedCallback tc = new TaggedCallback(chatMessage, callback);
		
		// The offer happens outside the lock; the notify that follows is what wakes a worker that
		// found the queue empty.
		chatQueue.offer(tc);
		
		synchronized (chatLock) {
			chatLock.notifyAll();
		}
		
		return 1;
	}
	
	/**
	 * Marks one ChatHisMsg row by message id, storing 1 or 0 in read. Returns the number of rows
	 * changed, which is 0 when the id is null, matches nothing, or the update throws.
	 */
	public int setChatReadById(String messageId, boolean isRead) {
		int result = 0;
		
		if (messageId != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("read", isRead ? 1 : 0);
				String[] args = { messageId };
				result = db.update("ChatHisMsg", values, "msgID = ?", args);
			}
			catch (Exception e) {
				Log.e(logTag, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Marks every ChatHisMsg row from one sender at once; messages that sender received are
	 * untouched. Returns the number of rows changed.
	 */
	public int setChatReadBySender(String sender, boolean isRead) {
		int result = 0;
		
		if (sender != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("read", isRead ? 1 : 0);
				String[] args = { sender };
				result = db.update("ChatHisMsg", values, "sender = ?", args);
			}
			catch (Exception e) {
				Log.e(logTag, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Same as setChatReadById but on SelfChatHisMsg; a null id returns 0 without a query.
	 */
	public int setSelfChatReadById(String messageId, boolean isRead) {
		int result = 0;
		
		if (messageId != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("read", isRead ? 1 : 0);
				String[] args = { messageId };
				result = db.update("SelfChatHisMsg", values, "msgID = ?", args);
			}
			catch (Exception e) {
				Log.e(logTag, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Marks all SelfChatHisMsg rows of one sender and returns how many changed.
	 */
	public int setSelfChatReadBySender(String sender, boolean isRead) {
		int result = 0;
		
		if (sender != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("read", isRead ? 1 : 0);
				String[] args = { sender };
				result = db.update("SelfChatHisMsg", values, "sender = ?", args);
			}
			catch (Exception e) {
				Log.e(logTag, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads one page of the conversation between two users from ChatHisMsg, matching rows sent in
	 * either direction. The params map must hold the four keys read below.
	 */
	public List getChatHistory(Map params, int pageNum, int pageSize) {
		List chatHistory = new ArrayList();
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		// Page numbers start at 1, and 0 means the first page; a page size of 0 means 10. The
		// offset is (pageNum - 1) * pageSize, so pageNum 3 with pageSize 20 binds LIMIT 20 OFFSET
		// 40 and returns the 41st to 60th newest rows.
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		try {
			String user1 = (String) params.get("Sender_self");
			String user2 = (String) params.get("Receiver_friend");
			String user3 = (String) params.get("Sender_friend");
			String user4 = (String) params.get("Receiver_self");
			// The first pair binds Sender = Sender_self and Receiver = Receiver_friend, the second
			// Sender = Sender_friend and Receiver = Receiver_self. With self "a" and friend "b",
			// both a→b and b→a messages come back. LIMIT and OFFSET are bound as strings, like
			// every rawQuery argument.
			String[] args = { user1, user2, user3, user4, Integer.toString(pageSize), Integer.toString((pageNum - 1) * pageSize) };
			String sql = "SELECT MsgID,MsgType,Sender,Receiver,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime,read,signinFlag,isSignin FROM ChatHisMsg WHERE (Sender = ? AND Receiver = ?) OR (Sender = ? AND Receiver = ?) ORDER BY RecvTime DESC Limit ? Offset ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				// The loop runs getCount times and advances with moveToNext after each row.
				for (int i = 0; i < cursor.getCount(); i += 1) {
					chatMessage = new ChatMessage();
					
					chatMessage.setMsgID(cursor.getString(0));
					chatMessage.setMsgType(cursor.getInt(1));
					chatMessage.setSender(cursor.getString(2));
					chatMessage.setReceiver(cursor.getString(3));
					chatMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
					chatMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
					chatMessage.setFontName(cursor.getString(6));
					chatMessage.setFontSize(cursor.getInt(7));
					chatMessage.setFontColo(cursor.getInt(8));
					chatMessage.setFontStyle(cursor.getInt(9));
					chatMessage.setTxtMsg(cursor.getString(10));
					chatMessage.setIsDisplayTime((byte) cursor.getInt(11));
					chatMessage.setRead((cursor.getInt(12) == 1));
					
					// Among the chat readers, only this query and the recent-contact join read
					// signinFlag; the single-message readers leave it unset.
					chatMessage.setSigninFlag((byte) cursor.getInt(13));
					chatMessage.setIsSignin((byte) cursor.getInt(14));
					
					// Rows arrive newest first from ORDER BY RecvTime DESC. Inserting each at
					// index 0 reverses them, so rows received at t3, t2, t1 come back as [t1, t2,
					// t3], oldest first within the page.
					chatHistory.add(0, chatMessage);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			// When an exception hits mid-page, the rows mapped so far stay in the list, so a
			// partial page can be returned.
			Log.e(logTag, "", e);
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return chatHistory;
	}
	
	/**
	 * Pages SelfChatHisMsg for one sender ordered by SendTime rather than RecvTime. It uses the
	 * same page defaults and the same oldest-first reordering as getChatHistory.
	 */
	public List getSelfChatHistory(String sender, int pageNum, int pageSize) {
		List chatHistory = new ArrayList();
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		try {
			String[] args = { sender, Integer.toString(pageSize), Integer.toString((pageNum - 1) * pageSize) };
			String sql = "SELECT MsgID,MsgType,Sender,sourceType,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime,read FROM SelfChatHisMsg WHERE Sender = ? ORDER BY SendTime DESC Limit ? Offset ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					chatMessage = new ChatMessage();
					
					chatMessage.setMsgID(cursor.getString(0));
					chatMessage.setMsgType(cursor.getInt(1));
					chatMessage.setSender(cursor.getString(2));
					// sourceType is read back here, matching how insertSelfChatMessage stores
					// getSourceType.
					chatMessage.setSourceType(cursor.getInt(3));
					chatMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
					chatMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
					chatMessage.setFontName(cursor.getString(6));
					chatMessage.setFontSize(cursor.getInt(7));
					chatMessage.setFontColo(cursor.getInt(8));
					chatMessage.setFontStyle(cursor.getInt(9));
					chatMessage.setTxtMsg(cursor.getString(10));
					chatMessage.setIsDisplayTime((byte) cursor.getInt(11));
					chatMessage.setRead((cursor.getInt(12) == 1));
					
					chatHistory.add(0, chatMessage);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return chatHistory;
	}
	
	/**
	 * Returns the SelfChatHisMsg row with this MsgID, or null when none exists or its mapping
	 * fails.
	 */
	public ChatMessage getSelfChatMessage(String msgId) {
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		try {
			String[] args = { msgId };
			String sql = "SELECT MsgID,MsgType,Sender,sourceType,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime,read FROM SelfChatHisMsg WHERE MsgID = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				chatMessage = new ChatMessage();
				
				chatMessage.setMsgID(cursor.getString(0));
				chatMessage.setMsgType(cursor.getInt(1));
				chatMessage.setSender(cursor.getString(2));
				chatMessage.setSourceType(cursor.getInt(3));
				chatMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
				chatMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
				chatMessage.setFontName(cursor.getString(6));
				chatMessage.setFontSize(cursor.getInt(7));
				chatMessage.setFontColo(cursor.getInt(8));
				chatMessage.setFontStyle(cursor.getInt(9));
				chatMessage.setTxtMsg(cursor.getString(10));
				chatMessage.setIsDisplayTime((byte) cursor.getInt(11));
				chatMessage.setRead((cursor.getInt(12) == 1));
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return chatMessage;
	}
	
	/**
	 * Returns the sender's newest self-chat row by SendTime. It is the page query with LIMIT 1
	 * OFFSET 0 bound as strings, and it returns null when the sender has no rows.
	 */
	public ChatMessage getLatestSelfChat(String sender) {
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		try {
			String[] args = { sender, String.valueOf(1), String.valueOf(0) };
			String sql = "SELECT MsgID,MsgType,Sender,sourceType,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,isDisplayTime,read FROM SelfChatHisMsg WHERE Sender = ? ORDER BY SendTime DESC Limit ? Offset ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				chatMessage = new ChatMessage();
				
				chatMessage.setMsgID(cursor.getString(0));
				chatMessage.setMsgType(cursor.getInt(1));
				chatMessage.setSender(cursor.getString(2));
				chatMessage.setSourceType(cursor.getInt(3));
				chatMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
				chatMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
				chatMessage.setFontName(cursor.getString(6));
				chatMessage.setFontSize(cursor.getInt(7));
				chatMessage.setFontColo(cursor.getInt(8));
				chatMessage.setFontStyle(cursor.getInt(9));
				chatMessage.setTxtMsg(cursor.getString(10));
				chatMessage.setIsDisplayTime((byte) cursor.getInt(11));
				chatMessage.setRead((cursor.getInt(12) == 1));
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return chatMessage;
	}
	
	/**
	 * Counts one sender's SelfChatHisMsg rows with read = 0; the result is also 0 on error.
	 */
	public int countUnreadSelfChat(String sender) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { sender };
			String sql = "select count(1) from SelfChatHisMsg where read = 0 and sender = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Counts ChatHisMsg rows whose read flag equals the argument, so false counts unread messages
	 * and true counts read ones. The join with employee limits the count to messages whose sender
	 * has an employee row.
	 */
	public int countUnreadChat(boolean isRead) {
		int count = 0;		
		Cursor cursor = null;
		int flag = (isRead)? 1: 0;
		
		try {
			String[] args = { String.valueOf( flag ) };
			String sql = "SELECT COUNT(1) FROM ChatHisMsg cm,employee em WHERE cm.sender = em.employeeid AND cm.read = ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Counts one sender's messages with the given read flag, without the employee join that
	 * countUnreadChat uses.
	 */
	public int countUnreadChatBySender(String employeeId, boolean isRead) {
		int count = 0;		
		Cursor cursor = null;
		int flag = (isRead)? 1: 0;
		
		try {
			String[] args = { employeeId, String.valueOf( flag ) };
			String sql = "SELECT COUNT(1) FROM ChatHisMsg cm WHERE cm.sender = ? AND read = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Queues a system message for the system worker and starts that thread on first use. Returns 1
	 * at once; the write is reported later through the callback, on the worker thread.
	 */
	public int enqueueSystemMessage(Settings settings, OnResultListener callback) {
		synchronized (systemLock) {
			if (systemWriter == null) {
				systemWriter = new SystemWriteThread();
				systemWriter.start();
			}
		}
		
		TaggedCallback tc = new TaggedCallback(settings, callback);
		
		systemQueue.offer(tc);
		
		synchronized (systemLock) {
			systemLock.notifyAll();
		}
		
		return 1;
	}
	
	/**
	 * Sets read on every SystemMessage row, because the where clause is empty and filters nothing.
	 * Returns the number of rows changed.
	 */
	public int setSystemMessagesRead(byte isRead) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("read", isRead);
			String[] args = new String[0];
			result = db.update("SystemMessage", values, "", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Pages SystemMessage by createTime: newest page first and oldest first within a page. Page 0
	 * is treated as 1 and size 0 as 10.
	 */
	public List getSystemMessages(int pageNum, int pageSize) {
		List messages = new ArrayList();
		Settings settings = null;
		Cursor cursor = null;
		
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		try {
			String[] args = { Integer.toString(pageSize), Integer.toString((pageNum - 1) * pageSize) };
			String sql = "SELECT messageID, title, content, sourceID, typeID, levelID, display, isForce, expires, invalidation, createTime, read FROM SystemMessage ORDER BY createTime DESC Limit ? Offset ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					settings = new Settings();
					
					settings.setMessageID(cursor.getString(0));
					settings.setTitle(cursor.getString(1));
					settings.setContent(cursor.getString(2));
					// These small numeric fields are read as short and narrowed to byte, so a
					// stored value outside -128..127 wraps; for example, 200 comes back as -56.
					settings.setSourceID((byte) cursor.getShort(3));
					settings.setTypeID((byte) cursor.getShort(4));
					settings.setLevelID((byte) cursor.getShort(5));
					settings.setDisplay((byte) cursor.getShort(6));
					settings.setIsForce((byte) cursor.getShort(7));
					settings.setExpires((byte) cursor.getShort(8));
					settings.setInvalidation((byte) cursor.getShort(9));
					settings.setCreateTime(Timestamp.valueOf( cursor.getString(10) ));
					settings.setRead((byte) cursor.getShort(11));
					
					messages.add(0, settings);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return messages;
	}

	/**
	 * Returns the newest SystemMessage row with read = 0, or null when nothing is unread or the
	 * row cannot be mapped. The query has no placeholders, so null is passed as its arguments.
	 */
	public Settings getLatestUnreadSystemMessage() {
		Settings sysMessage = null;
		Cursor cursor = null;
		
		try {
			String sql = "SELECT messageID, title, content, sourceID, typeID, levelID, display, isForce, expires, invalidation, createTime, read FROM SystemMessage where read = 0 order by createTime DESC limit 1 Offset 0 ";
			
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				sysMessage = new Settings();
				
				sysMessage.setMessageID(cursor.getString(0));
				sysMessage.setTitle(cursor.getString(1));
				sysMessage.setContent(cursor.getString(2));
				sysMessage.setSourceID((byte) cursor.getShort(3));
				sysMessage.setTypeID((byte) cursor.getShort(4));
				sysMessage.setLevelID((byte) cursor.getShort(5));
				sysMessage.setDisplay((byte) cursor.getShort(6));
				sysMessage.setIsForce((byte) cursor.getShort(7));
				sysMessage.setExpires((byte) cursor.getShort(8));
				sysMessage.setInvalidation((byte) cursor.getShort(9));
				sysMessage.setCreateTime(Timestamp.valueOf( cursor.getString(10) ));
				sysMessage.setRead((byte) cursor.getShort(11));
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return sysMessage;
	}
	
	/**
	 * Counts all SystemMessage rows, read or not; the result is 0 on error.
	 */
	public int countSystemMessages() {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = new String[0];
			String sql = "SELECT COUNT(1) FROM SystemMessage";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Queues a group message for the together worker, starting it on first use. Returns 1 at once;
	 * the outcome arrives later through the callback.
	 */
	public int enqueueTogetherMessage(HistoryMessage historyMessage, OnResultListener callback) {
		synchronized (togetherLock) {
			if (togetherWriter == null) {
				togetherWriter = new TogetherWriteThread();
				togetherWriter.start();
			}
		}
		
		TaggedCallback tc = new TaggedCallback(historyMessage, callback);		
		
		togetherQueue.offer(tc);
		
		synchronized (togetherLock) {
			togetherLock.notifyAll();
		}
		
		return 1;
	}

	/**
	 * Sets read for every message of one group and returns the number of rows changed.
	 */
	public int setTogetherReadByTogetherId(String togetherId, int isRead) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("read", isRead);
			String[] args = { togetherId };
			result = db.update("togetherMessage", values, "togetherID=?", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Sets read for a single group message; a null id returns 0 without a query.
	 */
	public int setTogetherReadByMessageId(String messageId, int isRead) {
		int result = 0;
		
		if (messageId != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("read", isRead);
				String[] args = { messageId };
				result = db.update("togetherMessage", values, "messageID = ?", args);
			}
			catch (Exception e) {
				Log.e(logTag, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Pages one group's togetherMessage rows by recvTime, using the same page rules and
	 * oldest-first order within a page as the chat history.
	 */
	public List getTogetherMessages(String togetherId, int pageNum, int pageSize) {
		List messages = new ArrayList();
		HistoryMessage historyMessage = null;
		Cursor cursor = null;
		
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		// The arguments and the SQL are built before the try, so only the query and the row
		// mapping fall under the catch.
		String[] args = { togetherId, Integer.toString(pageSize), Integer.toString((pageNum - 1) * pageSize) };
		String sql = "SELECT messageID, togetherID, senderUUID, msgType, sendTime, recvTime, fontName, fontSize, fontColo, fontStyle,txtMsg,read, isDisplayTime FROM togetherMessage WHERE togetherID = ? ORDER BY recvTime DESC Limit ? Offset ? ";
		
		try {
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					historyMessage = new HistoryMessage();
					
					historyMessage.setMessageID(cursor.getString(0));
					historyMessage.setTogetherID(cursor.getString(1));
					historyMessage.setSenderUUID(cursor.getString(2));
					historyMessage.setMsgType(cursor.getInt(3));
					historyMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
					historyMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
					historyMessage.setFontName(cursor.getString(6));
					historyMessage.setFontSize(cursor.getInt(7));
					historyMessage.setFontColo(cursor.getInt(8));
					historyMessage.setFontStyle(cursor.getInt(9));
					historyMessage.setTxtMsg(cursor.getString(10));
					// read and isDisplayTime sit at positions 11 and 12 here, the reverse of
					// ChatHisMsg, where isDisplayTime comes first; both follow the column order of
					// the together worker's INSERT.
					historyMessage.setRead((byte) cursor.getInt(11));
					historyMessage.setIsDisplayTime((byte) cursor.getInt(12));
					
					messages.add(0, historyMessage);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return messages;
	}
	
	/**
	 * Counts group messages across all groups whose read flag equals the argument.
	 */
	public int countUnreadTogether(int isRead) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( isRead ) };
			String sql = "SELECT COUNT(1) FROM togetherMessage WHERE read = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Reads only txtMsg and msgType of one group message. It always returns a HistoryMessage and
	 * never null: when no row matches, the object holds only the bean's defaults, so a null check
	 * cannot detect a missing message.
	 */
	public HistoryMessage getTogetherMessage(String messageId) {
		HistoryMessage historyMessage = new HistoryMessage();
		Cursor cursor = null;
		
		try {
			String[] args = { messageId };
			String sql = "select txtMsg,msgType from togetherMessage where messageId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				historyMessage.setTxtMsg(cursor.getString(0));
				historyMessage.setMsgType(cursor.getInt(1));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return historyMessage;
	}
	
	/**
	 * Counts SystemMessage rows whose read flag equals the byte argument, bound as its decimal
	 * text.
	 */
	public int countUnreadSystemMessages(byte isRead) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( isRead ) };
			String sql = "SELECT COUNT(1) FROM SystemMessage WHERE read = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Counts one group's messages with the given read flag.
	 */
	public int countUnreadTogetherByGroup(String togetherId, int isRead) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { togetherId, String.valueOf( isRead ) };
			String sql = "SELECT COUNT(1) FROM togetherMessage WHERE togetherID = ? AND read = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Inserts one FileTransfHistory row. The result is the new row id narrowed to int, or -1 when
	 * the insert fails. It is 0 when building the values throws, for example on a null sender,
	 * receiver or completion time, because their toString calls run before the insert.
	 */
	public int insertFileTransfer(elink.mobile.im.contact.UserProfile fileTrans) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("fileID", fileTrans.getFileID());
			values.put("messageID", fileTrans.getMessageID());
			values.put("transType", fileTrans.getTransType());
			values.put("onLineType", fileTrans.getOnLineType());
			values.put("senderUUID", fileTrans.getSenderUUID().toString());
			values.put("receiverUUID", fileTrans.getReceiverUUID().toString());
			values.put("fileName", fileTrans.getFileName());
			values.put("fileSize", fileTrans.getFileSize());
			values.put("savePathName", fileTrans.getSavePathName());
			// completeTime is stored as Timestamp.toString text, the form the readers below parse
			// back with Timestamp.valueOf and compare as strings.
			values.put("completeTime", fileTrans.getCompleteTime().toString());
			values.put("status", fileTrans.getStatus());
			values.put("messageType", fileTrans.getMessageType());
			result = (int) db.insert("FileTransfHistory", "fileID", values);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		
		return result;
	}
	
	/**
	 * Returns the transfers attached to one message id and message type, in the order SQLite
	 * yields them; unlike the paged readers, the list is not reversed.
	 */
	public List getFileTransfers(String msgId, short msgType) {
		List fileTransfers = new ArrayList();
		elink.mobile.im.contact.UserProfile fileTransfer = null;
		Cursor cursor = null;
		
		try {
			String[] args = { msgId, String.valueOf( msgType ) };
			String sql = "SELECT fileID,messageID, transType,onLineType,senderUUID,receiverUUID,fileName,fileSize,savePathName,completeTime,status,messageType FROM FileTransfHistory WHERE messageID = ? AND messageType = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for(int i = 0; i < cursor.getCount(); i += 1) {
					fileTransfer = new elink.mobile.im.contact.UserProfile();
					
					fileTransfer.setFileID(cursor.getString(0));
					fileTransfer.setMessageID(cursor.getString(1));
					fileTransfer.setTransType(cursor.getInt(2));
					fileTransfer.setOnLineType(cursor.getInt(3));
					fileTransfer.setSenderUUID(cursor.getString(4));
					fileTransfer.setReceiverUUID(cursor.getString(5));
					fileTransfer.setFileName(cursor.getString(6));
					fileTransfer.setFileSize(cursor.getDouble(7));
					fileTransfer.setSavePathName(cursor.getString(8));
					fileTransfer.setCompleteTime(Timestamp.valueOf( cursor.getString(9) ));
					fileTransfer.setStatus(cursor.getInt(10));
					fileTransfer.setMessageType(cursor.getShort(11));
					
					fileTransfers.add(fileTransfer);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return fileTransfers;
	}
	
	public List getFileTransfersCompletedBetween(long startTime, long endTime) {
		List fileTransfers = new ArrayList();
		elink.mobile.im.contact.UserProfile fileTransfer = null;
		Cursor cursor = null;
		
		try {
			// Both bounds become Timestamp.toString text in the default time zone, and the
			// comparison in SQL is textual. That ordering matches time order for the fixed
			// yyyy-mm-dd hh:mm:ss layout.
			String[] args = { new Timestamp(startTime).toString(), new Timestamp(endTime).toString() };
			String sql = "SELECT fileID,messageID, transType,onLineType,senderUUID,receiverUUID,fileName,fileSize,savePathName,completeTime,status,messageType FROM FileTransfHistory WHERE completeTime < ? AND completeTime > ? ORDER BY completeTime DESC ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					fileTransfer = new elink.mobile.im.contact.UserProfile();
					
					fileTransfer.setFileID(cursor.getString(0));
					fileTransfer.setMessageID(cursor.getString(1));
					fileTransfer.setTransType(cursor.getInt(2));
					fileTransfer.setOnLineType(cursor.getInt(3));
					fileTransfer.setSenderUUID(cursor.getString(4));
					fileTransfer.setReceiverUUID(cursor.getString(5));
					fileTransfer.setFileName(cursor.getString(6));
					fileTransfer.setFileSize(cursor.getDouble(7));
					fileTransfer.setSavePathName(cursor.getString(8));
					fileTransfer.setCompleteTime(Timestamp.valueOf( cursor.getString(9) ));
					fileTransfer.setStatus(cursor.getInt(10));
					fileTransfer.setMessageType(cursor.getShort(11));
					
					fileTransfers.add(fileTransfer);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return fileTransfers;
	}
	
	/**
	 * Upserts a Groups row keyed by gUUID: it updates first and inserts only when no row matched.
	 * The return value is the update's row count when the group existed, otherwise the new row id,
	 * or -1 when the insert fails.
	 */
	public int saveGroup(LoginInfo group) {
		int result = 0;
		
		try {
			String[] args = { group.getGUUID() };
			ContentValues values = new ContentValues();
			values.put("gUUID", group.getGUUID());
			values.put("gName", group.getGName());
			values.put("gType", group.getGType());
			values.put("gNote", group.getGNote());
			values.put("gCreater", group.getGCreater());
			values.put("gPersVer", group.getGPersVer());
			values.put("gInfoVer", group.getGInfoVer());
			values.put("deleted", group.getDeleted());
			result = db.update("Groups", values, "GUUID = ?", args);
			
			if (result == 0) {
				result = (int) db.insert("Groups", "gUUID", values);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		
		return result;
	}

	/**
	 * Returns the Groups row for this id, or null when there is none or its mapping fails.
	 */
	public LoginInfo getGroup(String id) {
		LoginInfo loginInfo = null;
		Cursor cursor = null;
		
		try {
			String[] args = { id };
			String sql = "SELECT gUUID,gName,gType, gNote, gCreater, gPersVer, gInfoVer, deleted FROM Groups WHERE gUUID = ?";
			
			cursor = db.rawQuery(sql, args);				
			
			if (cursor.moveToFirst()) {
				loginInfo = new LoginInfo();
				
				loginInfo.setGUUID(cursor.getString(0));
				loginInfo.setGName(cursor.getString(1));
				loginInfo.setGType(cursor.getInt(2));
				loginInfo.setGNote(cursor.getString(3));
				loginInfo.setGCreater(cursor.getString(4));
				loginInfo.setGPersVer(cursor.getInt(5));
				loginInfo.setGInfoVer(cursor.getInt(6));
				loginInfo.setDeleted(cursor.getInt(7));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return loginInfo;
	}

	/**
	 * The byte type is bound as its decimal text, so type 2 binds "2" and matches rows whose gType
	 * is 2.
	 */
	public List getGroupsByType(byte type) {
		List groups = new ArrayList();
		LoginInfo loginInfo = null;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( type ) };
			String sql = "SELECT gUUID,gName,gType, gNote, gCreater, gPersVer, gInfoVer, deleted FROM Groups WHERE gType = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					loginInfo = new LoginInfo();
					
					loginInfo.setGUUID(cursor.getString(0));
					loginInfo.setGName(cursor.getString(1));
					loginInfo.setGType(cursor.getInt(2));
					loginInfo.setGNote(cursor.getString(3));
					loginInfo.setGCreater(cursor.getString(4));
					loginInfo.setGPersVer(cursor.getInt(5));
					loginInfo.setGInfoVer(cursor.getInt(6));
					loginInfo.setDeleted(cursor.getInt(7));
					
					groups.add(loginInfo);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groups;
	}

	/**
	 * Null, empty or whitespace-only ids are refused and return 0 without touching the table.
	 * Member rows in GroupBuddys are left for deleteGroupMembers.
	 */
	public int deleteGroup(String id) {
		int result = 0;
		
		if ((id != null) && !"".equals(id.trim())) {
			try {
				String[] args = { id };
				result = db.delete("Groups", "gUUID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Inserts all members in one transaction. It returns the list size when every insert succeeds;
	 * if any insert throws, the whole batch is rolled back and 0 is returned. A null or empty list
	 * returns 0 without opening a transaction, and rows are appended, not upserted.
	 */
	public int saveGroupMembers(List groupList) {
		int result = 0;
		GroupInfo groupInfo = null;
		
		if ((groupList != null) && (groupList.size() > 0)) {
			try {
				result = groupList.size();
				db.beginTransaction();
				
				for (Iterator iter = groupList.iterator(); iter.hasNext();) {
					groupInfo = (GroupInfo) iter.next();
					
					Object[] args = new Object[] { 
						groupInfo.getGUUID(), groupInfo.getEmployeeId(), groupInfo.getPType(), 
						groupInfo.getPName(), groupInfo.getPGender(), groupInfo.getGroupMemo(), 
						groupInfo.getDeleted() 
					};
					db.execSQL("INSERT INTO GroupBuddys (gUUID, employeeId, pType, pName, pGender, groupMemo, deleted) VALUES (?,?,?,?,?,?,?)", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
				
				result = 0;
			}
			finally{				
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		
		return result;
	}

	/**
	 * Removes every member row of one group; blank ids return 0 without a query.
	 */
	public int deleteGroupMembers(String groupId) {
		int result = 0;
		
		if ((groupId != null) && !"".equals(groupId.trim())) {
			try {
				String[] args = { groupId };
				result = db.delete("GroupBuddys", "gUUID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Returns all member rows of one group in the order SQLite yields them; the list is empty when
	 * there are none.
	 */
	public List getGroupMembers(String groupId) {
		List groupList = new ArrayList();
		GroupInfo groupInfo = null;
		Cursor cursor = null;
		
		try {
			String[] args = { groupId };
			String sql = "SELECT gUUID, employeeId, pType, pName, pGender, groupMemo, deleted FROM GroupBuddys WHERE gUUID = ?";
						
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					groupInfo = new GroupInfo();
					
					groupInfo.setGUUID(cursor.getString(0));
					groupInfo.setEmployeeId(cursor.getString(1));
					groupInfo.setPType(cursor.getInt(2));
					groupInfo.setPName(cursor.getString(3));
					groupInfo.setPGender(cursor.getInt(4));
					groupInfo.setGroupMemo(cursor.getString(5));
					groupInfo.setDeleted(cursor.getInt(6));
					
					groupList.add(groupInfo);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groupList;
	}

	/**
	 * limit is an int concatenated into the SQL text rather than bound, so 5 yields "Limit 5
	 * Offset 0"; only the group id is a bound argument.
	 */
	public List getGroupMembersLimited(String groupId, int limit) {
		List groupList = new ArrayList();
		GroupInfo groupInfo = null;
		Cursor cursor = null;
		
		try {
			String[] args = { groupId };
			String sql = "SELECT gUUID, employeeId, pType, pName, pGender, groupMemo, deleted FROM GroupBuddys WHERE gUUID = ? Limit " + limit + " Offset 0 ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					groupInfo = new GroupInfo();
					
					groupInfo.setGUUID(cursor.getString(0));
					groupInfo.setEmployeeId(cursor.getString(1));
					groupInfo.setPType(cursor.getInt(2));
					groupInfo.setPName(cursor.getString(3));
					groupInfo.setPGender(cursor.getInt(4));
					groupInfo.setGroupMemo(cursor.getString(5));
					groupInfo.setDeleted(cursor.getInt(6));
					
					groupList.add(groupInfo);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groupList;
	}

	/**
	 * Returns 1 whenever execSQL does not throw, even if no row matched. The UUID arguments bind
	 * memberId to employeeId first and groupId to gUUID second.
	 */
	public int deleteGroupMember(UUID groupId, UUID memberId) {
		int result = 1;
		
		try {
			Object[] args = new Object[] { memberId, groupId };
			db.execSQL("delete from GroupBuddys where employeeId = ? and gUUID = ?", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Returns one member row matched by both group id and employee id, or null.
	 */
	public GroupInfo getGroupMember(String groupId, String memberId) {
		GroupInfo groupInfo = null;
		Cursor cursor = null;
		
		try {
			String[] args = { groupId, memberId };
			String sql = "SELECT gUUID, employeeId, pType, pName, pGender, groupMemo, deleted FROM GroupBuddys WHERE gUUID = ? and employeeId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				groupInfo = new GroupInfo();
				
				groupInfo.setGUUID(cursor.getString(0));
				groupInfo.setEmployeeId(cursor.getString(1));
				groupInfo.setPType(cursor.getInt(2));
				groupInfo.setPName(cursor.getString(3));
				groupInfo.setPGender(cursor.getInt(4));
				groupInfo.setGroupMemo(cursor.getString(5));
				groupInfo.setDeleted(cursor.getInt(6));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groupInfo;
	}

	/**
	 * One row per contact, keyed by getEmployeeId as employeeId: the row is updated if it exists,
	 * otherwise inserted. A null message returns 0.
	 */
	public int saveRecentContact(PushMessage message) {
		int result = 0;
		
		if(message == null) {
			return result;
		}
		
		try {
			String[] args = { message.getEmployeeId() };
			ContentValues values = new ContentValues();
			values.put("employeeId", message.getEmployeeId());
			values.put("messageID", message.getMessageID());
			// lastTime is stored as Timestamp.toString text; getRecentContacts orders by it as
			// text and parses it back with Timestamp.valueOf.
			values.put("lastTime", message.getLastTime().toString());
			result = db.update("recentContacts", values, "employeeId = ?", args);
			
			// When no row was updated, the insert's row id becomes the result, or -1 if the insert
			// fails.
			if (result == 0) {
				result = (int) db.insert("recentContacts", "employeeId", values);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		
		return result;
	}

	/**
	 * Lists recent contacts newest first, up to limit. Each recentContacts row is joined to its
	 * last chat message and to the contact's Employee row, and a contact is left out when either
	 * of those rows is missing. The Headico left join keeps contacts without an avatar, giving a
	 * null picSavePath.
	 */
	public List getRecentContacts(int limit) {
		List recentContacts = new ArrayList();
		PushMessage message = null;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( limit ) };
			String sql = "SELECT rc.employeeId,rc.messageID, rc.lastTime,em.employeeName,em.gender, hd.picSavePath,ch.txtMsg,ch.signinFlag FROM recentContacts rc, ChatHisMsg ch,Employee em LEFT JOIN Headico hd ON (em.employeeId = hd.employeeId) WHERE rc.employeeId = em.employeeId AND rc.messageID = ch.msgID ORDER BY rc.lastTime DESC Limit ? Offset 0 ";
						
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					message = new PushMessage();
					
					message.setEmployeeId(cursor.getString(0));
					message.setMessageID(cursor.getString(1));
					message.setLastTime(Timestamp.valueOf( cursor.getString(2) ));
					message.setEmployeeName(cursor.getString(3));
					message.setGender(cursor.getInt(4));
					message.setPicSavePath(cursor.getString(5));
					//需要签收的消息显示签收提示，而不是消息内容
					if(cursor.getShort(7) == 1) {
						// clearChatSigninFlag sets signinFlag to 0 for a message; after that this
						// branch no longer applies and the stored txtMsg from column 6 is shown.
						message.setTxtMsg("此消息需要您进行签收......");
					} else {
						message.setTxtMsg( cursor.getString(6) );
					}
					recentContacts.add(message);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return recentContacts;
	}

	/**
	 * Lists recent group conversations newest first, up to limit. Each row is joined to its Groups
	 * row and to its last message in togetherMessage, and a group missing from either table drops
	 * out.
	 */
	public List getRecentTogethers(int limit) {
		List recentNotes = new ArrayList();
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( limit ) };
			String sql = "SELECT rt.togetherID,rt.messageID, rt.lastTime,gb.gName,tm.txtMsg FROM recentTogether rt, Groups gb, togetherMessage tm WHERE rt.togetherID = gb.gUUID AND rt.togetherID = tm.togetherID AND rt.messageID = tm.messageID ORDER BY rt.lastTime DESC Limit ? Offset 0 ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					Note note = new Note();
					
					note.setTogetherID(cursor.getString(0));
					note.setMessageID(cursor.getString(1));
					note.setLastTime(Timestamp.valueOf( cursor.getString(2) ));
					note.setGName(cursor.getString(3));
					note.setTxtMsg(cursor.getString(4));
					
					recentNotes.add(note);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return recentNotes;
	}
	
	/**
	 * Upserts one recentTogether row keyed by togetherID, storing lastTime as Timestamp.toString
	 * text. A null note returns 0; otherwise the result is the update count or the new row id.
	 */
	public int saveRecentTogether(Note recentNote) {
		int result = 0;
		
		if (recentNote != null) {
			try {
				String[] args = { recentNote.getTogetherID() };
				ContentValues values = new ContentValues();
				values.put("togetherID", recentNote.getTogetherID());
				values.put("messageID", recentNote.getMessageID());
				values.put("lastTime", recentNote.getLastTime().toString());
				result = db.update("recentTogether", values, "togetherID = ?", args);
				
				if (result == 0) {
					result = (int) db.insert("recentTogether", "togetherID", values);
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Returns one Address per non-zero unread bucket: street holds the bucket type, city the
	 * sender or group id, and zipCode the count. Type "0" rows count unread ChatHisMsg per sender
	 * addressed to employeeId, type "1" rows count unread togetherMessage per group with no
	 * receiver filter, and types "2" and "3" are single totals for SystemMessage and NewsMessage
	 * with an empty id.
	 */
	public List getUnreadCounts(String employeeId) {
		List unreadCounts = new ArrayList();
		Address statusCount = null;
		Cursor cursor = null;
		
		StringBuffer sql = new StringBuffer()
			.append("SELECT '0' type, Sender,count(*) count  ")
			.append(" FROM ChatHisMsg ")
			.append(" WHERE read = 0 and Receiver = ?   ")
			.append(" group by  Sender ")
			.append(" having count(*) > 0 ")
			.append(" union all  ")
			.append("SELECT '1' type, togetherID,count(*) count  FROM  togetherMessage ")
			.append(" WHERE read = 0")
			.append(" group by togetherID ")
			.append(" having count(*) > 0 ")
			.append(" union all  ")
			.append("Select '2' type,  '' Sender,count(*) count FROM SystemMessage ")
			.append(" WHERE read = 0 ")
			.append(" union all  ")
			.append("Select '3' type,  '' Sender,count(*) count FROM NewsMessage ")
			.append(" WHERE read = 0 ");
		
		try {
			// Only the first branch of the union has a placeholder, so employeeId is the single
			// argument.
			String[] args = new String[] { employeeId };
			
			cursor = db.rawQuery(sql.toString(), args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					String type = cursor.getString(0);
					int count = cursor.getInt(2);
					
					// The total-only branches "2" and "3" always yield a row, even when nothing is
					// unread, and this test drops them at 0. For example, 3 unread from sender
					// "x", 0 system and 2 news give [("0","x",3), ("3","",2)].
					if (count > 0) {
						statusCount = new Address();
						statusCount.setStreet(type);
						statusCount.setCity(cursor.getString(1));
						statusCount.setZipCode(count);
						
						unreadCounts.add(statusCount);
					}
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return unreadCounts;
	}
	
	/**
	 * Returns the newest unread message from one sender, or null when there is none. There is no
	 * catch: a query error or an unparsable time reaches the caller, though the cursor is still
	 * closed.
	 */
	public ChatMessage getLatestUnreadChat(String employeeId) {
		ChatMessage chatMessage = null;
		Cursor cursor = null;
		
		try {
			String[] args = { employeeId };
			String sql = "SELECT MsgID,MsgType,Sender,Receiver,SendTime,RecvTime,FontName,FontSize,FontColo,FontStyle,TxtMsg,read FROM ChatHisMsg where read = 0 AND Sender = ? order by RecvTime desc Limit 1 Offset 0 ";
			
			cursor = db.rawQuery(sql, args);
			
			if((cursor.moveToFirst()) && cursor.getCount() > 0){
				chatMessage = new ChatMessage();
							
				chatMessage.setMsgID(cursor.getString(0));
				chatMessage.setMsgType(cursor.getInt(1));
				chatMessage.setSender(cursor.getString(2));
				chatMessage.setReceiver(cursor.getString(3));
				chatMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
				chatMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
				chatMessage.setFontName(cursor.getString(6));
				chatMessage.setFontSize(cursor.getInt(7));
				chatMessage.setFontColo(cursor.getInt(8));
				chatMessage.setFontStyle(cursor.getInt(9));
				chatMessage.setTxtMsg(cursor.getString(10));
				chatMessage.setRead((cursor.getInt(11) == 1));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return chatMessage;
	}
	
	/**
	 * True when contactEmployee has at least one row for the id. Exceptions reach the caller,
	 * since there is no catch.
	 */
	public boolean isContact(String employeeId) {
		boolean result = true;
		Cursor cursor = null;
		
		try {
			String[] args = { employeeId };
			String sql = "SELECT employeeId FROM contactEmployee where employeeId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if(cursor.moveToFirst() && cursor.getCount() > 0){
				result = true;
			} else {
				result = false;
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Sets a new groupName on the contactGroup row with this groupID and returns the number of
	 * rows changed.
	 */
	public int renameContactGroup(String id, String name) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("groupName", name);
			String[] args = { id };
			result = db.update("contactGroup", values, "groupID=?", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Blank ids return 0. Only the contactGroup row is deleted; contactEmployee rows that name
	 * this group stay.
	 */
	public int deleteContactGroup(String id) {
		int result = 0;
		
		if ((id != null) && !"".equals(id.trim())) {
			try {
				String[] args = { id };
				result = db.delete("contactGroup", "groupID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Inserts contact groups in one all-or-nothing transaction. It returns the list size on
	 * success and 0 on any failure or on a null or empty list.
	 */
	public int saveContactGroups(List groupList) {
		int result = 0;
		Member group = null;
		
		if ((groupList != null) && (groupList.size() > 0)) {
			try {
				result = groupList.size();
				db.beginTransaction();
				
				for (Iterator iter = groupList.iterator(); iter.hasNext();) {
					group = (Member) iter.next();
					
					Object[] args = new Object[] { 
						group.getGroupID(), group.getGroupName(), group.getPGroupID(), 
						group.getGroupVer(), group.getSort() 
					};
					db.execSQL("INSERT INTO contactGroup(groupID, groupName, PGroupID, groupVer, sort) VALUES (?, ?, ?, ?, ?) ", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
				
				result = 0;
			}
			finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Each group becomes a HashMap with the keys "id" and "name", in the order SQLite yields the
	 * rows.
	 */
	public List getContactGroups() {
		List contactGroups = new ArrayList();
		Cursor cursor = null;
		
		try {
			String[] args = new String[0];
			String sql = "SELECT groupId,groupName FROM contactGroup";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for(int i = 0; i < cursor.getCount(); i += 1) {
					Map contactGroup = new HashMap();
					
					contactGroup.put("id", cursor.getString(0));
					contactGroup.put("name", cursor.getString(1));
					
					contactGroups.add(contactGroup);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contactGroups;
	}

	/**
	 * Inserts a single contactEmployee row and returns 1 unless execSQL throws.
	 */
	public int saveContactEmployee(FriendRelation employee) {
		int result = 1;
		
		try {		
			Object[] args = new Object[] {
				employee.getGroupID(), employee.getEmployeeId(), 
				employee.getGroupEmployeeName(), employee.getSort() 
			};
			db.execSQL("insert into contactEmployee(groupID, employeeId, groupEmployeeName, sort)values( ?, ?, ?, ? ) ", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
			
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Deletes every contactEmployee row of this employee in all groups. It returns 1 even when
	 * nothing matched and 0 only on an exception.
	 */
	public int deleteContactEmployee(UUID employeeId) {
		int result = 1;
		
		try {
			Object[] args = new Object[] { employeeId };
			db.execSQL("delete from contactEmployee where employeeId = ? ", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
			
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Batch form of saveContactEmployee. All rows commit together or not at all; the result is the
	 * list size or 0.
	 */
	public int saveContactEmployees(List contactEmployees) {
		int result = 0;
		FriendRelation contactEmployee = null;
		
		if ((contactEmployees != null) && (contactEmployees.size() > 0)) {
			try {
				result = contactEmployees.size();
				db.beginTransaction();
				
				for (Iterator iter = contactEmployees.iterator(); iter.hasNext();) {
					contactEmployee = (FriendRelation) iter.next();
					
					Object[] args = new Object[] { 
						contactEmployee.getGroupID(), contactEmployee.getEmployeeId(), 
						contactEmployee.getGroupEmployeeName(), contactEmployee.getSort() 
					};
					db.execSQL("insert into contactEmployee(groupID, employeeId, groupEmployeeName, sort)values( ?, ?, ?, ? ) ", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
				
				result = 0;
			}
			finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The where clause 1=1 matches every row, so this empties contactGroup; errors are only
	 * logged.
	 */
	public void clearContactGroups() {
		try {
			String[] args = new String[0];
			db.delete("contactGroup", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Empties contactEmployee the same way.
	 */
	public void clearContactEmployees() {
		try {
			String[] args = new String[0];
			db.delete("contactEmployee", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Builds the contact tree message from contactGroup left-joined to contactEmployee, ordered by
	 * group id. Rows are folded into groups by watching the group name change from one row to the
	 * next, and each group collects its employees as UUIDs. A group's count is set when the next
	 * group starts, and once more after the last row.
	 */
	public Protocol0x0214 getContactTree() {
		Protocol0x0214 tree = new Protocol0x0214();
		List groups = new ArrayList();
		Protocol0x0214.Group treeGroup = null;
		List relations = null;
		String emp = null;
		String groupName = "";
		Cursor cursor = null;
		
		try{
			String[] args = new String[0];
			String sql = "SELECT g.groupName,e.employeeid FROM contactGroup g left outer join contactEmployee e on g.groupid = e.groupid order by g.groupid ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					String qryGroup = cursor.getString(0);
					
					// A new group starts whenever this row's name differs from the previous row's
					// name.
					if (!groupName.equals(qryGroup)) {
						//set the member count of the previous group
						if ((treeGroup != null) && (relations != null)) {
							// The count passes through byte before short, so sizes 0..127 are kept
							// and larger ones wrap: 130 members give -126.
							treeGroup.setCount((short)(byte)relations.size());
						}
						
						//create new group
						treeGroup = tree.new Group();
						relations = new ArrayList();
						groupName = qryGroup;
						
						treeGroup.setName(groupName);
						// type holds the byte length of the name encoded in the platform default
						// charset, truncated to byte; a 5-letter ASCII name gives 5.
						treeGroup.setType((byte)groupName.getBytes().length);
						treeGroup.setMembers(relations);
						
						groups.add(treeGroup);
					}
					
					emp = cursor.getString(1);
					
					// Because of the left outer join, a group without employees still yields one
					// row with a null employee column. That row adds no member, so the group's
					// count is 0.
					if ((emp != null) && !"".equals(emp)) {
						// UUID.fromString throws on a malformed id. The catch then ends the build,
						// and the tree keeps the groups gathered up to that point.
						relations.add( UUID.fromString(emp) );
					}
					
					cursor.moveToNext();
				}
				
				if ((treeGroup != null) && (relations != null)) {
					treeGroup.setCount((short)(byte)relations.size());
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// mode is set to the number of groups narrowed to byte. This runs even after a failed
		// query, when it is 0 or the number of groups gathered before the failure.
		tree.setMode((byte)groups.size());
		tree.setGroups(groups);
		
		return tree;
	}

	/**
	 * A null, empty or blank parent id selects the top-level groups, those whose PGroupID is NULL;
	 * any other value selects that parent's direct children only.
	 */
	public List getContactGroupsByParent(String parentId) {
		List groups = new ArrayList();
		Member group = null;
		Cursor cursor = null;
		
		try {
			String[] args = new String[0];
			String sql = null;
			
			if ((parentId != null) && !"".equals(parentId.trim())) {
				sql = "SELECT groupID, groupName, PGroupID, groupVer, sort FROM contactGroup "
					+ "WHERE 1 = 1 AND PGroupID = ?";
				args = new String[] { parentId };
			}
			else {
				sql = "SELECT groupID, groupName, PGroupID, groupVer, sort FROM contactGroup "
					+ "WHERE 1 = 1 AND PGroupID IS NULL";
			}
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					group = new Member();
					
					// groupID must parse as a UUID. A malformed value throws and is logged, and
					// the groups read before it are returned.
					group.setGroupID( UUID.fromString(cursor.getString(0)) );
					group.setGroupName(cursor.getString(1));
					
					// PGroupID is optional. A null column leaves the bean's parent unset instead
					// of passing null to UUID.fromString.
					if (cursor.getString(2) != null) {
						group.setPGroupID( UUID.fromString(cursor.getString(2)) );
					}
					
					group.setGroupVer(cursor.getShort(3));
					group.setSort(cursor.getInt(4));
					groups.add(group);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		
		return groups;
	}
	
	/**
	 * Returns a group's employees. Both ids must parse as UUIDs, and sort is read as short and
	 * narrowed to byte.
	 */
	public List getContactEmployees(String groupId) {
		List contactEmployees = new ArrayList();
		FriendRelation contactEmployee = null;
		Cursor cursor = null;
		
		try {
			String[] args = new String[] { groupId };
			String sql = "SELECT groupID, employeeId, groupEmployeeName, sort FROM contactEmployee WHERE groupID = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					contactEmployee = new FriendRelation();
					
					contactEmployee.setGroupID( UUID.fromString(cursor.getString(0)) );
					contactEmployee.setEmployeeId( UUID.fromString(cursor.getString(1)) );
					contactEmployee.setGroupEmployeeName(cursor.getString(2));
					contactEmployee.setSort((byte)cursor.getShort(3));
					
					contactEmployees.add(contactEmployee);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return contactEmployees;
	}

	/**
	 * Returns the newest unread message across all groups, or null. isDisplayTime is not selected,
	 * and with no catch, errors reach the caller.
	 */
	public HistoryMessage getLatestUnreadTogether() {
		HistoryMessage historyMessage = null;
		Cursor cursor = null;
		try {
			String[] args = new String[0];
			String sql = "SELECT messageID, togetherID, senderUUID, msgType, sendTime, recvTime, fontName, fontSize, fontColo, fontStyle,txtMsg,read FROM togetherMessage WHERE read = 0 ORDER BY recvTime DESC Limit 1 Offset 0 ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				historyMessage = new HistoryMessage();
				
				historyMessage.setMessageID(cursor.getString(0));
				historyMessage.setTogetherID(cursor.getString(1));
				historyMessage.setSenderUUID(cursor.getString(2));
				historyMessage.setMsgType(cursor.getInt(3));
				historyMessage.setSendTime(Timestamp.valueOf( cursor.getString(4) ));
				historyMessage.setRecvTime(Timestamp.valueOf( cursor.getString(5) ));
				historyMessage.setFontName(cursor.getString(6));
				historyMessage.setFontSize(cursor.getInt(7));
				historyMessage.setFontColo(cursor.getInt(8));
				historyMessage.setFontStyle(cursor.getInt(9));
				historyMessage.setTxtMsg(cursor.getString(10));
				historyMessage.setRead((byte) cursor.getInt(11));
				historyMessage.setRead((byte) cursor.getInt(11));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return historyMessage;
	}
	
	/**
	 * Pages Groups whose gName contains keyword. There is no ORDER BY, so page boundaries follow
	 * SQLite's scan order. Each row goes into an Account with gUUID in username, gName in password
	 * and gType in version.
	 */
	public List searchGroups(String keyword, int pageNum, int pageSize) {
		List groups = new ArrayList();
		Cursor cursor = null;
		
		StringBuffer sql = new StringBuffer()
			.append("SELECT ")
			.append("gUUID,gName,gType ")
			.append("FROM groups ")
			.append("WHERE gname like ? ")
			.append(" Limit ? Offset ? ");
		
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		try {
			// The keyword is wrapped in % without escaping, so % or _ inside it act as LIKE
			// wildcards, and a null keyword searches for the text "null".
			String[] args = { "%"+ keyword +"%", Integer.toString(pageSize), Integer.toString((pageNum -  1) * pageSize) };
			
			cursor = db.rawQuery(sql.toString(), args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					Account account = new Account();
					
					account.setUsername(cursor.getString(0));
					account.setPassword(cursor.getString(1));
					account.setVersion(cursor.getInt(2));
					
					groups.add(account);
					cursor.moveToNext();
				}
			}				
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return groups;
	}
	
	/**
	 * Empties recentContacts; errors are only logged.
	 */
	public void clearRecentContacts() {
		try {
			String[] args = new String[0];
			db.delete("recentContacts", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Empties ChatHisMsg. recentContacts rows keep their messageID, but getRecentContacts joins on
	 * that message, so it will no longer list those contacts.
	 */
	public void clearChatHistory() {
		try {
			String[] args = new String[0];
			db.delete("ChatHisMsg", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Writes ChatSession news entries in two separate transactions: first one newsMessage row per
	 * session, then one newsDetail row per UserProfile in each session's messages. The two commit
	 * independently, so a failure in the first does not stop the second. A result of 1 means
	 * either one failed; the callback gets it with the same list, while the return value is always
	 * 1.
	 */
	public int saveNews(List publisherNews, OnResultListener callback) {
		int result = 0;
		
		if(publisherNews != null) {
			String news = null;
			String publisher = null;
			Timestamp createTime = null;
			
			try {
				db.beginTransaction();
				
				for(Iterator iter = publisherNews.iterator(); iter.hasNext();) {
					ChatSession chatSess = (ChatSession)iter.next();
					news = chatSess.getMessageID();
					publisher = chatSess.getAccountID();
					createTime = chatSess.getCreateTime();
					
					// read is written as 0, so new news counts as unread in countUnreadNews and
					// getUnreadCounts.
					Object[] args = new Object[] {news, publisher, createTime, 0};
					db.execSQL("INSERT INTO newsMessage(messageID,accountID, createTime,read) VALUES(?,?,?,?)", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch(Exception e) {
				result = 1;
				Log.e(logTag, e.getMessage());
			}
			finally{
				db.endTransaction();
			}
			
			try {
				db.beginTransaction();
				
				for(Iterator iter = publisherNews.iterator(); iter.hasNext();) {
					ChatSession chatSess = (ChatSession)iter.next();
					List messages = chatSess.getMessages();
					// getMessages must return a list: a null would throw here and roll back the
					// detail rows of every session.
					for(Iterator msgIter = messages.iterator(); msgIter.hasNext();) {
						UserProfile userProfile =  (UserProfile)msgIter.next();
						String avatar = userProfile.getNewsID();
						String phone = userProfile.getMessageID();
						String email = userProfile.getTitle();
						String address = userProfile.getTopic();
						String signature = userProfile.getTopicImgPath();
						Short gender = userProfile.getIsHeadLine();
						Timestamp birthday = userProfile.getCreateTime();
						
						// The seven values bind in the INSERT's column order: getNewsID to newsID,
						// getMessageID to messageID, getTitle to title, getTopic to topic,
						// getTopicImgPath to topicImgPath, getIsHeadLine to isHeadLine and
						// getCreateTime to createTime.
						Object[] args = new Object[] {avatar, phone, email,
									address, signature, gender ,birthday};
						db.execSQL("INSERT INTO newsDetail(newsID,messageID,title,topic,topicImgPath, isHeadLine, createTime) VALUES(?,?,?,?,?,?,?)", args);
					}
				}
				
				db.setTransactionSuccessful();
			}
			catch(Exception e){
				result = 1;
				
				Log.e(logTag, e.getMessage());
			}
			finally {
				db.endTransaction();
			}
		}
		
		if(callback != null) {
			callback.onResult(result, publisherNews);
		}
		
		return 1;
	}
	
	/**
	 * Pages one account's newsMessage rows by createTime, newest page first and oldest first
	 * within a page. There is no catch, so a query or parse error reaches the caller.
	 */
	public List getNewsByAccount(int pageNum, int pageSize,String accountId) {
		List  publisherNews = new ArrayList();
		ChatSession chatSess = null;
		Cursor cursor = null;
		
		pageNum = (pageNum == 0? 1: pageNum);
		pageSize = (pageSize == 0? 10: pageSize);
		
		String[] args = { accountId, Integer.toString(pageSize), Integer.toString((pageNum - 1) * pageSize) };
		String sql = "SELECT messageID,createtime,read,accountId FROM newsMessage WHERE accountId = ? ORDER BY createTime DESC Limit ? Offset ? ";
		
		try {
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					chatSess = new ChatSession();
					
					chatSess.setMessageID(cursor.getString(0));
					chatSess.setCreateTime(Timestamp.valueOf(cursor.getString(1)));
					chatSess.setRead(cursor.getShort(2));
					chatSess.setAccountID(cursor.getString(3));
					
					publisherNews.add(0, chatSess);
					cursor.moveToNext();
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return publisherNews;
	}

	/**
	 * Returns all of one account's news. There is no ORDER BY, so the list is SQLite's order
	 * reversed by the add at index 0.
	 */
	public List getAllNewsByAccount(String accountId) {
		List  publisherNews = new ArrayList();
		ChatSession chatSess = null;
		Cursor cursor = null;
		
		String[] args = { accountId};
		String sql = "SELECT messageID,createtime,read,accountId FROM newsMessage WHERE accountId = ? ";
		
		try {
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					chatSess = new ChatSession();
					
					chatSess.setMessageID(cursor.getString(0));
					chatSess.setCreateTime(Timestamp.valueOf(cursor.getString(1)));
					chatSess.setRead(cursor.getShort(2));
					chatSess.setAccountID(cursor.getString(3));
					
					publisherNews.add(0, chatSess);
					cursor.moveToNext();
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return publisherNews;
	}
	
	/**
	 * Returns a message's detail items with headlines first (isHeadLine DESC), then oldest first
	 * by createTime; the list keeps that order.
	 */
	public List getNewsDetails(String messageId) {
		List  newsDetails = new ArrayList();
		UserProfile newsDetail = null;
		Cursor cursor = null;
		
		String[] args = { messageId };
		String sql = "SELECT newsID,messageid,title,topic,topicImgPath,isHeadLine,createTime FROM newsDetail t2 where messageid=? ORDER BY isHeadLine DESC,createTime ASC";
		
		try {
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					newsDetail = new UserProfile() ;
					
					newsDetail.setNewsID(cursor.getString(0));
					newsDetail.setMessageID(cursor.getString(1));
					newsDetail.setTitle(cursor.getString(2));
					newsDetail.setTopic(cursor.getString(3));
					newsDetail.setTopicImgPath(cursor.getString(4));
					newsDetail.setIsHeadLine(cursor.getShort(5));
					newsDetail.setCreateTime(Timestamp.valueOf(cursor.getString(6)));
					
					newsDetails.add(newsDetail);
					cursor.moveToNext();
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return newsDetails;
	}

	/**
	 * Counts newsMessage rows whose read flag equals the argument.
	 */
	public int countUnreadNews(byte isRead) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf( isRead ) };
			String sql = "SELECT COUNT(1) FROM newsMessage WHERE read = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * The join with publishedAccount means news of an account never stored through saveAccount or
	 * insertAccount is not counted.
	 */
	public int countUnreadNewsByAccount(byte isRead,String account) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = {String.valueOf( isRead ), account};
			String sql = "SELECT COUNT(1) FROM newsMessage t1,publishedAccount t2 WHERE t1.accountId = t2.accountId AND t1.read = ? AND t2.accountId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the headline detail of the newest newsMessage that has a detail with isheadline = 1,
	 * or null. There is no catch.
	 */
	public UserProfile getLatestNewsHeadline() {
		UserProfile userProf = null;
		Cursor cursor = null;
		try {
			String sql = "SELECT t2.newsID,t1.messageID,t1.createtime,t2.title,t2.topic,t2.topicImgPath,t2.isHeadLine,t1.accountID FROM newsMessage t1, newsDetail t2 WHERE t1.messageid = t2.messageid AND t2.isheadline=1 order by t1.createTime DESC limit 1 Offset 0";
			
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				userProf = new UserProfile();	
				
				userProf.setNewsID(cursor.getString(0));
				userProf.setMessageID(cursor.getString(1));
				userProf.setCreateTime(Timestamp.valueOf(cursor.getString(2)));
				userProf.setTitle(cursor.getString(3));
				userProf.setTopic(cursor.getString(4));
				userProf.setTopicImgPath(cursor.getString(5));
				userProf.setIsHeadLine(cursor.getShort(6));
				userProf.setAccountID(cursor.getString(7));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return userProf;
	}
	
	/**
	 * Per-account form of getLatestNewsHeadline. It also requires a publishedAccount row for the
	 * id, and it does not set accountID on the result.
	 */
	public UserProfile getLatestHeadlineByAccount(String accountId) {
		UserProfile userProf = null;
		Cursor cursor = null;
		
		try {
			String[] args = {accountId};
			String sql = "SELECT t2.newsID,t1.messageID,t1.createtime,t2.title,t2.topic,t2.topicImgPath,t2.isHeadLine FROM newsMessage t1, newsDetail t2,publishedAccount t3 WHERE t1.messageid = t2.messageid AND t1.accountId = t3.accountId AND t2.isheadline=1 AND t3.accountId = ? order by t1.createTime DESC limit 1 Offset 0";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				userProf = new UserProfile();	
				
				userProf.setNewsID(cursor.getString(0));
				userProf.setMessageID(cursor.getString(1));
				userProf.setCreateTime(Timestamp.valueOf(cursor.getString(2)));
				userProf.setTitle(cursor.getString(3));
				userProf.setTopic(cursor.getString(4));
				userProf.setTopicImgPath(cursor.getString(5));
				userProf.setIsHeadLine(cursor.getShort(6));
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return userProf;
	}
    
	/**
	 * Counts all news of one account, read or not.
	 */
	public int countNewsByAccount(String accountId) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = {accountId};
			String sql = "SELECT COUNT(1) FROM newsMessage WHERE accountId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Sets read on one newsMessage row and returns the number of rows changed.
	 */
	public int setNewsReadById(String messageId, byte isRead) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("read", isRead);
			String[] args = { messageId };
			result = db.update("newsMessage", values, "messageID=?", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Sets read on every news row of one account at once.
	 */
	public int setNewsReadByAccount(String accountId, byte isRead) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("read", isRead);
			String[] args = { accountId };
			result = db.update("newsMessage", values, "accountID=?", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Replaces topicImgPath on the newsDetail row with this newsID and returns the number of rows
	 * changed.
	 */
	public int updateNewsTopicImage(String newsId, String path) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("topicImgPath", path);
			String[] args = { newsId };
			result = db.update("newsDetail", values, "newsID=?", args);
		}
		catch (Exception e) {
			Log.e(logTag, "", e);
		}
		
		return result;
	}
	
	/**
	 * Removes the newsMessage row only; its newsDetail rows are removed separately by
	 * deleteNewsDetails or deleteNewsDetailsByMessage.
	 */
	public int deleteNews(String messageId) {
		int result = 0;
		
		if ((messageId != null) && !"".equals(messageId.trim()) ) {
			try {
				String[] args = { messageId };
				result = db.delete("newsMessage", "messageID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes a message's detail rows and returns how many went. Blank ids return 0, whereas
	 * deleteNewsDetailsByMessage has no such check and returns nothing.
	 */
	public int deleteNewsDetails(String messageId) {
		int result = 0;
		
		if ((messageId != null) && !"".equals(messageId.trim()) ) {
			try {
				String[] args = { messageId };
				result = db.delete("newsDetail", "messageid = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Removes one recent-contact row by employee id; blank ids return 0.
	 */
	public int deleteRecentContact(String id) {
		int result = 0;
		
		if ((id != null) && !"".equals(id.trim())) {
			try {
				String[]args = { id };
				result = db.delete("recentContacts", "employeeId = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes the whole conversation with one user, both the rows they sent and the rows sent to
	 * them. Returns the number deleted.
	 */
	public int deleteChatBySender(String sender) {
		int result = 0;
		
		if ((sender != null) && !"".equals(sender.trim())) {
			try {				
				String[] args = { sender, sender };
				result = db.delete("ChatHisMsg", "sender = ? OR receiver = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}

	/**
	 * Removes one recentTogether row; blank ids return 0.
	 */
	public int deleteRecentTogether(String id) {
		int result = 0;
		
		if ((id != null) && !"".equals(id.trim())) {
			try {
				String[] args = { id };
				result = db.delete("recentTogether", "togetherID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Empties recentTogether.
	 */
	public void clearRecentTogethers() {
		try {
			String[] args = new String[0];
			db.delete("recentTogether", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Deletes every message of one group; blank ids return 0.
	 */
	public int deleteTogetherMessages(String to) {
		int result = 0;
		
		if ((to != null) && !"".equals(to.trim())) {
			try {
				String[] args = { to };
				result = db.delete("togetherMessage", "togetherID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Empties togetherMessage for all groups.
	 */
	public void clearTogetherMessages() {
		try {
			String[] args = new String[0];
			db.delete("togetherMessage", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Empties SystemMessage.
	 */
	public void clearSystemMessages() {
		try {
			String[] args = new String[0];
			db.delete("SystemMessage", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Empties newsMessage; newsDetail rows stay until clearNewsDetails runs.
	 */
	public void clearNews() {
		try {
			String[] args = new String[0];
			db.delete("newsMessage", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Empties newsDetail.
	 */
	public void clearNewsDetails() {
		try {
			String[] args = new String[0];
			db.delete("newsDetail", "1=1", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Deletes a message's detail rows with no blank-id check and no result.
	 */
	public void deleteNewsDetailsByMessage(String messageId) {
		try {
			String[] args = { messageId };
			
			db.delete("newsDetail", "messageid=?", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}
	
	/**
	 * Deletes every newsMessage row of one account; the detail rows are not touched.
	 */
	public void deleteNewsByAccount(String account) {
		try {
			String[] args = { account };
			
			db.delete("newsMessage", "accountId=?", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Upserts a publishedAccount row by accountId. The result is the update count when the account
	 * existed, otherwise insertAccount's row id.
	 */
	public int saveAccount(TextPair account) {
		int result = 0;
		
		try {
			ContentValues values = new ContentValues();
			values.put("accountId", account.getAccountId());
			values.put("accountName", account.getAccountName());
			String[] args = {account.getAccountId()};
			result = db.update("publishedAccount", values, "accountId = ?", args);
			
			if (result == 0) {
				result = insertAccount(account);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		
		return result;
	}

	/**
	 * Inserts one account row. A null account returns 0, and a failed insert returns -1.
	 */
	public int insertAccount(TextPair account) { 
		int result = 0;
		
		if (account != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("accountId", account.getAccountId());
				values.put("accountName", account.getAccountName());
				
				result = (int)db.insert("publishedAccount", "accountId", values);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Lists only accounts with at least one newsMessage row; DISTINCT collapses the
	 * one-row-per-news join into one entry per account.
	 */
	public List getPublishedAccounts() {
		List publishedAccounts = new ArrayList();
		TextPair textPair = null;
		Cursor cursor = null;
		
		try {
			String[] args = new String[0];
			String sql = "SELECT distinct p.accountId, p.accountName FROM publishedAccount p,newsMessage n where p.accountId = n.accountId";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					textPair = new TextPair();
					
					textPair.setAccountId(cursor.getString(0));
					textPair.setAccountName(cursor.getString(1));
					
					publishedAccounts.add(textPair);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return publishedAccounts;
	}

	/**
	 * Returns null for an account with no news rows, even when its publishedAccount row exists.
	 */
	public TextPair getPublishedAccount(String accountId) {
		TextPair account = null;
		Cursor cursor = null;
		
		try {
			String[] args = { accountId };
			String sql = "SELECT distinct p.accountId, p.accountName FROM publishedAccount p,newsMessage n where p.accountId = n.accountId and p.accountId = ?";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				account = new TextPair();
				
				account.setAccountId(cursor.getString(0));
				account.setAccountName(cursor.getString(1));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return account;
	}
	
	/**
	 * version is bound as decimal text, and the row is matched on appId exactly.
	 */
	public void updateAppIconVersion(String id, int version) {
		try {
			String sql = "update appInfo set iconver = ? where appId = ?";
			Object[] args = new String[] {String.valueOf(version), id};
			
			db.execSQL(sql, args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Upserts an appInfo row: the insert runs first, and the update below runs only if the insert
	 * returns -1.
	 */
	public void saveApp(ChatRecord app) {
		if (app != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("appId", app.getAppId());
				values.put("appName", app.getAppName());
				values.put("shortName", app.getShortName());
				values.put("packageName", app.getPackageName());
				values.put("activity", app.getActivity());
				values.put("infover", app.getInfover());
				values.put("sort", app.getSort());
				values.put("catagoryId", app.getCatagoryId());
				values.put("appType", app.getAppType());
				
				long count = db.insert("appInfo", null, values);
				
				// insert fails when the app exists, so update it instead
				if (count == -1) {
					// appId is dropped from the values, so the update changes only the other
					// fields and is keyed by the same appId in the where clause.
					values.remove("appId");
					db.update("appInfo", values, "appId = ?", new String[] {app.getAppId()});
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}

	/**
	 * Maps each appId to a SessionInfo holding infover, iconver and apkver. moveToNext on a fresh
	 * cursor lands on the first row, so the loop visits every row; a duplicated appId keeps the
	 * last row read.
	 */
	public Map getAppVersions() {
		Map appVersions = new HashMap();
		Cursor cursor = null;
		
		try {
			String sql = "select appId,infover,iconver,apkver from appInfo";
			
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				SessionInfo info = new SessionInfo();
				info.setInfover( cursor.getInt(cursor.getColumnIndex("infover")) );
				info.setIconver( cursor.getInt(cursor.getColumnIndex("iconver")) );
				info.setApkver( cursor.getInt(cursor.getColumnIndex("apkver")) );
				
				appVersions.put( cursor.getString(cursor.getColumnIndex("appId")), info );
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return appVersions;
	}
	
	/**
	 * Maps catagoryId to its iconver as an Integer.
	 */
	public Map getCategoryIconVersions() {
		Map versions = new HashMap();
		Cursor cursor = null;
		
		try {
			String sql = "select catagoryId,iconver from appcatagory";
			
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				versions.put(cursor.getString(0), cursor.getInt(1));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return versions;
	}

	/**
	 * Lists every app with state 1, in the order SQLite yields the rows.
	 */
	public List getApps() {
		List apps = new ArrayList();
		Cursor cursor = null;
		
		try {
			String sql = "select appId,appName,shortName,infover,packageName,activity from appInfo";
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				String appId = cursor.getString(cursor.getColumnIndex("appId"));
				String appName = cursor.getString(cursor.getColumnIndex("appName"));
				String shortName = cursor.getString(cursor.getColumnIndex("shortName"));
				int infover = cursor.getInt(cursor.getColumnIndex("infover"));
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String activity = cursor.getString(cursor.getColumnIndex("activity"));
				
				ChatRecord app = new ChatRecord();
				
				app.setAppId(appId);
				app.setAppName(appName);
				app.setShortName(shortName);
				app.setInfover(infover);
				app.setPackageName(packageName);
				app.setActivity(activity);
				app.setState(1);
				
				apps.add(app);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return apps;
	}

	/**
	 * Never returns null. When no row matches, the returned ChatRecord has no fields set, not even
	 * the appId or state.
	 */
	public ChatRecord getApp(String appId) {
		ChatRecord app = new ChatRecord();
		Cursor cursor = null;
		
		try {
			String sql = "select appName,shortName,infover,packageName,activity,catagoryId,appType from appInfo where appid = ?";
			String[] args = {appId};
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				String appName = cursor.getString(cursor.getColumnIndex("appName"));
				String shortName = cursor.getString(cursor.getColumnIndex("shortName"));
				int infover = cursor.getInt(cursor.getColumnIndex("infover"));
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String activity = cursor.getString(cursor.getColumnIndex("activity"));
				
				app.setAppId(appId);
				app.setAppName(appName);
				app.setShortName(shortName);
				app.setInfover(infover);
				app.setPackageName(packageName);
				app.setActivity(activity);
				// catagoryId and appType are read by positions 5 and 6 while the other fields use
				// getColumnIndex; both positions follow the select list.
				app.setCatagoryId( cursor.getString(5) );
				app.setAppType( (byte)cursor.getInt(6) );
				app.setState(1);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return app;
	}

	/**
	 * There is no catch here, so a delete error reaches the caller.
	 */
	public void deleteApp(String id) {
		db.delete("appInfo", "appId = ?", new String[] {id});
	}

	public void setCategoryIconVersion(String id, int version) {
		ContentValues values = new ContentValues();
		values.put("iconver", version);
		
		// The update runs only while the database is open; after close the call does nothing
		// instead of throwing.
		if (db.isOpen()) {
			db.update("appCatagory", values, "catagoryId = ?", new String[] {id});
		}
	}

	/**
	 * Upserts each category on its own, without a transaction: it updates by catagoryId first and
	 * inserts when nothing matched. A failure on one item is logged and the loop moves on, so the
	 * other items still save.
	 */
	public void saveCategories(List categories) {
		if (categories != null) {
			ContentValues values = null;
			elink.mobile.im.entity.GroupInfo category = null;
			
			for (Iterator iter = categories.iterator(); iter.hasNext();) {
				category = (elink.mobile.im.entity.GroupInfo)iter.next();
				
				try {
					values = new ContentValues();
					values.put("catagoryName", category.getCatagoryName());
					values.put("sort", category.getSort());
					
					int count = db.update("appCatagory", values, "catagoryId = ?",  new String[] {category.getCatagoryId()});
					
					if (count < 1) {
						// The id is added only for the insert, so the update never rewrites the
						// key.
						values.put("catagoryId", category.getCatagoryId());
						db.insert("appCatagory", null, values);
					}
				}
				catch (Exception e) {
					logger.log(Level.WARNING, "", e);
				}
			}
		}
	}

	public void deleteCategory(String id) {
		try {
			db.delete("appCatagory", "catagoryId = ?", new String[] {id});
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * The list always starts with a default entry with an empty id and a fixed name, followed by
	 * the stored categories in sort order. getAppsByCategory treats that empty id as apps with an
	 * empty or null catagoryId.
	 */
	public List getCategories() {
		Cursor cursor = null;
		List categories = new ArrayList();
		
		ShareInfo defaultCtg = new ShareInfo();
		defaultCtg.setCatagoryId("");
		defaultCtg.setCatagoryName("未分类");
		categories.add(defaultCtg);
		
		try {
			String sql = "select catagoryId,catagoryName,iconVer from appCatagory order by sort";
			cursor = db.rawQuery(sql, null);
			
			while (cursor.moveToNext()) {
				ShareInfo info = new ShareInfo();
				info.setCatagoryId( cursor.getString(0) );
				info.setCatagoryName( cursor.getString(1) );
				info.setIconVer( cursor.getString(2) );
				
				categories.add(info);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return categories;
	}

	public List getAppsByCategory(String category) {
		Cursor cursor = null;
		List apps = new ArrayList();
		
		try {
			// The empty-id case uses a literal query with "is null", because a NULL catagoryId
			// never equals a bound value.
			if ("".equals(category)) {
				cursor = db.rawQuery("select appId,appName,shortName,infover,packageName,activity,catagoryId,appType,iconver from appInfo where catagoryId = '' or catagoryId is null order by sort", null);
			}
			else {
				String sql = "select appId,appName,shortName,infover,packageName,activity,catagoryId,appType,iconver from appInfo where catagoryId = ? order by sort";
				cursor = db.rawQuery(sql, new String[] {category});
			}
			
			while (cursor.moveToNext()) {
				String appId = cursor.getString(cursor.getColumnIndex("appId"));
				String appName = cursor.getString(cursor.getColumnIndex("appName"));
				String shortName = cursor.getString(cursor.getColumnIndex("shortName"));
				int infover = cursor.getInt(cursor.getColumnIndex("infover"));
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String activity = cursor.getString(cursor.getColumnIndex("activity"));
				
				ChatRecord app = new ChatRecord();
				
				app.setAppId(appId);
				app.setAppName(appName);
				app.setShortName(shortName);
				app.setInfover(infover);
				app.setPackageName(packageName);
				app.setActivity(activity);
				app.setState(1);
				
				app.setCatagoryId( cursor.getString(cursor.getColumnIndex("catagoryId")) );
				app.setAppType((byte)cursor.getShort(cursor.getColumnIndex("appType")));
				// iconver is narrowed to byte here, while getAppVersions reads it as a full int.
				app.setIconver((byte)cursor.getShort(cursor.getColumnIndex("iconver")));
				
				apps.add(app);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return apps;
	}

	/**
	 * Skips a null list; otherwise it inserts the events without a callback and discards the
	 * result.
	 */
	public void saveCalendarEventsNoCallback (List events) {
		if (events != null) {
			insertCalendarEvents(events, null);
		}
	}
	
	/**
	 * Inserts all events in one all-or-nothing transaction. It returns 1 in every case; the
	 * outcome (0 ok, 1 failed) goes to the callback together with the same list. A null list
	 * writes nothing and still reports 0.
	 */
	public int insertCalendarEvents(List events, OnResultListener callback) {
		int result = 0;
		
		if (events != null) {
			try {
				db.beginTransaction();
				
				for (Iterator iter = events.iterator(); iter.hasNext();) {
					DownloadTask event = (DownloadTask)iter.next();
					
					Object[] args = new Object[] {
						event.getEventId(), event.getTitle(), event.getStartDate(),
						event.getEndDate(), event.getRemind(), event.getContent(), event.getType(), event.getTag()
					};
					db.execSQL("INSERT INTO calendarEvents(eventId,title,startDate,endDate,remind,content,type,tag) VALUES(?,?,?,?,?,?,?,?)", args);
				}
				
				db.setTransactionSuccessful();
			}
			catch(Exception e) {
				result = 1;			
				logger.log( Level.WARNING, "", e);
			}
			finally{
				db.endTransaction();
			}
		}
		
		if(callback != null) {
			callback.onResult(result, events);
		}
		
		return 1;
	}
	
	/**
	 * Deletes one calendar event by id; blank ids return 0.
	 */
	public int deleteCalendarEvent(String id) {
		int result = 0;
		
		if ((id != null) && !"".equals(id.trim())) {
			try {
				String[] args = { id };
				result = db.delete("calendarEvents", "eventID = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns events whose startDate lies in [start, end], both ends inclusive, with the
	 * millisecond bounds bound as decimal text. type and tag are not selected, and there is no
	 * catch.
	 */
	public List getCalendarEventsBetween(long start, long end) {
		List events = new ArrayList();
		Cursor cursor = null;
		DownloadTask event = null;
		
		String startTime = dateFormat.format(start);
		String endTime = dateFormat.format(end);
		
		try {
			String[] args = { String.valueOf(start), String.valueOf(end) };
			String sql = "SELECT eventId,title,startDate,endDate,remind,content FROM calendarEvents where startDate >= ? and startDate <= ? ";
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					event = new DownloadTask();
					event.setEventId(cursor.getString(0));
					event.setTitle(cursor.getString(1));
					event.setStartDate(cursor.getLong(2));
					event.setEndDate(cursor.getLong(3));
					event.setRemind(cursor.getLong(4));
					event.setContent(cursor.getString(5));
					
					events.add(event);
	
					cursor.moveToNext();
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return events;
	}
	
	/**
	 * Returns every calendar event without a filter. eventId is not selected, so the returned
	 * events have none set. There is no catch.
	 */
	public List getAllCalendarEvents() {
		Cursor cursor = null;
		DownloadTask event = null;
		Date today = new Date();
		long startTime = today.getTime();
		
		List events = new ArrayList();
		
		try {
			String sql = "SELECT title,startDate,endDate,remind,content FROM calendarEvents";
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i += 1) {
					event = new DownloadTask();
					event.setTitle(cursor.getString(0));
					event.setStartDate(cursor.getLong(1));
					event.setEndDate(cursor.getLong(2));
					event.setRemind(cursor.getLong(3));
					event.setContent(cursor.getString(4));
					
					events.add(event);
						
					cursor.moveToNext();
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return events;
	}
	
	/**
	 * Rewrites title, dates, remind and content by eventId; type and tag keep their stored values.
	 * A null eventId throws inside the try and is logged.
	 */
	public void updateCalendarEvent(DownloadTask event) {
		if (event != null) {
			try {
				ContentValues values = new ContentValues();
				values.put("title", event.getTitle());
				values.put("startDate", event.getStartDate());
				values.put("endDate", event.getEndDate());
				values.put("remind", event.getRemind());
				values.put("content", event.getContent());
				String[] args = new String[] { event.getEventId().toString() };
				db.update("calendarEvents", values, "eventId = ?", args);
			}
			catch (Exception e) {
				logger.log(Level.WARNING, "", e);
			}
		}
	}
	
	public int countCalendarEvents(long startTime, long endTime) {
		int count = 0;
		Cursor cursor = null;
		
		try {
			String[] args = { String.valueOf(startTime), String.valueOf(endTime) };
			// Half-open range: startDate >= startTime and < endTime. With events starting at 1000
			// and 2000, countCalendarEvents(1000, 2000) gives 1, while
			// getCalendarEventsBetween(1000, 2000) returns both.
			String sql = "SELECT COUNT(1) FROM calendarEvents where startDate >= ? and startDate < ? ";
			
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Stores one push under a fresh random UUID as msgId. getFromId goes into appId, getToId into
	 * title, getContent into content and getSendTime into pushTime; isunread is not written here.
	 * The callback gets 0 or 1, with null as its payload.
	 */
	public void saveAppPush(Protocol0x0925 message, OnResultListener callback) {
		int result = 0;
		
		try {
			String uuid = UUID.randomUUID().toString();
			Object[] args = new Object[] {
				uuid, message.getFromId(), message.getToId(),
				message.getContent(), message.getSendTime()
			};
			db.execSQL("INSERT INTO appPushMsg(msgId,appId,title,content,pushTime) VALUES(?,?,?,?,?)", args);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
			result = 1;
		}
		finally {
			if (callback != null) {
				callback.onResult(result, null);
			}
		}
	}
	
	public List getAppPushSummaries() {
		Cursor cursor = null;
		List pushInfos = new ArrayList();
		
		try {
			// One row per app: the sum of isunread as its unread count and the newest pushTime,
			// newest app first. The join with appinfo drops pushes whose appId has no app row.
			String sql = "select m.appId,i.appName,sum(m.isunread),max(pushTime) from apppushmsg m,appinfo i where m.appid = i.appid group by m.appId,i.appName order by max(pushTime) desc";
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst()) {
				for (int i = 0, cnt = cursor.getCount(); i < cnt; i += 1) {
					FileRecord record = new FileRecord();
					record.setAppId(cursor.getString(0));
					record.setAppName(cursor.getString(1));
					record.setIsUnread(cursor.getInt(2));
					record.setPushtime(cursor.getLong(3));
					
					pushInfos.add(record);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return pushInfos;
	}
	
	/**
	 * Lists one app's pushes newest first by pushTime.
	 */
	public List getAppPushMessages(String appId) {
		List messages = new ArrayList();
		Cursor cursor = null;
		
		try {
			String sql = "select appId,title,content,pushTime,msgId from apppushmsg where appid = ? order by pushtime desc";
			String[] args = new String[] {appId};
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst()) {
				for (int i = 0, cnt = cursor.getCount(); i < cnt; i += 1) {
					FileRecord record = new FileRecord();
					
					record.setAppId( cursor.getString(0) );
					record.setTitle( cursor.getString(1) );
					record.setContent( cursor.getString(2) );
					record.setPushtime( cursor.getLong(3) );
					record.setMsgId( cursor.getString(4) );
					
					messages.add(record);
					
					cursor.moveToNext();
				}
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return messages;
	}
	
	/**
	 * Returns the title of the app's newest push, or an empty string when it has none or on error.
	 */
	public String getLatestAppPushTitle(String appId) {
		String title = "";
		Cursor cursor = null;
		
		try {
			String sql = "select title from apppushmsg where appid = ? order by pushtime desc limit 1 offset 0";
			String[] args = new String[] {appId};
			cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
				title = cursor.getString(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if ((cursor != null)) {
				cursor.close();
			}
		}
		
		return title;
	}

	/**
	 * Deletes all pushes of one app. Only SQLException is caught.
	 */
	public void deleteAppPushMessages(String appId) {
		try {
			String sql = "delete from apppushmsg where appid = ?";
			db.execSQL(sql, new String[] {appId});
		}
		catch (SQLException e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Sets isunread from 1 to 0 for one app, so that app adds 0 to the sums in countUnreadAppPush
	 * and getAppPushSummaries.
	 */
	public void markAppPushRead(String appId) {
		try {
			String sql = "update apppushmsg set isunread = 0 where isunread = 1 and appid = ?";
			db.execSQL(sql, new String[] {appId});
		}
		catch (SQLException e) {
			logger.log(Level.WARNING, "", e);
		}
	}

	/**
	 * Totals isunread over all pushes, which is an unread count as long as the flag holds only 0
	 * or 1.
	 */
	public int countUnreadAppPush() {
		Cursor cursor = null;
		int result = 0;
		
		try {
			String sql = "select sum(isunread) from apppushmsg";
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Per-app form of countUnreadAppPush.
	 */
	public int countUnreadAppPushByApp(String appId) {
		int result = 0;
		Cursor cursor = null;
		
		try {
			String sql = "select sum(isunread) from apppushmsg where appId = ?";
			cursor = db.rawQuery(sql, new String[] { appId });
			
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "", e);
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	/**
	 * Sets signinFlag to 0 for one chat message, so getRecentContacts shows its stored text
	 * instead of the sign-in prompt. Only SQLException is caught.
	 */
	public void clearChatSigninFlag(String chatId) {
		try {
			Object[] args = new Object[] {chatId};
			String sql = "update ChatHisMsg set signinFlag = 0 where msgID = ?";
			
			db.execSQL(sql, args);
		}
		catch (SQLException e) {
			logger.log(Level.WARNING, "", e);
		}
	}
}
