/*
 * Keeps one SQLite-backed queue of pending statistics records, each stored as a JSON string in the
 * up_data column. addData appends a record and reports the new row count. getCountUpData reads the
 * oldest batch in id order, and deleteData removes that batch by its last id, so a caller reads,
 * deletes, then uploads. One instance is shared until clearDB drops it and closes both database
 * handles.
 */
package cn.norrovia.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.ArrayList;

public class ULStatisticsDBManager {
    private SQLiteDatabase writableDatabase; //增，删操作
    private SQLiteDatabase readableDatabase; //查操作
    private static ULStatisticsDBManager instance;
    /**
     * Reused by getCountUpData, which clears and refills it, so a list returned earlier changes on
     * the next call.
     */
    private ArrayList<ULStatisticsBean> list;
    private ULStatisticsDB ulStatisticsDB;
    /**
     * Both the batch size for getCountUpData and the row count at which the service starts an
     * upload.
     */
    public static final int ACCOUNT_DATA_THRESHOLD = 100;

    private ULStatisticsDBManager(Context context) {
        // init runs before the helper is built and receives the version from the config extra, or
        // 7 by default.
        ULStatisticsDB.init(context, ULStatisticsTool.getMegaDataVersion());
        ulStatisticsDB = new ULStatisticsDB(context);
        writableDatabase = ulStatisticsDB.getWritableDatabase();
        readableDatabase = ulStatisticsDB.getReadableDatabase();
        list = new ArrayList<ULStatisticsBean>();
    }

    //获取单例
    protected static synchronized ULStatisticsDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new ULStatisticsDBManager(context);
        }
        return instance;
    }

    /**
     * @Description 向数据表中新增一条数据，返回数据表总条数
     * @br  注意使用ContentValues 不要使用HashMap中不允许该value
     */
    protected long addData(String upData) {
        ContentValues values = new ContentValues();
        values.put("up_data", upData);
        writableDatabase.insert(ULStatisticsDB.TABLE_NAME, null, values);
        // The count is taken after inserting, so it includes the new row: 99 rows before gives
        // 100, which reaches ACCOUNT_DATA_THRESHOLD.
        String sql = "select count(*) from " + ULStatisticsDB.TABLE_NAME;
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        long rowCount = cursor.getLong(0);
        cursor.close();
        return rowCount;
    }

    /**
     * 更新数据表
     *
     * @param upDataStr 修改数据
     */
    protected void updateData(String upDataStr) {

    }

    protected void selectData(String upDataId) {

    }

    /**
     * @Description 从数据表中删除 id 不大于 upDataId 的数据
     */
    protected void deleteData(int upDataId) {
        // Passing the last id of an ascending batch removes that batch, since it held the lowest
        // ids; rows with larger ids stay.
        writableDatabase.delete(ULStatisticsDB.TABLE_NAME, "up_data_id <= ?", new String[]{String.valueOf(upDataId)});
    }

    /**
     * @Description 按 id 升序返回最多 ACCOUNT_DATA_THRESHOLD 条数据
     */
    protected ArrayList<ULStatisticsBean> getCountUpData() {
        list.clear();
        String sql = "select * from " + ULStatisticsDB.TABLE_NAME + " order by up_data_id asc limit " + ACCOUNT_DATA_THRESHOLD;
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Columns are read by position: the first is the id, the second the stored JSON text.
            int id = cursor.getInt(0);
            String upData = cursor.getString(1);
            ULStatisticsBean bean = new ULStatisticsBean(id, upData);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * @Description 释放单例并关闭数据库
     */
    protected void clearDB() {
        // After this, the next getInstance call builds a new manager and opens the database again.
        instance = null;
        list = null;
        ulStatisticsDB = null;
        readableDatabase.close();
        writableDatabase.close();
    }

}
