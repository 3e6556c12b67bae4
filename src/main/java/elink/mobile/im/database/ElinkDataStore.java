/*
 * Keeps one process-wide store over the ElinkDB database, holding remembered login records
 * (employee id, user name, password, last login time) and key/value system settings. getInstance
 * lazily builds the store under the class lock. Its constructor gets the shared ElinkDbHelper and
 * opens a writable connection, falling back to a read-only one. Every read and write method uses
 * that one connection, and the two update methods work as upserts by inserting when no row
 * matched. close releases the connection and helper and clears the singleton, so the next
 * getInstance starts over with a new helper and connection.
 */
package elink.mobile.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import elink.mobile.im.contact.Post;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 用于保存登录历史记录和系统参数信息.<br>
 */
public class ElinkDataStore
{
    private static final String logTag = ElinkDataStore.class.getName();
    /**
     * Warnings from the write and profile methods go to this java.util.logging logger named after
     * the class, with an empty message and the caught exception attached.
     */
    private static final Logger logger = Logger.getLogger(logTag);

    /**
     * Set only by getInstance and reset to null by close, which lets a later getInstance build a
     * new store.
     */
    private static ElinkDataStore instance = null;

    /**
     * Comes from ElinkDbHelper.getInstance; close closes it and then nulls it.
     */
    private ElinkDbHelper dbHelper;

    /**
     * Opened once in the constructor and used by every query; it is read-only when the writable
     * open threw.
     */
    private SQLiteDatabase database = null;

    /**
     * 保存一个连接<br>
     * 定义数据库连接对象，同步方式初始化<br>
     * 尝试用于获取一个可写连接，异常则用可读连接<br>
     */
    private ElinkDataStore(Context context)
    {
        // The class lock is reentrant, so this does not block when called from getInstance, which
        // already holds it; the null check means the helper and connection are set only while no
        // store exists yet.
        synchronized (ElinkDataStore.class)
        {
            if (instance == null)
            {
                this.dbHelper = ElinkDbHelper.getInstance(context);
                try
                {
                    this.database = dbHelper.getWritableDatabase();
                }
                catch (Exception e)
                {
                    // If getReadableDatabase also throws, the exception leaves the constructor and
                    // getInstance, and instance stays null.
                    this.database = dbHelper.getReadableDatabase();
                }
            }
        }
    }

    /**
     * 获取实例，懒加载方式实例化
     * 
     * @param context
     *            上下文
     */
    public static ElinkDataStore getInstance(Context context)
    {
        ElinkDataStore result;
        // Fast path without the lock once the store exists; otherwise lock and check again, so
        // concurrent first callers build only one store.
        if (instance != null)
        {
            result = instance;
        }
        else
        {
            synchronized (ElinkDataStore.class)
            {
                if (instance == null)
                {
                    instance = new ElinkDataStore(context);
                }
            }
            result = instance;
        }
        return result;
    }

    /**
     * close方法，关闭数据库连接
     */
    public void close()
    {
        // Closes the connection first, then the helper; ElinkDbHelper.close also clears that
        // helper's own singleton, so both layers are rebuilt on the next getInstance.
        if (database != null)
        {
            database.close();
        }
        if (dbHelper != null)
        {
            dbHelper.close();
            dbHelper = null;
        }
        // This object keeps its closed connection, so callers must get a new store through
        // getInstance rather than reuse this one.
        instance = null;
    }

    /**
     * 插入一条用户登录记录
     * 
     * @param post
     *            实体
     * @return 数据返回结果
     */
    public int insertLoginRecord(Post post)
    {
        int result = 0;

        // A null post returns 0 and writes nothing.
        if (post == null)
        {
            return result;
        }

        try
        {
            ContentValues values = new ContentValues();
            values.put("employeeId", post.getEmployeeId());
            values.put("userName", post.getUserName());
            values.put("passwd", post.getPasswd());
            // Timestamp.toString writes year-first text that getLoginHistory parses back with
            // Timestamp.valueOf; a null time throws here, and the catch logs it and returns 0.
            values.put("lastLoginTime", post.getLastLoginTime().toString());

            // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, for
            // example on a duplicate employeeId primary key; the long is cast to int.
            result = (int) (database
                    .insert("loginHistory", "employeeId", values));
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
        }

        return result;
    }

