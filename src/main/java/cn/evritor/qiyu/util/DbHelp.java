/*
 * Stores the riding app's travels, routes, GPS points, histories, paired devices, daily sport
 * stats, messages and contacts in one SQLite database through the xUtils DbUtils object-mapping
 * layer. A single DbHelp instance and a single static DbUtils are created lazily and shared, and
 * every method goes through that DbUtils. Most queries add the signed-in user's id read from
 * PrefFactory, so results depend on who is signed in at call time. Child rows such as speed,
 * distance, segments, coordinates and positions point to their parent through a parentId column
 * and are read back in separate queries that attach them to the parent object. Nearly every method
 * catches database errors itself, prints the trace and returns null, an empty list, false or a
 * partly filled object instead of throwing.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.database.Cursor;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.entity.BaseEntity;
import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HistoryDistance;
import cn.evritor.qiyu.entity.HistorySpeed;
import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.Person;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.entity.Segs4Db;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state that matters lives in static fields, so any instance, including one made with the
 * public constructor, works on the same database object.
 */
public class DbHelp {
	/**
	 * Shared instance handed out by getInstance and created on its first call.
	 */
	private static DbHelp sInstance;
	/**
	 * Application context captured by the first getInstance call; later calls keep it and ignore
	 * their argument.
	 */
	private static Context mContext;
	/**
	 * One DbUtils for the whole process, created by getDbUtils and used by every instance method.
	 */
	private static DbUtils mDbUtils;
	private WhereBuilder where;
	private final static String NEVER_USED_LOCATION_PROVIDER = "";

	/**
	 * Keeps the application context rather than the one passed in, so an Activity given here is
	 * not held. A null context throws only while no context is stored yet; once one is stored,
	 * null is accepted and the cached instance comes back. Synchronized so two first callers
	 * cannot create two instances.
	 */
	public static synchronized DbHelp getInstance(Context context_) {
		if (mContext == null) {
			if (context_ == null) {
				throw new IllegalArgumentException("context can't be null!");
			}
			mContext = context_.getApplicationContext();
		}
		if (sInstance == null) {
			sInstance = new DbHelp();
		}
		return sInstance;
	}

	/**
	 * Makes sure the shared DbUtils exists, using the context stored by getInstance.
	 */
	public DbHelp() {
		getDbUtils(mContext);
	}

