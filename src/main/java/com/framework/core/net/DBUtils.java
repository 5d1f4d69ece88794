/*
 * Wraps one SQLite database, reached through a process-wide singleton, and offers thin insert,
 * update, query and delete helpers plus an HTTP response cache keyed by request address. The
 * constructor hands the table-creation statements to an inner SQLiteOpenHelper and opens a
 * writable database at once, so every helper works on the shared db field. The helper creates
 * every registered table on first open. When the version rises, it drops and recreates those
 * tables, which empties the cache. The cache methods look up a row by its escaped portal text and
 * then either insert a new row or update the existing one.
 */
package com.framework.core.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.framework.core.log.MyLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作工具类
 *
 *
 */
public class DBUtils {

    // 数据库名称
    private static final String DB_NAME = "db_common";
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops every
     * registered table with its rows before recreating them empty.
     */
    private int DB_VERSION = 3;//数据库版本号
    private MyLogger logger = MyLogger.getLogger();
    //Context
    private Context context;

    private static DBUtils dbUtils = null;

    /**
     * Synchronized so that two threads calling first at the same time cannot build two instances;
     * the Context from the first call is kept in the static instance, and Context arguments on
     * later calls are ignored.
     */
    public static synchronized DBUtils getInstance(Context c) {
        if (dbUtils == null) {
            dbUtils = new DBUtils(c);
        }
        return dbUtils;
    }

    // 接口缓存表
    public static final String httpCacheTableName = "tb_cache";

    /**
     * Each cache row stores the request address in portal, the response body in data and the save
     * time in milliseconds in timeStamp; the cache readers below fetch data and timeStamp by
     * positions 2 and 3 of the projection they request, which follows this column order.
     */
    private static final String httpCacheSQL = "CREATE TABLE IF NOT EXISTS "
            + httpCacheTableName
            + " (_id integer primary key autoincrement, portal text, data text, timeStamp long);";

