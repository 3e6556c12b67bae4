/*
 * Creates and opens a per-user SQLite database named from the user's id. It holds that user's
 * directory, contact groups, chats, groups, file transfers, news, apps, calendar events and push
 * messages in 24 tables. A static initializer fills the ordered list of create statements once per
 * class load, and onCreate runs them in list order on a new database. onUpgrade drops each of the
 * 24 tables and then calls onCreate, so any schema bump discards all stored rows. Access goes
 * through one lazily created helper that close resets; a downgrade is accepted and leaves the
 * tables as they are.
 */
package elink.mobile.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 云助手系统数据库管理工具，主要用于建表，获取连接等.
 */
public class PersonDbHelper extends SQLiteOpenHelper
{
    /**
     * The one helper for the process; volatile, so the unlocked read in getInstance sees a fully
     * built helper once another thread has stored it. close sets it back to null.
     */
    private static volatile PersonDbHelper instance = null;

    /**
     * 建表语句，建库时依次执行
     */
    private static List createStatements = new ArrayList();

    /**
     * 个人数据库建表语句.
     */
    static
    {
        // Employee
        createStatements
                .add(" "
                        + "Create Table Employee("
                        + "employeeId varchar(36) primary key,"
                        + "userName VARCHAR(64) COLLATE NOCASE,"
                        + "employeeName VARCHAR(100)," + "duty    VARCHAR(100)," + "gender integer, "
                        + "searchWord varchar(90)," + "ver integer, " + "deleted integer default 0,"
                        + "lastupdate  timestamp" + ");" + "Create Index employeeId_Idx On employee(employeeId);");

        // EmployeeVCARD
        createStatements.add(" "
                + "Create Table employeeVcard(" + "employeeId varchar(36) NOT null COLLATE NOCASE, "
                + "vckey varchar(255) NOT null COLLATE NOCASE," + "vcvalue TEXT," + "sort BIGINT default 0,"
                + "memo VARCHAR(255));");

        // Head image
        createStatements.add(" "
                + "Create Table Headico("
                + "employeeId varchar(36) Primary Key, "
                + "ver Integer default 0,"
                + "picSavePath  varchar(1024) ,"
                + "lastupdate  timestamp"
                + ");"
                + "Create Index idx_Headico_ID On Headico(employeeId)");

        // Domains
        createStatements.add(" "
                + "CREATE TABLE domains("
                + "domainID varchar(36) primary key,"
                + "domainName varchar(255) NOT null COLLATE NOCASE," + "domainVer BIGINT default 0" + ");"
                + "Create Index domainID_Idx On domains(domainID);");

        // Department
        createStatements.add(" "
                + "CREATE TABLE Department("
                + "departId varchar(36) primary key,"
                + "pDepartId varchar(36) NOT null COLLATE NOCASE," + "domainID varchar(36) NOT null COLLATE NOCASE,"
                + "departName VARCHAR(255)," + "ver integer default 0," + "sort BIGINT default 0,"
                + "deptPath varchar(1024)," + "deptPathName varchar(1024),"
                + "lastupdate  timestamp" + ");"
                + "Create Index DepartId_Idx On Department(departId);"
                + "Create Index DpDm_Idx On Department(pDepartID, domainID);");

        // Map_Department_Employee
        createStatements.add(" "
                + "CREATE TABLE map_dep_emp("
                + "departId varchar(36) NOT null COLLATE NOCASE,"
                + "employeeId varchar(36) NOT null COLLATE NOCASE," + "sort BIGINT default 0,"
                + "primary key (EmployeeId, departID)" + ");"
                + "Create Index DepartId_EmployeeId_Idx On map_dep_emp(departId,employeeId);");

        // 分组表
        createStatements.add("CREATE TABLE contactGroup(" + "groupID varchar(36) Primary Key,"
                + "groupName varchar(255) COLLATE NOCASE," + "PGroupID varchar(36) COLLATE NOCASE,"
                + "groupVer BIGINT default 0," + "sort BIGINT default 0" + ");"
                + "Create Index groupID_idx On contactGroup(groupID);");

        // 分组Employee
        createStatements.add("CREATE TABLE contactEmployee(" + "groupID varchar(36) COLLATE NOCASE,"
                + "employeeId varchar(36) COLLATE NOCASE," + "groupEmployeeName varchar(255) COLLATE NOCASE,"
                + "sort BIGINT default 0" + ");");

        // 个人历史消息
        createStatements.add("CREATE TABLE ChatHisMsg("
                + "msgID varchar(36) primary key, "
                + "msgType integer default 0, "
                + "sender varchar(36) not null COLLATE NOCASE, "
                + "receiver varchar(36) not null COLLATE NOCASE, "
                + "sendTime timestamp,"
                + "recvTime timestamp,"
                + "fontName varchar(20) COLLATE NOCASE,"
                + "fontSize integer,"
                + "fontColo integer,"
                + "fontStyle integer,"
                + "txtMsg Text, "
                + "isDisplayTime SMALLINT default 0, " 
                + "read boolean default true,"
                + "signinFlag SMALLINT default 0," 
                + "isSignin SMALLINT default 0" + ");");
        // 个人标记的备忘除消息历史
        createStatements.add("CREATE TABLE SelfChatHisMsg("
                + "msgID varchar(36) primary key, "
                + "msgType integer default 0, "
                + "sender varchar(36) not null COLLATE NOCASE, " 
                + "sourceType integer default 0, "
                + "sendTime timestamp,"
                + "recvTime timestamp,"
                + "fontName varchar(20) COLLATE NOCASE,"
                + "fontSize integer,"
                + "fontColo integer,"
                + "fontStyle integer,"
                + "txtMsg Text, "
                + "isDisplayTime SMALLINT default 0, " 
                + "read boolean default true"
                + ");");
        // 群组信息表
        createStatements.add("CREATE TABLE Groups(" 
                + "gUUID      varchar(36) Primary Key,"
                + "gName      varchar(255) COLLATE NOCASE," 
                + "gType      integer default 0," 
                + "gNote      varchar(255) COLLATE NOCASE,"
                + "gCreater   varchar(32) COLLATE NOCASE," 
                + "gPersVer   integer," 
                + "gInfoVer   integer," 
                + "deleted    integer default 0" + ");"
                + "Create Index GUUID_Idx On Groups(gUUID);");
        // GroupBuddys，群组成员表
        createStatements.add("CREATE TABLE GroupBuddys (" 
                + "gUUID      varchar(36) COLLATE NOCASE,"
                + "employeeId varchar(36) COLLATE NOCASE," 
                + "pType      integer default 2," 
                + "pName      varchar(200) COLLATE NOCASE,"
                + "pGender    Integer default 2, " 
                + "groupMemo  varchar(255) COLLATE NOCASE," 
                + "deleted    integer default 0" + ");"
                + "Create Index groupBuddys_gUUID_Idx On GroupBuddys(gUUID);");
        // 文件、图片、语音等附件表
        createStatements.add("CREATE TABLE FileTransfHistory(" 
                + "fileID   varchar(36) Primary Key," 
                + "messageID   varchar(36)," 
                + "transType integer default 0," 
                + "onLineType integer default 0," 
                + "senderUUID   varchar(36) NOT null COLLATE NOCASE,"
                + "receiverUUID   varchar(36) NOT null COLLATE NOCASE,"
                + "fileName varChar(255) NOT null COLLATE NOCASE," 
                + "fileSize REAL  NOT null," 
                + "savePathName VARCHAR(255)," 
                + "completeTime timestamp,"
                + "status integer default 0," 
                + "messageType integer default 0" + ");");

        // 一起聊消息历史表，正常文字
        createStatements.add("CREATE TABLE togetherMessage(" 
                + "messageID   varchar(36) Primary Key," 
                + "togetherID varchar(36) NOT null COLLATE NOCASE," 
                + "senderUUID   varchar(36) NOT null COLLATE NOCASE,"
                + "msgType integer default 0, " 
                + "sendTime timestamp," 
                + "recvTime timestamp,"
                + "fontName varchar(20) COLLATE NOCASE," 
                + "fontSize integer," 
                + "fontColo integer,"
                + "fontStyle integer," 
                + "txtMsg Text, " 
                + "isDisplayTime SMALLINT default 0, " 
                + "read SMALLINT default 0" + ");");

        // SystemMessage
        createStatements.add("CREATE TABLE SystemMessage(" 
                + "messageID   varchar(36) Primary Key," 
                + "title varchar(255) NOT null COLLATE NOCASE," 
                + "content Text," 
                + "sourceID SMALLINT default 0," 
                + "typeID SMALLINT default 0," 
                + "levelID SMALLINT default 0," 
                + "display SMALLINT default 0," 
                + "isForce SMALLINT default 0," 
                + "expires SMALLINT default 0," 
                + "invalidation SMALLINT default 0," 
                + "createTime timestamp," 
                + "read SMALLINT default 0" + ");");

        // recentContacts
        createStatements.add("CREATE TABLE recentContacts(" 
                + "employeeId varchar(36) Primary Key," 
                + "messageID  varchar(36)," 
                + "lastTime timestamp" + ");"
                + "Create Index uuid_Idx On recentContacts(employeeId);");

        // recentTogether
        createStatements.add("CREATE TABLE recentTogether(" 
                + "togetherID varchar(36) Primary Key," 
                + "messageID  varchar(36)," 
                + "lastTime timestamp" + ");"
                + "Create Index togetherID_Idx On recentTogether(togetherID);");

        // publishedAccount
        createStatements.add("CREATE TABLE publishedAccount(" 
                + "accountID varchar(36) Primary Key," 
                + "accountName  varchar(255)" + ");");

        // newsMessage
        createStatements.add("CREATE TABLE newsMessage(" 
                + "messageID   varchar(36) Primary Key," 
                + "accountID varchar(255)," 
                + "createTime timestamp," 
                + "read SMALLINT default 0" + ");");

        // newsDetail
        createStatements.add("CREATE TABLE newsDetail(" 
                + "newsID varchar(36) Primary Key," 
                + "messageID varchar(36) NOT null COLLATE NOCASE," 
                + "title varchar(255)," 
                + "topic varchar(255)," 
                + "topicImgPath varchar(512)," 
                + "isHeadLine SMALLINT default 0," 
                + "createTime timestamp" + ");");

        // 应用详细信息表
        createStatements.add("CREATE TABLE appInfo(" 
                + "appId varchar(50) Primary Key," 
                + "appName varchar(255)," 
                + "shortName varchar(255)," 
                + "packageName varchar(255)," 
                + "activity varchar(255)," 
                + "infover integer default -1," 
                + "iconver integer default -1," 
                + "apkver integer default -1,"
                + "sort integer default 0," 
                + "appType SMALLINT default 0," 
                + "catagoryId varchar(50)" + ");");

        // 应用类别信息表，用于按类展示应用
        createStatements.add("CREATE TABLE appCatagory(" 
                + "catagoryId varchar(50) Primary Key," 
                + "catagoryName varchar(255)," 
                + "iconver integer default -1," 
                + "sort integer default 0" + ");");

        // 日历事件表
        createStatements.add("CREATE TABLE calendarEvents("
                + "eventId varchar(36) primary key," 
                + "title VARCHAR(255) COLLATE NOCASE," 
                + "startDate BIGINT default 0," 
                + "endDate BIGINT default 0,"
                + "remind BIGINT default 0," 
                + "type VARCHAR(255) COLLATE NOCASE,"
                + "tag VARCHAR(255) COLLATE NOCASE," 
                + "content VARCHAR(255) COLLATE NOCASE" + ");");
        
        // 应用推送信息表
        createStatements.add("CREATE TABLE appPushMsg(" 
                + "msgID   varchar(36) Primary Key," 
                + "appId varchar(36) NOT null COLLATE NOCASE," 
                + "title varchar(255)," 
                + "content varchar(255)," 
                + "pushtime timestamp," 
                + "isUnread SMALLINT default 1" + ");");
    }

