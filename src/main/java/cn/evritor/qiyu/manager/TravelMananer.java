/*
 * Runs the app's travel, route, ranking and speedometer work in two ways. The first set of public
 * methods packs arguments into a Message, with the target code under "handlerManagerCode" in its
 * Bundle and larger objects in obj, and posts it to TravelWorkerHandler. That handler reads the
 * database, parses JSON or GeoJSON, or queries the AMap geocoder on QiyuService's handler thread,
 * then posts a result Message to HandlerManager.notifyMessage for that code. The second set builds
 * an HttpRequestParam and hands it to QiyuHttpUtil, tagged with a listener class name that
 * registerCallback ties to a QiyuListener. getInstance must get a non-null Context on its first
 * call.
 */
package cn.evritor.qiyu.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.data.RankJsonData;
import cn.evritor.qiyu.data.RouteBookData;
import cn.evritor.qiyu.data.StatSportData;
import cn.evritor.qiyu.data.Travel4JsonData;
import cn.evritor.qiyu.data.TravelHistoryData;
import cn.evritor.qiyu.data.TravelRecord4JsonData;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.entity.RankParameters;
import cn.evritor.qiyu.entity.RouteBookParameters;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.entity.TravelParameters;
import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.gson.entity.RecordParameters;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.gson.entity.TravelHistory4Json;
import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DataUtil;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.util.FileUtil;
import cn.evritor.qiyu.util.GeoJsonUtil;
import cn.evritor.qiyu.util.ISO8601;
import cn.evritor.qiyu.util.QiyuHttpUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelMananer {
	/**
	 * Page size used as the "limit" string by getTravelParams and getFindTravelParams. It is
	 * static and not final, so a change affects every parameter object built after it.
	 */
	public static int TRAVEL_PAGE_SIZE = 20;

	/**
	 * Message codes for TravelWorkerHandler's switch, so each must be distinct from every other
	 * code in that switch. The result codes the worker sends back (212, 311, 412 and so on) are a
	 * separate set, delivered through HandlerManager.
	 */
	public static final int GET_UNDOROUTE = 1;

	public static final int HANDLE_RIDING_RECORDS_JSON = 101;
	public static final int GET_UNUPLOAD_RIDINGDATA_COUNT = 102;
	public static final int GET_UNUPLOAD_RIDINGDATA = 103;
	public static final int REFRESH_RIDING_DATACACHE = 104;
	public static final int GET_UNUPLOAD_ROUTE_COUNT = 105;
	public static final int SHOW_RANK_DATA = 401;

	// 将routejson_show解析
	public static final int HANDLE_ROUTE_JSON_TO_SHOW = 106;

	public static final int HANDLE_STAT_RIDING_RECORDS_JSON = 107;
	public static final int GET_LOCAL_TRAVEL_DETAIL_DATA = 108;
	public static final int GET_LOCAL_TRAVEL_DETAIL_DATA2 = 114;
	public static final int GET_ALL_ROUTES = 109;
	public static final int GET_EGG_MIN_MAX_CREATETIME = 110;
	public static final int GET_EGG_RECORDS = 111;
	public static final int SAVE_EGG_RECORDS = 112;
	public static final int CREATE_EGG_ADAPTER_DATA = 113;
	public static final int UPLOAD_HISTORY_LIST = 115;
	public static final int GET_LOCAL_EGG_RECORDS = 117;
	
	public static final int SET_HISTORY_IS_UPLOAD = 116;

	public static final int HANDLE_TRAVEL_JSON_TO_LIST = 201;
	public static final int HANDLE_TRAVEL_JSON_TO_SHOW = 202;
	public static final int HANDLE_GET_GEOADDRESS = 203;

	/**
	 * Coordinate-conversion codes sit in the same switch as the data codes above, so new codes
	 * must avoid both ranges.
	 */
	public static final int GET_COORDINATES_FROM_DOUBLE = 4;
	public static final int GET_COORDINATES_FROM_LATLONPOINTLIST = 5;
	public static final int GET_COORDINATES_FROM_GEOJSON_FILE = 6;
	public static final int GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM = 7;
	public static final int GET_COORDINATES2_FROM_GEOJSON_FILE = 8;
	public static final int GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM2 = 10;


	/**
	 * No public method sends this code directly. It is queued by the GET_LOCAL_TRAVEL_DETAIL_DATA2
	 * and GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM2 cases once their position list exists.
	 */
	public static final int GET_CHART_DATA_FROM_GPSPOSITIONS = 9;

	
	public static final int GET_USER_ALL_EGG_DATA = 303;


	/**
	 * Process-wide singleton state. mContext always holds the application context, so the instance
	 * never keeps an Activity alive.
	 */
	private static TravelMananer sInstance;
	private static Context mContext;

	private DbHelp mDbHelp;
	private QiyuHttpUtil mQiyuYuHttpClient;
	/**
	 * Bound to the looper of QiyuService's handler thread. All worker cases therefore run on that
	 * thread one at a time, in the order their messages were sent.
	 */
	private TravelWorkerHandler travelWorkerHandler;
	private Gson mGson;

	/**
	 * Synchronized, so two first calls cannot build two instances. The first non-null ctx fixes
	 * mContext, and later ctx values are ignored, even null ones. Only a call that finds no
	 * context stored and gets null throws IllegalArgumentException. mContext is set before
	 * construction because the constructor passes it to QiyuHttpUtil and DbHelp.
	 */
	public static synchronized TravelMananer getInstance(Context ctx) {
		if (mContext == null) {
			if (ctx == null) {
				throw new IllegalArgumentException("context can't be null!");
			}
			mContext = ctx.getApplicationContext();
		}
		if (sInstance == null) {
			sInstance = new TravelMananer();
		}
		return sInstance;
	}

	/**
	 * Takes its looper from QiyuService.getQiyuHandlerThread(), so that thread must be running
	 * before the first getInstance call. Otherwise the worker handler has no looper to bind to.
	 */
	private TravelMananer() {
		mQiyuYuHttpClient = QiyuHttpUtil.getInstance(mContext);
		travelWorkerHandler = new TravelWorkerHandler(QiyuService
				.getQiyuHandlerThread().getLooper());
		mDbHelp = DbHelp.getInstance(mContext);
		mGson = new Gson();
	}

	/**
	 * Lets a repeat registration of the same listener reuse its existing transport instead of
	 * creating a new one. unregisterCallback removes entries from here.
	 */
	private HashMap<QiyuListener, ListenerTransport> mListeners = new HashMap<QiyuListener, ListenerTransport>();

	/**
	 * The extras Bundle tells QiyuHttpUtil how to handle the request. "showProgress" and
	 * "closeProgress" carry the two flags, and "method" carries url_suffix as a label separate
	 * from the params' own "method" path. "className" names the listener class given to
	 * registerCallback. "module" is always 6, the same value registerCallback sets with
	 * setTransportType(6).
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod method,
			HttpRequestParam params, boolean show, boolean close,
			String listenerClass, String url_suffix, CallBackValues values) {
		Bundle extrInfo = new Bundle();
		extrInfo.putBoolean("showProgress", show);
		extrInfo.putBoolean("closeProgress", close);
		extrInfo.putString("method", url_suffix);
		extrInfo.putString("className", listenerClass);
		extrInfo.putSerializable("CallbackValue", values);
		extrInfo.putInt("module", 6);
		mQiyuYuHttpClient.sendHttpRequest(method, params, extrInfo);
	}

	/**
	 * Same as the other overload, except the label is read from params.getParam("method"), so
	 * params must already hold a "method" entry. For riding_RecordByDate the label becomes
	 * "riding_rcds/", trailing slash included.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod method,
			HttpRequestParam params, boolean show, boolean close,
			String listenerClass, CallBackValues values) {
		Bundle extrInfo = new Bundle();
		extrInfo.putBoolean("showProgress", show);
		extrInfo.putBoolean("closeProgress", close);
		String url_suffix = params.getParam("method");
		extrInfo.putString("method", url_suffix);
		extrInfo.putString("className", listenerClass);
		extrInfo.putSerializable("CallbackValue", values);
		extrInfo.putInt("module", 6);
		mQiyuYuHttpClient.sendHttpRequest(method, params, extrInfo);
	}

	/**
	 * 清除所有回调
	 */
	public void clearCallback() {
		// Only the HTTP client's transports are cleared; mListeners keeps its entries. A later
		// registerCallback with the same listener reuses the old transport and adds it to the
		// client again.
		this.mQiyuYuHttpClient.clearListenerTransport();
	}

	/**
	 * Passes a null looper. The listener class recorded on the transport is the runtime class name
	 * of the given Context.
	 */
	public int registerCallback(QiyuListener listener, Context class_str) {
		return registerCallback(listener, null, class_str);
	}

	public int registerCallback(QiyuListener listener, String className) {
		LogUtils.i("*****************registerCallback22222222222222222");
		return registerCallback(listener, null, className);
	}

	/**
	 * Returns -2 for a null listener and 0 otherwise. When the listener already has a transport,
	 * that transport keeps its original looper and class name even if the new arguments differ.
	 * addListenerTransport is still called on every registration, repeats included.
	 */
	public int registerCallback(QiyuListener listener, Looper looper,
			Context class_context) {
		if (listener == null) {
			return -2;
		}
		ListenerTransport transport = mListeners.get(listener);
		if (transport == null) {
			transport = new ListenerTransport(listener, looper);
			transport.setTransportType(6);
			transport.setmListenerClass(class_context.getClass()
					.getName());
		}
		mListeners.put(listener, transport);
		mQiyuYuHttpClient.addListenerTransport(transport);
		return 0;
	}

	/**
	 * The class_str recorded on the transport is the same kind of string the request methods below
	 * put under "className", so both must be spelled the same.
	 */
	public int registerCallback(QiyuListener listener, Looper looper,
			String class_str) {
		if (listener == null) {
			return -2;
		}
		LogUtils.i("*****************registerCallback11111111111111111");
		ListenerTransport transport = mListeners.get(listener);
		if (transport == null) {
			LogUtils.i("*****************registerCallback****************");
			transport = new ListenerTransport(listener, looper);
			transport.setTransportType(6);
			transport.setmListenerClass(class_str);
		}
		mListeners.put(listener, transport);
		mQiyuYuHttpClient.addListenerTransport(transport);
		return 0;
	}

	/**
	 * Throws IllegalArgumentException for null. For a listener that was never registered, remove
	 * returns null, and that null is what removeListenerTransport receives.
	 */
	public void unregisterCallback(QiyuListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener==null");
		}
		ListenerTransport transport = mListeners.remove(listener);
		mQiyuYuHttpClient.removeListenerTransport(transport);
	}

	/**
	 * The worker loads routes with mDbHelp.getUndoRoute(offset, limit) and sends them as result
	 * code 212 with a List<Route> in obj. If the Bundle lacks the code key, the target defaults to
	 * 5.
	 */
	public void getUnDoRoute(int offset, int limit, int manageCode) {
		Message msg = Message.obtain();
		msg.what = GET_UNDOROUTE;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putInt("offset", offset);
		bundle.putInt("limit", limit);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The worker calls mDbHelp.getRidingDatas(offset, limit, 0) and returns the List<Travel> as
	 * result code 216. The default target is 7.
	 */
	public void getUnuploadRidingDatas(int offset, int limit, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_UNUPLOAD_RIDINGDATA;
		bundle.putInt("offset", offset);
		bundle.putInt("limit", limit);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The count is taken for the user id currently stored in PrefFactory's user prefs, not one
	 * passed in. It comes back as result code 317 with a boxed Long in obj.
	 */
	public void getUnuploadRidingDatasCount(int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_UNUPLOAD_RIDINGDATA_COUNT;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The reply, result code 318, is a map holding "travel", "list" and "BoundsList" built from
	 * the stored GPS positions of the travel's route.
	 */
	public void getlocalRidingDetailData(int id, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putInt("Id", id);
		Message msg = Message.obtain();
		msg.what = GET_LOCAL_TRAVEL_DETAIL_DATA;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}
	/**
	 * Produces two replies to the same target. First comes result code 324 with the detail map,
	 * then a queued chart computation that yields result code 615.
	 */
	public void getlocalRidingDetailData2(int id,float maxSpeed, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putInt("Id", id);
		bundle.putFloat("maxSpeed", maxSpeed);
		Message msg = Message.obtain();
		msg.what = GET_LOCAL_TRAVEL_DETAIL_DATA2;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	public void refreshRidingDataCache() {
		Message message = Message.obtain();
		message.what = REFRESH_RIDING_DATACACHE;
		travelWorkerHandler.sendMessage(message);
	}

	/**
	 * The JSON is parsed on the worker thread by TravelHistoryData.parserTravelHistoryJson and
	 * returned as result code 311.
	 */
	public void getTravelHistoryFromJson(String json, int manageCode) {
		Message msg = Message.obtain();
		msg.what = HANDLE_RIDING_RECORDS_JSON;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("json", json);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Parsed by TravelRecord4JsonData.parserTravelRecordJson on the worker thread and returned as
	 * result code 312.
	 */
	public void getRidingRecordsFromJson(String json, int manageCode) {
		Message msg = Message.obtain();
		msg.what = HANDLE_STAT_RIDING_RECORDS_JSON;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("json", json);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Looks up the earliest and latest create times stored for this user and device value. The
	 * resulting map comes back as result code 320.
	 */
	public void getEggRecordsTimes(int manageCode, String uid, String dm) {
		Message msg = Message.obtain();
		msg.what = GET_EGG_MIN_MAX_CREATETIME;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("userId", uid);
		bundle.putString("mac", dm);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	public void getEggSummaryData() {
		Message msg = Message.obtain();
		msg.what = GET_USER_ALL_EGG_DATA;
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The reply, result code 321, is the min/max time map with an extra "records" entry. That
	 * entry holds every StatSport for uid, while dm only narrows the time lookup.
	 */
	public void getEggRecords(int manageCode, String uid, String dm) {
		Message msg = Message.obtain();
		msg.what = GET_EGG_RECORDS;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("userId", uid);
		bundle.putString("mac", dm);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The list travels by reference in obj, not in the Bundle, so the caller should not change it
	 * until the worker has run. The reply, result code 322, carries no payload.
	 */
	public void saveEggRecords(int manageCode, String uid, String dm,
			List<TravelRecord4Json> objectsList) {
		Message msg = Message.obtain();
		msg.what = SAVE_EGG_RECORDS;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("userId", uid);
		bundle.putString("mac", dm);
		msg.obj = objectsList;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}
	
	/**
	 * Makes no network call. The worker converts the list to History4Db rows and marks them
	 * uploaded through mDbHelp.setHistoriesIsUpload, and it sends nothing back.
	 */
	public void uploadEggRecords(int manageCode, String uid, String dm,
			List<TravelHistory4Json> objectsList) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_HISTORY_LIST;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("userId", uid);
		bundle.putString("mac", dm);
		msg.obj = objectsList;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Only uid, startTime and endTime go into the Bundle, and the worker queries by the two times
	 * alone. The converted list comes back as result code 325.
	 */
	public void getLocalEggRecordsByDate(int manageCode, String uid, String dm,
			String startTime,String endTime) {
		Message msg = Message.obtain();
		msg.what = GET_LOCAL_EGG_RECORDS;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("userId", uid);
		bundle.putString("startTime", startTime);
		bundle.putString("endTime", endTime);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The worker builds the adapter list from objectsList and startTime with
	 * StatSportData.createEggAdapterData. The result comes back as result code 323.
	 */
	public void createEggAdapterData(int manageCode,String startTime, String endTime,
			List<StatSport> objectsList) {
		Message msg = Message.obtain();
		msg.what = CREATE_EGG_ADAPTER_DATA;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putString("endTime", endTime);
		bundle.putString("startTime", startTime);
		msg.setData(bundle);
		msg.obj = objectsList;
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The array travels by reference in obj. The worker converts it with
	 * AMapUtil.doubleArraryConvertArrListWithBounds and sends the map as result code 412.
	 */
	public void convertCoordingnateAddBounds(double[][] 二维数组, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_COORDINATES_FROM_DOUBLE;
		msg.obj = 二维数组;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The worker opens the path, parses a LineString, then closes the stream itself. If the file
	 * cannot be opened or parsed, no reply is sent at all.
	 */
	public void convertGeoJsonFile2Bounds(String geoJsonPath, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_COORDINATES_FROM_GEOJSON_FILE;
		msg.obj = geoJsonPath;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Sends the same reply, result code 417, as convertGeoJsonFile2Bounds, built from the same
	 * parse of the file.
	 */
	public void convertGeoJsonFile2Bounds2(String geoJsonPath,double distance, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		bundle.putDouble("distance", distance);
		Message msg = Message.obtain();
		msg.what = GET_COORDINATES2_FROM_GEOJSON_FILE;
		msg.obj = geoJsonPath;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}
	/**
	 * The worker neither closes nor rewinds this stream, so the caller keeps ownership. It sends
	 * result code 417 when parsing succeeds. It always queues the chart step afterwards, which
	 * yields result code 615 only if chart parsing returns a map.
	 */
	public void convertGeoJsonInputStream2Bounds2(InputStream geoJsonPath,double distance, float maxSpeed, int manageCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("handlerManagerCode", manageCode);
        bundle.putDouble("distance", distance);
        bundle.putFloat("speed", maxSpeed);
        Message msg = Message.obtain();
        msg.what = GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM2;
        msg.obj = geoJsonPath;
        msg.setData(bundle);
        travelWorkerHandler.sendMessage(msg);
    }

	/**
	 * The stream is read on the worker thread and is not closed there. A successful parse yields
	 * result code 417; any failure yields no reply.
	 */
	public void convertGeoJsonInputStream2Bounds(InputStream geoJsonPath,
			int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM;
		msg.obj = geoJsonPath;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	public void getTravelFromJson(String json, int handlerManagerCode) {
		Message msg = Message.obtain();
		msg.what = HANDLE_TRAVEL_JSON_TO_LIST;
		Bundle bundle = new Bundle();
		bundle.putString("json", json);
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The key names here must match what the worker reads, including the spelling "heigth" and
	 * "weight" for the line width. Every int is autoboxed, so the worker's Integer unboxing never
	 * meets a null. loadType 8 makes the parsed page replace the list; any other value merges it
	 * through Travel4JsonData.addMoreList. The result is code 612.
	 */
	public void getTravelFromJson2Show(String json, List<Travel4Json> travellist,
			int loadType, int handlerManagerCode, int mapWidth, int mapHeight,
			int lineWidth, int flagScale, int icon) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Message msg = Message.obtain();
		msg.what = HANDLE_TRAVEL_JSON_TO_SHOW;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);
		dataMap.put("json", json);
		dataMap.put("list", travellist);
		dataMap.put("loadType", loadType);
		dataMap.put("width", mapWidth);
		dataMap.put("heigth", mapHeight);
		dataMap.put("weight", lineWidth);
		dataMap.put("scale", flagScale);
		dataMap.put("icon", icon);
		msg.obj = dataMap;
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Same replace-or-merge rule as getTravelFromJson2Show, with loadType 8 meaning replace,
	 * applied to RankJson. The result is code 130.
	 */
	public void showList(String json, List<RankJson> ranklist, int loadType,
			int handlerManagerCode) {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		Message msg = Message.obtain();
		msg.what = SHOW_RANK_DATA;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);
		dataMap.put("json", json);
		dataMap.put("list", ranklist);
		dataMap.put("loadType", loadType);
		msg.obj = dataMap;
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * There is no loadType here: the parsed route books are always combined with routelist through
	 * RouteBookData.addMoreList and returned as result code 314.
	 */
	public void getRouteBookFromJson2Show(String json,
			List<RouteBook> routelist, int handlerManagerCode) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Message msg = Message.obtain();
		msg.what = HANDLE_ROUTE_JSON_TO_SHOW;
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);
		dataMap.put("json", json);
		dataMap.put("list", routelist);
		msg.obj = dataMap;
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Counted by mDbHelp.getUnloadRouteCount() and returned as result code 313 with a boxed Long.
	 * The default target is 303.
	 */
	public void getUnuploadRouteCount(int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_UNUPLOAD_ROUTE_COUNT;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * The worker calls mDbHelp.getRoute() with no filter and returns that list as result code 319.
	 */
	public void getUnuploadRoute(int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = GET_ALL_ROUTES;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * Query fields come from getParams, which copies the non-empty String fields of parameters.
	 * The request label is whatever "method" entry that produced. reflash is echoed back under
	 * "type" in the callback values, and the method always returns 0.
	 */
	public int travels(TravelParameters parameters, int reflash, String class_str) {
		HttpRequestParam params = getParams(parameters, "travels");
		CallBackValues values = new CallBackValues();
		values.put("type", reflash);
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, values);
		return 0;
	}

	/**
	 * The city is added only when cityCode is non-empty. The label is "findtravels" even though
	 * the params are built with the "travels" prefix.
	 */
	public int findTravels(TravelParameters parameters, int reflash,
			String class_str, String cityCode) {
		HttpRequestParam params = getParams(parameters, "travels");
		if (!StringUtil.isEmpty(cityCode))
			params.addParam("city", cityCode);
		CallBackValues values = new CallBackValues();
		values.put("type", reflash);
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, "findtravels", values);
		return 0;
	}

	public int rankByType(RankParameters parameters, int reflash, String class_str) {
		HttpRequestParam params = getParams2(parameters, "rank_new");
		CallBackValues values = new CallBackValues();
		values.put("type", reflash);
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, "rank_new", values);
		return 0;
	}

	/**
	 * The path is rank_new followed by the current user id from prefs. The callback values are
	 * null here, and the progress dialog is neither shown nor closed.
	 */
	public int rank_new(RankParameters parameters, String class_str) {
		HttpRequestParam params = getParams2(parameters, "rank_new");
		params.addParam("method",
				"rank_new" + "/" + PrefFactory.getUserPref().getUserId());
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "rank_new", null);
		return 0;
	}

	/**
	 * An empty date falls back to ISO8601.nowUtc(). The limit is the page size as a string, for
	 * example "20" while TRAVEL_PAGE_SIZE is 20.
	 */
	public TravelParameters getTravelParams(String date) {
		TravelParameters parameters = new TravelParameters();
		parameters.owner_uid = PrefFactory.getUserPref()
				.getUserId();
		if (StringUtil.isEmpty(date)) {
			parameters.date = ISO8601.nowUtc();
		} else {
			parameters.date = date;
		}
		parameters.limit = TRAVEL_PAGE_SIZE + "";
		return parameters;
	}

	/**
	 * An empty type becomes "new". date is stored as given, even if empty, and getParams then
	 * drops it.
	 */
	public TravelParameters getFindTravelParams(String type, String date, int page) {
		TravelParameters parameters = new TravelParameters();
		if (StringUtil.isEmpty(type))
			parameters.flagSortord = "new";
		else
			parameters.flagSortord = type;
		parameters.date = date;
		parameters.limit = TRAVEL_PAGE_SIZE + "";
		return parameters;
	}

	/**
	 * Stores the strings as given. Empty ones are later dropped by getParams2, so they never reach
	 * the query.
	 */
	public RankParameters getRankParameter(String litmit, String offset, String type, String sort_by) {
		RankParameters rankparameter = new RankParameters();
		rankparameter.limit = litmit;
		rankparameter.offset = offset;
		rankparameter.type = type;
		rankparameter.sort_by = sort_by;
		return rankparameter;
	}

	/**
	 * The reply is result code 412 with one RegeocodeAddress per point, in the same order as
	 * latPoint.
	 */
	public void getRegeocodeAddresses(List<LatLonPoint> latPoint, int manageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", manageCode);
		Message msg = Message.obtain();
		msg.what = HANDLE_GET_GEOADDRESS;
		msg.obj = latPoint;
		msg.setData(bundle);
		travelWorkerHandler.sendMessage(msg);
	}

	/**
	 * GET travels/{id}, sent with the same "travels" label as the list requests and with the
	 * progress dialog shown and closed.
	 */
	public int travels_detail(Travel4Json travels, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels");
		params.addParam("method", "travels" + "/" + travels.id);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, true, true, class_str, "travels",
				new CallBackValues());

		return 0;
	}

	public int travels_delete(Travel4Json travel, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels_delete");
		params.addParam("method", "travels" + "/" + travel.id);

		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.DELETE,
				params, true, true, class_str, "travels_delete",
				new CallBackValues());
		return 0;
	}

	/**
	 * routeBook.route is the same object as travel.route, so nulling its fields also changes the
	 * caller's travel. created_at starts as the travel's value and is replaced by the current time
	 * in UTC. If that conversion throws, the travel's value stays.
	 */
	public int routebook(Travel4Json travel, String title, String class_str) {
		RouteBook routeBook = new RouteBook();
		routeBook.created_at = travel.created_at;
		try {
			routeBook.created_at = ISO8601.date2Utc(DateUtil.getCrurentTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		routeBook.title = title;
		// distance is copied from travel.distance.total before the route's own distance is nulled;
		// a total of 12.5 becomes the string "12.5".
		routeBook.distance = travel.distance.total + "";
		routeBook.route = travel.route;
		routeBook.route.distance = null;
		routeBook.route.created_at = null;
		routeBook.route.title = null;
		routeBook.route.gpsPositions = null;

		HttpRequestParam params = new HttpRequestParam("route_book");
		params.addParam("method", "route_book");
		params.addParam("routeBook", mGson.toJson(routeBook));

		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				params, true, true, class_str, "route_book",
				new CallBackValues());
		return 0;
	}

	/**
	 * Query fields come from the non-empty String fields of parameters. The path is set to
	 * favorites/travels with the "favorites" label.
	 */
	public int favorites_travels(TravelParameters parameters, String class_str) {
		HttpRequestParam params = getParams(parameters, "favorites");
		params.addParam("method", "favorites" + "/" + "travels");
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, true, true, class_str, "favorites",
				new CallBackValues());

		return 0;
	}

	/**
	 * POSTs the whole travel, serialized by a new Gson instance, under "travel" to
	 * favorites/travels.
	 */
	public int favorites_add_travel(Travel4Json travel, String class_str) {
		HttpRequestParam params = new HttpRequestParam("favorites");
		params.addParam("method", "favorites" + "/" + "travels");
		params.addParam("travel", new Gson().toJson(travel));
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				params, true, true, class_str, "favorites",
				new CallBackValues());

		return 0;
	}

	/**
	 * DELETE favorites/travels/{id}, which also carries the serialized travel and uses the
	 * "favorites_delete" label.
	 */
	public int favorites_delete_travel(Travel4Json travel, String class_str) {
		HttpRequestParam params = new HttpRequestParam("favorites");
		params.addParam("method", "favorites" + "/" + "travels" + "/"
				+ travel.id);
		params.addParam("travel", new Gson().toJson(travel));
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.DELETE,
				params, true, true, class_str, "favorites_delete",
				new CallBackValues());

		return 0;
	}

	/**
	 * GET travels/like/{id} with no progress dialog. information_travel hits the same path and
	 * label but shows and closes the dialog.
	 */
	public int suport_travel(Travel4Json travel, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels/like");
		params.addParam("method", "travels/like" + "/" + travel.id);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "travels/like",
				new CallBackValues());
		return 0;
	}

	public int information_travel(Travel4Json travel, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels/like");
		params.addParam("method", "travels/like" + "/" + travel.id);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, true, true, class_str, "travels/like",
				new CallBackValues());
		return 0;
	}

	/**
	 * POSTs the comment as Gson JSON under "data" to travels/{id}/comments, with the
	 * "travels/comment" label.
	 */
	public int travel_commment(String id, Comment comment, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels/comment");
		params.addParam("method", "travels" + "/" + id + "/"
				+ "comments");
		params.addParam("data", new Gson().toJson(comment));
		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, false, false, class_str, "travels/comment",callBackValues);
		return 0;
	}

	/**
	 * The travel id is sent both in the path and as "travel_id". type comes back in the callback
	 * values so the listener can tell this page request apart.
	 */
	public int travel_commments(String id, int offset, int limit,
			int type, String class_str) {
		HttpRequestParam params = new HttpRequestParam(
				"travels/comments");
		params.addParam("method", "travels" + "/" + id + "/"
				+ "comments");
		params.addParam("travel_id", id);
		params.addParam("offset", offset);
		params.addParam("limit", limit);
		CallBackValues callBackValues = new CallBackValues();
		callBackValues.put("type", type);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "travels/comments",
				callBackValues);
		return 0;
	}

	/**
	 * DELETE travels/{travelId}/comments/{commentId}, with no progress dialog.
	 */
	public int travel_commment_delete(String travelId, String commentId,
			String class_str) {
		HttpRequestParam params = new HttpRequestParam(
				"travels/comment/delete");
		params.addParam("method", "travels" + "/"
				+ travelId + "/comments/" + commentId);
		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.DELETE,
				params, false, false, class_str,
				"travels/comment/delete", callBackValues);
		return 0;
	}

	/**
	 * The body is a JSON object holding the reason. The key is a constant, so put does not throw
	 * for it, and a null reason drops the key, which sends "{}".
	 */
	public int travel_report(String id, String reason, String class_str) {
		HttpRequestParam params = new HttpRequestParam("travels/report");
		params.addParam("method", "travels/report" + "/" + id);
		JSONObject param = new JSONObject();
		try {
			param.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.addParam("data", param.toString());
		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params, false, false, class_str, "travels/report",callBackValues);
		return 0;
	}

	/**
	 * Query fields come from RecordParameters.ConvertToHttpRequest on getTravelHistoryParams. The
	 * path is riding_rcds, with the "riding_records" label.
	 */
	public int riding_records(String date_s, String date_e, int offset,
			String class_str) {
		RecordParameters recordParameters = getTravelHistoryParams(date_s,
				date_e, offset);
		HttpRequestParam params = RecordParameters
				.ConvertToHttpRequest(recordParameters);
		params.addParam("method", "riding_rcds");
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, "riding_records",
				new CallBackValues());
		return 0;
	}

	/**
	 * Uses the overload that reads its label from the "method" entry, so the label here is
	 * "riding_rcds/".
	 */
	public int riding_RecordByDate(String date, String class_str) {
		HttpRequestParam params = new HttpRequestParam("riding_rcds");
		params.addParam("method", "riding_rcds" + "/");
		params.addParam("date", date);
		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, callBackValues);
		return 0;
	}

	/**
	 * Always sends stat_by, limit set to AppConfig.PAGE_SIZE and tz from
	 * ISO8601.getTimeZoneHours(). The date is added only when non-empty.
	 */
	public int stat_riding_records(String date, String stat_by,
			String class_str) {
		HttpRequestParam params = new HttpRequestParam(
				"stats/riding_rcds");
		params.addParam("method", "stats/riding_rcds");
		params.addParam("stat_by", stat_by);
		params.addParam("limit", AppConfig.PAGE_SIZE);
		String tz = ISO8601.getTimeZoneHours();

		params.addParam("tz", tz);
		if (!StringUtil.isEmpty(date)) {
			params.addParam("date", date);
		}

		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, "stats/riding_rcds",
				callBackValues);
		return 0;
	}

	/**
	 * The path is riding_rcds followed by the current user id, and the date goes as a query value.
	 * The mac argument is not put into the request.
	 */
	public int statEggOndDayRecords(String mac, String date, String class_str) {
		HttpRequestParam params = new HttpRequestParam(
				"get_one_day_records");
		params.addParam("method", "riding_rcds" + "/"
				+ PrefFactory.getUserPref().getUserId());
		params.addParam("date", date);
		CallBackValues callBackValues = new CallBackValues();
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, true, class_str, "get_one_day_records",
				callBackValues);
		return 0;
	}

	/**
	 * An empty date_s becomes the current UTC time, while date_e is set only when non-empty.
	 * offset and the page size become strings, so an offset of 40 is sent as "40".
	 */
	public RecordParameters getTravelHistoryParams(String date_s,
			String date_e, int offset) {
		RecordParameters recordParameters = new RecordParameters();
		recordParameters.owner_uid = PrefFactory.getUserPref()
				.getUserId();
		if (StringUtil.isEmpty(date_s)) {
			recordParameters.date_s = ISO8601.nowUtc();
		} else {
			recordParameters.date_s = date_s;
		}
		if (!StringUtil.isEmpty(date_e)) {
			recordParameters.date_e = date_e;
		}
		recordParameters.limit = AppConfig.PAGE_SIZE + "";
		recordParameters.offset = offset + "";
		return recordParameters;
	}

	/**
	 * Sends to the route_book path, but with the "route_books" label, which the listener side
	 * sees.
	 */
	public int routBooks(RouteBookParameters parameters, String class_str) {
		HttpRequestParam params = RouteBookParameters
				.ConvertToHttpRequest(parameters);
		params.addParam("method", "route_book");
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "route_books",
				new CallBackValues());
		return 0;
	}

	/**
	 * distance is copied from route before route.distance is nulled; in the other order the
	 * request would carry a null distance. The route passed in is mutated, since routeBook.route
	 * is that same object. The request is a PATCH to route_book/{id}.
	 */
	public int upDateRoutebook(Route4Json route, String id, String title,
			String class_str) {
		RouteBook routeBook = new RouteBook();
		routeBook.created_at = route.created_at;
		routeBook.title = title;
		routeBook.distance = route.distance;
		routeBook.route = route;
		routeBook.route.distance = null;
		routeBook.route.created_at = null;
		routeBook.book_id = id;
		routeBook.route.title = null;
		routeBook.route.gpsPositions = null;
		HttpRequestParam params = new HttpRequestParam("route_book");
		params.addParam("method", "route_book" + "/" + routeBook.book_id);
		params.addParam("routeBook", mGson.toJson(routeBook));
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.PATCH,
				params, true, true, class_str, "route_book",
				new CallBackValues());
		return 0;
	}

	/**
	 * DELETE route_book/{id}, with no progress dialog and the "routebook_delete" label.
	 */
	public int deleteRoutBook(String id, String clalss) {
		HttpRequestParam params = new HttpRequestParam(
				"routebook_delete");
		params.addParam("method", "route_book" + "/" + id);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.DELETE,
				params, false, false, clalss, "routebook_delete",
				new CallBackValues());
		return 0;
	}

	/**
	 * POSTs to route_book/copy/{id} with the "route_book/copy/" label.
	 */
	public int copyRoutBook(String id, String clalss) {
		HttpRequestParam params = new HttpRequestParam(
				"route_book/copy/");
		params.addParam("method", "route_book/copy/" + id);
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				params, false, false, clalss, "route_book/copy/",
				new CallBackValues());
		return 0;
	}

	/**
	 * An empty date falls back to the current UTC time. The uid is always taken from the stored
	 * user prefs.
	 */
	public RouteBookParameters getRouteBookParams(String date, int offset) {
		RouteBookParameters recordParameters = new RouteBookParameters();
		recordParameters.uid = PrefFactory.getUserPref()
				.getUserId();
		if (StringUtil.isEmpty(date)) {
			recordParameters.created_at = ISO8601.nowUtc();
		} else {
			recordParameters.created_at = date;
		}

		recordParameters.limit = AppConfig.PAGE_SIZE + "";
		recordParameters.offset = offset + "";
		return recordParameters;
	}

	/**
	 * This overload with a JSON argument writes straight to the GPS prefs on the caller's thread,
	 * unlike the no-argument form, which only posts a message.
	 */
	public void refreshRidingDataCache(String recordsJson) {
		PrefFactory.getGpsPref().cacheTravle(recordsJson);
	}

	public void refreshRouteDataCache(String recordsJson) {
		PrefFactory.getGpsPref().cacheRoute(recordsJson);
	}

	public void refreshTravelHistoryCache(String recordsJson) {
		PrefFactory.getGpsPref().cacheTravleHistory(recordsJson);
	}

	/**
	 * GET speedometer/stats, with the date added only when non-empty. The mac argument is not
	 * sent.
	 */
	public void getEggRecords(String date, String mac, String class_str) {

		HttpRequestParam params = new HttpRequestParam("speedometer");
		params.addParam("method",
				"speedometer" + "/" + "stats");
		if (!StringUtil.isEmpty(date)) {
			params.addParam("date", date);
		}

		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "speedometer",
				new CallBackValues());
	}

	/**
	 * Copies, by reflection, each field declared directly on the parameters class whose type is
	 * exactly String and whose getter returns a non-empty value; the field name becomes the
	 * parameter key. With owner_uid "u1", date "" and limit "20", only owner_uid and limit are
	 * added. Any exception, such as a field with no getter, stops the loop, and the parameters
	 * gathered so far are returned.
	 */
	private HttpRequestParam getParams(TravelParameters parameters,
			String url_prefix) {
		HttpRequestParam params = new HttpRequestParam(url_prefix);

		try {
			Class<?> clazz = parameters.getClass();
			Field[] fs = clazz.getDeclaredFields();

			for (Field f : fs) {
				String property = f.getName();
				Method method = DataUtil.getGetMethod(clazz, f);
				Object obj = method.invoke(parameters);
				Class<?> type = f.getType();
				if (type == String.class) {
					if (!StringUtil.isEmpty((String) obj))
						params.addParam(property, (String) obj);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The same reflection copy as getParams, applied to RankParameters.
	 */
	private HttpRequestParam getParams2(RankParameters parameters,
			String url_prefix) {
		HttpRequestParam params = new HttpRequestParam(url_prefix);

		try {
			Class<?> clazz = parameters.getClass();
			Field[] fs = clazz.getDeclaredFields();

			for (Field f : fs) {
				String property = f.getName();
				Method method = DataUtil.getGetMethod(clazz, f);
				Object obj = method.invoke(parameters);
				Class<?> type = f.getType();
				if (type == String.class) {
					if (!StringUtil.isEmpty((String) obj))
						params.addParam(property, (String) obj);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Built with the no-argument HttpRequestParam constructor, so only the "method" path
	 * speedometer/summary is set.
	 */
	public void getUserAllEggData(String class_str) {
		HttpRequestParam params = new HttpRequestParam();
		params.addParam("method", "speedometer/summary");
		sendHttpRequest(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET,
				params, false, false, class_str, "speedometer/summary",
				new CallBackValues());

	}

	/**
	 * Message.getData() creates an empty Bundle when none was set, so the bundle checks below
	 * always pass. Each case's fallback code applies only when "handlerManagerCode" is missing
	 * from the Bundle.
	 */
	private class TravelWorkerHandler extends Handler {
		TravelWorkerHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_UNDOROUTE: {
				Bundle bundle = msg.getData();
				int manageCode = 5;
				if (bundle != null)
					manageCode = bundle.getInt("handlerManagerCode", 5);
				int offset = bundle.getInt("offset");
				int limit = bundle.getInt("limit");
				List<Route> 未上传的线路 = mDbHelp.getUndoRoute(offset, limit);
				getUndoRoute(未上传的线路, manageCode);
				break;
			}
			case GET_UNUPLOAD_RIDINGDATA_COUNT: {
				Bundle bundle = msg.getData();
				int manageCode = 7;
				if (bundle != null)
					manageCode = bundle.getInt("handlerManagerCode", 7);
				long count = mDbHelp.getUnRidingDatasCountByUser(PrefFactory
						.getUserPref().getUserId());
				sendUnUpLoadTravel(count, manageCode);
				break;
			}
			case GET_UNUPLOAD_RIDINGDATA: {
				Bundle bundle = msg.getData();
				int manageCode = 7;
				if (bundle != null)
					manageCode = bundle.getInt("handlerManagerCode", 7);
				int offset = bundle.getInt("offset");
				int limit = bundle.getInt("limit");
				// The third argument, 0, is passed to DbHelp as it stands.
				List<Travel> 本地的骑行数据 = mDbHelp.getRidingDatas(offset,
						limit, 0);
				getUnuploadRidingData(本地的骑行数据, manageCode);
				break;
			}
			case REFRESH_RIDING_DATACACHE:
				break;
			case GET_UNUPLOAD_ROUTE_COUNT: {
				Bundle bundle = msg.getData();
				int manageCode1 = 303;
				if (bundle != null) {
					manageCode1 = bundle.getInt("handlerManagerCode", 303);
				}
				long count = mDbHelp.getUnloadRouteCount();
				sendUnUpLoadRoute(count, manageCode1);

				break;
			}
			case GET_ALL_ROUTES: {
				Bundle bundle1 = msg.getData();
				int manageCode2 = 303;
				if (bundle1 != null) {
					manageCode2 = bundle1.getInt("handlerManagerCode", 303);
				}
				List<Route> list = mDbHelp.getRoute();
				sendLocalRoute(list, manageCode2);
				break;
			}
			case HANDLE_ROUTE_JSON_TO_SHOW: {
				// obj must be the map built by getRouteBookFromJson2Show. This case casts it
				// without a check, so any other sender would raise ClassCastException here.
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				String json = (String) obj.get("json");
				List<RouteBook> listData = (List<RouteBook>) obj.get("list");
				Bundle bundle2 = msg.getData();
				int manageCode = 303;
				if (bundle2 != null) {
					manageCode = bundle2.getInt("handlerManagerCode", 303);
				}
				bundle2.putInt("handlerManagerCode", manageCode);
				List<RouteBook> tavellist = RouteBookData
						.parserRouteJson(json);
				List<RouteBook> resulteList = RouteBookData.addMoreList(
						tavellist, listData);
				sendJson2RouteJsonList4show(resulteList, manageCode);
				break;
			}
			case HANDLE_STAT_RIDING_RECORDS_JSON: {

				Bundle bundle2 = msg.getData();
				String json = bundle2.getString("json");
				int manageCode = 101;
				if (bundle2 != null) {
					manageCode = bundle2.getInt("handlerManagerCode",
							101);
				}
				List<TravelRecord4Json> historyList = TravelRecord4JsonData
						.parserTravelRecordJson(json);
				sendRidingRecordsJsonData(historyList, manageCode);
				break;
			}

			case HANDLE_RIDING_RECORDS_JSON: {
				Bundle bundle2 = msg.getData();
				String json = bundle2.getString("json");
				int manageCode = 101;
				if (bundle2 != null) {
					manageCode = bundle2.getInt("handlerManagerCode",
							101);
				}
				List<TravelHistory4Json> historyList = TravelHistoryData
						.parserTravelHistoryJson(json);
				getRidingHistoryJsonData(historyList, manageCode);
				break;
			}

			// Without a stored travel or route, the position list stays an empty list. If DbHelp
			// returns null positions, maplistData stays an empty map, so "list" and "BoundsList"
			// end up null while "travel" is still set.
			case GET_LOCAL_TRAVEL_DETAIL_DATA: {
				Bundle bundle2 = msg.getData();
				int id = bundle2.getInt("Id");
				int manageCode = 101;
				if (bundle2 != null) {
					manageCode = bundle2.getInt("handlerManagerCode",
							101);
				}
				Map<String, Object> maplistData = new HashMap<String, Object>();
				List<GpsPosition> gpsPositionsListList = null;
				Travel travel = mDbHelp.getTravelById(id);
				gpsPositionsListList = new ArrayList<GpsPosition>();
				if (travel != null) {
					// The travel must be reloaded with its references before travel.route is read,
					// since the route is looked up by travel.route.id.
					travel = mDbHelp.getRidingDataReffernceDatas(travel);
					if (travel.route != null) {
						gpsPositionsListList = mDbHelp
								.getGpsPositionsByParentId(travel.route.id);
					}
				}

				if (gpsPositionsListList != null) {
					maplistData = AMapUtil
							.coordConvertArrListWithBounds(gpsPositionsListList);
				}
				 maplistData.put("travel", travel);
				 // The "list" key copies whatever AMapUtil stored under "lineList", so receivers
				 // can read either key.
				 maplistData.put("list", maplistData.get("lineList"));
				 maplistData.put("BoundsList", maplistData.get("BoundsList"));
				sendTravelDetail(maplistData, manageCode);
				break;
			}
			case GET_LOCAL_TRAVEL_DETAIL_DATA2: {
				Bundle bundle2 = msg.getData();
				int id = bundle2.getInt("Id");
				float maxSpeed = bundle2.getFloat("maxSpeed",0);
				int manageCode = 101;
				if (bundle2 != null) {
					manageCode = bundle2.getInt("handlerManagerCode",
							101);
				}
				Map<String, Object> maplistData = new HashMap<String, Object>();
				List<GpsPosition> gpsPositionsListList = null;
				Travel travel = mDbHelp.getTravelById(id);
				gpsPositionsListList = new ArrayList<GpsPosition>();
				if (travel != null) {
					travel = mDbHelp.getRidingDataReffernceDatas(travel);
					if (travel.route != null) {
						gpsPositionsListList = mDbHelp
								.getGpsPositionsByParentId(travel.route.id);
					}
				}

				if (gpsPositionsListList != null) {
					maplistData = AMapUtil
							.coordConvertArrListWithBounds(gpsPositionsListList);
				}
				 maplistData.put("travel", travel);
				 maplistData.put("list", maplistData.get("lineList"));
				 maplistData.put("BoundsList", maplistData.get("BoundsList"));
				sendTravelDetail2(maplistData, manageCode);

				// Chart data is computed in a follow-up message
				Message message = Message.obtain();
				Bundle bundle_new =new Bundle(); 
				bundle_new.putInt("handlerManagerCode", manageCode);
				double distance = 0.0;
				if(travel != null && travel.distance!=null)
					distance = travel.distance.total;
				bundle_new.putDouble("distance", distance);
				bundle_new.putFloat("speed", maxSpeed);
				message.what=GET_CHART_DATA_FROM_GPSPOSITIONS;
				message.obj = gpsPositionsListList;
				message.setData(bundle_new);
				travelWorkerHandler.sendMessage(message);
				break;
			}

			case GET_COORDINATES_FROM_DOUBLE: {
				Bundle bundle = msg.getData();
				int manage = 4;
				if (bundle != null)
					manage = bundle.getInt("handlerManagerCode", 4);
				double[][] tmp_coordinate = (double[][]) msg.obj;
				convertCoordingnateAddBounds(
						AMapUtil.doubleArraryConvertArrListWithBounds(tmp_coordinate),
						manage);
				break;
			}
			case GET_COORDINATES_FROM_GEOJSON_FILE: {
				Bundle bundle = msg.getData();
				int manage = 4;
				if (bundle != null)
					manage = bundle.getInt("handlerManagerCode", 4);
				String geoJsonFile = (String) msg.obj;
				List<GpsPosition> gpsPositionList = null;
				// A null stream from FileUtil, or a failed parse, ends this case with no reply.
				// Once the file is open, the finally block always closes it.
				InputStream inputStream = FileUtil
						.file2inputStream(geoJsonFile);

				if (inputStream != null) {
					try {
						gpsPositionList = GeoJsonUtil
								.prarseLinStringFormGeoJson(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(inputStream);
					}
					if (gpsPositionList != null)
						convertGeoJson2Bounds(
								AMapUtil.coordConvertArrListWithBounds(gpsPositionList),
								manage);
				}
				break;
			}
			// This case reads distance but only sends the bounds result, code 417, the same as the
			// plain file case.
			case GET_COORDINATES2_FROM_GEOJSON_FILE: {
				Bundle bundle = msg.getData();
				int manage = 4;
				double distance = 0.0;
				if (bundle != null)
				{
					manage = bundle.getInt("handlerManagerCode", 4);
					distance = bundle.getDouble("distance", 0);
				}
			
				String geoJsonFile = (String) msg.obj;
				List<GpsPosition> gpsPositionList = null;
				InputStream inputStream = FileUtil
						.file2inputStream(geoJsonFile);

				if (inputStream != null) {
					try {
						gpsPositionList = GeoJsonUtil
								.prarseLinStringFormGeoJson(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(inputStream);
					}
				
					if (gpsPositionList != null)
					{
						convertGeoJson2Bounds(
								AMapUtil.coordConvertArrListWithBounds(gpsPositionList),
								manage);
					}
					
				}
				break;
			}
			// The chart message is queued even when parsing failed, in which case it carries a
			// null list. The chart step then sends result code 615 only if AMapUtil returns a
			// non-null map.
			case GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM2: {
				
				Bundle bundle = msg.getData();
				double distance = 0.0;
				float maxSpeed= 0.0f;
				int manageCode = 4;
				if (bundle != null){
					manageCode = bundle.getInt("handlerManagerCode", 4);
					distance = bundle.getDouble("distance", 0);
					maxSpeed  =  bundle.getFloat("speed",0);
				}
				InputStream inputStream = (InputStream) msg.obj;
				List<GpsPosition> gpsPositionList = null;
				if (inputStream != null) {
					try {
						gpsPositionList = GeoJsonUtil
								.prarseLinStringFormGeoJson(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (gpsPositionList != null)
						convertGeoJson2Bounds(
								AMapUtil.coordConvertArrListWithBounds(gpsPositionList),
								manageCode);
				}
				Message message = Message.obtain();
				Bundle bundle_new =new Bundle(); 
				bundle_new.putInt("handlerManagerCode", manageCode);
				bundle_new.putDouble("distance", distance);
				bundle_new.putFloat("speed", maxSpeed);
				message.what=GET_CHART_DATA_FROM_GPSPOSITIONS;
				message.obj = gpsPositionList;
				message.setData(bundle_new);
				travelWorkerHandler.sendMessage(message);
				break;
			}
			// Parses the caller's stream without closing it. If parsing fails, no reply is sent.
			case GET_COORDINATES_FROM_GEOJSON_INPUTSTRAM: {
				Bundle bundle = msg.getData();
				int manage = 4;
				if (bundle != null)
					manage = bundle.getInt("handlerManagerCode", 4);
				InputStream inputStream = (InputStream) msg.obj;
				List<GpsPosition> gpsPositionList = null;
				if (inputStream != null) {
					try {
						gpsPositionList = GeoJsonUtil
								.prarseLinStringFormGeoJson(inputStream);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (gpsPositionList != null)
						convertGeoJson2Bounds(
								AMapUtil.coordConvertArrListWithBounds(gpsPositionList),
								manage);
				}
				break;
			}
			case GET_CHART_DATA_FROM_GPSPOSITIONS: {
				LogUtils.i("*****************GET_CHART_DATA_FROM_GPSPOSITIONS******************");
				Bundle bundle = msg.getData();
				
				double distance = 0.0;
				float maxSpeed= 0.0f;
				int manage = 4;
				@SuppressWarnings("unchecked")
				List<GpsPosition> gpsPositionList = (List<GpsPosition>) msg.obj;
				if (bundle != null) {
					manage = bundle.getInt("handlerManagerCode", 4);
					distance = bundle.getDouble("distance", 0);
					maxSpeed  =  bundle.getFloat("speed",0);
				}
				// Any map AMapUtil returns here goes to the target as result code 615. A null
				// result means no reply.
				Map<String, Object> dataGeojson = AMapUtil.parseChartDataFromGpsPositions(gpsPositionList, distance, maxSpeed);
				if (dataGeojson != null) 
				{
					sendGeojsonChartData(manage,dataGeojson);
				}
				break;
			}
			case HANDLE_TRAVEL_JSON_TO_LIST: {
				Bundle bundle = msg.getData();
				String json = bundle.getString("json");
				int manage = 301;
				if (bundle != null)
					manage = bundle.getInt("handlerManagerCode",
							301);
				bundle.putInt("handlerManagerCode", manage);
				break;
			}

			// A loadType of 8 sends only the freshly parsed page, or an empty list if parsing gave
			// null. Any other value merges the page with the caller's list through addMoreList.
			// Each Integer is unboxed without a null check.
			case HANDLE_TRAVEL_JSON_TO_SHOW: {
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				String json = (String) obj.get("json");
				int loadType = (Integer) obj.get("loadType");
				List<Travel4Json> listData = (List<Travel4Json>) obj
						.get("list");
				Bundle bundle = msg.getData();
				int manage = 301;
				if (bundle != null) {
					manage = bundle.getInt("handlerManagerCode",
							301);
				}
				int width = (Integer) obj.get("width");
				int heigth = (Integer) obj.get("heigth");
				int weight = (Integer) obj.get("weight");
				int scale = (Integer) obj.get("scale");
				int icon = (Integer) obj.get("icon");
				List<Travel4Json> tavellist = Travel4JsonData.parserTravelJson(
						json, width, heigth, weight, scale, icon);
				List<Travel4Json> resulteList = new ArrayList<Travel4Json>();
				if (loadType == 8) {
					if (tavellist != null)
						resulteList = tavellist;
				} else {
					resulteList = Travel4JsonData.addMoreList(tavellist,
							listData);
				}
				sendTravelJson2TravelJsonList4show(resulteList, manage);
				break;
			}

			// Each point is reverse-geocoded synchronously, with a 200 radius and AMap
			// coordinates, so this case holds the worker thread until every lookup returns. A
			// lookup that throws keeps an empty RegeocodeAddress in its slot, so results stay
			// aligned by index with the points.
			case HANDLE_GET_GEOADDRESS: {
				Bundle bundle = msg.getData();
				int manageCode = 307;
				if (bundle != null) {
					manageCode = bundle.getInt("handlerManagerCode",
							307);
				}
				List<LatLonPoint> latList = (List<LatLonPoint>) msg.obj;
				List<RegeocodeAddress> positionList = new ArrayList<RegeocodeAddress>();
				GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
				for (LatLonPoint item : latList) {
					RegeocodeQuery query = new RegeocodeQuery(item, 200,
							GeocodeSearch.AMAP);
					RegeocodeAddress geoAddress = new RegeocodeAddress();
					try {
						geoAddress = geocoderSearch.getFromLocation(query);
					} catch (AMapException e) {
						e.printStackTrace();
					}
					positionList.add(geoAddress);
				}
				getRegeocodeAddress(positionList, manageCode);
				break;

			}

			// When "handlerManagerCode" is missing, this case falls back to 207.
			case SHOW_RANK_DATA: {
				Map<String, Object> obj = (Map<String, Object>) msg.obj;
				String json = (String) obj.get("json");
				int loadType = (Integer) obj.get("loadType");
				List<RankJson> listData = (List<RankJson>) obj
						.get("list");
				Bundle bundle = msg.getData();
				int manage = 301;
				if (bundle != null) {
					manage = bundle.getInt("handlerManagerCode", 207);
				}

				List<RankJson> tavellist = RankJsonData.parserTravelJson(json);
				List<RankJson> resulteList = new ArrayList<RankJson>();
				if (loadType == 8) {
					if (tavellist != null)
						resulteList = tavellist;
				} else {
					resulteList = RankJsonData.addMoreList(tavellist, listData);
				}
				sendRankJson2RankListshow(resulteList, manage);
				break;
			}
			
			
			case GET_USER_ALL_EGG_DATA:
				break;
				
				
			// Queries by start and end time only. A missing code key falls back to 102, and the
			// converted list goes out as result code 325.
			case GET_LOCAL_EGG_RECORDS: {
				Bundle bundle_query = msg.getData();
				String startTime = bundle_query.getString("startTime");
				String endTime = bundle_query.getString("endTime");
				int manageCode2 =	103;
				if (bundle_query != null) {
					manageCode2 = bundle_query.getInt(
							"handlerManagerCode",102);
				}
				List<History4Db> date = mDbHelp.getLocalHistories(startTime,endTime);

				LogUtils.e(" dateList size:"+date.size());
				List<TravelHistory4Json> jsonList = TravelHistoryData.convertDBs2Jsons(date);
			
				sendGetLocalEggRecords(manageCode2, jsonList);
				
				break;
			}
				
			// Converts the JSON histories to database rows and marks them uploaded, without
			// sending a reply.
			case UPLOAD_HISTORY_LIST: {
				Bundle bundle_upload = msg.getData();
				if (bundle_upload != null) 
				{
					bundle_upload.getInt("handlerManagerCode",
							102);
				}

				List<TravelHistory4Json> listData = (List<TravelHistory4Json>) msg.obj;
				List<History4Db> histories = TravelHistoryData.convertJsons2DBs(listData);
				mDbHelp.setHistoriesIsUpload(histories); 
				
				break;
			}
				
				
			// Only startTime is read from the Bundle. The list from createEggAdapterData is sent
			// as result code 323.
			case CREATE_EGG_ADAPTER_DATA: {
				Bundle bundle_adapter = msg.getData();
				List<StatSport> objectsList = (List<StatSport>) msg.obj;
				String startT = bundle_adapter.getString("startTime");
				int manageCode3 =	102;
				if (bundle_adapter != null) {
					manageCode3 = bundle_adapter.getInt(
							"handlerManagerCode",102);
				}
				List<StatSport> adapterList = StatSportData.createEggAdapterData(objectsList, startT);
				sendCreateEggAdapterData(manageCode3, adapterList);
				break;
			}
			case SET_HISTORY_IS_UPLOAD:
				
				
				break;
				
			case GET_EGG_MIN_MAX_CREATETIME: {
				Bundle bundle_adapter = msg.getData();
				String uid = bundle_adapter.getString("userId");
				String dm = bundle_adapter.getString("mac");
				int manageCode = 102;
				if (bundle_adapter != null) {
					manageCode = bundle_adapter.getInt("handlerManagerCode",
							102);
				}
				Map<String, Object> time = mDbHelp
						.getStatSportMaxAndMinCreateTime(uid, dm);
				sendEggRecordsMaxAndMinTime(manageCode, time);
				break;
			}
			case GET_EGG_RECORDS: {
				Bundle bundle_adapter = msg.getData();
				String uid = bundle_adapter.getString("userId");
				String dm = bundle_adapter.getString("mac");
				int manageCode = 102;
				if (bundle_adapter != null) {
					manageCode = bundle_adapter.getInt("handlerManagerCode",
							102);
				}
				Map<String, Object> time = mDbHelp
						.getStatSportMaxAndMinCreateTime(uid, dm);
				List<StatSport> records = mDbHelp.getAllStatSportsByUser(uid);
				time.put("records", records);
				sendEggRecords(manageCode, time);
				break;
			}
			case SAVE_EGG_RECORDS: {
				Bundle bundle_adapter = msg.getData();
				List<TravelRecord4Json> objectsList = (List<TravelRecord4Json>) msg.obj;
				String uid = bundle_adapter.getString("userId");
				String dm = bundle_adapter.getString("mac");
				int manageCode = 102;
				if (bundle_adapter != null) {
					manageCode = bundle_adapter.getInt("handlerManagerCode",
							102);
				}
				// The JSON records are converted with the device value and then stored with
				// saveOrUpload. The reply, code 322, signals completion only.
				List<StatSport> records = StatSportData
						.travelRecordJsons2StatSports(objectsList, dm);
				mDbHelp.saveOrUpload(records, dm);
				sendSaveEggRecords(manageCode);
				break;
			}
			}
		}
	}

	/**
	 * The methods from here to the end each wrap one payload in a new Message with a fixed result
	 * code and pass it to HandlerManager.notifyMessage for manageCode. Their receivers switch on
	 * those codes, so the numbers must not change on one side only.
	 */
	private void getUndoRoute(List<Route> 未上传的线路, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 212;
		msg.obj = 未上传的线路;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void getUnuploadRidingData(List<Travel> 本地的骑行数据, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 216;
		msg.obj = 本地的骑行数据;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void getRidingHistoryJsonData(List<TravelHistory4Json> json,
			int manageCode) {
		Message msg = Message.obtain();
		msg.what = 311;
		msg.obj = json;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendRidingRecordsJsonData(List<TravelRecord4Json> json,
			int manageCode) {
		Message msg = Message.obtain();
		msg.what = 312;
		msg.obj = json;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendTravelDetail(Map<String, Object> maplistData, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 318;
		msg.obj = maplistData;
		HandlerManager.notifyMessage(manageCode, msg);
	}
	/**
	 * Result code 324 carries the detail map for getlocalRidingDetailData2, sent before that
	 * request's chart result.
	 */
	private void sendTravelDetail2(Map<String, Object> maplistData, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 324;
		msg.obj = maplistData;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void convertCoordingnateAddBounds(Map<String, Object> value,
			int manageCode) {
		Message msg = Message.obtain();
		msg.what = 412;
		msg.obj = value;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void convertGeoJson2Bounds(Map<String, Object> maplistData,
			int manageCode) {
		Message msg = Message.obtain();
		msg.what = 417;
		msg.obj = maplistData;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendTravelJson2TravelJsonList(List<Travel4Json> list, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 611;
		msg.obj = list;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendTravelJson2TravelJsonList4show(List<Travel4Json> list, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 612;
		msg.obj = list;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendRankJson2RankListshow(List<RankJson> list, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 130;
		msg.obj = list;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	/**
	 * The long is boxed into a Long in obj, so receivers must cast to Long, not Integer.
	 */
	private void sendUnUpLoadTravel(long count, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 317;
		msg.obj = count;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendUnUpLoadRoute(long count, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 313;
		msg.obj = count;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendLocalRoute(List<Route> list, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 319;
		msg.obj = list;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendJson2RouteJsonList4show(List<RouteBook> list, int manageCode) {
		Message msg = Message.obtain();
		msg.what = 314;
		msg.obj = list;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void getRegeocodeAddress(List<RegeocodeAddress> positionList,
			int manageCode) {
		Message msg = Message.obtain();
		msg.what = 412;
		msg.obj = positionList;
		HandlerManager.notifyMessage(manageCode, msg);

	}

	private void sendEggRecordsMaxAndMinTime(int manageCode,
			Map<String, Object> time) {
		Message msg = Message.obtain();
		msg.what = 320;
		msg.obj = time;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	private void sendEggRecords(int manageCode, Map<String, Object> records) {
		Message msg = Message.obtain();
		msg.what = 321;
		msg.obj = records;
		HandlerManager.notifyMessage(manageCode, msg);
	}

	/**
	 * Carries no obj; the code alone reports that the save finished.
	 */
	private void sendSaveEggRecords(int manageCode) {
		Message msg = Message.obtain();
		msg.what = 322;
		HandlerManager.notifyMessage(manageCode, msg);
	}
	
	private void sendUploadEggRecords(int manageCode) {
		Message msg = Message.obtain();
		msg.what = 324;
		HandlerManager.notifyMessage(manageCode, msg);
	}
	
	
	private void sendCreateEggAdapterData(int manageCode,List<StatSport> adapterList) {
		Message msg = Message.obtain();
		msg.what = 323;
		msg.obj = adapterList;
		HandlerManager.notifyMessage(manageCode, msg);
	}
	
	private void sendGetLocalEggRecords(int manageCode,List<TravelHistory4Json> records) {
		Message msg = Message.obtain();
		msg.what = 325;
		msg.obj = records;
		
		HandlerManager.notifyMessage(manageCode, msg);
		
	}
	
	/**
	 * Result code 615 carries the chart map from AMapUtil.parseChartDataFromGpsPositions. It
	 * always comes after the bounds or detail reply of the same request.
	 */
	private void sendGeojsonChartData(int manageCode,Map<String, Object> records) {
		Message msg = Message.obtain();
		msg.what = 615;
		msg.obj = records;
		HandlerManager.notifyMessage(manageCode, msg);
		
	}

}