	/**
	 * Creates the DbUtils only on the first call, opening the database at the configured path and
	 * file name with schema version 17; later calls return the same object and ignore their
	 * argument. Synchronized like getInstance, so concurrent first calls create one object.
	 */
	public static synchronized DbUtils getDbUtils(Context appContext) {
		if (mDbUtils == null) {
			DbUtils.DbUpgradeListener mUpgradeListener = new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbUtils db, int oldVersion_, int newVersion_) {
					// Moving between schema versions only logs the old and new numbers; no table
					// is changed here.
					LogUtils.i("oldVersion: " + oldVersion_ + " newVersion: " + newVersion_);
				}
			};
			mDbUtils = DbUtils.create(appContext, FusionCode.DATA_BASE_PATH, FusionCode.DB_FILE_NAME, 17, mUpgradeListener);
			// Transactions are allowed and debug mode is switched on for the shared object.
			mDbUtils.configAllowTransaction(true);
			mDbUtils.configDebug(true);
		}
		return mDbUtils;
	}

	/**
	 * 转义拼接进SQL字符串字面量的值
	 */
	private static String sqlEscape(Object value) {
		// Each single quote is doubled so the value can sit inside a quoted literal, for example
		// it's becomes it''s. A null value turns into the text null through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 *  查询出所有路线
	 */
	public List<Route> findAllRoute() {
		// On a DbException the empty list made here is returned; otherwise the list comes straight
		// from findAll, with no user filter, so every user's routes are included.
		List<Route> routes = new ArrayList<Route>();
		try {
			routes = mDbUtils.findAll(Route.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return routes;
	}
	/**
	 * Writes the route's GPS positions first, then saves or updates the route. These are two
	 * separate DbUtils calls with no shared transaction here, so if the route step throws, the
	 * positions already written stay stored and false is returned.
	 */
	public Boolean saveRoute(Route route){
		Boolean result = true;
        try {
        	mDbUtils.saveBindingIdInAllCommon(route.gpsPositions);
			mDbUtils.saveOrUpdate(route);
			LogUtils.e("route id:"+route.id);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
        return result;
	}
	
	/**
	 * Returns the routes owned by the signed-in user, or null when the query throws, where
	 * findAllRoute falls back to an empty list.
	 */
	public List<Route> getRoute(){
		List<Route> mList = null;
		try {
			Selector selector= Selector.from(Route.class);
			WhereBuilder where=WhereBuilder.b(Route.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			selector.where(where);
			mList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
     	
	}
	/**
	 * Returns the coordinates whose parentId equals id. The second argument of orderBy asks for
	 * descending order, so the highest _id comes first. The empty list is returned on failure.
	 */
	public List<Coordinates> getCoordinates(int id){
		List<Coordinates> mList = new ArrayList<Coordinates>();
		try {
			Selector selector = Selector.from(Coordinates.class);
			WhereBuilder where = WhereBuilder.b("parentId", " = ", id);
			selector.where(where);
			selector.orderBy("_id", true);
			mList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
	/**
	 * 查询骑行未保存
	 * @param offset
	 * @param limit
	 * @return
	 */
	public  List<Route> getUndoRoute(int offset,int limit){
		// Only routes with status 0 and create_by 1 that belong to the current user are returned,
		// newest creat_time first. limit and offset count rows, so offset 20 with limit 10 gives
		// rows 21 to 30 of that order.
		List<Route> mList = new ArrayList<Route>();
		try {
			Selector selector = Selector.from(Route.class);
			WhereBuilder where = WhereBuilder.b("status", " = ", 0);
			where.and("create_by", "=", 1).and(Route.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			selector.where(where);
			selector.limit(limit);
			selector.offset(offset);
			selector.orderBy("creat_time", true);
			mList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
	/**
	 * Returns the current user's travel with the highest id, or null when there is none or the
	 * query fails.
	 */
	public Travel getLastTravel(){
		Travel  mTravel=(Travel) findLastEntityById(Travel.class);
		if(mTravel==null){
			mTravel=null;
		}else{
			mTravel=(Travel)mTravel;
		}
		return mTravel;
	}
	/**
	 * Same lookup as getLastTravel, run on the history table.
	 */
	public History4Db getLastHistory(){
		History4Db  mHistory=(History4Db) findLastEntityById(History4Db.class);
		if(mHistory==null){
			mHistory=null;
		}else{
			mHistory=(History4Db)mHistory;
		}
		return mHistory;
	}
	/**
	 * Works for any entity that has a user id column. It filters on the current user, sorts by id
	 * descending and keeps the first row, which is the one with the largest id. Returns null when
	 * nothing matches or on error, and callers cast the result.
	 */
	public Object findLastEntityById(Class<?> mEntity) {
		Object mObject = null;
		try {
			Selector selector = Selector.from(mEntity);
			WhereBuilder where = WhereBuilder.b(BaseEntity.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			selector.where(where);
			selector.select(" *");
			selector.orderBy("id", true);
			mObject = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mObject;
	}
	
	/**
	 * 根据P_id获取数据
	 * @param mEntity
	 * @param P_id
	 * @return
	 */
	public Object findEntityByParentId(Class<?> mEntity,int P_id) {
		// Matches parentId against the number written as text and returns only the first matching
		// row. No order is set, so when several children exist, SQLite decides which one comes
		// back.
		Object mObject = null;
		try {
			Selector selector = Selector.from(mEntity);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id + "");
			selector.where(where);
			LogUtils.i("findEntityByParentId "+selector.toString());
			mObject = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mObject;
	}
	/**
	 * 根据P_id获取数据
	 * @param mEntity
	 * @param P_id
	 * @return
	 */
	public Object findEntityByParentId(Class<?> mEntity,String P_id) {
		// String form of the same lookup, with the id compared exactly as given.
		Object mObject = null;
		try {
			Selector selector = Selector.from(mEntity);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id);
			selector.where(where);
			LogUtils.i("findEntityByParentId "+selector.toString());
			mObject = mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mObject;
	}
	
	/**
	 * Deletes every row of the entity whose parentId matches, not just one. Errors are logged and
	 * ignored.
	 */
	public void deleteEntityByParentId(Class<?> mEntity,int P_id) {
		try {
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id + "");
			mDbUtils.delete(mEntity, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	public void deleteEntityByParentId(Class<?> mEntity,String P_id) {
		try {
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id);
			mDbUtils.delete(mEntity, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Deletes one travel by primary key, which is passed here as a string.
	 */
	public void deleteRidingTravelById(String travel_id) {
		try {
			mDbUtils.deleteById(Travel.class, travel_id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes one row by primary key, and the caller is not told whether such a row existed.
	 */
	public void deletelObjectById(Class<?> mEntity, int id){
		try {
			mDbUtils.deleteById(mEntity, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Empties the whole table, for every user.
	 */
	public void deletelAllTableData(Class<?> mEntity){
		try {
			mDbUtils.deleteAll(mEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns all positions with this parentId in no set order, or null on failure.
	 */
	public List<GpsPosition> getGpsPositionsByParentId(String P_id) {
		List<GpsPosition> mGpsPositionsList = null;
		try {
			Selector selector = Selector.from(GpsPosition.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id);
			selector.where(where);
			mGpsPositionsList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mGpsPositionsList;
	}
	
	/**
	 * Number form of the lookup above, with the id turned into text before the comparison.
	 */
	public List<GpsPosition> getGpsPositionsByParentId(int P_id) {
		List<GpsPosition> mGpsPositionsList = null;
		try {
			Selector selector = Selector.from(GpsPosition.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id + "");
			selector.where(where);
			mGpsPositionsList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mGpsPositionsList;
	}
	
	
	/**
	 * Returns all coordinates with this parentId in no set order, or null on failure.
	 */
	public List<Coordinates> getCoordinatesByParentId(int P_id) {
		List<Coordinates> mGpsPositionsList = null;
		try {
			Selector selector = Selector.from(Coordinates.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id + "");
			selector.where(where);
			mGpsPositionsList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mGpsPositionsList;
	}


	/**
	 * Returns every segment row whose parentId is the given distance id, with no ordering, or null
	 * on failure.
	 */
	public List<Segs4Db> getLastSegs4Dbs(int P_id) {
		List<Segs4Db> mSegsList = null;
		try {
			Selector selector = Selector.from(Segs4Db.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("parentId", "=", P_id + "");
			selector.where(where);
			mSegsList = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mSegsList;

	}

	/**
	 * Inserts or updates only the travel row; its child objects are not written here.
	 */
	public Boolean saveOrUpdataeTravel(Travel travel) {
		Boolean result = true;
		try {
			mDbUtils.saveOrUpdate(travel);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Hands the whole list to DbUtils in one call and reports false if that call throws.
	 */
	public Boolean saveOrUpdateAllCommon(List<?> Datas) {
		Boolean result = true;
		try {
			mDbUtils.saveOrUpdateAllCommon(Datas);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 保存历史记录列表
	 * @param mList
	 * @return
	 */
	public boolean saveHistory(List<History4Db> mList) {
		boolean isSave=true;
		// A null or empty list counts as success and writes nothing.
		if (mList == null || mList.size() == 0) {
			return true;
		}
		try {
			// An exception stops the loop. Histories inserted before it stay stored, and false is
			// returned. A failed insert also gives false, and the loop goes on.
			for (History4Db mHistory : mList) {
				if (!insertHistoryAndCheck(mHistory)) {
					isSave=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSave=false;
		}
		return isSave;
	}

	
	/**
	 * 据date_s 获取设备HISTORY数据
	 * @param mHistory4Db
	 * @return
	 */
	public History4Db getHistoryByStartTime(History4Db mHistory4Db) {
		// Matches on the current user and the history's start time date_s, and returns the first
		// match or null. A null argument throws inside the try and also yields null.
		History4Db mHistoryDb=null;
		try {
			Selector selector = Selector.from(History4Db.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and(History4Db.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			whereBuilder.and("date_s", " = ", mHistory4Db.date_s);
			selector.where(whereBuilder);
			mHistoryDb=mDbUtils.findFirst(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mHistoryDb;
	}
	
	
	/**
	 * 设置history 已经上传
	 * @param mHistory4Db
	 */
	public void setHistoryIsUpload(History4Db mHistory4Db) {
		// Changes the given object: it is flagged as uploaded and stamped with the current user.
		// If rows exist for this user and date_s, only their isupload column is updated, on every
		// matching row. Otherwise the history is inserted with all its children through
		// insertHistoryDB, so a record that was never stored locally is created already marked as
		// uploaded.
		mHistory4Db.isupload=1;
		mHistory4Db.user_id=PrefFactory.getUserPref().getUserId();
		try {
			Selector selector = Selector.from(History4Db.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and(History4Db.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			whereBuilder.and("date_s", " = ", mHistory4Db.date_s);
			selector.where(whereBuilder);
			long count=mDbUtils.count(selector);
			if(count>0){
				mDbUtils.update(mHistory4Db, whereBuilder,"isupload");
			}else{
				insertHistoryDB(mHistory4Db);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置历史纪录 上传到服务器
	 * @param mList
	 */
	public void setHistoriesIsUpload(List<History4Db> mList){
		// A null list does nothing. Each history is handled on its own, and setHistoryIsUpload
		// catches its own errors, so one failure does not stop the rest.
		if(mList!=null){
			for(History4Db mHistory4Db:mList){
				setHistoryIsUpload(mHistory4Db);
			}
		}
	}
	
	/**
	 * 获取历史记录
	 * @param startTime
	 * @param endTime
	 */
	public List<History4Db> getLocalHistories(String startTime,String endTime){
		// Both bounds are exclusive, so a row whose date_s equals startTime or endTime is left
		// out. Results come newest first, and each one is filled with its distance, speed and
		// segments before it is added. If an error occurs, the list holds whatever was added
		// before it.
		List<History4Db> mHistoryList=new ArrayList<History4Db>();
		List<History4Db> resulte=new ArrayList<History4Db>();
		LogUtils.e("local egg startTime:"+startTime);
		LogUtils.e("local egg endTime:"+endTime);
		try {
			Selector selector = Selector.from(History4Db.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and(History4Db.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			whereBuilder.and("date_s", " > ", startTime);
			whereBuilder.and("date_s", " < ", endTime);
			selector.where(whereBuilder);
			selector.orderBy("date_s", true);
			mHistoryList=mDbUtils.findAll(selector);
			for(History4Db mItem:mHistoryList){
				History4Db mHistory4Db=findHistoryAllReffernceDatas(mItem);
				if(mHistory4Db!=null){
					resulte.add(mHistory4Db);
				}
			}
			return resulte;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resulte;
	}
	
	/**
	 * 获取指定表格 最后插入的行ID号
	 * @param tableName
	 * @return
	 */
	public long getLastInsertRowId(String tableName){
		// last_insert_rowid() reports the connection's most recent insert, and the table name only
		// sets how many copies of that value come back. With an empty table the query returns no
		// rows, so 0 is returned; 0 is also returned on error. The cursor is closed in every case.
		long thisRowId=0;
		Cursor cursor=null;
		try {
			cursor=mDbUtils.execQuery("select last_insert_rowid() from "+tableName);
			if(cursor.moveToFirst()) {
                //等价于select last_insert_rowid()
				thisRowId = cursor.getInt(0);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		
		return thisRowId;
	}
	/**
	 * 获取所有未上传的完成的骑行记录
	 * @return
	 */
	public List<History4Db> findAllFinishHistory(){
		// Filters on the current user, isupload 0 and a condition on date_e. When the query
		// throws, the result is null rather than an empty list.
		List<History4Db> resulte=new ArrayList<History4Db>();
		try {
			Selector selector= Selector.from(History4Db.class);
			WhereBuilder where=WhereBuilder.b();
			where.and(History4Db.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
			where.and("date_e", " !=", "null");
			where.and("isupload", " = ", 0);
			selector.where(where);
			resulte=mDbUtils.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
			resulte=null;
		}
		
		return resulte;
		
	}

	/**
	 * Fills the given history in place and returns the same object. Distance and speed are the
	 * first rows whose parentId is the history id. Segments are looked up by the distance's own
	 * id, so they are fetched only when a distance row exists. An error keeps whatever was
	 * attached before it.
	 */
	public History4Db findHistoryAllReffernceDatas(History4Db mHistory){
		try {
			mHistory.distance=(HistoryDistance) findEntityByParentId(HistoryDistance.class, mHistory.id);
			mHistory.speed=(HistorySpeed) findEntityByParentId(HistorySpeed.class, mHistory.id);
			if(mHistory.distance!=null){
				List<Segs4Db> mSegs4Dbs=getLastSegs4Dbs(mHistory.distance.id);
				mHistory.distance.segs=mSegs4Dbs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return mHistory;
	}
	

	

	/**
	 * Saves or updates the list in one DbUtils call and turns a DbException into false.
	 */
	public Boolean saveOrUpdateAllDiff(List<?> Datas) {
		Boolean result = true;
		try {
			mDbUtils.saveOrUpdateAllDiff(Datas);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Looks up a travel by primary key, and returns null when it is absent or on error.
	 */
	public  Travel getTravelById(int travel_id) {
		Travel  mTravel = null;
		try {
			mTravel = mDbUtils.findById(Travel.class, travel_id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mTravel;
	}
	/**
	 * Saves one entity through saveBindingId and turns a DbException into false.
	 */
	public Boolean saveAndBindId(Object object){
		Boolean result = true;
        try {
			mDbUtils.saveBindingId(object);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
        return result;
	}
	/**
	 * List form of saveAndBindId, using the Diff variant. Any exception makes the whole result
	 * false.
	 */
	public  Boolean saveBindingIdInAllDiff(List<?> object){
		Boolean result = true;
        try {
			mDbUtils.saveBindingIdInAllDiff(object);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
        return result;
	}
	/**
	 * Same as saveBindingIdInAllDiff, but calls the Common variant.
	 */
	public  Boolean saveBindingIdInAllCommon(List<?> object){
		Boolean result = true;
        try {
			mDbUtils.saveBindingIdInAllCommon(object);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
        return result;
	}

	/**
	 * page goes straight to offset, so it counts rows, and pageSize is the row limit. isUpload -1
	 * adds no condition at all, not even the user. Any other value requires a date_e and the
	 * current user, and 0 or 1 also select that upload state. Results come newest date_s first.
	 * The result is null when findAll gives null, and an empty list when the query throws.
	 */
	public List<Travel> getRidingDatas(int page, int pageSize, int isUpload) {
		List<Travel> mList = null;
		List<Travel>  datas = new ArrayList<Travel>();
		try {
			Selector selector= Selector.from(Travel.class);
			selector.offset(page).limit(pageSize);
			if(isUpload!=-1){
				WhereBuilder where = WhereBuilder.b();
				if(isUpload==0)
					where.and("isUpload","=","0");
				else if(isUpload==1)
					where.and("isUpload","=","1");
				where.and("date_e", "!=", null);
				where.and(Travel.COLUMN_USER_ID, " = ", PrefFactory.getUserPref().getUserId());
				selector.where(where);
			}
			selector.orderBy("date_s", true);
			datas = mDbUtils.findAll(selector);
			if(datas == null){
				return mList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mList = datas;
		return mList;
     
	}

	/**
	 * Returns all of the current user's travels that have a date_e, newest date_s first. The
	 * result is null when findAll gives null, and the empty list when the query throws.
	 */
	public List<Travel> getAllRidingDatas() {
		List<Travel> mRidingDatas = null;
		List<Travel>  datas = new ArrayList<Travel>();
		try {
			Selector selector= Selector.from(Travel.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("date_e", "!=", null);
			where.and("user_id", " = ", PrefFactory.getUserPref().getUserId());
			selector.where(where);
			selector.orderBy("date_s", true);
			datas = mDbUtils.findAll(selector);
			if(datas == null){
				return mRidingDatas;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRidingDatas = datas;
		return mRidingDatas;

	}

	/**
	 * Counts travels with isUpload 0 that have a date_e. The rows must match the stored current
	 * user on user_id and also match userId on Travel.COLUMN_USER_ID. Returns 0 on error.
	 */
	public long getUnRidingDatasCountByUser(String userId) {
		long count = 0;
		try {
			Selector selector = Selector.from(Travel.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("user_id", " = ", PrefFactory.getUserPref().getUserId());
			where.and("isUpload","=","0");
			where.and(Travel.COLUMN_USER_ID, "=", userId);
			where.and("date_e", "!=", null);
			selector.where(where);
			count = mDbUtils.count(selector);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Counts the current user's routes with isUpload 0 and create_by 1, and returns 0 on error.
	 */
	public long getUnloadRouteCount() {
		long count = 0;
		try {
			Selector selector = Selector.from(Route.class);
			WhereBuilder where = WhereBuilder.b();
			where.and("isUpload","=","0");
			where.and("create_by","=","1");
			where.and("user_id", " = ", PrefFactory.getUserPref().getUserId());
			selector.where(where);
			count = mDbUtils.count(selector);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	 /**
	  * Returns the first row whose parentId equals owner_id. It returns null when the table does
	  * not exist, the cursor is null or nothing matches. The cache sequence is read before the
	  * query runs and handed to CursorUtils.getEntity with the cursor. Any failure while reading
	  * is rethrown as DbException, and the cursor is closed either way.
	  */
	 public <T> T findByParentId(Class<T> entityType, Object owner_id)
	    		throws DbException {
		 	T entity=null;
	        if (mDbUtils.tableIsExist(entityType)) {
	        	// Table.get is called before the SQL is built, and its return value is not kept.
	        	Table.get(mDbUtils,entityType);
	            String sql=Selector.from(entityType).where("parentId","=",owner_id).limit(1).toString();

	            long seq = CursorUtils.FindCacheSequence.getSeq();
	            Cursor cursor = mDbUtils.execQuery(sql);
	            if (cursor != null) {
	                try {
	                    if (cursor.moveToNext()) {
	                        return CursorUtils.getEntity(mDbUtils, cursor, entityType, seq);
	                    }
	                } catch (Throwable e) {
	                    throw new DbException(e);
	                } finally {
	                    IOUtils.closeQuietly(cursor);
	                }
	            }
	        }
	        return entity;
	    }
	/**
	 * Fills the travel in place. Route, speed, distance and elevation are each the first row whose
	 * parentId is the travel id, and the route's coordinates use the route's own id. A DbException
	 * stops the remaining lookups but keeps what was already set. The route is set even when it is
	 * null.
	 */
	public Travel  getRidingDataReffernceDatas(Travel Data) {
		try {
			Route route = findByParentId(Route.class, Data.id);
			if (route != null) {
				route.setCoordinates(getCoordinatesByParentId(route.id));
			}
			Data.setRoute(route);
			Data.setSpeed(findByParentId(TravelSpeed.class, Data.id));
			Data.setDistance(findByParentId(TravelDistance.class, Data.id));
			Data.elevation = findByParentId(TravelElevation.class, Data.id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return  Data;
	}
	
	/**
	 * Returns true when at least one uploaded travel has the same start and end times after
	 * DateUtil.changeDateFormat; the user is not checked. A failed query leaves the count at 0,
	 * which yields false.
	 */
	private boolean isUploadRidingDataInDB(Travel mTravel){
		boolean  isUpload=true;
		long count=0;
		try {
			Selector selector= Selector.from(Travel.class);
			WhereBuilder where=WhereBuilder.b("isUpload", " = ", 1);
			where.and("date_e", "=", DateUtil.changeDateFormat(mTravel.date_e));
			where.and("date_s", "=", DateUtil.changeDateFormat(mTravel.date_s));
			selector.where(where);
			count=mDbUtils.count(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(count <=0){
			isUpload=false;
		}

		return isUpload;
		
		
	}
	
	//不检查是否己经存在
	/**
	 * 插入历史记录 
	 * @param mHistory4Db
	 */
	public void insertHistoryDB(History4Db mHistory4Db) {
		// Delegates to insertHistoryAndCheck and drops its success flag.
		insertHistoryAndCheck(mHistory4Db);
	}

	/**
	 * A null history counts as success. Otherwise the history row is written first, then its
	 * distance and segments, and last its speed. The result is false if any of these saves failed.
	 */
	private boolean insertHistoryAndCheck(History4Db mHistory4Db) {
		if(mHistory4Db==null){
			return true;
		}
		// The id is set to one past the last inserted rowid. If that query returns 41, the history
		// gets id 42; an empty table or an error gives 0, so the id becomes 1.
		long nextRowId = getLastInsertRowId(History4Db.TABLE_NAME);
		mHistory4Db.id=(int) (nextRowId+1);
		mHistory4Db.user_id = PrefFactory.getUserPref().getUserId();
		List<Object> mObjectsList = new ArrayList<Object>();
		boolean saved = saveAndBindId(mHistory4Db);
		// The speed is only queued here. It is written after the distance, in one
		// saveBindingIdInAllDiff call.
		if (mHistory4Db.speed!= null) {
			mHistory4Db.speed.user_id = PrefFactory.getUserPref().getUserId();
			mHistory4Db.speed.parent_history = mHistory4Db;
			mObjectsList.add(mHistory4Db.speed);
		}
		if (mHistory4Db.distance != null) {
			mHistory4Db.distance.user_id = PrefFactory.getUserPref().getUserId();
			mHistory4Db.distance.parent_history = mHistory4Db;
			// The save call comes before && so it still runs when an earlier save has already
			// failed.
			saved = saveAndBindId(mHistory4Db.distance) && saved;
			if (mHistory4Db.distance.segs != null) {
				for (Segs4Db segs : mHistory4Db.distance.segs) {
				// Each segment is stamped with the current user and linked to the distance object
				// before the list is saved.
				segs.user_id = PrefFactory.getUserPref().getUserId();
				segs.parent=mHistory4Db.distance;
				}
				saved = saveBindingIdInAllCommon(mHistory4Db.distance.segs) && saved;
			}
		}
		if (mObjectsList.size() > 0) {
			saved = saveBindingIdInAllDiff(mObjectsList) && saved;
		}
		return saved;
	}
	
	/**
	 * Inserts or updates only the history row. Unlike insertHistoryAndCheck, it writes no children
	 * and does not set the id or user.
	 */
	public boolean saveOrUpdata(History4Db mHistory4Db){
		boolean result=true;
		try {
			mDbUtils.saveOrUpdate(mHistory4Db);
		} catch (DbException e) {
			e.printStackTrace();
			result=false;
		}
		return result;
	}
	
	/**
	 * Returns the first device row with the same mac and user_id, or null.
	 */
	public Device4DB findDeviceByMac(Device4DB mDevice,String user_id){
		Device4DB resulte=null;
		try {
			Selector selector = Selector.from(Device4DB.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(Device4DB.COLUMN_MAC, " = ", mDevice.mac);
			where.and(Device4DB.COLUMN_USER_ID, "=", user_id);
			selector.where(where);
			resulte=mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return resulte;
	}
	
	/**
	 * Each device is stamped with the current user. If that user already has a row with the same
	 * mac, its id is copied, so saveOrUpdate replaces that row instead of adding a second one;
	 * otherwise a new row is saved. An error on one device is logged and the loop goes on. A null
	 * list throws before any work.
	 */
	public void saveOrUploadDevice(List<Device4DB> mDeviceList){
		LogUtils.d("saveOrUploadDevice");
		for(Device4DB mItem:mDeviceList){

			try {
				mItem.user_id=PrefFactory.getUserPref().getUserId();
				Device4DB resutle=findDeviceByMac(mItem,PrefFactory.getUserPref().getUserId());
				if(resutle!=null){
					mItem.id=resutle.id;
					mDbUtils.saveOrUpdate(mItem);
				}else{
					mDbUtils.save(mItem);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}	
		}
	}
	
	
	/**
	 * Returns all devices of the given user, or the empty list on error.
	 */
	public  List<Device4DB> getDeviceByUser(String user_id){
		List<Device4DB> mDevice4DBList=new ArrayList<Device4DB>();
		try {
			Selector selector = Selector.from(Device4DB.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(Device4DB.COLUMN_USER_ID, " = ", user_id);
			selector.where(where);
			mDevice4DBList=mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mDevice4DBList;
	}
	
	/**
	 * Deletes every row with this mac for the user. Any exception gives false, while deleting
	 * nothing still gives true.
	 */
	public boolean deleteDeviceByMac(String mac,String user_id){
		boolean resulte=true;
		try {
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(Device4DB.COLUMN_MAC, " = ", mac);
			where.and(Device4DB.COLUMN_USER_ID, "=", user_id);
			mDbUtils.delete(Device4DB.class, where);
		} catch (Exception e) {
			resulte=false;
			e.printStackTrace();
		}
		return resulte;
	}
	
	/**
	 * 获取所有记录 
	 * @param user_id
	 * @return
	 */
	public List<StatSport> getAllStatSportsByUser(String user_id){
		// Returns all sport stat rows of the user in no set order, or the empty list on error.
		List<StatSport> statSports=new ArrayList<StatSport>();
		try {
			Selector selector=Selector.from(StatSport.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(StatSport.COLUMN_USER_ID, " = ", user_id);
			selector.where(where);
			statSports=mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return statSports;
	}
	
	/**
	 * 通过日期获取记录
	 * @param user_id
	 * @param startTime 日期
	 * @param mac
	 * @return
	 */
	public StatSport getStatSportsByUserAndDate(String user_id,String startTime,String mac){
		// Returns the first row for this user, date and mac, or null.
		StatSport mStatSport=null;
		try {
			Selector selector=Selector.from(StatSport.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(StatSport.COLUMN_USER_ID, " = ", user_id);
			where.and("date", " = ", startTime);
			where.and("mac", "=", mac);
			LogUtils.e("getStatSportsByUserAndDate "+startTime);
			selector.where(where);
			mStatSport=mDbUtils.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mStatSport;
	}
	
	/**
	 * An existing row is merged by adding the new values to it. With 300 stored calories and 120
	 * new ones, the row ends with 420; distance and duration add the same way, and create_time
	 * takes the new value. The lookup uses the current user from PrefFactory. New items are only
	 * tagged with mac, so they keep whatever user_id they already carry. An error on one item is
	 * logged and the loop continues, and a null list does nothing.
	 */
	public void saveOrUpload(List<StatSport> mList, String mac){
		if(mList!=null){
			for(StatSport mItem:mList){
				try {
					// The lookup matches user, date and device, so each device keeps its own row.
					StatSport oldItem=getStatSportsByUserAndDate(PrefFactory.getUserPref().getUserId(), mItem.date,mac);
					if(oldItem!=null){
						oldItem.calories=oldItem.calories+mItem.calories;
						oldItem.distance=oldItem.distance+mItem.distance;
						oldItem.duration=oldItem.duration+mItem.duration;
						oldItem.create_time=mItem.create_time;
						mDbUtils.saveOrUpdate(oldItem);
					}else{
						mItem.mac=mac;
						mDbUtils.save(mItem);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/***
	 * 通过USERID获全部取记录表最晚的create_time，如果没有记录，则返回null
	 * @param user_id
	 * @param mac  手环MAC
	 * @return
	 */
	public String getStatSportMaxCreateTime(String user_id,String mac){
		String resulte=null;
		try {
			Selector selector=Selector.from(StatSport.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(StatSport.COLUMN_USER_ID, " = ", user_id);
			where.and("mac", "=", mac);
			selector.where(where);
			// Descending order puts the latest create_time in the first row.
			selector.orderBy("create_time", true);
			StatSport mStatSpot=mDbUtils.findFirst(selector);
			resulte=mStatSpot.create_time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resulte;
		
	}
	

	/**
	 * 通过USERID获取记录表最早的create_time，如果没有记录，则返回null
	 * @param user_id
	 * @return
	 */
	public String getStatSportMinCreateTime(String user_id,String mac){
		String resulte=null;
		try {
			Selector selector= Selector.from(StatSport.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(StatSport.COLUMN_USER_ID, " = ", user_id);
			where.and("mac", "=", mac);
			selector.where(where);
			// Ascending order puts the earliest create_time in the first row.
			selector.orderBy("create_time", false);
			StatSport mStatSpot=mDbUtils.findFirst(selector);
			resulte=mStatSpot.create_time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resulte;
	}
	
	/**
	 * Runs one raw query that returns the latest create_time and the earliest date for the user.
	 * Both map entries start as empty strings and stay that way when the query fails or no cursor
	 * comes back. When no row matches, SQLite still returns one row whose aggregates are NULL, so
	 * the values are read from that row.
	 */
	public Map<String, Object>getStatSportMaxAndMinCreateTime(String user_id,String mac){
		Map<String, Object> resultMap=new HashMap<String, Object>();
		String startTime="";
		String endTime="";
		Cursor cursor=null;
		try {
			// user_id is passed through sqlEscape because it is placed between quotes in the SQL
			// text.
			StringBuffer sqlBuffer=new StringBuffer();
			sqlBuffer.append("select max(create_time)")
			      .append(", min(date)")
			      .append(" from ")
			      .append("stat_sport")
			      .append(" where ")
			      .append(StatSport.COLUMN_USER_ID)
			      .append(" = ")
			      .append("'")
			      .append(sqlEscape(user_id)).append("'");
			cursor=mDbUtils.execQuery(sqlBuffer.toString());
			if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                    	endTime=cursor.getString(0);
                    	startTime=cursor.getString(1);
                    }
                } catch (Throwable e) {
                    // A failure while reading is rethrown as DbException, which the outer catch
                    // logs, so the defaults are returned.
                    throw new DbException(e);
                } finally {
                    IOUtils.closeQuietly(cursor);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultMap.put("startTime", startTime);
		resultMap.put("endTime", endTime);
		return resultMap;
		
	}
	
	/**
	 * 获取全部记录，按日期升序排列
	 * @param user_id
	 * @return
	 */
	public List<StatSport> getEggRecordsByUser(String user_id,String mac){
		// Returns the rows for the user and mac in ascending date order, or the empty list on
		// error.
		List<StatSport> resulte=new ArrayList<StatSport>();
		try {
			Selector selector=Selector.from(StatSport.class);
			@SuppressWarnings("static-access")
			WhereBuilder where=WhereBuilder.b(StatSport.COLUMN_USER_ID, " = ", user_id);
			where.and("mac", "=", mac);
			selector.where(where);
			selector.orderBy("date", false);
			resulte=mDbUtils.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resulte;
	}
	
	/**
	 * 清除消息提示
	 */
	public void updataMessageNoticeReaded(MessageNotice messageNotice) {
		// Sets count to 0 on the given object and writes only the count column for that entity.
		messageNotice.count = 0;
		try {
			mDbUtils.update(messageNotice,MessageNotice.COLUMN_COUNT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 删除一条消息
	 * @param messageNotice 要删除的消息
	 */
	public void deleteMessageNotice (MessageNotice messageNotice) {
		// Deletes the row for this entity; errors are logged and ignored.
		try {
			mDbUtils.delete(messageNotice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取消息提示信息
	 * @param user_id
	 * @return
	 */
	public List<MessageNotice> getMessageNotices(String user_id){
		// Returns all notices of the user, newest create time first, or the empty list on error.
		List<MessageNotice> resulte=new ArrayList<MessageNotice>();
		try {
			Selector selector=Selector.from(MessageNotice.class);
			WhereBuilder where=WhereBuilder.b(MessageNotice.COLUMN_USER_ID, " = ", user_id);
			selector.orderBy(MessageNotice.COLUMN_CREATE_TIME, true);
			selector.where(where);
			resulte=mDbUtils.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}
		return resulte;
		
	}
	
	/**
	 * 获取消息列表（非动态）
	 * @param user_id
	 * @param action
	 * @param offset
	 * @param limit
	 * @param type 类型
	 * @return
	 */
	public List<QiyuMessage> getMessageByTypes(String user_id,String action,int offset,int limit,String ... type){
		// action filters only when it is not empty. Each type value is matched against endpoint
		// and the values are joined with or, so three types select rows whose endpoint equals any
		// of them. With no types there is no endpoint filter. Results come newest created_at
		// first, limited to limit rows after skipping offset rows.
		List<QiyuMessage> resulte=new ArrayList<QiyuMessage>();
		try {
			Selector selector=Selector.from(QiyuMessage.class);
			WhereBuilder where=WhereBuilder.b(QiyuMessage.COLUMN_USER_ID, " = ", user_id);
			if(!StringUtil.isEmpty(action)){
				where.and("action", "=", action);
			}
			if(type!=null&&type.length>0){
				WhereBuilder any=WhereBuilder.b();
				for(int i=0;i<type.length;i++){
					if(i==0){
						any.and("endpoint", "=", type[i]);
					}else{
						any.or("endpoint", "=", type[i]);
					}
				}
				selector.where(where).and(any);
			}
			selector.orderBy("created_at",true);
			selector.where(where);
			selector.limit(limit);
			selector.offset(offset);
			resulte=mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return resulte;
		
	}
	
	/**
	 * 获取activity 或者 空间消息
	 * @param user_id
	 * @param offset
	 * @param limit
	 * @param action
	 * @return
	 */
	public List<QiyuMessage> getDynamicMessages(String user_id,int offset,int limit,String ...action ){
		// Uses the same paging and ordering as getMessageByTypes, but the alternatives are matched
		// against action. With no actions, all of the user's messages are returned.
		List<QiyuMessage> resulte=new ArrayList<QiyuMessage>();
		try {
			Selector selector=Selector.from(QiyuMessage.class);
			WhereBuilder where=WhereBuilder.b(QiyuMessage.COLUMN_USER_ID, " = ", user_id);
			if(action!=null&&action.length>0){
				WhereBuilder any=WhereBuilder.b();
				for(int i=0;i<action.length;i++){
					if(i==0){
						any.and("action", "=", action[i]);
					}else{
						any.or("action", "=", action[i]);
					}
				}
				selector.where(where).and(any);
			}
			selector.orderBy("created_at",true);
			selector.where(where);
			selector.limit(limit);
			selector.offset(offset);
			resulte=mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return resulte;
		
	}

	

	
	/**
	 * 根据消息类型增加MessageNotice的计数
	 * @param messageNotice
	 */
	public void addMessageNoticeCount(MessageNotice messageNotice){
		// A null notice does nothing. The notice is stamped with the current user and looked up by
		// user and type, plus item_id for chart notices; like, dynamic, system and all other types
		// match on user and type alone. If a row exists, a raw UPDATE adds one to its count;
		// otherwise the notice is saved with count 1. For a chart notice that arrives three times
		// for the same item, the first saves count 1 and the next two raise it to 3.
		if(messageNotice!=null){
			String userId=PrefFactory.getUserPref().getUserId();
			messageNotice.user_id=userId;
			StringBuffer sqlBuffer=new StringBuffer();
			// The raw UPDATE repeats the WhereBuilder conditions as text, and each value is
			// escaped because it sits between quotes.
			sqlBuffer.append("update ").append(MessageNotice.TABLE_NAME)
			         .append(" set ").append(MessageNotice.COLUMN_COUNT).append(" = ")
			         .append(MessageNotice.COLUMN_COUNT).append(" +1 ")
			         .append(" where ")
			         .append(MessageNotice.COLUMN_TYPE).append(" = ").append("'").append(sqlEscape(messageNotice.type)).append("'")
			         .append(" and ").append(MessageNotice.COLUMN_USER_ID).append(" = ").append("'").append(sqlEscape(userId)).append("'");
			Selector selector=Selector.from(MessageNotice.class);
			WhereBuilder where=WhereBuilder.b(MessageNotice.COLUMN_USER_ID, " = ", userId);
			where.and(MessageNotice.COLUMN_TYPE, "=", messageNotice.type);
			if("chart".equals(messageNotice.type)){
				where.and(MessageNotice.COLUMN_ITEM_ID, "=", messageNotice.item_id);
				// The item_id condition goes into both the count query and the UPDATE, so the two
				// match the same rows.
				sqlBuffer.append(" and ").append(MessageNotice.COLUMN_ITEM_ID).append(" = ").append("'").append(sqlEscape(messageNotice.item_id)).append("'");
			}else if("like".equals(messageNotice.type)||"dynamic".equals(messageNotice.type)){

				
			}else if("system".equals(messageNotice.type)){

				
			}
			selector.where(where);
			try {
				long countResulte=mDbUtils.count(selector);
				if(countResulte>0){
					mDbUtils.execNonQuery(sqlBuffer.toString());
				}else{
					messageNotice.count=1;
					mDbUtils.save(messageNotice);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}


		}
		
	}
	
	/**
	 * Returns the people with the given relation, sorted by alif and then nickname, both
	 * ascending, or the empty list on error.
	 */
	public List<Person> getPersonsByRelation(int relation){
		List<Person> mPersons=new ArrayList<Person>();
    	try {
    		Selector selector=Selector.from(Person.class);
    		WhereBuilder where=WhereBuilder.b("relation"," = ", relation);
    		selector.orderBy("alif", false);
    		selector.orderBy("nickname", false);
    		selector.where(where);
			mPersons	=mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
    	return mPersons;
    }
    	

}
