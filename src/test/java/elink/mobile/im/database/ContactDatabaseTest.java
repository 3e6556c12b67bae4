/*
 * Robolectric tests for the per-user ContactDatabase and the ElinkDataStore login records. The
 * first test stores an employee through updateEmployee and polls until the background writer has
 * saved it. It then adds a head picture and reads the employee back by id and by differently cased
 * user name. The second holds a transaction so a new employee and a repeat of a stored one land in
 * one writer batch, then checks the new one is saved. The third saves three logins for two users
 * and checks one row per user, newest first.
 */
package elink.mobile.im.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.Post;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.start.Host;

/** Employees with their head picture (per-user database) and the saved logins (ElinkDB). */
@RunWith(RobolectricTestRunner.class)
public class ContactDatabaseTest {
    /**
     * Each test opens only one of these, so the other stays null.
     */
    private ContactDatabase contacts;
    private ElinkDataStore logins;

    @After
    public void tearDown() {
        // Null checks are needed because the other database was never opened in that test.
        if (contacts != null) contacts.close();
        if (logins != null) logins.close();
    }

    @Test
    public void employeeWithHeadPictureReadByIdAndUserName() throws Exception {
        contacts = ContactDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan");
        UUID id = UUID.randomUUID();
        Conversation employee = new Conversation();
        employee.setEmployeeId(id);
        employee.setUserName("zhangsan");
        employee.setEmployeeName("张三");
        employee.setDuty("工程师");
        employee.setGender(1);
        employee.setVer(3);
        employee.setLastupdate(new Timestamp(System.currentTimeMillis()));
        // no row yet: the update misses and the employee goes to the background writer
        assertEquals(1, contacts.updateEmployee(employee));

        // Polls up to 100 times with 20 ms sleeps, about 2 seconds in all, because the write
        // happens on the writer thread; stored stays null if it never lands.
        Conversation stored = null;
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(20);
            stored = contacts.getEmployeeById(id.toString());
        }
        assertNotNull(stored);

        // Takes the head object from the stored employee and fills in id, path, time and version 5
        // before inserting it.
        Quote head = stored.getHeadico();
        head.setEmployeeId(id.toString());
        head.setPicSavePath("/sdcard/head/" + id + ".png");
        head.setLastupdate(new Timestamp(System.currentTimeMillis()));
        head.setVer(5);
        contacts.insertHeadPicture(head);

        // A fresh read must return the employee joined with its new head picture, so path and
        // version 5 come back with it.
        Conversation byId = contacts.getEmployeeById(id.toString());
        assertEquals("张三", byId.getEmployeeName());
        assertEquals("工程师", byId.getDuty());
        assertEquals(1, byId.getGender());
        assertEquals("/sdcard/head/" + id + ".png", byId.getHeadico().getPicSavePath());
        assertEquals(5, byId.getHeadico().getVer());

        // ZhangSan must find the row stored as zhangsan, so the test requires the user name lookup
        // to ignore case.
        Conversation byName = contacts.getEmployeeByUserName("ZhangSan");
        assertEquals(id, byName.getEmployeeId());
        assertEquals("/sdcard/head/" + id + ".png", byName.getHeadico().getPicSavePath());
    }

    /** An employee queued again after the writer stored it (two messages from a new sender) costs no other row of its batch. */
    @Test
    public void employeeQueuedAgainLosesNoOtherRowOfItsBatch() throws Exception {
        contacts = ContactDatabase.getInstance(RuntimeEnvironment.getApplication(), "zhangsan");
        Conversation sender = employee("王五"), other = employee("赵六");
        contacts.enqueueEmployee(sender);
        // Waits until the writer has stored the sender, so the later enqueue of the same employee
        // repeats a stored row.
        assertTrue(Host.idleUntil(() -> contacts.getEmployeeById(sender.getEmployeeId().toString()) != null, 10000));
        // Reads the private db field by reflection so the test can hold a transaction on it.
        java.lang.reflect.Field field = ContactDatabase.class.getDeclaredField("db");
        field.setAccessible(true);
        android.database.sqlite.SQLiteDatabase db = (android.database.sqlite.SQLiteDatabase) field.get(contacts);
        db.beginTransaction(); // the writer waits for it, so both land in one batch
        // Both enqueues happen while the transaction is open, so the writer takes them together
        // once it ends.
        contacts.enqueueEmployee(other);
        contacts.enqueueEmployee(sender);
        // Ends without setTransactionSuccessful; nothing was written inside it, and ending it only
        // lets the writer go on.
        db.endTransaction();
        // Passes only if the other employee is saved despite the repeated sender in the same
        // batch.
        assertTrue(Host.idleUntil(() -> contacts.getEmployeeById(other.getEmployeeId().toString()) != null, 10000));
    }

    /**
     * Minimal employee: a random id, a name and the current time, with other fields left at their
     * defaults.
     */
    private static Conversation employee(String name) {
        Conversation employee = new Conversation();
        employee.setEmployeeId(UUID.randomUUID());
        employee.setEmployeeName(name);
        employee.setLastupdate(new Timestamp(System.currentTimeMillis()));
        return employee;
    }

    @Test
    public void loginRecordRememberedPerUserAndListedNewestFirst() {
        logins = ElinkDataStore.getInstance(RuntimeEnvironment.getApplication());
        // Times 1000, 2000 and 3000 ms fix the order: after the third call alice is newest at 3000
        // and bob second at 2000.
        logins.updateLoginRecord(login("e1", "alice", "pw1", 1000L));
        logins.updateLoginRecord(login("e2", "bob", "pw2", 2000L));
        // the same user again replaces the row with the new password and time
        logins.updateLoginRecord(login("e1", "alice", "pw3", 3000L));

        // Two rows, not three, because the second alice login replaced the first.
        List history = logins.getLoginHistory();
        assertEquals(2, history.size());
        Post first = (Post) history.get(0);
        assertEquals("alice", first.getUserName());
        // Password and time come from the latest call for alice, pw3 and 3000.
        assertEquals("pw3", first.getPasswd());
        assertEquals(3000L, first.getLastLoginTime().getTime());
        assertEquals("bob", ((Post) history.get(1)).getUserName());
    }

    /**
     * Builds a login record, taking the login time in epoch milliseconds.
     */
    private static Post login(String employeeId, String user, String password, long time) {
        Post post = new Post();
        post.setEmployeeId(employeeId);
        post.setUserName(user);
        post.setPasswd(password);
        post.setLastLoginTime(new Timestamp(time));
        return post;
    }
}
