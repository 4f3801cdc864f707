/*
 * Opens the SQLite database file qiyu.db at schema version 17 through SQLiteOpenHelper and hands
 * out one shared instance.
 */
package cn.evritor.qiyu.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QiyuDBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "qiyu.db";
	private static final int DATABASE_VERSION = 17;
    private static QiyuDBHelper mDbHelper;


    /**
     * Synchronized lazy singleton built on the application context, so the instance holds that
     * context rather than the caller's.
     */
    public static synchronized QiyuDBHelper getInstance(Context context){
        if(mDbHelper == null){
            mDbHelper = new QiyuDBHelper(context.getApplicationContext());
        }

        return mDbHelper;
    }

	public QiyuDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
