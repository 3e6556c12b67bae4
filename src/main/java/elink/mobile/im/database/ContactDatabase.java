/*
 * Keeps a local SQLite copy of the directory: employees, departments, department-employee
 * mappings, head pictures, vCard properties and domains. One shared instance, made by getInstance
 * and discarded by close, serves reads and in-place updates on the caller's thread. New employee,
 * department, mapping and vCard rows are queued instead. For each kind, a background thread
 * started by the first enqueue drains its queue in transactions and waits on a static lock while
 * the queue is empty. Employee and department updates fall back to these queues when no row
 * matched, so their return of 1 means queued, not written. Most methods catch and log failures and
 * return null, zero, an empty collection or what they had built so far.
 */
package elink.mobile.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elink.mobile.im.attachment.VCard;
import elink.mobile.im.contact.Account;
import elink.mobile.im.contact.Attachment;
import elink.mobile.im.contact.Badge;
import elink.mobile.im.contact.Contact;
import elink.mobile.im.contact.Conversation;
import elink.mobile.im.contact.Quote;
import elink.mobile.im.entity.ChatHistory;
import elink.mobile.im.util.PinyinUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ContactDatabase
{

    /**
     * TAG is both the Android log tag and the java.util.logging logger name. Some methods log
     * through Log and others through LOGGER, so failures end up in two different sinks.
     */
    private static final String       TAG                = ContactDatabase.class.getName();
    private static final Logger       LOGGER             = Logger.getLogger(TAG);

    /**
     * 已打开的数据库
     */
    private SQLiteDatabase            db                 = null;

    /**
     * Created and started lazily by enqueueEmployee and only told to stop by close; it is the only
     * code that polls pendingEmployees.
     */
    private EmployeeWriter            employeeWriter;

    /**
     * Static, so an instance built after close shares this monitor with the old one.
     * enqueueEmployee holds it for the duplicate scan and the offer, and EmployeeWriter waits on
     * it while the queue is empty.
     */
    private static final Object       employeeLock       = new Object();

    /**
     * Raw FIFO of Conversation objects waiting to be inserted; the writer polls at most 100 of
     * them per transaction.
     */
    private ConcurrentLinkedQueue     pendingEmployees   = new ConcurrentLinkedQueue();

    private VcardWriter               vcardWriter;

    private static final Object       vcardLock          = new Object();

    /**
     * Keyed by employee id, with the raw vCard text as the value. A second enqueue for the same id
     * before the writer reaches it replaces the first text instead of queueing both.
     */
    private ConcurrentHashMap         pendingVcards      = new ConcurrentHashMap();

    private DepartmentWriter          departmentWriter;

    private static final Object       departmentLock     = new Object();

    /**
     * FIFO of Contact objects waiting for DepartmentWriter. Unlike the employee queue, nothing
     * checks for a departId that is already waiting.
     */
    private ConcurrentLinkedQueue     pendingDepartments = new ConcurrentLinkedQueue();

    private MapDepEmpWriter           mapDepEmpWriter;

    private static final Object       mapDepEmpLock      = new Object();

    /**
     * FIFO of Badge objects waiting for MapDepEmpWriter, one map_dep_emp row each.
     */
    private ConcurrentLinkedQueue     pendingMapDepEmps  = new ConcurrentLinkedQueue();

    /**
     * Kept so that close can release the helper; close sets it back to null.
     */
    private PersonDbHelper            helper             = null;

    /**
     * Cleared by close, so the next getInstance builds a fresh object with empty queues and
     * writers that have not been started.
     */
    private static ContactDatabase instance           = null;

    /**
     * 创建实例。
     * context 上下文环境，dbName 数据库名.
     */
    private ContactDatabase(Context context,String dbName)
    {
        // getInstance calls this while it holds the class lock and before it assigns instance, so
        // on that path the check sees null and the helper is opened. If getWritableDatabase throws
        // any exception, the handle from getReadableDatabase is used instead.
        synchronized (ContactDatabase.class)
        {
            if (instance == null)
            {
                helper = PersonDbHelper.getInstance(context,dbName);

                try
                {
                    db = helper.getWritableDatabase();
                }
                catch (Exception e)
                {
                    db = helper.getReadableDatabase();
                }
            }
        }
    }

    /**
     * 获得管理者实例。
     * 
     * @return 单例实例
     */
    public static ContactDatabase getInstance(Context context,String dbName)
    {
    	// This fast path reads instance without taking the lock. Once an instance exists, the
    	// context and dbName arguments are ignored, so asking for a different dbName opens nothing
    	// new until close has reset instance.
    	if(instance != null){
    		return instance;
    	}else{
    		// The second check under the class lock stops two threads that both saw null from each
    		// building an instance.
    		synchronized (ContactDatabase.class)
            {
                if (instance == null)
                {
                	instance = new ContactDatabase(context,dbName);
                }
            }
    		return instance;
    	}
    }

	public void close()
	{
		// Each writer's stop flag is only set here. A writer reads it at the top of its loop, so a
		// batch already being written is not interrupted. Items still in the queues are not
		// flushed by close.
		if ((employeeWriter != null) && !employeeWriter.isStopRequested())
		{
			employeeWriter.setStopRequested(true);
		}
		if ((vcardWriter != null) && !vcardWriter.isStopRequested())
		{
			vcardWriter.setStopRequested(true);
		}
		if ((departmentWriter != null) && !departmentWriter.isStopRequested())
		{
			departmentWriter.setStopRequested(true);
		}
		if ((mapDepEmpWriter != null) && !mapDepEmpWriter.isStopRequested())
		{
			mapDepEmpWriter.setStopRequested(true);
		}
		if (null != db)
		{
			db.close();
		}
		if (null != helper)
		{
			helper.close();
			helper = null;
		}
		// With instance reset, a later getInstance opens the helper and database again.
		instance = null;
	}

    /**
     * 析构函数。
     * 
     * @exception Throwable the Throwable.
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        // This only delegates to Object.finalize. Nothing here closes db or stops the writers, so
        // close has to be called to release them.
        super.finalize();
    }

    /**
     * Starts the writer thread lazily on the first call. Offering before notifying lets a woken
     * writer find the item. An id already waiting in the queue is not queued again, so one batch
     * never inserts it twice. Always returns 1, which means queued, not written.
     */
    public int enqueueEmployee(Conversation employee)
    {
        synchronized (employeeLock)
        {
            if (null == employeeWriter)
            {
                employeeWriter = new EmployeeWriter();
                employeeWriter.start();
            }
            // The scan calls getEmployeeId().equals, so a null id on the new employee throws out
            // of this method. Only items still waiting are compared. An employee the writer has
            // already polled can be queued again, and its second insert then fails on its own row
            // in writeBatch.
            for (Object queued : pendingEmployees)
                if (employee.getEmployeeId().equals(((Conversation) queued).getEmployeeId())) return 1;
            pendingEmployees.offer(employee);
            employeeLock.notifyAll();
        }
        return 1;
    }

    /**
     * Tries an in-place UPDATE by EmployeeId first and hands the object to enqueueEmployee only
     * when no row matched. The result is the matched row count, 1 when the object was queued, or 0
     * for a null employee or any exception.
     */
    public int updateEmployee(Conversation employee)
    {
        int returnCode = 0;
        try
        {
            if (null != employee)
            {
                StringBuffer searchWord = new StringBuffer();
                try
                {           
                    // The word is built from two joins of the employee name. If the full-pinyin
                    // join gives "abc" and the chars join gives "a", the stored word is "abc,a".
                    // Unlike EmployeeWriter.writeBatch, the comma and second part are always
                    // appended, so equal joins "ab" and "ab" give "ab,ab".
                    searchWord.append(PinyinUtils.joinPinyin(PinyinUtils.getPinyinArray(employee.getEmployeeName()),""));
                    searchWord.append(",");
                    searchWord.append(PinyinUtils.joinPinyin(PinyinUtils.getPinyinCharsArray(employee.getEmployeeName(),false),""));
        
                }
                catch (NullPointerException e){
                    // A NullPointerException from the pinyin helpers keeps whatever was appended
                    // before it, possibly nothing, and the update still goes ahead.
                    Log.e(TAG, "", e);
                }
                
                // The word is set on the object because SearchWord below is read back from it. A
                // queued insert recomputes the word in writeBatch anyway.
                employee.setSearchWord(searchWord.toString());

                ContentValues values = new ContentValues();

                // getEmployeeId and getLastupdate are dereferenced with toString. If either is
                // null the exception is logged and 0 is returned, and the employee is not queued.
                values.put("employeeID", employee.getEmployeeId().toString());
                values.put("UserName", employee.getUserName());
                values.put("EmployeeName", employee.getEmployeeName());
                values.put("Duty", employee.getDuty());
                values.put("Gender", employee.getGender());
                values.put("deleted", employee.getDeleted());
                values.put("SearchWord", employee.getSearchWord());
                values.put("Ver", employee.getVer());
                // lastupdate is stored as Timestamp.toString text, the form that Timestamp.valueOf
                // parses when getEmployeeById reads the row back.
                values.put("lastupdate", employee.getLastupdate().toString());
                String[] whereArgs = new String[1];
                whereArgs[0] = employee.getEmployeeId().toString();
                returnCode = db.update("Employee", values, "EmployeeId = ?",whereArgs);
                // Zero rows means no Employee row has this id, so the object goes to the insert
                // queue, and the 1 from enqueueEmployee becomes the result.
                if(0 == returnCode){
                	returnCode = enqueueEmployee(employee);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        return returnCode;
    }

    public synchronized int enqueueVcard(String employeeId, String vcard)
    {
        // The monitor on this instance only guards the lazy start of the writer. The put happens
        // before the notify, so a woken VcardWriter finds the entry.
        if (null == vcardWriter)
        {
        	vcardWriter = new VcardWriter();
        	vcardWriter.start();
        }
        // ConcurrentHashMap rejects null keys and values, so a null employeeId or vcard throws
        // NullPointerException to the caller instead of being queued.
        pendingVcards.put(employeeId, vcard);
        synchronized (vcardLock)
        {
            vcardLock.notifyAll();
        }
        return 1;
    }
    
    public int deleteEmployeeVcard(String employeeId)
    {
        int result = 0;
        // A null or blank id returns 0 without touching the database. Otherwise the result is the
        // number of employeeVcard rows removed, which is every property of that employee, or 0 on
        // exception.
        if (null == employeeId || "".equals(employeeId.trim()))
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {
            /**
             * 执行语句
             */
            String whereClause = "EmployeeId = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = employeeId;
            result = db.delete("employeeVcard", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }

        return result;
    }

    public int insertHeadPicture(Quote headPic)
    {
        // The result is the row id from SQLiteDatabase.insert narrowed to int. It is -1 when
        // SQLite reports a failed insert, and 0 for null input or an exception such as a null
        // lastupdate.
        int insertId = 0;
        if (null == headPic)
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("Employeeid", headPic.getEmployeeId());
            cv.put("Ver",headPic.getVer());
            cv.put("picSavePath", headPic.getPicSavePath());
            cv.put("lastupdate", headPic.getLastupdate().toString());
            // cv always holds four keys here, so the EmployeeId nullColumnHack has no effect on
            // this insert.
            insertId = (int) db.insert("Headico", "EmployeeId", cv);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        return insertId;
    }
    
    public Quote getHeadPicture(String employeeId)
    {
        // Only the first matching row is read. The lastupdate text is parsed with
        // Timestamp.valueOf; if it is null or malformed, the exception is logged and the Quote
        // already built is returned without a lastupdate.
        Quote headPic = null;
        String sql = "SELECT EmployeeId, ver, picSavePath, lastupdate FROM Headico WHERE employeeid = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = employeeId;
        Cursor dbCursor = null;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                headPic = new Quote();
                headPic.setEmployeeId(dbCursor.getString(0));
                headPic.setVer(dbCursor.getInt(1));
                headPic.setPicSavePath(dbCursor.getString(2));
                headPic.setLastupdate(Timestamp.valueOf(dbCursor.getString(3)));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return headPic;
    }

    public List getEmployeeSummaries(List employee){
        // Runs one query per id in the list and keeps only the first row for each id. An employee
        // mapped to several departments therefore gets one department name, and an id with no
        // Employee row or no map_dep_emp row is skipped. An exception, including a non-String
        // element, stops the loop and returns the summaries built so far.
        List EmployeelList = new ArrayList();
        // 此sql的目的是要得到入参列表中employee的姓名和性别，以及员工所在的部门
        String sql = 
                 "SELECT "
                +" em.employeeId, em.userName, em.employeeName, em.duty, em.gender, "
                +" em.deleted, em.searchWord, em.ver, em.lastupdate,"
                +" d.departId, d.departName"
                +" FROM employee em, map_dep_emp mde "
                +" left outer join Department d on (mde.departId = d.departId)"
                + " WHERE mde.employeeid = em.employeeid AND em.employeeId = ?";
                
        Cursor dbCursor = null;
        try
        {
            for (int i = 0; i < employee.size(); i++)
            {
                String[] selectionArgs = new String[1];
                selectionArgs[0] = (String) employee.get(i);
                // The cursor from the previous id is closed before the variable is reused; the
                // finally block only closes the last one.
                if (dbCursor != null)
                {
                    dbCursor.close();
                }
                dbCursor = db.rawQuery(sql, selectionArgs);
                // 将游标移动到第一行，结果集为空时返回false
                if (dbCursor.moveToFirst())
                {
                    ChatHistory EmployeeSummary = new ChatHistory();
                    // The local employeename holds the employeeId column, and the local username
                    // holds the employeeName column.
                    String employeename = dbCursor.getString(dbCursor.getColumnIndex("employeeId"));
                    String username = dbCursor.getString(dbCursor.getColumnIndex("employeeName"));
                    int empGender = dbCursor.getInt(dbCursor.getColumnIndex("gender"));
                    EmployeeSummary.setId(employeename);
                    EmployeeSummary.setName(username);
                    // For every summary, count is fixed at 1, level carries the gender value and
                    // flag is fixed at 1.
                    EmployeeSummary.setCount(1);
                    EmployeeSummary.setLevel(empGender);
                    EmployeeSummary.setFlag((byte) 1);
                    // departName comes through the left join on Department, so it is null when the
                    // mapped departId has no Department row.
                    String departName = dbCursor.getString(dbCursor.getColumnIndex("departName"));
                    EmployeeSummary.setContent(departName);
                    
                    EmployeelList.add(EmployeeSummary);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return EmployeelList;
    }
    
    public int deleteHeadPicture(String employeeId)
    {
        int result = 0;
        // Only null is rejected here. An empty or blank id still runs the delete, which removes
        // only a row stored with that exact id. The result is the number of rows deleted, or 0 on
        // exception.
        if (null == employeeId)
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {
            /**
             * 执行语句
             */
            String whereClause = "EmployeeId=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = employeeId;
            result = db.delete("Headico", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        return result;
    }

    /**
     * The e-card handlers call getEmployeeById, updateEmployee, deleteEmployeeVcard and
     * enqueueVcard under these names.
     */
    public Conversation find(String employeeId)
    {
        return getEmployeeById(employeeId);
    }

    public int update(Conversation employee)
    {
        return updateEmployee(employee);
    }

    public int remove(String employeeId)
    {
        return deleteEmployeeVcard(employeeId);
    }

    public int saveCard(String employeeId, String vcard)
    {
        return enqueueVcard(employeeId, vcard);
    }

    public Conversation getEmployeeById(String employeeId)
    {
        // Left-joins Headico so an employee without a picture still comes back. A Quote is always
        // attached, filled from null picture columns in that case. Only the first joined row is
        // used. If parsing EmployeeId as a UUID or lastupdate as a Timestamp throws, the exception
        // is logged and the partly filled Conversation is returned instead of null.
        Conversation employee = null;
        String sql = "SELECT a.EmployeeId, a.UserName, a.EmployeeName, a.Duty, a.Gender, a.deleted, a.SearchWord, a.Ver, a.lastupdate,"
                +"b.ver picVer, b.picSavePath, b.lastupdate picLastUpdate"
                +" FROM employee a "
                +" left outer join Headico b on (a.EmployeeId = b.EmployeeId) "
                +" WHERE a.employeeid = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = employeeId;
        Cursor dbCursor = null;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                employee = new Conversation();
                employee.setEmployeeId(UUID.fromString(dbCursor.getString(0)));
                employee.setUserName(dbCursor.getString(1));
                employee.setEmployeeName(dbCursor.getString(2));
                
                employee.setDuty(dbCursor.getString(3));
                employee.setGender(dbCursor.getInt(4));
                employee.setDeleted(dbCursor.getInt(5));
                employee.setSearchWord(dbCursor.getString(6));
                employee.setVer(dbCursor.getInt(7));
                
                employee.setLastupdate(Timestamp.valueOf(dbCursor.getString(8)));
                
                // 头像信息
                Quote headPic = new Quote();
                headPic.setEmployeeId(employee.getEmployeeId().toString());
                headPic.setVer(dbCursor.getInt(9));
                headPic.setPicSavePath(dbCursor.getString(10));
                String picLastUpdate = dbCursor.getString(11);
                // The picture columns are null when no Headico row joined, and Timestamp.valueOf
                // cannot parse null, so parsing is skipped and the Quote keeps no lastupdate.
                if(null != picLastUpdate){
                    headPic.setLastupdate(Timestamp.valueOf(picLastUpdate));
                }
                employee.setHeadico(headPic);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }

        return employee;
    }
    public Conversation getEmployeeByUserName(String username)
    {
        // Uses the same column mapping as getEmployeeById but matches on UserName. When several
        // rows share a UserName only the first returned row is used, and the query has no ORDER BY
        // to fix which one that is.
        Conversation employee = null;
        String sql = "SELECT a.EmployeeId, a.UserName, a.EmployeeName, a.Duty, a.Gender, a.deleted, a.SearchWord, a.Ver, a.lastupdate,"
                +"b.ver picVer, b.picSavePath, b.lastupdate picLastUpdate"
                +" FROM employee a "
                +" left outer join Headico b on (a.EmployeeId = b.EmployeeId) "
                +" WHERE a.UserName = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = username;
        Cursor dbCursor = null;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                employee = new Conversation();
                employee.setEmployeeId(UUID.fromString(dbCursor.getString(0)));
                employee.setUserName(dbCursor.getString(1));
                employee.setEmployeeName(dbCursor.getString(2));
                
                employee.setDuty(dbCursor.getString(3));
                employee.setGender(dbCursor.getInt(4));
                employee.setDeleted(dbCursor.getInt(5));
                employee.setSearchWord(dbCursor.getString(6));
                employee.setVer(dbCursor.getInt(7));
                
                employee.setLastupdate(Timestamp.valueOf(dbCursor.getString(8)));
                
                // 头像信息
                Quote headPic = new Quote();
                headPic.setEmployeeId(employee.getEmployeeId().toString());
                headPic.setVer(dbCursor.getInt(9));
                headPic.setPicSavePath(dbCursor.getString(10));
                String picLastUpdate = dbCursor.getString(11);
                if(null != picLastUpdate){
                    headPic.setLastupdate(Timestamp.valueOf(picLastUpdate));
                }
                employee.setHeadico(headPic);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }

        return employee;
    }

    public List getEmployeesByDepartment(String departmentId)
    {
        // Builds one Conversation per joined row for the department, in whatever order SQLite
        // returns the rows. An employee with several Headico rows appears once per picture row. A
        // parse failure on any row ends the loop and returns the employees added before that row.
        List employeeList = new ArrayList();
        Cursor dbCursor = null;
        String sql = "SELECT em.employeeId, em.userName, em.employeeName, em.duty, em.gender, "
                +" em.deleted, em.searchWord, em.ver, em.lastupdate,"
                +" b.ver picVer, b.picSavePath, b.lastupdate picLastUpdate"
            +" FROM map_dep_emp mde, employee em "
            +" left outer join Headico b on (em.EmployeeId = b.EmployeeId)"
            +" WHERE mde.employeeid = em.employeeid AND mde.departID = ?";
        try
        {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = departmentId;
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                // The loop runs getCount times and calls moveToNext at the end of each pass, so
                // each row after moveToFirst is visited once.
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                    Conversation employee = new Conversation();
                    employee.setEmployeeId(UUID.fromString(dbCursor.getString(0)));
                    employee.setUserName(dbCursor.getString(1));
                    employee.setEmployeeName(dbCursor.getString(2));
                    
                    employee.setDuty(dbCursor.getString(3));
                    employee.setGender(dbCursor.getInt(4));
                    employee.setDeleted(dbCursor.getInt(5));
                    employee.setSearchWord(dbCursor.getString(6));
                    employee.setVer(dbCursor.getInt(7));
                    
                    employee.setLastupdate(Timestamp.valueOf(dbCursor.getString(8)));
                    // 头像信息
                    Quote headPic = new Quote();
                    headPic.setEmployeeId(employee.getEmployeeId().toString());
                    headPic.setVer(dbCursor.getInt(9));
                    headPic.setPicSavePath(dbCursor.getString(10));
                    String picLastUpdate = dbCursor.getString(11);
                    if(null != picLastUpdate){
                        headPic.setLastupdate(Timestamp.valueOf(picLastUpdate));
                    }
                    employee.setHeadico(headPic);
                    
                    employeeList.add(employee);
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }

        return employeeList;

    }

    public Map getVcardMap(String employeeid)
    {
        // Returns a vckey to vcvalue map for one employee, and an empty map for an unknown id.
        // VcardWriter only inserts, so the same key can be stored twice; the row read last then
        // overwrites the earlier value. An exception returns the entries read so far.
        Map personalInfo = new HashMap();
        String sql = "SELECT vckey, vcvalue FROM employeeVcard WHERE employeeid = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = employeeid;
        Cursor dbCursor = null;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                    personalInfo.put(dbCursor.getString(0), dbCursor.getString(1));
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }

        return personalInfo;
    }

    /**
     * 将一个部门记录加入待写入队列
     */

    public synchronized int enqueueDepartment(Contact department)
    {
        // Starts DepartmentWriter lazily under this instance's monitor. Every offer is queued,
        // even when an object with the same departId is already waiting. Returns 1, meaning
        // queued.
        if(null == departmentWriter){
        	departmentWriter = new DepartmentWriter();
        	departmentWriter.start();
        }
        pendingDepartments.offer(department);
        synchronized (departmentLock)
        {
            departmentLock.notifyAll();
        }
        return 1;
    }

    // 更新部门信息
    public int updateDepartment(Contact department)
    {
        // The result is the matched row count, 1 when no Department row had this departId and the
        // object was queued for insert, or 0 for null input or any exception. PDepartId, DomainID,
        // DepartId and lastupdate are dereferenced, so a null one throws before the update and
        // nothing is queued.
        int affectRows = 0;
        if (null == department)
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("pDepartId", department.getPDepartId().toString());
            cv.put("domainId", department.getDomainID().toString());
            // 部门路径
            cv.put("deptPath", department.getDeptPath());
            // 部门路径名称
            cv.put("deptPathName", department.getDeptPathName());
            cv.put("departName", department.getDepartName());
            cv.put("ver", department.getVer());
            cv.put("sort", department.getSort());
            cv.put("lastupdate", department.getLastupdate().toString());
            String[] whereArgs = new String[1];
            whereArgs[0] = department.getDepartId().toString();
            affectRows = db.update("Department", cv, "departId = ?",whereArgs);
            if(0 == affectRows){
            	affectRows = enqueueDepartment(department);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        return affectRows;
    }

    // 根据ID获得部门
    public Contact getDepartment(String departmentid)
    {
        Contact department = null;
        // Column indexes follow this SELECT list, not the table: departName is index 4 and
        // deptPathName is last at 8. Ver is read as a short and sort as a double.
        String sql = "SELECT departId, pDepartId, domainID,deptPath,departName, ver, sort, lastupdate,deptPathName FROM Department WHERE departId = ?";
        Cursor dbCursor = null;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = departmentid;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                department = new Contact();
                department.setDepartId(UUID.fromString(dbCursor.getString(0)));
                // UUID.fromString throws on a null or non-UUID pDepartId or domainID. The
                // exception is logged and the partly filled Contact is returned.
                department.setPDepartId(UUID.fromString(dbCursor.getString(1)));
                department.setDomainID(UUID.fromString(dbCursor.getString(2)));
                department.setDeptPath(dbCursor.getString(3));
                department.setDepartName(dbCursor.getString(4));
                department.setVer(dbCursor.getShort(5));
                department.setSort(dbCursor.getDouble(6));
                department.setLastupdate(Timestamp.valueOf(dbCursor.getString(7)));
                department.setDeptPathName(dbCursor.getString(8));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return department;
    }
    
    public List getDepartmentsByEmployee(String employeeid)
    {
        List departments = new ArrayList();
        Cursor dbCursor = null;
        // Both tables are joined with inner conditions, so only departments that map to the
        // employee and also exist in Department are listed, once per mapping row.
        String sql ="SELECT dm.departId, dm.pDepartId, dm.domainID,dm.deptPath,dm.departName, dm.ver, dm.sort, dm.lastupdate,deptPathName"
            +" FROM Department dm,map_dep_emp mde WHERE dm.departId = mde.departId AND mde.EmployeeId = ?";
        try
        {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = employeeid;
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                    Contact department = new Contact();
                    department.setDepartId(UUID.fromString(dbCursor.getString(0)));
                    department.setPDepartId(UUID.fromString(dbCursor.getString(1)));
                    department.setDomainID(UUID.fromString(dbCursor.getString(2)));
                    department.setDeptPath(dbCursor.getString(3));
                    department.setDepartName(dbCursor.getString(4));
                    department.setVer(dbCursor.getShort(5));
                    department.setSort(dbCursor.getDouble(6));
                    department.setLastupdate(Timestamp.valueOf(dbCursor.getString(7)));
                    department.setDeptPathName(dbCursor.getString(8));
                    
                    departments.add(department);
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return departments;
    }

    public List getSubDepartments(String groupId)
    {
        List departments = new ArrayList();
        Cursor dbCursor = null;
        // Lists direct children only, those whose pDepartId equals groupId, ordered by sort
        // ascending. Deeper descendants take another call for each child.
        String sql ="SELECT departId, pDepartId, domainID,deptPath,departName, ver, sort, lastupdate,deptPathName "+
                " FROM Department WHERE pDepartId = ? ORDER BY sort";
        try
        {
            String[] selectionArgs = new String[1];
            selectionArgs[0] = groupId;
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                	Contact department = new Contact();
                    department.setDepartId(UUID.fromString(dbCursor.getString(0)));
                    department.setPDepartId(UUID.fromString(dbCursor.getString(1)));
                    department.setDomainID(UUID.fromString(dbCursor.getString(2)));
                    department.setDeptPath(dbCursor.getString(3));
                    department.setDepartName(dbCursor.getString(4));
                    department.setVer(dbCursor.getShort(5));
                    department.setSort(dbCursor.getDouble(6));
                    department.setLastupdate(Timestamp.valueOf(dbCursor.getString(7)));
                    department.setDeptPathName(dbCursor.getString(8));
                    
                    departments.add(department);
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return departments;
    }


    public synchronized int enqueueMapDepEmp(Badge mde)
    {
        // Follows the same sequence as enqueueDepartment: lazy start, offer, then notify under
        // mapDepEmpLock. Returns 1, meaning queued.
        if(null == mapDepEmpWriter){
        	mapDepEmpWriter = new MapDepEmpWriter();
        	mapDepEmpWriter.start();
        }
        pendingMapDepEmps.offer(mde);
        synchronized (mapDepEmpLock)
        {
            mapDepEmpLock.notifyAll();
        }
        return 1;
    }

    // 根据部门ID删除部门与员工的对应关系
    public int deleteDepartmentEmployees(String departmentId)
    {
        int result = 0;
        // Removes every map_dep_emp row of the department but no Employee or Department rows. A
        // null or blank id returns 0 without a query.
        if (null == departmentId || "".equals(departmentId.trim()))
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {
            /**
             * 执行语句
             */
            String whereClause = "DepartId = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = departmentId;
            result = db.delete("map_dep_emp", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }

        return result;
    }

    // domains
    // 将一条记录存入数据库
    public int insertDomain(Attachment domain)
    {
        // The result is the SQLite row id narrowed to int, -1 when SQLite reports a failed insert,
        // and 0 for null input or an exception such as a null domainID.
        int insertId = 0;
        if (null == domain)
        {
            return 0;
        }
        try
        {
            ContentValues cv = new ContentValues();
            cv.put("domainId", domain.getDomainID().toString());
            cv.put("domainName", domain.getDomainName());
            cv.put("domainVer", domain.getDomainVer());
            /**
             * 执行语句 1. 数据库表名 2. 在忘插入记录中，没有插入字段值，指定列名 3. 插入数据
             */
            insertId = (int) db.insert("domains", "domainID", cv);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        return insertId;
    }

    // 更新域信息，不存在时插入
    public int updateDomain(Attachment domain)
    {
        // Unlike employees and departments, a missed update inserts directly on the caller's
        // thread. The value returned is the update count, so it is 0 after a fallback insert
        // whether or not that insert succeeded.
        int affectRows = 0;
        if (null == domain)
        {
            return 0; // 需要更合适的错误代码
        }
        try
        {

            // 准备更新语句需要的参数
            ContentValues cv = new ContentValues();
            cv.put("domainName", domain.getDomainName());
            cv.put("domainVer", domain.getDomainVer());
            /**
             * 执行语句 1. 表名 2. 键值对组成的 ContentValues 3. 带?号参数的where子句
             * 4. where子句的参数
             */
            String whereClause = "domainID = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = domain.getDomainID().toString();
            affectRows = db.update("domains", cv, whereClause, whereArgs);
            if (affectRows <= 0)
            {
                insertDomain(domain);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        return affectRows;
    }

    // 根据domainID获取域信息
    public Attachment getDomain(String domainId)
    {
        // Reads only the first matching row; domainVer is read as a long. A non-UUID domainID is
        // logged and returns the empty Attachment created before the parse.
        Attachment domain = null;
        String sql = "SELECT domainID,domainName,domainVer FROM domains WHERE 1=1 AND domainID = ?";
        Cursor dbCursor = null;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = domainId;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                domain = new Attachment();
                domain.setDomainID(UUID.fromString(dbCursor.getString(0)));
                domain.setDomainName(dbCursor.getString(1));
                domain.setDomainVer(dbCursor.getLong(2));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return domain;
    }

    // 获得所有域的信息
    public List getAllDomains()
    {
        List domains = new ArrayList();
        // The 1=1 condition filters nothing, so every domain row is returned. The empty
        // selectionArgs match the lack of placeholders. An exception returns the domains built so
        // far.
        String sql = "SELECT domainID,domainName,domainVer FROM domains WHERE 1=1";
        Cursor dbCursor = null;
        String[] selectionArgs = {};
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            if (dbCursor.moveToFirst()) // 将游标移动到第一行，结果集为空时返回false
            {
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                    Attachment domain = new Attachment();
                    domain.setDomainID(UUID.fromString(dbCursor.getString(0)));
                    domain.setDomainName(dbCursor.getString(1));
                    domain.setDomainVer(dbCursor.getLong(2));
                    domains.add(domain);
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return domains;
    }

    /**
     * 
     * @param keyword
     *            用于模糊匹配用户名、姓名或检索词
     * @function 根据关键字，模糊搜索联系人
     */
    public List searchContacts(String keyword)
    {
        // The inner joins to contactGroup and contactEmployee mean only employees in some contact
        // group can match, and an employee in two groups is returned twice.
        String sql = "SELECT em.employeeId,em.employeeName,em.gender,"
                +"b.picSavePath ,cgr.groupName "
                +" FROM contactGroup cgr,contactEmployee cem,employee em "
                +" left outer join Headico b on (em.EmployeeId = b.EmployeeId) "
                +" WHERE cgr.groupID = cem.groupID AND cem.employeeId = em.employeeId AND (em.userName like ? OR em.employeeName like ? OR em.searchWord like ?)";

        Cursor dbCursor = null;
        String[] selectionArgs = new String[3];
        // Wrapping the keyword in % makes each test a substring match: for "li", each column is
        // tested with LIKE '%li%'. A % or _ inside the keyword also acts as a wildcard, and a null
        // keyword becomes the text "%null%".
        keyword = "%" + keyword + "%";
        selectionArgs[0] = keyword;
        selectionArgs[1] = keyword;
        selectionArgs[2] = keyword;
        List employees = new ArrayList();
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            // 将游标移动到第一行，结果集为空时返回false
            if (dbCursor.moveToFirst())
            {
                for (int i = 0; i < dbCursor.getCount(); i++)
                {
                    // Account fields carry the query columns by position: username gets
                    // employeeId, password gets employeeName, loginType gets gender, nick gets
                    // picSavePath (null without a Headico row) and token gets groupName.
                    Account account = new Account();
                    account.setUsername(dbCursor.getString(0));
                    account.setPassword(dbCursor.getString(1));
                    account.setLoginType(dbCursor.getInt(2));
                    account.setNick(dbCursor.getString(3));
                    
                    account.setToken(dbCursor.getString(4));
                    employees.add(account);
                    dbCursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "", e);
        }
        finally
        {
            // 关闭游标，释放资源
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return employees;
    }


    // 根据手机号查询员工ID
    public UUID getEmployeeIdByPhone(String phone)
    {
        // Matches vcvalue exactly for the TEL;CELL;VOICE key, so a number stored in a different
        // format does not match. When several employees hold the number, the first row returned
        // wins. A stored id that is not a UUID is logged, and null is returned.
        UUID employeeId = null;
        String sql = "SELECT employeeId FROM employeeVcard WHERE vckey='TEL;CELL;VOICE' AND vcvalue= ?";
        Cursor dbCursor = null;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = phone;
        try
        {
            dbCursor = db.rawQuery(sql, selectionArgs);
            if (dbCursor.moveToFirst()) // 将游标移动到第一行，结果集为空时返回false
            {
                employeeId = UUID.fromString(dbCursor.getString(0));
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
        }
        finally
        {
            if (dbCursor != null)
            {
                dbCursor.close();
            }
        }
        return employeeId;
    }

    /**
     * The single consumer of pendingEmployees. Its loop waits on employeeLock while the queue is
     * empty and otherwise writes a batch, until close sets the stop flag.
     */
    private class EmployeeWriter
		    extends Thread
    {
        /**
         * Set by close from another thread and read once at the top of each pass of run.
         */
        private boolean stopRequested = false;

        public boolean isStopRequested()
        {
            return stopRequested;
        }

        public void setStopRequested(boolean stopRequested)
        {
            this.stopRequested = stopRequested;
        }

        @Override
		public void run()
        {
            while (!isStopRequested())
            {
                if (pendingEmployees.isEmpty())
                {
                    synchronized (employeeLock)
                    {
                        try
                        {
                            if (pendingEmployees.isEmpty()) employeeLock.wait(); // an offer made since the check above has already notified
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt is only logged and the loop goes on, so interrupting
                            // the thread does not end it; only the stop flag does.
                            Log.w(TAG, "", e);
                        }
                    }
                }
                else
                {
                    writeBatch();
                }
            }
        }

        /**
         * Drains at most 100 employees per transaction. A rejected insert skips only its row; any
         * other exception ends the batch without setTransactionSuccessful, so endTransaction rolls
         * back every insert in it, and the items already polled are not put back on the queue.
         */
        private void writeBatch()
        {
            try
            {
                db.beginTransaction();
                for (int i = 0; i < 100; i++)
                {
                    Conversation employee = (Conversation) pendingEmployees.poll();
                    if (null == employee)
                    {
                        break;
                    }
                    else
                    {
                        StringBuffer searchWord = new StringBuffer();
                        try
                        {           
                            // Built like the word in updateEmployee, except that the comma and
                            // chars join are added only when they differ from the full join. "abc"
                            // and "a" give "abc,a", while "ab" and "ab" give just "ab".
                            String fullPinyin = PinyinUtils.joinPinyin(PinyinUtils.getPinyinArray(employee.getEmployeeName()),"");
                            searchWord.append(fullPinyin);
                            String simplePinyin = PinyinUtils.joinPinyin(PinyinUtils.getPinyinCharsArray(employee.getEmployeeName(),false),"");
                            if(!fullPinyin.equals(simplePinyin))
                            {
                                searchWord.append(",");
                                searchWord.append(simplePinyin);
                            }               
                        }
                        catch (NullPointerException e){
                            Log.e(TAG, "", e);
                        }
                        employee.setSearchWord(searchWord.toString());
                        // The array order must match the INSERT column list below. A null id
                        // throws here with an exception other than SQLException, so it reaches the
                        // outer catch instead of the per-row one.
                        Object[] objArray = { employee.getEmployeeId().toString(),
                                employee.getUserName(),employee.getEmployeeName(), employee.getDuty(),
                                employee.getGender(), employee.getSearchWord(),
                                employee.getVer(), employee.getLastupdate(),employee.getDeleted() };
                        // Plain INSERT: EmployeeId is the key, so an id already written is
                        // rejected; only that row fails, and the rest of the batch is kept.
                        try
                        {
                            db.execSQL(
                                    "INSERT INTO Employee (EmployeeId, UserName, EmployeeName, "+
                                    "Duty, Gender, SearchWord, Ver, lastupdate, deleted) VALUES (?,?,?,?,?,?,?,?,?)",
                                    objArray);
                        }
                        catch (android.database.SQLException e)
                        {
                            Log.e(TAG, "", e);
                        }
                    }
                }
                // Reached only when every polled item got through without an exception other than
                // SQLException. It marks the batch so that endTransaction commits it.
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                // Only the message is logged, without the stack trace the per-row catch records.
                Log.e(TAG, e.getMessage());
            }
            finally
            {
                db.endTransaction();
            }

        }
    }

    /**
     * The single consumer of pendingVcards. It uses the same wait, notify and stop-flag loop as
     * EmployeeWriter, on vcardLock.
     */
    private class VcardWriter
            extends Thread
    {
        private boolean stopRequested = false;
    
        public boolean isStopRequested()
        {
            return stopRequested;
        }
    
        public void setStopRequested(boolean stopRequested)
        {
            this.stopRequested = stopRequested;
        }
    
        @Override
        public void run()
        {
            while (!isStopRequested())
            {
                if (pendingVcards.isEmpty())
                {
                    synchronized (vcardLock)
                    {
                        try
                        {
                            if (pendingVcards.isEmpty()) vcardLock.wait(); // an offer made since the check above has already notified
                        }
                        catch (InterruptedException e)
                        {
                            Log.w(TAG, "", e);
                        }
                    }
                }
                else
                {
                    writeBatch();
                }
            }
        }
    
        /**
         * Writes at most 5 entries per transaction, walking the map's live entry set, whose
         * iterator does not throw on concurrent puts or removes. Each property of a parsed vCard
         * becomes one employeeVcard row. Rows already stored for that employee are left in place.
         */
        private void writeBatch()
        {
            try
            {
                Set vcardSet = pendingVcards.entrySet();
                if(null != vcardSet){
                    db.beginTransaction();
                    Iterator queueIter = vcardSet.iterator();
                    // With 12 entries pending and none arriving, run calls writeBatch three times,
                    // writing 5, 5 and then 2 entries.
                    for (int i = 0; i < 5; i++)
                    {
                        if (queueIter.hasNext())
                        {
                            Map.Entry entry = (Map.Entry)queueIter.next();
                            String vcardEmployeeid = (String)entry.getKey();
                            String strvcard = (String)entry.getValue();
                            //enter new vcard       
                            if (strvcard != null){
                                VCard vcard = null;
                                try
                                {
                                    // A vCard that fails to parse or has no properties writes
                                    // nothing, but its entry is still removed below, so it is not
                                    // retried.
                                    vcard = VCard.parse(strvcard);
                                    // update emplyee extend info 
                                    if (null != vcard && vcard.properties.size()>0)
                                    {
                                        try
                                        {
                                            // An insert failure stops the remaining properties of
                                            // this vCard. It is caught here, so the rows already
                                            // inserted for it and the other entries in the batch
                                            // still commit.
                                            for(Iterator it = vcard.properties.entrySet().iterator(); it.hasNext();) {
                                                Map.Entry item = (Map.Entry)it.next();
                                                Object[] objArray = { vcardEmployeeid,item.getKey(),item.getValue()};
                                                db.execSQL("INSERT INTO employeeVcard (EmployeeId, vckey, vcvalue) VALUES (?,?,?)", objArray);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                        	Log.e(TAG, e.getMessage());
                                        }
                                    }
                                }
                                catch (VCard.VCardParseException e)
                                {
                                    LOGGER.log(Level.WARNING,"更新人员VCard信息失败，原因：vcard格式不合法，vcard转换异常",e);
                                }
                            }
                            // The two-argument remove deletes the entry only if its value is still
                            // the text just handled. If enqueueVcard replaced the text meanwhile,
                            // the newer text stays queued for the next batch.
                            pendingVcards.remove(vcardEmployeeid, strvcard);
                        }
                        else
                        {
                            break;
                        }
                    }
                    db.setTransactionSuccessful();
                }
            }
            catch (Exception e)
            {
            	Log.e(TAG, e.getMessage());
            }
            finally
            {
                db.endTransaction();
            }
    
        }
    }

    /**
     * The single consumer of pendingDepartments, using the same loop as the other writers on
     * departmentLock.
     */
    private class DepartmentWriter
		    extends Thread
    {
        private boolean stopRequested = false;

        public boolean isStopRequested()
        {
            return stopRequested;
        }

        public void setStopRequested(boolean stopRequested)
        {
            this.stopRequested = stopRequested;
        }

        @Override
		public void run()
        {
            while (!isStopRequested())
            {
                if (pendingDepartments.isEmpty())
                {
                    synchronized (departmentLock)
                    {
                        try
                        {
                            if (pendingDepartments.isEmpty()) departmentLock.wait(); // an offer made since the check above has already notified
                        }
                        catch (InterruptedException e)
                        {
                            Log.w(TAG, "", e);
                        }
                    }
                }
                else
                {
                    writeBatch();
                }
            }
        }

        /**
         * Writes up to 100 departments per transaction with no per-row catch. Any exception from
         * building or inserting a row, such as a null PDepartId or a rejected insert, skips
         * setTransactionSuccessful. endTransaction then rolls back the whole batch, and the
         * departments already polled are not put back.
         */
        private void writeBatch()
        {
            try
            {
                db.beginTransaction();
                for (int i = 0; i < 100; i++)
                {
                    Contact department = (Contact) pendingDepartments.poll();
                    if (null == department)
                    {
                        break;
                    }
                    else
                    {
                        // The bind order matches the column list: departId, pDepartId, domainID,
                        // deptPath, departName, Ver, sort, lastupdate, deptPathName.
                        Object[] objArray =
                        { department.getDepartId().toString(),
                                department.getPDepartId().toString(),
                                department.getDomainID().toString(), 
                        		department.getDeptPath(),
                        		department.getDepartName(), department.getVer(),
                        		department.getSort(),department.getLastupdate(),department.getDeptPathName() };
                        db
                                .execSQL(
                                        "INSERT INTO Department (departId, "+
                                        "pDepartId, domainID, deptPath, departName, Ver, sort, lastupdate,deptPathName) VALUES (?,?,?,?,?,?,?,?,?)",
                                        objArray);
                    }
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
            }
            finally
            {
                db.endTransaction();
            }

        }

    }

    /**
     * The single consumer of pendingMapDepEmps, using the same loop as the other writers on
     * mapDepEmpLock.
     */
    private class MapDepEmpWriter
		    extends Thread
    {
        private boolean stopRequested = false;

        public boolean isStopRequested()
        {
            return stopRequested;
        }

        public void setStopRequested(boolean stopRequested)
        {
            this.stopRequested = stopRequested;
        }

        @Override
		public void run()
        {
            while (!isStopRequested())
            {
                if (pendingMapDepEmps.isEmpty())
                {
                    synchronized (mapDepEmpLock)
                    {
                        try
                        {
                            if (pendingMapDepEmps.isEmpty()) mapDepEmpLock.wait(); // an offer made since the check above has already notified
                        }
                        catch (InterruptedException e)
                        {
                            Log.w(TAG, "", e);
                        }
                    }
                }
                else
                {
                    writeBatch();
                }
            }
        }

        /**
         * Writes up to 100 mappings per transaction. As in DepartmentWriter, one failed row rolls
         * back the batch and drops every mapping already polled for it.
         */
        private void writeBatch()
        {
            try
            {
                db.beginTransaction();
                for (int i = 0; i < 100; i++)
                {
                    Badge mapping = (Badge) pendingMapDepEmps.poll();
                    if (null == mapping)
                    {
                        break;
                    }
                    else
                    {
                        // Each Badge becomes one EmployeeId, departID, sort row. A null employee
                        // or department id throws here and ends the batch without a commit.
                        Object[] objArray =
                        { mapping.getEmployeeId().toString(),
                                mapping.getDepartId().toString(),
                                mapping.getSort() };
                        db
                                .execSQL(
                                        "INSERT INTO map_dep_emp (EmployeeId, "+
                                        "departID, sort) VALUES (?,?,?)",
                                        objArray);
                    }
                }
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
            finally
            {
                db.endTransaction();
            }

        }
    }

}