    /**
     * 创建实例.
     * 
     * @param context
     * @param userUUID
     * @return PersonDbHelper
     */
    public static PersonDbHelper getInstance(Context context, String userUUID)
    {
        // The outer check skips the lock once a helper exists. userUUID is used only when the
        // helper is first built: while a helper exists, a call with another user's id still
        // returns the first user's database, so switching users needs close first.
        if (instance == null)
        {
            synchronized (PersonDbHelper.class)
            {
                // The second check under the class lock stops two threads that both saw null from
                // each building a helper, whether for the same user or different users.
                if (instance == null)
                {
                    // Building the helper does not touch the disk; it only records the context,
                    // name and version.
                    instance = new PersonDbHelper(context, userUUID);
                }
            }
        }

        // No database is opened here; the file is created or upgraded only on the first
        // getWritableDatabase or getReadableDatabase call on this helper.
        return instance;
    }

    /**
     * 构造方法.
     * 
     * @param context
     * @param userUUID
     */
    private PersonDbHelper(Context context, String userUUID)
    {
        // The file name joins the fixed prefix with the id, so each user gets a separate database
        // file: the id abc gives PersonDB_abc, and a null id becomes PersonDB_null through string
        // concatenation. Version 17 picks the callback on open: a new file runs onCreate, a stored
        // version below 17 runs onUpgrade, and one above 17 runs the empty onDowngrade.
        super(context, "PersonDB_" + userUUID, null, 17);

    }