    /**
     * Database creation sql statement
     * <p/>
     * all tables
     */
    private DBUtils(Context context) {
        this.context = context;
        // The key is the table name, which onUpgrade uses to drop the table; the value is the
        // CREATE statement that onCreate runs.
        Map<String, String> sqls = new HashMap<String, String>();
        sqls.put(httpCacheTableName, httpCacheSQL);
        DBHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION, sqls);
        open();
    }

    /**
     * 创建或获取数据库
     *
     * @return
     * @throws SQLException
     */
    public DBUtils open() throws SQLException {
        try {
            // getWritableDatabase creates the file or runs onCreate or onUpgrade as needed; on
            // failure the error is logged and a toast is shown, and the method still returns this.
            db = DBHelper.getWritableDatabase();
        } catch (Exception e) {
            logger.d("数据库错误！DBUtils open fail:" + e);
            Toast.makeText(context, "数据库错误！", Toast.LENGTH_LONG).show();
        }
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * 添加
     *
     * @param tableName    表名
     * @param initialValues
     * @return add the id, return -1 if error
     */
    public long save(String tableName, ContentValues initialValues) {
        return db.insert(tableName, null, initialValues);
    }

    /**
     * 根据表名和条件进行更新
     *
     * @param tableName  表名
     * @param whereClause
     * @param args
     * @return true or false
     */
    public boolean update(String tableName, String whereClause, ContentValues args) {
        // whereArgs is null, so whereClause must already contain its values, quoted; the result is
        // true only when at least one row changed.
        return db.update(tableName, args, whereClause, null) > 0;
    }


    /**
     * 根据表名和条件进行查询
     *
     * @param tableName   表名
     * @param columns      行字段
     * @param querySql
     * @return 游标cursor
     */
    public Cursor query(String tableName, String[] columns, String querySql) {
        // distinct is true, so duplicate rows of the projection are merged; the cursor is moved to
        // its first row so callers can read it at once, while an empty result must still be
        // checked with getCount, and the caller must close the cursor.
        Cursor mCursor = db.query(true, tableName, columns, querySql, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor queryWithOrder(String tableName, String[] columns, String querySql, String order) {
        Cursor mCursor = db.query(true, tableName, columns, querySql, null,
                null, null, order, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * 根据表名查询所有
     *
     * @param tableName 表名
     * @param columns    行字段
     * @return cursor
     */
    public Cursor queryAll(String tableName, String[] columns) {
        // Same as query with no selection, so every distinct row of the table comes back.
        Cursor mCursor = db.query(true, tableName, columns, null, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * 根据表名和条件删除
     *
     * @param tableName
     * @param whereClause
     * @return true deleted ,false none deleted
     */
    public boolean delete(String tableName, String whereClause) {
        // Returns false when no row matched; a null whereClause removes every row, which is what
        // deleteAll relies on.
        return db.delete(tableName, whereClause, null) > 0;
    }

    /**
     * Runs a raw statement with no bound arguments and positions the returned cursor on its first
     * row.
     */
    public Cursor excuteSQL(String sql) {
        Cursor mCursor = db.rawQuery(sql, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor queryAllByOrderByAndWhere(String tableName,
                                            String[] columns, String orderBy, String selection) {
        Cursor mCursor = db.query(true, tableName, columns, selection, null, null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // 提供删除全部操作
    public int deleteAll(String tableName) {
        return db.delete(tableName, null, null);
    }

    /**
     * Meant for statements that return no rows; the return value is always null.
     */
    public Cursor execSQL(String sql) {
        db.execSQL(sql);
        return null;
    }

    /**
     * 创建构造数据库
     *
     *
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private Map<String, String> sqls;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Map<String, String> sqls) {
            super(context, name, null, version);
            this.sqls = sqls;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            logger.d("------database---------onCreate----------");
            // 创建表
            if (sqls != null && sqls.size() > 0) {
                // Runs each CREATE statement in the map; HashMap iteration order is unspecified,
                // so no statement may depend on another having run first.
                for (String table : sqls.values()) {
                    db.execSQL(table);
                    logger.d("onCreate sql-----" + table);
                }
            } else {
                return;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logger.d("------database---------onUpgrade----------");
            logger.d("------database-----oldVersion------" + oldVersion);
            logger.d("------database-----newVersion------" + newVersion);

            // 用户删除旧表，再创建新表
            if (newVersion > oldVersion) {
                // Reached only when the version increased; every table named in the map is dropped
                // with its rows, and onCreate then rebuilds them empty.
                if (sqls != null && sqls.size() > 0) {
                    for (String table : sqls.keySet()) {
                        db.execSQL("DROP TABLE IF EXISTS  " + table);
                    }
                }

                // 回调onCreate方法
                onCreate(db);
            }
        }
    }

    //---------------------------------------------httpcache---------------------------------------------------------------------------------------------

    /**
     * 根据接口地址查询缓存
     *
     * @param portal 接口地址
     * @return
     */
    public HashMap<String, Object> queryHttpCacheByPortal(String portal) {
        Cursor cursor = null;
        HashMap<String, Object> map = null;
        try {
            // sqlEscapeString turns the portal into a quoted SQL literal, doubling any single
            // quote, so a'b becomes 'a''b'; a null portal becomes the text null through
            // String.valueOf.
            cursor = query(httpCacheTableName, new String[]{
                            "_id", "portal", "data", "timeStamp"
                    },
                    "portal=" + DatabaseUtils.sqlEscapeString(String.valueOf(portal))
            );
            // No matching row reports a miss as null; the finally block still closes the cursor.
            if ((cursor.getCount()) <= 0) {
                return null;
            }
            map = new HashMap<String, Object>();
            // Only the first matching row is read: index 2 is data and index 3 is timeStamp in the
            // projection above.
            map.put("data", cursor.getString(2));
            map.put("timeStamp", cursor.getLong(3));
        } catch (Exception e) {
            logger.e(e.toString());
            // Any failure while reading, such as a missing table, is logged and reported the same
            // way as a cache miss.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 保存或者更新接口缓存
     *
     * @param portal
     * @param contentValues
     */
    public boolean saveOrupdateHttpCache(String portal, ContentValues contentValues) {
        boolean flag = true;
        Cursor cursor = null;
        try {
            // Looks for an existing row with the same portal to choose between update and insert,
            // so repeated saves of one portal rewrite its row instead of adding another.
            cursor = query(httpCacheTableName, new String[]{"_id", "portal", "data", "timeStamp"}, "portal=" + DatabaseUtils.sqlEscapeString(String.valueOf(portal)));
            if (cursor != null && cursor.getCount() > 0) {
                // update reports false when zero rows changed.
                flag = update(httpCacheTableName, "portal=" + DatabaseUtils.sqlEscapeString(String.valueOf(portal)), contentValues);
            } else {
                long saveFlag = save(httpCacheTableName, contentValues);
                // insert returns -1 on failure, which is reported here as false.
                if (saveFlag == -1) {
                    flag = false;
                }
            }
        } catch (Exception e) {
            logger.e(e.toString());
            flag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }


}
