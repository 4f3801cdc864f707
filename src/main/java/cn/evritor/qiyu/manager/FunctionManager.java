/*
 * Serves as the app's single entry point for ride, route and activity features, and splits them
 * into two paths. Network calls build an HttpRequestParam plus a Bundle of routing extras and hand
 * both to QiyuHttpUtil, whose replies reach the QiyuListener objects registered through
 * registerCallback. Local work is posted as a Message to a handler on the QiyuService thread and
 * processed one message at a time: database writes, coordinate conversion, geocoding, list sorting
 * and history upload. Results come back through HandlerManager.notifyMessage, carrying a what code
 * and a target code. The singleton must be created with a context before anything else, because
 * its constructor reads the stored application context.
 */
package cn.evritor.qiyu.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.evritor.qiyu.aidl.Coordinates;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.FunctionData;
import cn.evritor.qiyu.entity.CollectionPosition;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.CommentsParameters;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HistoryDistance;
import cn.evritor.qiyu.entity.HistorySpeed;
import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.entity.Segs4Db;
import cn.evritor.qiyu.entity.TravelParameters;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.gson.entity.ErrorData;
import cn.evritor.qiyu.gson.entity.FleetInfo;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.gson.entity.History4Json;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.DataUtil;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.util.GeoJsonUtil;
import cn.evritor.qiyu.util.QiyuHttpUtil;
import cn.evritor.qiyu.util.QiyuLogUtil;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UploadHistoryUtil;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionManager {
	/**
	 * Message what codes for the worker handler. Each public request method posts one of them, and
	 * handleMessage switches on it.
	 */
	public static final int INIT_MANAGER = 0;
	public static final int UPLOAD_HISTORY = 201;

	public static final int CONVERT_GPSPOSITION_2_COORDINATE = 16;

	public static final int JSON_TO_FUNCTION_LIST = 101;
	public static final int FUNCTION_LIST_ADD_MORE = 102;
	public static final int FUNCTION_LIST_SORT = 103;
	public static final int FUNCTION_LIST_ADD_MORE_2 = 104;

	public static final int CONVERT_2_COORDINATE = 0x09;
	public static final int CONVERT_2_LATLNG = 0x0A;
	public static final int Find_ALL = 0x0B;
	public static final int SAVE_COORDINATES = 0x0B;
	public static final int find_MY = 0x16;
	public static final int SET_HISTORY_IS_UPLOAD = 0x0D;
	public static final int PARSE_DRIVEPATH = 0x0C;
	public static final int GET_GEOCODER = 0x06;
	public static final int GET_COORDINATES_FROM_DOUBLE = 0x07;
	public static final int GET_COORDINATES_FROM_LATLONPOINTLIST = 0x08;
	public static final int SAVE_OR_UPDATE_ALL_DIFF = 0x0E;
	public static final int DELETE_HISTORY = 0x0F;
	public static final int DELET_RIDING_DATA = 5;
	public static final int GET_ROUTE = 2;
	public static final int GET_COORDINATES_BY_PARENT_ID = 3;
	public static final int SAVE_ROUTE = 1;
	public static final int UPLOAD_HISTORY_EGG = 202;

	private static FunctionManager sInstance;
	private static Context mContext;
	/**
	 * Keyed by listener, so a repeated registration reuses its transport and unregisterCallback
	 * can find the one to remove.
	 */
	private HashMap<QiyuListener, ListenerTransport> mListeners;
	private QiyuHttpUtil mQiyuYuHttpClient;
	/**
	 * Every queued task runs on this handler, so tasks run one after another in the order they
	 * were posted and never on the caller's thread.
	 */
	private FunctionWorkerHandler functionWorkerHandler;
	private DbHelp mDbHelp;
	private Gson mGson;
	private static final String TAG = "FunctionManager.class";

	/**
	 * Reads the static mContext, so getInstance must store it first. The worker uses the looper of
	 * the QiyuService handler thread, so that thread must already be running. Registering with
	 * EventBus here lets onEvent receive upload requests for the life of the singleton.
	 */
	private FunctionManager() {
		mListeners = new HashMap<QiyuListener, ListenerTransport>();
		mQiyuYuHttpClient = QiyuHttpUtil.getInstance(mContext);
		functionWorkerHandler = new FunctionWorkerHandler(QiyuService.getQiyuHandlerThread().getLooper());
		mDbHelp = DbHelp.getInstance(mContext);
		mGson = new Gson();
		EventBus.getDefault().register(this);
	}

	/**
	 * Keeps the application context of the first non-null context, so contexts passed in later
	 * calls are ignored; only a first call with null throws. The synchronized method stops two
	 * threads from building two instances.
	 */
	public static synchronized FunctionManager getInstance(Context context) {
		if (FunctionManager.mContext == null) {
			if (context == null) {
				throw new IllegalArgumentException("context can't be null!");
			}
			mContext = context.getApplicationContext();
		}
		if (sInstance == null) {
			sInstance = new FunctionManager();
		}
		return sInstance;
	}

	/**
	 * The four overloads differ only in where the className and method extras come from. A Context
	 * supplies its class name, and the overloads without a method string copy the param's own
	 * method value. Module is fixed at 2, and the CallBackValues travel with the request so the
	 * response handler gets back what the caller stored, such as an id or a load type.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod method, HttpRequestParam param, boolean showProgress, boolean closeProgress, Context context, String meth, CallBackValues callBackValues) {
		final Bundle extraInfo = new Bundle();
		extraInfo.putBoolean("showProgress", showProgress);
		extraInfo.putBoolean("closeProgress", closeProgress);
		extraInfo.putString("method", meth);
		extraInfo.putString("className", context.getClass().getName());
		extraInfo.putInt("module", 2);
		extraInfo.putSerializable("CallbackValue", callBackValues);
		mQiyuYuHttpClient.sendHttpRequest(method, param, extraInfo);
	}

	private void sendHttpRequest(HttpRequest.HttpMethod method, HttpRequestParam param, boolean showProgress, boolean closeProgress, String className, String meth, CallBackValues callBackValues) {
		final Bundle extraInfo = new Bundle();
		extraInfo.putBoolean("showProgress", showProgress);
		extraInfo.putBoolean("closeProgress", closeProgress);
		extraInfo.putString("method", meth);
		extraInfo.putString("className", className);
		extraInfo.putInt("module", 2);
		extraInfo.putSerializable("CallbackValue", callBackValues);
		mQiyuYuHttpClient.sendHttpRequest(method, param, extraInfo);
	}

	private void sendHttpRequest(HttpRequest.HttpMethod method, HttpRequestParam param, boolean showProgress, boolean closeProgress, Context context, CallBackValues callBackValues) {
		final Bundle extraInfo = new Bundle();
		extraInfo.putBoolean("showProgress", showProgress);
		extraInfo.putBoolean("closeProgress", closeProgress);
		extraInfo.putString("method", param.getParam("method"));
		extraInfo.putString("className", context.getClass().getName());
		extraInfo.putInt("module", 2);
		extraInfo.putSerializable("CallbackValue", callBackValues);
		mQiyuYuHttpClient.sendHttpRequest(method, param, extraInfo);
	}

	private void sendHttpRequest(HttpRequest.HttpMethod method, HttpRequestParam param, boolean showProgress, boolean closeProgress, String className, CallBackValues callBackValues) {
		final Bundle extraInfo = new Bundle();
		extraInfo.putBoolean("showProgress", showProgress);
		extraInfo.putBoolean("closeProgress", closeProgress);
		extraInfo.putString("method", param.getParam("method"));
		extraInfo.putString("className", className);
		extraInfo.putInt("module", 2);
		extraInfo.putSerializable("CallbackValue", callBackValues);
		mQiyuYuHttpClient.sendHttpRequest(method, param, extraInfo);
	}

	/**
	 * release Callback
	 */
	public void clearCallback() {
		mQiyuYuHttpClient.clearListenerTransport();
	}

	/**
	 * Register callback
	 * 
	 * @param listener
	 *            the listener
	 * @return
	 */
	public int registerCallback(QiyuListener listener, Context context) {
		// Passes a null looper, leaving the choice of thread to ListenerTransport.
		return registerCallback(listener, null, context);
	}

	public int registerCallback(QiyuListener listener, String className) {
		return registerCallback(listener, null, className);
	}

	/**
	 * Register callback
	 * 
	 * @param listener
	 *            the listener @ the looper, default is from the local thread
	 *            which calls register.
	 * @return
	 */
	public int registerCallback(QiyuListener listener, Looper looper, Context context) {
		// Returns -2 for a null listener and 0 otherwise. An existing transport is reused as it
		// is, so a later call with a different looper or context does not change it. The transport
		// is still handed to the HTTP client on every call.
		if (listener == null) {
			LogUtils.i("listener == null.");
			return -2;
		}

		// reuse the transport of a listener that was registered before
		ListenerTransport transport = mListeners.get(listener);
		if (transport == null) {
			transport = new ListenerTransport(listener, looper);
			transport.setTransportType(2);
			transport.setmListenerClass(context.getClass().getName());
		}
		mListeners.put(listener, transport);
		mQiyuYuHttpClient.addListenerTransport(transport);
		return 0;
	}

	public int registerCallback(QiyuListener listener, Looper looper, String className) {
		if (listener == null) {
			LogUtils.i("listener == null.");
			return -2;
		}

		// reuse the transport of a listener that was registered before
		ListenerTransport transport = mListeners.get(listener);
		if (transport == null) {
			transport = new ListenerTransport(listener, looper);
			transport.setTransportType(2);
			transport.setmListenerClass(className);
		}
		mListeners.put(listener, transport);
		mQiyuYuHttpClient.addListenerTransport(transport);
		return 0;
	}

	/**
	 * @param listener
	 *            the listener
	 */
	public void unregisterCallback(QiyuListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener==null");
		}
		// The transport is dropped from the map and from the HTTP client, so no further replies
		// reach the listener.
		ListenerTransport transport = mListeners.remove(listener);
		mQiyuYuHttpClient.removeListenerTransport(transport);
	}

	/**
	 * This and the following request methods only post a Message and return at once. The work runs
	 * later on the worker looper, and any result arrives through HandlerManager, not as a return
	 * value.
	 */
	public void initManager() {
		Message message = Message.obtain();
		message.what = INIT_MANAGER;
		functionWorkerHandler.sendMessage(message);
	}

	public void getRoute() {
		Message message = Message.obtain();
		message.what = GET_ROUTE;
		functionWorkerHandler.sendMessage(message);
	}

	public void getCoordinatesByParentId(String parentId) {
		Message message = Message.obtain();
		message.what = GET_COORDINATES_BY_PARENT_ID;
		message.obj = parentId;
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * The map must hold a String under travelId and a Boolean under isSecret; a missing isSecret
	 * fails when the worker unboxes it.
	 */
	public void deletRidingTravel(Map<String, Object> data) {
		Message message = Message.obtain();
		message.what = DELET_RIDING_DATA;
		message.obj = data;
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * The map needs a list under Object and a list of Coordinates under Coordinates. The worker
	 * saves both but reports only the status of saving the Object list.
	 */
	public void saveOrUpdateAllDiff(Map<String, Object> dataMap) {
		Message message = Message.obtain();
		message.what = SAVE_OR_UPDATE_ALL_DIFF;
		message.obj = dataMap;
		functionWorkerHandler.sendMessage(message);
	}

	public void setHistoryIsupload(History4Db history) {
		Message message = Message.obtain();
		message.what = SET_HISTORY_IS_UPLOAD;
		message.obj = history;
		functionWorkerHandler.sendMessage(message);
	}

	public void deleteHistory(History4Db history) {
		Message message = Message.obtain();
		message.what = DELETE_HISTORY;
		message.obj = history;
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 逆地理解析
	 * 
	 * @param geopointList
	 *            内部需要一个点一个点对上传来的点进行解析
	 */
	public void getGeocoders(List<LatLonPoint> geopointList, int handlerManageCode) {

		// handlerManagerCode picks the HandlerManager target that gets the reply. Each worker case
		// has its own default for when the bundle lacks it.
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		Message message = Message.obtain();
		message.what = GET_GEOCODER;
		message.obj = geopointList;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	public void convertCoordingnateAddBounds(List<GpsPosition> list, int handlerManageCode) {

		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		Message message = Message.obtain();
		message.what = GET_COORDINATES_FROM_LATLONPOINTLIST;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	public void convertGpsPositon2CoodinatesAddAmapUrl(List<GpsPosition> list, int handlerManageCode) {

		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		Message message = Message.obtain();
		message.what = CONVERT_GPSPOSITION_2_COORDINATE;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	public void jsonConvert2Functions(String json, int order_by, int order_type, int handlerManageCode) {

		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		data.putInt("order_by", order_by);
		data.putInt("order_type", order_type);
		Message message = Message.obtain();
		message.what = JSON_TO_FUNCTION_LIST;
		message.obj = json;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 已经有list 将json转类型并且查重后加到 list 中
	 * 
	 * @param list
	 */
	public void functionListAddMore(List<Funciton> list, String json, int order_by, int order_type, int handlerManageCode) {
		// The caller's list is passed by reference, so the worker appends to that same list rather
		// than to a copy.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("list", list);
		data.put("json", json);
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManageCode);
		bundle.putInt("order_by", order_by);
		bundle.putInt("order_type", order_type);
		Message message = Message.obtain();
		message.what = FUNCTION_LIST_ADD_MORE;
		message.obj = data;
		message.setData(bundle);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * json转类型然后根据loadType替换list或加到list后面
	 * 
	 * @param list
	 * @param loadType
	 *            {1刷新(替换list)|其他--加在列表后面}
	 */
	public void functionListAddMore(List<Funciton> list, String json, int loadType, int handlerManageCode) {
		// When loadType is not 1 and the list is not null, the parsed items are appended to the
		// caller's own list object.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("list", list);
		data.put("json", json);
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManageCode);
		bundle.putInt("load_type", loadType);
		Message message = Message.obtain();
		message.what = FUNCTION_LIST_ADD_MORE_2;
		message.obj = data;
		message.setData(bundle);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 对已有list排序
	 * 
	 * @param list
	 */
	public void functionListSort(List<Funciton> list, int order_by, int order_type, int handlerManageCode) {
		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManageCode);
		bundle.putInt("order_by", order_by);
		bundle.putInt("order_type", order_type);
		Message message = Message.obtain();
		message.what = FUNCTION_LIST_SORT;
		message.obj = list;
		message.setData(bundle);
		functionWorkerHandler.sendMessage(message);
	}

	public void convertToCoordinates(List<LatLonPoint> list, Route route, int handlerCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putSerializable("Route", route);
		data.putInt("handlerManagerCode", handlerCode);
		message.what = CONVERT_2_COORDINATE;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	public void convertToLatLng(List<LatLonPoint> list, int handlerCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerCode);
		message.what = CONVERT_2_LATLNG;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * DrivePath转成LatLng
	 * 
	 */
	public void drivePathToToLatLng(DrivePath list, int handlerCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerCode);
		message.what = PARSE_DRIVEPATH;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 保存坐标点数据
	 * 
	 */
	public void save_coordinates(List<LatLonPoint> list, int handlerCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerCode);
		message.what = SAVE_COORDINATES;
		message.obj = list;
		message.setData(data);
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 当wifi可用时上传历史记录
	 */
	public void upload_historyByWify() {
		// Any network type other than 1 leaves the pending history alone. The upload is sent as
		// secret, so its result is not shown.
		int state = QiyuUtil.getAPNType(mContext);
		if (state == 1) {
			// ---wifi上网
			upload_history(true);
		}
	}

	/**
	 * 上传历史记录
	 * 
	 * @param isSecret
	 */
	public void upload_history(boolean isSecret) {
		Message message = Message.obtain();
		message.what = UPLOAD_HISTORY;
		// The flag is autoboxed into obj and unboxed by the worker, so obj must stay a Boolean.
		message.obj = isSecret;
		functionWorkerHandler.sendMessage(message);
	}

	/**
	 * 上传历史记录和橡皮擦(点)
	 * 
	 * @param hisytoryList
	 */
	public void upload_history_egg(List<History4Db> hisytoryList) {
		LogUtils.i("**************upload_history_egg**************");
		Message message = Message.obtain();
		message.what = UPLOAD_HISTORY_EGG;
		// The worker reads a map, as the other overload sends; this one is not secret, so its
		// result is shown.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("historyList", hisytoryList);
		maps.put("isSercet", false);
		message.obj = maps;
		functionWorkerHandler.sendMessage(message);

	}

	/**
	 * 上传历史记录和橡皮擦(点)
	 * 
	 * @param maps
	 *            historyList 与 isSercet
	 */
	public void upload_history_egg(Map<String, Object> maps) {
		// The map keys must be historyList and isSercet, spelled exactly as here. isSercet must be
		// a Boolean because the worker unboxes it.
		LogUtils.i("**************upload_history_egg**************");
		Message message = Message.obtain();
		message.what = UPLOAD_HISTORY_EGG;
		message.obj = maps;
		functionWorkerHandler.sendMessage(message);

	}

	/**
	 * 创建活动
	 * 
	 * @param funciton
	 * @param context
	 * @return
	 */
	public int activities(Funciton funciton, Context context) {
		// Gson serializes the activity under the users key. Like every request method here, this
		// returns 0 at once, and the server's answer arrives later through the registered
		// listener.
		HttpRequestParam param = new HttpRequestParam("activities");
		param.addParam("users", mGson.toJson(funciton));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, true, true, context, new CallBackValues());
		return 0;
	}

	/**
	 * 创建骑行历史
	 * 
	 * @param travel
	 * @param className
	 * @return
	 */
	public int travels(Travel4Json travel, String className) {
		HttpRequestParam param = new HttpRequestParam("travels");
		param.addParam("travel", mGson.toJson(travel));
		CallBackValues values = new CallBackValues();
		// The travel's id goes into the callback values so the reply can be matched to the travel
		// that was sent.
		values.put("id", travel.id);
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, className, values);
		return 0;
	}

	/**
	 * 创建骑行足迹历史
	 * 
	 * @param history4Db
	 * @param context
	 * @return
	 */
	public int riding_rcds(History4Db history4Db, Context context) {
		HttpRequestParam param = new HttpRequestParam("riding_rcds");
		History4Json history4Json = History4Json.transformHistory4Db2History4Json(history4Db);
		param.addParam("history", mGson.toJson(history4Json));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, context, new CallBackValues());
		return 0;
	}

	/**
	 * 创建骑行足迹历史
	 * 
	 * @param history4Db
	 * @param className
	 * @return
	 */
	public int riding_rcds(History4Db history4Db, String className) {
		// Strips the colons from the mac in place, so the caller's object changes too; for example
		// AA:BB:CC becomes AABBCC.
		if (history4Db != null && !StringUtil.isEmpty(history4Db.mac)) {
			history4Db.mac = history4Db.mac.replace(":", "");
		}
		HttpRequestParam param = new HttpRequestParam("riding_rcds");
		History4Json history4Json = History4Json.transformHistory4Db2History4Json(history4Db);
		param.addParam("history", mGson.toJson(history4Json));
		CallBackValues values = new CallBackValues();
		// The whole record, not an id, is stored under id so the response handler can refer back
		// to it.
		values.put("id", history4Db);
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, className, values);
		return 0;
	}

	/**
	 * 提交异常信息
	 * 
	 * @param errorData
	 * @param className
	 * @return
	 */
	public int collect_abnormal(ErrorData errorData, String className) {
		HttpRequestParam param = new HttpRequestParam("collect_abnormal");
		param.addParam("errorData", mGson.toJson(errorData));
		CallBackValues values = new CallBackValues();
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, className, values);
		return 0;
	}

	/**
	 * 删除活动
	 * 
	 * @param funciton
	 * @param className
	 * @return
	 */
	public int activities_delete(Funciton funciton, String className) {
		HttpRequestParam param = new HttpRequestParam("activities");
		// The method param overrides the request path with the activity id; for example, id 7
		// gives activities/7.
		param.addParam("method", "activities/" + funciton.id);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, true, true, className, "activities_delete", new CallBackValues());
		return 0;
	}

	/**
	 * 退出活动
	 * 
	 * @param funciton
	 * @param entrant_uid
	 * @param className
	 * @return
	 */
	public int activities_quit(Funciton funciton, String entrant_uid, String className) {
		HttpRequestParam param = new HttpRequestParam("activities");
		param.addParam("method", "activities/" + funciton.id + "/entrants/" + entrant_uid);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, true, true, className, "activities_quit", new CallBackValues());
		return 0;
	}

	/**
	 * 加入活动
	 * 
	 * @param funciton
	 * @param className
	 * @return
	 */
	public int activities_join(Funciton funciton, String className) {
		HttpRequestParam param = new HttpRequestParam("activities");
		param.addParam("method", "activities/" + funciton.id + "/entrants");
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, true, true, className, "activities_join", new CallBackValues());
		return 0;
	}

	/**
	 * 活动详情
	 * 
	 * @param funciton
	 * @param className
	 * @return
	 */
	public int activities_detail(Funciton funciton, String className) {
		HttpRequestParam param = new HttpRequestParam("activities");
		param.addParam("method", "activities/" + funciton.id);
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, className, "activities", new CallBackValues());
		return 0;
	}

	/**
	 * 活动评论列表
	 * 
	 * @param commentsParameters
	 * @param className
	 * @return
	 */
	public int activities_comments(CommentsParameters commentsParameters, String className) {
		HttpRequestParam param = new HttpRequestParam("comments");
		// The id goes into the path and is then set to null, so the reflection loop below does not
		// also add it as a query value. This clears the id on the caller's object as well.
		param.addParam("method", "activities/" + commentsParameters.id + "/comments");
		commentsParameters.id = null;
		try {
			// Each declared field is read through its getter, and only non-empty String fields
			// become query params; fields of other types are skipped. Any failure, such as a field
			// without a getter, stops the loop, but the request is still sent with the params
			// added so far.
			Class<?> clazz = commentsParameters.getClass();
			Field[] fs = clazz.getDeclaredFields();
			for (Field f : fs) {
				String name = f.getName();
				Method method1 = DataUtil.getGetMethod(clazz, f);
				Object value_object = method1.invoke(commentsParameters);
				Class<?> type = f.getType();
				if (type == String.class && !StringUtil.isEmpty((String) value_object)) {
					param.addParam(name, (String) value_object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, className, "comments", new CallBackValues());
		return 0;
	}

	/**
	 * 活动添加评论
	 * 
	 * @param funciton
	 * @param comment
	 * @param className
	 * @return
	 */
	public int activities_comment(Funciton funciton, Comment comment, String className) {
		HttpRequestParam param = new HttpRequestParam("comments_a");
		param.addParam("method", "activities/" + funciton.id + "/comments");
		param.addParam("comment", mGson.toJson(comment));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, true, true, className, "comments_a", new CallBackValues());
		return 0;
	}

	/**
	 * 活动删除评论
	 * 
	 * @param funciton
	 * @param comment
	 * @param className
	 * @return
	 */
	public int activities_comment_delete(Funciton funciton, Comment comment, String className) {
		HttpRequestParam param = new HttpRequestParam("comments_d");
		param.addParam("method", "activities/" + funciton.id + "/comments/" + comment.id);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, true, true, className, "comments_d", new CallBackValues());
		return 0;
	}

	/**
	 * 获取活动参与者
	 * 
	 * @param funciton
	 * @param className
	 * @return
	 */
	public int activities_entrants(Funciton funciton, String className) {
		HttpRequestParam param = new HttpRequestParam("comments_d");
		param.addParam("method", "activities/" + funciton.id + "/entrants");
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, className, "activities_entrants", new CallBackValues());
		return 0;
	}

	/**
	 * 骑行足迹评论列表
	 * 
	 * @param commentsParameters
	 * @param context
	 * @return
	 */
	public int travel_pic_comments(CommentsParameters commentsParameters, Context context) {
		HttpRequestParam param = new HttpRequestParam("travels_pic_comments");
		param.addParam("method", "travels/" + commentsParameters.id + "/comments");
		// Same path-then-null step as activities_comments, so the id appears only in the path.
		commentsParameters.id = null;
		try {
			Class<?> clazz = commentsParameters.getClass();
			Field[] fs = clazz.getDeclaredFields();
			for (Field f : fs) {
				String name = f.getName();
				Method method1 = DataUtil.getGetMethod(clazz, f);
				Object value_object = method1.invoke(commentsParameters);
				Class<?> type = f.getType();
				if (type == String.class && !StringUtil.isEmpty((String) value_object)) {
					param.addParam(name, (String) value_object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, context, "travels_pic_comments", new CallBackValues());
		return 0;
	}

	/**
	 * 骑行足迹添加评论
	 * 
	 * @param id
	 * @param comment
	 * @param context
	 * @return
	 */
	public int travel_pic_comment(String id, Comment comment, Context context) {
		HttpRequestParam param = new HttpRequestParam("travels_pic_comment_A");
		param.addParam("method", "travels/" + id + "/comments");
		param.addParam("comment", mGson.toJson(comment));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, true, true, context, "travels_pic_comment_A", new CallBackValues());
		return 0;
	}

	/**
	 * 骑行足迹删除评论
	 * 
	 * @param funciton
	 * @param comment
	 * @param context
	 * @return
	 */
	public int travel_pic_comment_delete(Funciton funciton, Comment comment, Context context) {
		HttpRequestParam param = new HttpRequestParam("travels_pic_comment_D");
		param.addParam("method", "travels/" + funciton.id + "/comments/" + comment.id);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, true, true, context, "travels_pic_comment_D", new CallBackValues());
		return 0;
	}

	/**
	 * 按参数查询活动
	 * 
	 * @param travelParameters
	 * @param context
	 * @return
	 */
	public int travels(TravelParameters travelParameters, Context context) {
		HttpRequestParam param = new HttpRequestParam("activities");
		try {
			// Builds the query from every non-empty String field of the parameters object, as
			// activities_comments does, but clears no field first.
			Class<?> clazz = travelParameters.getClass();
			Field[] fs = clazz.getDeclaredFields();
			for (Field f : fs) {
				String name = f.getName();
				Method method1 = DataUtil.getGetMethod(clazz, f);
				Object value_object = method1.invoke(travelParameters);
				Class<?> type = f.getType();
				if (type == String.class && !StringUtil.isEmpty((String) value_object)) {
					param.addParam(name, (String) value_object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, context, new CallBackValues());
		return 0;
	}

	/**
	 * 按参数查询活动
	 * 
	 * @param travelParameters
	 * @param classname
	 * @return
	 */
	public int travels(TravelParameters travelParameters, String classname) {
		HttpRequestParam param = new HttpRequestParam("activities");
		try {
			Class<?> clazz = travelParameters.getClass();
			Field[] fs = clazz.getDeclaredFields();
			for (Field f : fs) {
				String name = f.getName();
				Method method1 = DataUtil.getGetMethod(clazz, f);
				Object value_object = method1.invoke(travelParameters);
				Class<?> type = f.getType();
				if (type == String.class && !StringUtil.isEmpty((String) value_object)) {
					param.addParam(name, (String) value_object);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, classname, new CallBackValues());
		return 0;
	}

	/**
	 * 查询活动
	 * 
	 * @param city
	 * @param status
	 * @param offset
	 * @param limit
	 * @param loadType
	 * @param classname
	 * @return
	 */
	public int travels(String city, String status, int offset, int limit, int loadType, String classname) {
		HttpRequestParam param = new HttpRequestParam("activities");
		// An empty city is left out, while status, offset and limit are always added. loadType is
		// not sent; it is kept in the callback values for the reply.
		if (!StringUtil.isEmpty(city)) {
			param.addParam("city", city);
		}
		param.addParam("status", status);
		param.addParam("offset", offset);
		param.addParam("limit", limit);
		CallBackValues valuse = new CallBackValues();
		valuse.put("loadType", loadType);
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, classname, valuse);
		return 0;
	}

	/**
	 * 获取橡皮擦信息
	 * 
	 * @param product
	 * @param hard
	 * @param className
	 * @return
	 */
	public int getEggInfo(String product, int hard, String className) {
		HttpRequestParam param = new HttpRequestParam("model");
		param.addParam("method", "model/" + product + "/firmwares");
		// The product goes into the path and the hardware revision is sent as device_revision.
		param.addParam("device_revision", hard);
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, className, "model", new CallBackValues());
		return 0;
	}

	/**
	 * 获取橡皮擦信息
	 * 
	 * @param product
	 * @param hard
	 * @param className
	 * @return
	 */
	public int getEggInfo(String product, int hard, String className, boolean isShowProgressBar) {
		// Unlike the overload above, the caller decides whether the progress indicator is shown
		// and closed.
		HttpRequestParam param = new HttpRequestParam("model");
		param.addParam("method", "model/" + product + "/firmwares");
		param.addParam("device_revision", hard);
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, isShowProgressBar, isShowProgressBar, className, "model", new CallBackValues());
		return 0;
	}

	/**
	 * 路线
	 * 
	 * @param route4Json
	 * @param className
	 * @return
	 */
	public int routebook(Route4Json route4Json, String className) {
		// RouteBook.route is the same object as route4Json, so nulling its fields also clears them
		// on the caller's object. Title, distance and created_at are copied to the top level first
		// so they survive, and gpsPositions is left out of the upload.
		RouteBook RouteBook = new RouteBook();
		RouteBook.created_at = route4Json.created_at;
		RouteBook.title = route4Json.title;
		RouteBook.distance = route4Json.distance;
		RouteBook.route = route4Json;
		RouteBook.route.distance = null;
		RouteBook.route.created_at = null;
		RouteBook.route.title = null;
		RouteBook.route.gpsPositions = null;
		HttpRequestParam param = new HttpRequestParam("route_book");
		param.addParam("method", "route_book");
		param.addParam("routeBook", mGson.toJson(RouteBook));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, true, true, className, "route_book", new CallBackValues());
		return 0;
	}

	/**
	 * 创建车队
	 * 
	 * @param fleetinfo
	 * @param className
	 * @return
	 */
	public int creatFleet(FleetInfo fleetinfo, String className) {
		HttpRequestParam param = new HttpRequestParam("team");
		param.addParam("creatfleet", mGson.toJson(fleetinfo));
		// The progress indicator is not shown for this request, but it is told to close when the
		// request ends.
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, true, className, "creat_fleet", new CallBackValues());
		return 0;
	}

	/**
	 * 车队列表
	 * 
	 * @param className
	 * @return
	 */
	public int fleets(String className) {
		HttpRequestParam param = new HttpRequestParam("team");
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, className, "team", new CallBackValues());
		return 0;
	}

	/**
	 * 根据id从数据库中拿取所有坐标点
	 * 
	 * @param id
	 * @return
	 */
	public List<Coordinates> getCoordinatesByRouteId(int id) {
		// Runs the database query on the calling thread and returns at once, unlike the
		// message-based methods.
		return mDbHelp.getCoordinates(id);
	}

	/**
	 * 计算停留次数、停留时长和骑行时长
	 * 
	 * @param historyList
	 * @return
	 */
	public List<History4Db> fillinStopCount(List<History4Db> historyList) {
		// For each history with distance segments, counts stops as runs of zero segments between
		// the first and last non-zero segment. Example: segs 0,5,0,0,3,0,2,0 give first 1 and last
		// 6. The zeros at 2,3 and at 5 form two runs, so stop_count is 2 and zearCount is 3.
		// stop_duration is seg_step times 3, and duration is (8-3)*60=300. Items without segments
		// are left unchanged; the list is changed in place and returned.
		History4Db item = null;
		int stop_count = 0;
		int zearCount = 0;
		List<Segs4Db> tmpSegs = null;
		for (int i = 0; i < historyList.size(); i++) {
			item = historyList.get(i);
			LogUtils.i("***************item is " + item.toString());
			tmpSegs = null;
			if (item.distance != null) {
				tmpSegs = item.distance.getSegs();
			}
			if (tmpSegs == null) {
				continue;
			}
			int firstNotZearPosition = 0;
			// When no segment is non-zero, both scans keep these defaults and every segment is
			// scanned; three zeros then give one stop, zearCount 3 and duration 0. An empty list
			// gives last -1, so nothing is counted and duration is 0.
			int lastNotZearPosition = tmpSegs.size() - 1;
			for (int j = 0; j < tmpSegs.size(); j++) {
				if (tmpSegs.get(j).getSeg() != 0d) {
					firstNotZearPosition = j;
					break;
				}
			}
			for (int j = tmpSegs.size() - 1; j >= 0; j--) {
				if (tmpSegs.get(j).getSeg() != 0d) {
					lastNotZearPosition = j;
					break;
				}
			}
			stop_count = 0;
			zearCount = 0;
			boolean repeatZear = false;
			if (item.distance != null) {
				for (int k = firstNotZearPosition; k <= lastNotZearPosition; k++) {
					Segs4Db segItem = tmpSegs.get(k);
					LogUtils.i("****************segs data is " + segItem.getSeg());
					if (segItem.getSeg() == 0) {
						zearCount++;
						if (!repeatZear) {
							repeatZear = true;
							stop_count++;
						}
					} else {
						repeatZear = false;
					}
				}
				item.stop_count = stop_count;
				item.stop_duration = item.getDistance().getSeg_step() * zearCount;
				// Subtracts only the zeros counted inside the scanned range, so each leading or
				// trailing zero still adds 60 to the riding time.
				item.duration = (tmpSegs.size() - zearCount) * 60;
				LogUtils.i("*************stop count is " + stop_count);
			}
		}
		return historyList;
	}

	/**
	 * 返回本地路线
	 * 
	 * @param l
	 */
	private void getLocalRouteSuccess(List<Route> l) {
		// The private helpers below wrap a result in a Message whose what code tells the receiving
		// handler what it holds, then send it to a HandlerManager target. This one always targets
		// HANDLER_GET_MY_ROUTE with code 213.
		Message m = Message.obtain();
		m.what = 213;
		m.obj = l;
		HandlerManager.notifyMessage(HandlerManager.HANDLER_GET_MY_ROUTE, m);
	}

	/**
	 * 保存路线结果
	 * 
	 * @param isSucess
	 */
	private void saveRouteSuccess(Boolean isSucess) {
		Message m = Message.obtain();
		m.what = 212;
		m.obj = isSucess;
		HandlerManager.notifyMessage(HandlerManager.HANDLER_CREATROUTE_ACTIVITY, m);
	}

	/**
	 * 保存路线结果
	 * 
	 * @param isSucess
	 * @param route
	 */
	private void saveRouteSuccess(Boolean isSucess, Route route) {
		// Sends the same 212 message as the overload above to HANDLER_CREATROUTE_ACTIVITY; route
		// must not be null, since its id is read.
		Message m = Message.obtain();
		m.what = 212;
		m.obj = isSucess;
		Bundle data = new Bundle();
		data.putInt("RouteId", route.id);
		HandlerManager.notifyMessage(HandlerManager.HANDLER_CREATROUTE_ACTIVITY, m);
	}

	/**
	 * 通知Activity根据指定id无法查询到路线信息
	 */
	private void getGpsPositionsFailed() {
		// The failure (214), GeoJSON (219), update status (217) and delete (218) notices all go to
		// target 4, and the caller cannot choose another target.
		Message m = Message.obtain();
		m.what = 214;
		HandlerManager.notifyMessage(4, m);
	}

	/**
	 * 给Activity返回GeoJson数据
	 * 
	 * @param geojson
	 */
	private void sendGeoJson(byte[] geojson) {
		Message m = Message.obtain();
		m.what = 219;
		m.obj = geojson;
		HandlerManager.notifyMessage(4, m);
	}

	/**
	 * 发送历史详情更新状态
	 * 
	 * @param isSucess
	 */
	private void sendTravelUpdateStatus(boolean isSucess) {
		Message m = Message.obtain();
		m.what = 217;
		m.obj = isSucess;
		HandlerManager.notifyMessage(4, m);
	}

	/**
	 * 删除本地历史路线
	 * 
	 * @param isSercet
	 *            是否秘密删除,true秘密删除，false主动删除
	 */
	private void deleteTravel(boolean isSercet) {
		Message m = Message.obtain();
		m.what = 218;
		m.obj = isSercet;
		HandlerManager.notifyMessage(4, m);
	}

	/**
	 * 返回地理位置信息
	 * 
	 * @param map
	 * @param handlerManagerCode
	 */
	private void getGeoCoder(Map<String, Object> map, int handlerManagerCode) {
		Message m = Message.obtain();
		m.what = 411;
		m.obj = map;
		HandlerManager.notifyMessage(handlerManagerCode, m);
	}

	/**
	 * 通过本地方法取得的坐标点返回
	 * 
	 * @param list
	 * @param handlerManagerCode
	 */
	private void getCoordinates(List<Coordinates> list, int handlerManagerCode) {
		Message m = Message.obtain();
		m.what = 414;
		m.obj = list;
		HandlerManager.notifyMessage(handlerManagerCode, m);

	}

	/**
	 * 返回转换后的LatLng点
	 * 
	 * @param list
	 * @param HandlerManagerCode
	 */
	private void convert2LatLng(List<LatLng> list, int HandlerManagerCode) {
		Message m = Message.obtain();
		m.what = 415;
		m.obj = list;
		HandlerManager.notifyMessage(HandlerManagerCode, m);
	}

	/**
	 * 返回由DrivePath转换成的具体的点
	 * 
	 * @param data
	 * @param HandlerManagerCode
	 */
	private void drivePath2LatLng(Map<String, Object> data, int HandlerManagerCode) {
		Message m = Message.obtain();
		m.what = 416;
		m.obj = data;
		HandlerManager.notifyMessage(HandlerManagerCode, m);
	}

	/**
	 * 转化接口的返回
	 * 
	 * @param dataMap
	 * @param handlerManageCode
	 */
	private void convertCoordingnateAddBounds(Map<String, Object> dataMap, int handlerManageCode) {
		// Shares its name with the public request method, but Java picks this overload because it
		// takes the converted map rather than a list. It replies with code 412.
		Message m = Message.obtain();
		m.what = 412;
		m.obj = dataMap;
		HandlerManager.notifyMessage(handlerManageCode, m);
	}

	/**
	 * 返回坐标点和高德静态图链接
	 * 
	 */
	private void convertGpsPositon2CoodinatesAddAmapUrl(Map<String, Object> dataMap, int handlerManageCode) {
		Message m = Message.obtain();
		m.what = 419;
		m.obj = dataMap;
		HandlerManager.notifyMessage(handlerManageCode, m);
	}

	/**
	 * 坐标点加上 452x254 的高德静态图链接，一起返回
	 */
	private void sendCoordinatesWithThumb(List<GpsPosition> positions, int handlerManageCode) {
		// Builds the coordinate array once and derives the 452 by 254 static map link from it, so
		// both map entries describe the same points. The reply uses code 419.
		double[][] coordinates = AMapUtil.buildAmap50Coordinate(positions);
		String thumb = AMapUtil.parseToAmapStaticThumb(coordinates, 452, 254, 4, 1, 1);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("coordinates", coordinates);
		dataMap.put("thumb", thumb);
		convertGpsPositon2CoodinatesAddAmapUrl(dataMap, handlerManageCode);
	}

	private void sendFunctionListAddMore(List<Funciton> list, int handlerManageCode) {
		Message m = Message.obtain();
		m.what = 512;
		m.obj = list;
		HandlerManager.notifyMessage(handlerManageCode, m);
	}

	private void sendFunctionListAddMore2(List<Funciton> list, int handlerManageCode) {
		Message m = Message.obtain();
		m.what = 515;
		m.obj = list;
		HandlerManager.notifyMessage(handlerManageCode, m);
	}

	private void sendFunctionListSort(List<Funciton> list, int handlerManageCode) {
		Message m = Message.obtain();
		m.what = 511;
		m.obj = list;
		HandlerManager.notifyMessage(handlerManageCode, m);
	}

	/**
	 * 收到上传历史的事件且当前没有在上传时上传骑行历史
	 * 
	 * @param event
	 */
	public void onEvent(QiyuEvent event) {
		// EventBus delivers QiyuEvent here by method name after the register call in the
		// constructor. An upload starts only for the upload option, only while UploadHistoryUtil
		// reports no upload in progress, and it runs as secret.
		if (event != null && !StringUtil.isEmpty(event.mOption)) {
			if (EventBusCode.EVENT_UPLOAD_HISTORY.equals(event.mOption) && UploadHistoryUtil.getInstance(mContext).isUpload == false) {
				upload_history(true);
			}
		}
	}

	/**
	 * Dispatches on msg.what. Locals declared in one case, such as route, order_by, order_type and
	 * uploadUtil, stay in scope for later cases, which is why those cases assign them without
	 * declaring them.
	 */
	private class FunctionWorkerHandler extends Handler {

		FunctionWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = null;
			int handlerManageCode = 0;
			switch (msg.what) {
			case INIT_MANAGER:
				upload_historyByWify();
				break;
			case SAVE_ROUTE:
				Route route = (Route) msg.obj;
				if (route != null) {
					// A null route saves nothing and sends no reply.
					boolean isResult = mDbHelp.saveRoute(route);
					saveRouteSuccess(isResult, route);
				}
				break;
			case GET_ROUTE:
				List<Route> list = mDbHelp.getRoute();
				getLocalRouteSuccess(list);
				break;
			case GET_COORDINATES_BY_PARENT_ID:
				String parentId = (String) msg.obj;
				handlerManageCode = 4;
				LogUtils.e("日了狗了");
				// Reads the stored points of one parent. If there are any, it sends three replies
				// to target 4 in order: GeoJSON, converted coordinates with bounds, then
				// coordinates with a static map link. A null or empty result sends only the
				// failure notice.
				List<GpsPosition> dbGpsPositions = mDbHelp.getGpsPositionsByParentId(parentId);
				if (dbGpsPositions != null && dbGpsPositions.size() > 0) {
					sendGeoJson(GeoJsonUtil.makeGeoJson(dbGpsPositions, null));
					convertCoordingnateAddBounds(AMapUtil.coordConvertArrListWithBounds(dbGpsPositions), handlerManageCode);
					sendCoordinatesWithThumb(dbGpsPositions, handlerManageCode);

				} else {
					getGpsPositionsFailed();
				}
				break;
			case DELET_RIDING_DATA:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				String travelId = (String) map.get("travelId");
				boolean isSecret = (Boolean) map.get("isSecret");
				if (!StringUtil.isEmpty(travelId)) {
					// The points hang off the route's own id, so they are deleted first, while the
					// route can still be found. The distance, elevation, speed and route rows are
					// keyed by the travel id. An empty travelId deletes nothing and sends no
					// notice.
					Route localRoute = (Route) mDbHelp.findEntityByParentId(Route.class, travelId);
					if (localRoute != null) {
						mDbHelp.deleteEntityByParentId(GpsPosition.class, localRoute.id);
					}
					mDbHelp.deleteEntityByParentId(TravelDistance.class, travelId);
					mDbHelp.deleteEntityByParentId(TravelElevation.class, travelId);
					mDbHelp.deleteEntityByParentId(TravelSpeed.class, travelId);
					mDbHelp.deleteEntityByParentId(Route.class, travelId);
					mDbHelp.deleteRidingTravelById(travelId);
					deleteTravel(isSecret);
				}
				break;
			case GET_GEOCODER:
				Map<String, Object> values = new HashMap<String, Object>();
				handlerManageCode = 4;
				bundle = msg.getData();
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
				}
				List<LatLonPoint> latList = (List<LatLonPoint>) msg.obj;
				List<CollectionPosition> positionList = new ArrayList<CollectionPosition>();

				// Each point gets a blocking reverse-geocode call with a 200 metre radius, which
				// is why this runs on the worker thread. A failed lookup still adds a position,
				// with name and coordinate left unset, so the output keeps one entry per input
				// point.
				GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);

				for (LatLonPoint item : latList) {
					RegeocodeQuery query = new RegeocodeQuery(item, 200, GeocodeSearch.AMAP);
					CollectionPosition position = new CollectionPosition();
					try {
						position.name = AMapUtil.getAddressWithOutCity(geocoderSearch.getFromLocation(query));
						position.coordinate = AMapUtil.converToArray(item);
					} catch (AMapException e) {
						e.printStackTrace();
					}
					positionList.add(position);
				}
				// The city comes from a second lookup of the first point and falls back to the
				// province when the city is empty. With no points, or when that lookup fails, it
				// stays an empty string.
				String city = "";
				if (latList.size() > 0) {
					LatLonPoint latLonPoint = latList.get(0);
					RegeocodeQuery regQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
					try {
						RegeocodeAddress result = geocoderSearch.getFromLocation(regQuery);
						city = result.getCity();
						if (StringUtil.isEmpty(city)) {
							city = result.getProvince();
						}
						LogUtils.e("FunctionWorkerHandler city:" + city);
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				values.put("position", positionList);
				values.put("city", city);
				getGeoCoder(values, handlerManageCode);
				break;
			case CONVERT_2_COORDINATE:
				List<LatLonPoint> latList4 = (List<LatLonPoint>) msg.obj;
				bundle = msg.getData();

				// Defaults to target 2 with no route when the bundle lacks them.
				route = null;
				handlerManageCode = 2;
				if (bundle != null) {
					route = (Route) bundle.getSerializable("Route");
					handlerManageCode = bundle.getInt("handlerManagerCode", 2);
				}
				List<Coordinates> clist = AMapUtil.convertToCoordinates(latList4, route);
				getCoordinates(clist, handlerManageCode);
				break;
			case CONVERT_2_LATLNG:
				List<LatLonPoint> latList5 = (List<LatLonPoint>) msg.obj;
				bundle = msg.getData();
				handlerManageCode = 2;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 2);
				}
				List<LatLng> latLnglist = AMapUtil.convertArrList(latList5);
				convert2LatLng(latLnglist, handlerManageCode);

				break;
			case SAVE_COORDINATES:
				List<LatLonPoint> latList6 = (List<LatLonPoint>) msg.obj;
				bundle = msg.getData();
				handlerManageCode = 2;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 2);
				}
				List<GpsPosition> qiyuLineStrings = new ArrayList<GpsPosition>();
				Route route3 = new Route();
				// All points share one new Route as parent and the time of the save. Latitude and
				// longitude are narrowed from double to float, which keeps about seven significant
				// digits. No reply is sent.
				for (LatLonPoint latLonPoint : latList6) {
					GpsPosition qiyuLineString = new GpsPosition();
					qiyuLineString.latitude = (float) latLonPoint.getLatitude();
					qiyuLineString.longitude = (float) latLonPoint.getLongitude();
					qiyuLineString.time = System.currentTimeMillis();
					qiyuLineString.parent = route3;
					qiyuLineStrings.add(qiyuLineString);
				}
				mDbHelp.saveBindingIdInAllCommon(qiyuLineStrings);

				break;
			case PARSE_DRIVEPATH:
				bundle = msg.getData();
				handlerManageCode = 2;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 2);
				}
				DrivePath drivePath = (DrivePath) msg.obj;
				List<LatLonPoint> lats = new ArrayList<LatLonPoint>();
				// The step polylines are joined in step order into one list. Three views are built
				// from it: LatLng points, the list from getMapZoomLongBounds, and GpsPosition
				// objects, all replied with code 416.
				for (DriveStep step : drivePath.getSteps()) {
					lats.addAll(step.getPolyline());
				}
				List<LatLng> latLnglist12 = AMapUtil.convertArrList(lats);
				List<LatLng> zoomLatLnglist12 = AMapUtil.getMapZoomLongBounds(lats);
				List<GpsPosition> qiyuLineStrings12 = AMapUtil.convert2GpsArrList(lats);
				Map<String, Object> dataMap12 = new HashMap<String, Object>();
				dataMap12.put("latLng", latLnglist12);
				dataMap12.put("GpsPosition", qiyuLineStrings12);
				dataMap12.put("zoomPoint", zoomLatLnglist12);
				drivePath2LatLng(dataMap12, handlerManageCode);
				break;
			case SET_HISTORY_IS_UPLOAD:
				History4Db history4Db = (History4Db) msg.obj;
				if (history4Db != null) {
					history4Db.isupload = 1;// 标示已经上传成功
					mDbHelp.saveOrUpdata(history4Db);// 更新数据库
				}
				break;
			case SAVE_OR_UPDATE_ALL_DIFF:
				Map<String, Object> hashMap = (Map<String, Object>) msg.obj;
				List<Object> list2 = (List<Object>) hashMap.get("Object");
				List<Coordinates> coordinates = (List<Coordinates>) hashMap.get("Coordinates");
				// Coordinates are saved before the other objects, and only the second save decides
				// the status sent with code 217.
				mDbHelp.saveBindingIdInAllCommon(coordinates);
				boolean isSucess = mDbHelp.saveOrUpdateAllDiff(list2);
				sendTravelUpdateStatus(isSucess);
				break;
			case DELETE_HISTORY:
				History4Db history = (History4Db) msg.obj;
				if (history != null) {
					// The stored row is found through getHistoryByStartTime; an id of 0 means no
					// row, and break ends the case without deleting. Segments are removed through
					// the distance row before that row itself, then the speed rows and the
					// history.
					History4Db hDb = mDbHelp.getHistoryByStartTime(history);
					int historyId1 = 0;
					if (hDb != null) {
						historyId1 = hDb.id;
					}
					if (historyId1 == 0) {
						break;
					}
					HistoryDistance distance = (HistoryDistance) mDbHelp.findEntityByParentId(HistoryDistance.class, historyId1);
					if (distance != null) {
						mDbHelp.deleteEntityByParentId(Segs4Db.class, distance.id);
					}
					mDbHelp.deleteEntityByParentId(HistoryDistance.class, historyId1);
					mDbHelp.deleteEntityByParentId(HistorySpeed.class, historyId1);
					mDbHelp.deletelObjectById(History4Db.class, historyId1);
				}
				break;
			// json转类型并且查重后加到 list 中
			case FUNCTION_LIST_ADD_MORE:
				handlerManageCode = 4;
				int order_by = 2;
				int order_type = 1;
				bundle = msg.getData();
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
					order_by = bundle.getInt("order_by", order_by);
					order_type = bundle.getInt("order_type", order_type);
				}
				Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
				// A null map replies with an empty list, and an empty json returns the given list
				// untouched. Otherwise the parsed items kept by deleteFunctionItem are appended to
				// the given list, which must not be null here, and that same list is sent back
				// with code 512.
				if (dataMap == null) {
					sendFunctionListAddMore(new ArrayList<Funciton>(), handlerManageCode);
					break;
				}
				List<Funciton> functionList = (List<Funciton>) dataMap.get("list");
				String json = (String) dataMap.get("json");
				if (StringUtil.isEmpty(json)) {
					sendFunctionListAddMore(functionList, handlerManageCode);
					break;
				}
				List<Funciton> jsonList = FunctionData.json2List(json);
				// 删除重复的Function
				List<Funciton> addList = FunctionData.deleteFunctionItem(functionList, jsonList);
				functionList.addAll(addList);
				sendFunctionListAddMore(functionList, handlerManageCode);
				break;
			// json转类型，然后同 FUNCTION_LIST_SORT 排序
			case JSON_TO_FUNCTION_LIST:
				String json3 = (String) msg.obj;
				// Swaps the json for a parsed list and, having no break, falls through to the sort
				// case below, so both messages reply with code 511.
				msg.obj = StringUtil.isEmpty(json3) ? new ArrayList<Funciton>() : FunctionData.json2List(json3);
			// 已经有list 并排序
			case FUNCTION_LIST_SORT:
				// Sorts by 2 with type 1 when the bundle lacks values. sortFunction's return value
				// is not used, and the same list object is sent back.
				handlerManageCode = 4;
				order_by = 2;
				order_type = 1;
				bundle = msg.getData();
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
					order_by = bundle.getInt("order_by", order_by);
					order_type = bundle.getInt("order_type", order_type);
				}
				List<Funciton> functionList1 = (List<Funciton>) msg.obj;
				FunctionData.sortFunction(functionList1, order_by, order_type);
				sendFunctionListSort(functionList1, handlerManageCode);
				break;
			// json转类型然后根据loadType替换list或加在list后面
			case FUNCTION_LIST_ADD_MORE_2:
				handlerManageCode = 4;
				int loadType = 1;
				bundle = msg.getData();
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
					loadType = bundle.getInt("load_type", loadType);
				}
				Map<String, Object> dataMap2 = (Map<String, Object>) msg.obj;
				if (dataMap2 == null) {
					sendFunctionListAddMore2(new ArrayList<Funciton>(), handlerManageCode);
					break;
				}
				List<Funciton> functionList2 = (List<Funciton>) dataMap2.get("list");
				String json2 = (String) dataMap2.get("json");
				List<Funciton> jsonList2 = new ArrayList<Funciton>();
				if (!StringUtil.isEmpty(json2)) {
					jsonList2 = FunctionData.json2List(json2);
				}
				// functionList2为null时不能使用addAll
				if (loadType == 1) {
					functionList2 = jsonList2;
				} else if (functionList2 == null) {
					functionList2 = jsonList2;
				} else {
					functionList2.addAll(jsonList2);
				}
				sendFunctionListAddMore2(functionList2, handlerManageCode);
				break;
			case UPLOAD_HISTORY:
				UploadHistoryUtil uploadUtil = UploadHistoryUtil.getInstance(mContext);
				// Unboxes the Boolean posted by upload_history.
				boolean isSercet = (Boolean) msg.obj;
				uploadUtil.uploadData(isSercet);
				break;
			case UPLOAD_HISTORY_EGG:
				LogUtils.i("****************upload history egg**********");
				bundle = msg.getData();
				handlerManageCode = 2;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 2);
				}

				// 记录日志
				QiyuLogUtil.saveDataLogByThread("UPLOAD_HISTORY_EGG");

				uploadUtil = UploadHistoryUtil.getInstance(mContext);
				// A non-empty list gets its stop counts filled in, is saved, and is then uploaded
				// itself. An empty or missing list falls back to uploadData with only the flag, as
				// UPLOAD_HISTORY does.
				Map<String, Object> map2 = (Map<String, Object>) msg.obj;
				List<History4Db> historyList = (List<History4Db>) map2.get("historyList");
				boolean isSercet1 = (Boolean) map2.get("isSercet");
				if (historyList != null && historyList.size() > 0) {
					List<History4Db> list3 = fillinStopCount(historyList);
					mDbHelp.saveHistory(list3);
					uploadUtil.uploadData(list3, isSercet1);
				} else {
					uploadUtil.uploadData(isSercet1);
				}
				break;
			case GET_COORDINATES_FROM_LATLONPOINTLIST:
				bundle = msg.getData();
				handlerManageCode = 4;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
				}
				List<GpsPosition> boundsList = (List<GpsPosition>) msg.obj;
				// Converts the points and their bounds in one call and replies with code 412, to
				// target 4 by default.
				convertCoordingnateAddBounds(AMapUtil.coordConvertArrListWithBounds(boundsList), handlerManageCode);
				break;
			case CONVERT_GPSPOSITION_2_COORDINATE:
				bundle = msg.getData();
				handlerManageCode = 4;
				if (bundle != null) {
					handlerManageCode = bundle.getInt("handlerManagerCode", 4);
				}
				sendCoordinatesWithThumb((List<GpsPosition>) msg.obj, handlerManageCode);
				break;
			default:
				break;
			}
		}

	}
}
