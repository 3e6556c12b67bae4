/*
 * Opens and builds the ElinkDB database at schema version 13, holding the loginHistory and
 * SysProfile tables that ElinkDataStore reads and writes. onCreate runs the two create statements
 * in order, and onUpgrade drops both tables and recreates them, which discards stored logins and
 * settings.
 */
package elink.mobile.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 云助手系统数据库管理工具，主要用于建表，获取连接等.
 * 
 */
public class ElinkDbHelper extends SQLiteOpenHelper
{

    /**
     * Shared helper; close resets it, so the next getInstance makes a new one.
     */
    private static ElinkDbHelper instance = null;
    
    /**
     * 建表语句，建库时依次执行
     */
    private static List createStatements = new ArrayList();

    /**
     * 
     * 历史数据库创建，用于登陆快捷选择<br>
     * 建库语句1:创建登录名历史表，并建立employeeId为主键<br>
     * 建库语句2:创建系统参数表<br>
     * 
     */
    static
    {
        // employeeId is the primary key that the store's update-then-insert logic relies on;
        // userName compares case-insensitively.
        createStatements.add("CREATE TABLE loginHistory("
                + "employeeId varchar(36) primary key,"
                + "userName VARCHAR(255) COLLATE NOCASE,"
                + "passwd VARCHAR(255)," + "lastLoginTime timestamp" + ");");
        createStatements.add("CREATE TABLE SysProfile("
                + "valKey varchar(255) Primary Key, "
                + "value varchar(255) COLLATE NOCASE" + ");");
    }

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    private ElinkDbHelper(Context context)
    {
        // Version 13: on open, a lower stored version makes SQLiteOpenHelper call onUpgrade before
        // the database is used.
        super(context, "ElinkDB", null, 13);
    }

    /**
     * 创建实例
     * 
     * @param context
     *            上下文
     * @return ElinkDbHelper
     */
    public static ElinkDbHelper getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (ElinkDbHelper.class)
            {
                instance = new ElinkDbHelper(context);
            }
        }

        return instance;
    }

    /**
     * close方法.
     * 
     */
    @Override
    public synchronized void close()
    {
        instance = null;
        super.close();
    }

    /**
     * onCreate方法.
     * 
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase)
    {
        for (int i = 0; i < createStatements.size(); ++i)
        {
            sqliteDatabase.execSQL((String) createStatements.get(i));
        }
    }

    /**
     * onUpgrade方法,重新建立loginHistory用来保存登录名、密码和登录时间
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops both tables and recreates them, so every stored row is lost.
        if (oldVersion != newVersion)
        {
            db.execSQL("DROP TABLE IF EXISTS SysProfile");
            db.execSQL("DROP TABLE IF EXISTS loginHistory");

            this.onCreate(db);
        }
    }
}