    /**
     * 更新一条用户登录记录
     * 
     * @param post
     *            实体
     * @return 数据返回结果
     */
    public int updateLoginRecord(Post post)
    {
        int result = 0;

        if (post != null)
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("userName", post.getUserName());
                values.put("passwd", post.getPasswd());
                values.put("lastLoginTime", post.getLastLoginTime().toString());

                String[] whereArgs = new String[] { post.getEmployeeId() };
                // Only the row keyed by employeeId changes; update returns the number of changed
                // rows, 0 or 1 since employeeId is the primary key.
                result = database.update("loginHistory", values,
                        "employeeId = ?", whereArgs);
                // When no row matched, the record is inserted and the result becomes the new row
                // ID. For example, update returns 0 and insert then returns 3, so the caller sees
                // a count after an update and a row ID after an insert.
                if (result <= 0)
                {
                    result = insertLoginRecord(post);
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "", e);
            }
        }

        return result;
    }

    /**
     * 获取全部登录记录
     * 
     * @return 数据结果集
     */
    public List getLoginHistory()
    {
        Cursor cursor = null;
        List loginHistorys = new ArrayList();

        try
        {
            StringBuffer sql = new StringBuffer();
            // Newest first: lastLoginTime holds Timestamp.toString text, whose year-first fixed
            // field order makes descending text order match time order.
            sql.append("SELECT ").append(
                    "lh.employeeId,lh.userName, "
                            + "lh.passwd,lh.lastLoginTime ").append(
                    "FROM loginHistory lh ").append(
                    "ORDER BY lastLoginTime DESC");

            // There is no catch here, so a query or parse failure reaches the caller after finally
            // closes the cursor; Timestamp.valueOf rejecting a malformed lastLoginTime is one such
            // failure.
            cursor = database.rawQuery(sql.toString(), null);

            if (cursor.moveToFirst())
            {
                // Reads exactly getCount rows, advancing after each one; column indexes follow the
                // SELECT order employeeId, userName, passwd, lastLoginTime. An empty table makes
                // moveToFirst false, so the list comes back empty.
                for (int i = 0; i < cursor.getCount(); ++i)
                {
                    Post item = new Post();
                    item.setEmployeeId(cursor.getString(0));
                    item.setUserName(cursor.getString(1));
                    item.setPasswd(cursor.getString(2));
                    item.setLastLoginTime(Timestamp.valueOf(cursor.getString(3)));

                    loginHistorys.add(item);
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return loginHistorys;
    }

    /**
     * 插入系统参数
     * 
     * @param key
     *            参数的键Key
     * @param value
     *            参数的值Value值
     * @return int
     */
    public int insertProfile(String key, String value)
    {
        int result = 0;

        // A null or empty key or value returns 0 and writes nothing.
        if (key == null || "".equals(key) || value == null
                || "".equals(value))
        {
            return result;
        }

        try
        {
            ContentValues values = new ContentValues();
            values.put("valKey", key);
            values.put("value", value);

            // Returns the new row ID, or -1 when the insert fails, for example when valKey already
            // exists as the primary key; updateProfile therefore tries an update first.
            result = (int) (database
                    .insert("SysProfile", "valKey", values));
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);

        }

        return result;
    }

    /**
     * 更新系统参数
     * 
     * @param key
     *            参数的键Key
     * @param value
     *            参数的值Value值
     * @return int
     */
    public int updateProfile(String key, String value)
    {
        int result = 0;
        if (key != null && !"".equals(key) && value != null
                && !"".equals(value))
        {
            try
            {
                ContentValues values = new ContentValues();
                values.put("value", value);

                String[] whereArgs = new String[] { key };
                // Only the value of the matching key is rewritten; valKey is the primary key, so
                // at most one row changes.
                result = database.update("SysProfile", values,
                        "valKey = ?", whereArgs);
                // For a key with no row yet, this falls back to insertProfile, so the first save
                // of a key returns a row ID instead of a count.
                if (result <= 0)
                {
                    result = this.insertProfile(key, value);
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "", e);
            }
        }

        return result;
    }

    /**
     * 获取系统参数
     * 
     * @param key
     *            参数的键Key
     * @return String
     */
    public String getProfile(String key)
    {
        Cursor cursor = null;

        // A missing key and a failed query both yield the empty string, so callers cannot tell
        // them apart; any caught exception is logged.
        String value = "";

        try
        {
            String[] keyArray = new String[] { key };
            cursor = database.rawQuery(
                    "SELECT value FROM SysProfile WHERE valKey = ?",
                    keyArray);
            // Only the first row is read; valKey is the primary key, so there is at most one.
            if (cursor.moveToFirst())
            {
                value = cursor.getString(0);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return value;
    }
}