    /**
     * 关闭方法.
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#close()
     */
    @Override
    public synchronized void close()
    {
        // Clearing the singleton first lets the next getInstance build a helper for whatever user
        // id it is given; synchronized on this helper, so the close cannot interleave with the
        // base class's synchronized open methods on the same object.
        instance = null;
        // Closes the connection this helper opened, if any; getInstance no longer returns this
        // object afterwards.
        super.close();
    }

    /**
     * onCreate处理方法,依次执行建库语句建表.
     * 
     * @param sqliteDatabase
     *            SQLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase)
    {
        // SQLiteOpenHelper calls this inside its open transaction when the file has no schema yet,
        // and onUpgrade calls it again after dropping the tables. If a statement throws, the
        // transaction rolls back and the version is not recorded, so the next open runs onCreate
        // again from the start.
        for (int i = 0; i < createStatements.size(); i++)
        {
            // Entries run in the order the static block added them; no table declares a foreign
            // key, so that order carries no dependency between tables. The list is raw, so each
            // entry comes back as Object and needs the String cast.
            String s = (String) createStatements.get(i);
            // An SQL error surfaces as an exception from execSQL and stops the remaining
            // statements for this open.
            sqliteDatabase.execSQL(s);
        }
    }

    /**
     * onDowngrade方法，降级时不做处理.
     * 
     * @param db
     *            SQLiteDatabase
     * @param oldVersion
     *            int
     * @param newVersion
     *            int
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * 升级后更新数据库
     * 
     * @param db
     *            SQLiteDatabase
     * @param oldVersion
     *            int
     * @param newVersion
     *            int
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // SQLiteOpenHelper calls onUpgrade only for a stored version below 17, so this check
        // always passes here. The drops cover every table that onCreate makes, so recreating them
        // cannot hit an existing table. Each DROP TABLE also removes that table's indexes, and IF
        // EXISTS lets tables missing from an older schema pass without error.
        if (oldVersion != newVersion)
        {
            // Headico
            db.execSQL("DROP TABLE IF EXISTS Headico");

            // employeeVcard
            db.execSQL("DROP TABLE IF EXISTS employeeVcard");

            // Map_Department_Employee
            db.execSQL("DROP TABLE IF EXISTS map_dep_emp");

            // Employee
            db.execSQL("DROP TABLE IF EXISTS Employee");

            // Department
            db.execSQL("DROP TABLE IF EXISTS Department");

            // Domains
            db.execSQL("DROP TABLE IF EXISTS domains");

            // Private chat hisory
            db.execSQL("DROP TABLE IF EXISTS ChatHisMsg");

            // Together history
            db.execSQL("DROP TABLE IF EXISTS togetherMessage");

            // 群组成员表
            db.execSQL("DROP TABLE IF EXISTS GroupBuddys");

            // 群组信息表
            db.execSQL("DROP TABLE IF EXISTS Groups");
            
            // 文件、图片、语音等附件历史表
            db.execSQL("DROP TABLE IF EXISTS FileTransfHistory");

            // SystemMessage
            db.execSQL("DROP TABLE IF EXISTS SystemMessage");

            // recentContacts
            db.execSQL("DROP TABLE IF EXISTS recentContacts");

            // recentTogether
            db.execSQL("DROP TABLE IF EXISTS recentTogether");

            // 分组表
            db.execSQL("DROP TABLE IF EXISTS contactGroup");

            // 分组Employee
            db.execSQL("DROP TABLE IF EXISTS contactEmployee");

            // newsMessage
            db.execSQL("DROP TABLE IF EXISTS newsMessage");

            // newsDetail
            db.execSQL("DROP TABLE IF EXISTS newsDetail");

            // publishedAccount
            db.execSQL("DROP TABLE IF EXISTS publishedAccount");

            // 个人标记的备忘除消息历史
            db.execSQL("DROP TABLE IF EXISTS SelfChatHisMsg");

            // calendarEvents
            db.execSQL("DROP TABLE IF EXISTS calendarEvents");

            // appPushMsg
            db.execSQL("DROP TABLE IF EXISTS appPushMsg");

            // appCatagory
            db.execSQL("DROP TABLE IF EXISTS appCatagory");

            // appInfo
            db.execSQL("DROP TABLE IF EXISTS appInfo");

            // Rebuilds the whole current schema on the emptied database, so every message, contact
            // and record in this user's file is gone after an upgrade; the base class records
            // version 17 when the transaction commits.
            this.onCreate(db);
        }
    }

}
