package cn.norrovia.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据表
 */
public class ULStatisticsDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "ul_statistics.db";
    public static final String TABLE_NAME = "ul_statistics_data";
    private static int dbVersion = 1;

    /**
     * 记下数据库版本，构造时使用
     */
    public static void init(Context context, int version) {
        dbVersion = version > 0 ? version : 1;
    }

    public ULStatisticsDB(Context context) {
        super(context, DB_NAME, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_NAME
                + " (up_data_id INTEGER PRIMARY KEY AUTOINCREMENT, up_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
