/*
 * Tests the per-user message database under Robolectric. Each test opens it for the account "lisi"
 * and closes it afterwards. Rows are written through the database's save methods and read back
 * through its queries, so every assertion checks a full write-then-read round trip. Chat messages
 * go through an asynchronous queue, and each one is awaited before the next is written. The helper
 * builders at the end fill entity objects with fixed values, so assertions can compare exact
 * texts, sizes and times.
 */
package elink.mobile.im.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elink.mobile.im.contact.ChatMessage;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.GroupInfo;
import elink.mobile.im.contact.LoginInfo;
import elink.mobile.im.contact.PushMessage;
import elink.mobile.im.contact.UserProfile;
import elink.mobile.im.entity.ChatSession;
import elink.mobile.im.entity.DownloadTask;

/** The per-user message database: chats, recent entries, groups, file transfers, news, calendar. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
    private static final String SELF = "11111111-1111-1111-1111-111111111111";
    private static final String PEER = "22222222-2222-2222-2222-222222222222";
    /**
     * A fresh handle is taken in setUp and closed in tearDown, so no test reuses another's open
     * instance.
     */
    private MessageDatabase db;

    @Before
    public void setUp() {
        db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication(), "lisi");
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void peerMessagesListedInOrderCountedUnreadAndRecentEntryReplaced() throws Exception {
        // the peer's employee row: recent entries are joined with it
        ContactDatabase contacts = ContactDatabase.getInstance(RuntimeEnvironment.getApplication(), "lisi");
        Conversation peer = new Conversation();
        peer.setEmployeeId(UUID.fromString(PEER));
        peer.setUserName("wangwu");
        peer.setEmployeeName("王五");
        peer.setLastupdate(new Timestamp(0));
        contacts.updateEmployee(peer);

        // The timestamps rise (1000, 2000, 3000), which fixes the history order asserted below;
        // the two messages from the peer are unread and the own one is read.
        save(message("m1", PEER, SELF, "你好", 1000L, false));
        save(message("m2", SELF, PEER, "hi", 2000L, true));
        save(message("m3", PEER, SELF, "在吗", 3000L, false));

        // Both directions are given, so the history holds the peer's messages and the user's own
        // replies together.
        Map params = new HashMap();
        params.put("Sender_self", SELF);
        params.put("Receiver_friend", PEER);
        params.put("Sender_friend", PEER);
        params.put("Receiver_self", SELF);
        // Page 1 with size 10 fits all three rows, which come back oldest first.
        List history = db.getChatHistory(params, 1, 10);
        assertEquals(3, history.size());
        assertEquals(Arrays.asList("你好", "hi", "在吗"), Arrays.asList(
                ((ChatMessage) history.get(0)).getTxtMsg(), ((ChatMessage) history.get(1)).getTxtMsg(),
                ((ChatMessage) history.get(2)).getTxtMsg()));

        // Only the peer's unread messages m1 and m3 count, giving 2; m2 comes from SELF. Marking
        // m1 read leaves 1.
        assertEquals(2, db.countUnreadChatBySender(PEER, false));
        db.setChatReadById("m1", true);
        assertEquals(1, db.countUnreadChatBySender(PEER, false));

        // Both entries are for the same peer, and the later one replaces the earlier, so exactly
        // one entry with m3 remains.
        db.saveRecentContact(recent(PEER, "m1", 1000L));
        db.saveRecentContact(recent(PEER, "m3", 3000L));
        // Polls up to 100 times, 20 ms apart (about two seconds), until the contact row is
        // readable, then runs the joined query.
        for (int i = 0; i < 100 && contacts.getEmployeeById(PEER) == null; i++) Thread.sleep(20);
        List recents = db.getRecentContacts(10);
        assertEquals(1, recents.size());
        PushMessage entry = (PushMessage) recents.get(0);
        assertEquals("m3", entry.getMessageID());
        // recent() sets no text, so this text comes from the stored message m3.
        assertEquals("在吗", entry.getTxtMsg());
        assertEquals("王五", entry.getEmployeeName());
        contacts.close();
    }

    @Test
    public void groupSavedWithMembersAndOneRemoved() {
        String groupId = UUID.randomUUID().toString();
        LoginInfo group = new LoginInfo();
        group.setGUUID(groupId);
        group.setGName("项目组");
        group.setGType(1);
        group.setGCreater(SELF);
        db.saveGroup(group);
        List members = new ArrayList();
        members.add(member(groupId, SELF, "李四"));
        members.add(member(groupId, PEER, "王五"));
        // The method returns how many member rows it wrote, here both.
        assertEquals(2, db.saveGroupMembers(members));

        assertEquals("项目组", db.getGroup(groupId).getGName());
        assertEquals(2, db.getGroupMembers(groupId).size());
        // Takes UUIDs rather than strings, so the ids are parsed; only the peer's row is removed.
        db.deleteGroupMember(UUID.fromString(groupId), UUID.fromString(PEER));
        List left = db.getGroupMembers(groupId);
        assertEquals(1, left.size());
        assertEquals("李四", ((GroupInfo) left.get(0)).getPName());
    }

    @Test
    public void fileTransferFoundInItsTimeRange() {
        // f1 completed an hour ago (3600000 ms) and f2 ten days ago (10 × 86400000 ms), so only f1
        // falls within the last seven days.
        long now = System.currentTimeMillis();
        db.insertFileTransfer(transfer("f1", now - 3600000L));
        db.insertFileTransfer(transfer("f2", now - 10 * 86400000L));
        // as the file list asks: the later bound first, then the earlier one
        List lastWeek = db.getFileTransfersCompletedBetween(now, now - 7 * 86400000L);
        assertEquals(1, lastWeek.size());
        UserProfile found = (UserProfile) lastWeek.get(0);
        assertEquals("f1", found.getFileID());
        assertEquals("f1.doc", found.getFileName());
        assertEquals(2048.0, found.getFileSize().doubleValue(), 0);
    }

    @Test
    public void newsArticleAndCalendarEventSavedAndListed() throws Exception {
        ChatSession news = new ChatSession();
        news.setMessageID("n1");
        news.setAccountID("acc1");
        news.setCreateTime(new Timestamp(5000L));
        // The fully qualified name is the entity UserProfile, which is a different class from the
        // imported contact UserProfile used for file transfers.
        elink.mobile.im.entity.UserProfile article = new elink.mobile.im.entity.UserProfile();
        article.setNewsID("a1");
        article.setMessageID("n1");
        article.setTitle("公司新闻");
        article.setTopic("摘要");
        article.setTopicImgPath("a1.jpg");
        article.setIsHeadLine((short) 1);
        article.setCreateTime(new Timestamp(5000L));
        news.setMessages(Arrays.asList(article));
        final int[] outcome = { -1 };
        db.saveNews(Arrays.asList(news), new OnResultListener() {
            public void onResult(int action, Object data) { outcome[0] = action; }
        });
        assertEquals(0, outcome[0]);
        List listed = db.getNewsByAccount(1, 10, "acc1");
        assertEquals(1, listed.size());
        assertEquals("n1", ((ChatSession) listed.get(0)).getMessageID());
        List details = db.getNewsDetails("n1");
        assertEquals("公司新闻", ((elink.mobile.im.entity.UserProfile) details.get(0)).getTitle());

        // Events start at 10000 and 50000 ms and each lasts an hour; no listener is passed.
        db.insertCalendarEvents(Arrays.asList(event("e1", 10000L), event("e2", 50000L)), null);
        // Only e1 starts inside 0–20000. e1 ends at 3610000, yet it is listed, so the range does
        // not require the end to fall inside it.
        List inRange = db.getCalendarEventsBetween(0L, 20000L);
        assertEquals(1, inRange.size());
        assertEquals("e1", ((DownloadTask) inRange.get(0)).getEventId());
        assertEquals("会议", ((DownloadTask) inRange.get(0)).getTitle());
    }

    /**
     * Enqueues one message and blocks up to 5 s on the latch that the listener releases; the test
     * expects the listener's action to be 0.
     */
    private void save(ChatMessage message) throws InterruptedException {
        final CountDownLatch written = new CountDownLatch(1);
        final int[] outcome = { -1 };
        db.enqueueChatMessage(message, new OnResultListener() {
            public void onResult(int action, Object data) {
                outcome[0] = action;
                written.countDown();
            }
        });
        assertTrue(written.await(5, TimeUnit.SECONDS));
        assertEquals(0, outcome[0]);
    }

    private static ChatMessage message(String id, String from, String to, String text, long time, boolean read) {
        ChatMessage message = new ChatMessage(from, id, "1", text, time);
        message.setReceiver(to);
        message.setRead(read);
        return message;
    }

    /**
     * Sets only peer, message id and time; text and name come from the database.
     */
    private static PushMessage recent(String peer, String messageId, long time) {
        PushMessage entry = new PushMessage();
        entry.setEmployeeId(peer);
        entry.setMessageID(messageId);
        entry.setLastTime(new Timestamp(time));
        return entry;
    }

    private static GroupInfo member(String groupId, String employeeId, String name) {
        GroupInfo member = new GroupInfo();
        member.setGUUID(groupId);
        member.setEmployeeId(employeeId);
        member.setPName(name);
        member.setPType(2);
        member.setPGender(1);
        return member;
    }

    /**
     * Every transfer has size 2048 and the name fileId + ".doc", which the time-range test checks
     * exactly.
     */
    private static UserProfile transfer(String fileId, long completed) {
        UserProfile file = new UserProfile();
        file.setFileID(fileId);
        file.setMessageID("msg-" + fileId);
        file.setSenderUUID(SELF);
        file.setReceiverUUID(PEER);
        file.setFileName(fileId + ".doc");
        file.setFileSize(2048.0);
        file.setSavePathName("/sdcard/" + fileId + ".doc");
        file.setCompleteTime(new Timestamp(completed));
        file.setStatus(1);
        return file;
    }

    /**
     * Every event lasts one hour (3600000 ms) from its start and has the same title.
     */
    private static DownloadTask event(String id, long start) {
        DownloadTask event = new DownloadTask();
        event.setEventId(id);
        event.setTitle("会议");
        event.setStartDate(start);
        event.setEndDate(start + 3600000L);
        event.setContent("周会");
        return event;
    }
}
