/*
 * Serves the tables of the helper's database through a content provider. The last path segment of
 * each URI names the table, and query, insert, update and delete hand their arguments straight to
 * SQLiteDatabase. Every operation first goes through getDb, which opens the writable database and
 * creates the city table if it is absent. When that table has no rows, getDb also fills it from
 * CITIES, so whichever call comes first seeds the data.
 */
package cn.evritor.qiyu.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * content://cn.evritor/表名: 读写 qiyu.db 中同名的表; 城市表首次使用时建表并写入下列城市
 */
public class QiyuProvider extends ContentProvider {

	/** city_id, city_name, province_id, city_flag (含 1 为热门城市) */
	private static final String[][] CITIES = {
			{ "110100", "北京", "110000", "1" }, { "310100", "上海", "310000", "1" },
			{ "440100", "广州", "440000", "1" }, { "440300", "深圳", "440000", "1" },
			{ "330100", "杭州", "330000", "1" }, { "510100", "成都", "510000", "1" },
			{ "120100", "天津", "120000", "0" }, { "500100", "重庆", "500000", "0" },
			{ "320100", "南京", "320000", "0" }, { "320500", "苏州", "320000", "0" },
			{ "420100", "武汉", "420000", "0" }, { "610100", "西安", "610000", "0" },
			{ "430100", "长沙", "430000", "0" }, { "410100", "郑州", "410000", "0" },
			{ "370100", "济南", "370000", "0" }, { "370200", "青岛", "370000", "0" },
			{ "210100", "沈阳", "210000", "0" }, { "210200", "大连", "210000", "0" },
			{ "350100", "福州", "350000", "0" }, { "350200", "厦门", "350000", "0" },
			{ "530100", "昆明", "530000", "0" }, { "450100", "南宁", "450000", "0" },
			{ "460100", "海口", "460000", "0" }, { "520100", "贵阳", "520000", "0" },
			{ "360100", "南昌", "360000", "0" }, { "340100", "合肥", "340000", "0" },
			{ "130100", "石家庄", "130000", "0" }, { "140100", "太原", "140000", "0" },
			{ "150100", "呼和浩特", "150000", "0" }, { "220100", "长春", "220000", "0" },
			{ "230100", "哈尔滨", "230000", "0" }, { "620100", "兰州", "620000", "0" },
			{ "630100", "西宁", "630000", "0" }, { "640100", "银川", "640000", "0" },
			{ "650100", "乌鲁木齐", "650000", "0" }, { "540100", "拉萨", "540000", "0" } };

	/**
	 * Obtained in onCreate; getDb asks it for the writable database on every operation.
	 */
	private QiyuDBHelper mDbHelper;

	@Override
	public boolean onCreate() {
		mDbHelper = QiyuDBHelper.getInstance(getContext());
		return true;
	}

	private SQLiteDatabase getDb() {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Runs on every call; IF NOT EXISTS makes it do nothing once the table exists.
		// CITY_NAME_EN and CITY_STATUS are created, but the seed rows leave them null.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DataModel.TableBasicCity.TABLE_NAME + " ("
				+ DataModel.TableBasicCity._ID + " INTEGER PRIMARY KEY, "
				+ DataModel.TableBasicCity.CITY_ID + " TEXT, " + DataModel.TableBasicCity.CITY_NAME + " TEXT, "
				+ DataModel.TableBasicCity.CITY_NAME_EN + " TEXT, " + DataModel.TableBasicCity.PROVINCE_ID + " TEXT, "
				+ DataModel.TableBasicCity.CITY_STATUS + " INTEGER, " + DataModel.TableBasicCity.CITY_FLAG + " TEXT)");
		// The check is on the row count, so if every row is later deleted, the next operation of
		// any kind inserts all 36 cities again.
		if (DatabaseUtils.queryNumEntries(db, DataModel.TableBasicCity.TABLE_NAME) == 0) {
			for (String[] city : CITIES) {
				ContentValues cv = new ContentValues();
				cv.put(DataModel.TableBasicCity.CITY_ID, city[0]);
				cv.put(DataModel.TableBasicCity.CITY_NAME, city[1]);
				cv.put(DataModel.TableBasicCity.PROVINCE_ID, city[2]);
				cv.put(DataModel.TableBasicCity.CITY_FLAG, city[3]);
				// _ID is not set, so SQLite assigns it as the INTEGER PRIMARY KEY.
				db.insert(DataModel.TableBasicCity.TABLE_NAME, null, cv);
			}
		}
		return db;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For a URI whose last segment is the city table's name this reads that table; groupBy and
		// having are always null.
		return getDb().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in /-1
		// instead of a row id.
		return ContentUris.withAppendedId(uri, getDb().insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDb().update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDb().delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
