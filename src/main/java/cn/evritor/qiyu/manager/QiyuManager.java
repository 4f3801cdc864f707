/*
 * Singleton that fronts the app's server calls, local city and device database lookups, and AMap
 * offline map downloads. Public request methods build an HttpRequestParam, choose a path and a
 * response key, and pass through the sendHttpRequest overloads into QiyuHttpUtil with a Bundle of
 * flags; replies reach callers through the ListenerTransport kept for each registered
 * QiyuListener. Database, XML and map work is posted as a Message to a handler on the QiyuService
 * thread, and its results go back through HandlerManager.notifyMessage under the caller's code.
 * EventBus location and connectivity events start or stop the offline download of the current
 * city, sharing downloadMapCity and downloadMaps with the AMap download listener. getInstance must
 * get a context before the first instance is built, because the field initializers read the static
 * context.
 */
package cn.evritor.qiyu.manager;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.evritor.qiyu.HttpParameter.entity.PhoneLoginParameter;
import cn.evritor.qiyu.HttpParameter.entity.RegisterParameter;
import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.config.ConnectEvent;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.dao.QiyuCommonDbHelper;
import cn.evritor.qiyu.entity.AccessToken;
import cn.evritor.qiyu.entity.City;
import cn.evritor.qiyu.entity.CityArea;
import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.entity.Province;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.entity.WeiXin;
import cn.evritor.qiyu.entity.WheelDiameterGroup;
import cn.evritor.qiyu.eventbus.GpsLocationEvent;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuHttpUtil;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UploadDeviceUtil;
import cn.evritor.qiyu.util.XMLParseUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * control qiyuApp module
 * 
 */
public class QiyuManager {

	/**
	 * Application context, stored by the first getInstance call made with a non-null context;
	 * static so the static isGpsEnabled and the field initializers can read it.
	 */
	private static Context mContext;
	private static QiyuManager sInstance;
	/**
	 * Instance initializers run inside the private constructor, after getInstance has stored
	 * mContext, so these helpers receive the application context.
	 */
	private QiyuHttpUtil mQiyuHttpClient = QiyuHttpUtil.getInstance(mContext);

	private DbHelp mDbHelp = DbHelp.getInstance(mContext);
	private DbUtils mDbUtils;

	/**
	 * Bound to the looper of the QiyuService handler thread, so every task queued below runs there
	 * one at a time, in the order sent, off the caller's thread.
	 */
	private QiyuWorkerHandler mQiyuWorkerHandler = new QiyuWorkerHandler(QiyuService
			.getQiyuHandlerThread().getLooper());
	private QiyuCommonDbHelper mQiyuCommonDbHelper = new QiyuCommonDbHelper(mContext);
	private Gson mGson = new Gson();
	private boolean mLocationConfirmed = false;
	private AMapLocation mLastKnownLocation = null;
	/**
	 * Maps each registered listener to its transport, so registering the same listener again
	 * reuses one transport; entries leave only through unregisterCallback.
	 */
	private HashMap<QiyuListener, ListenerTransport> mListeners = new HashMap<QiyuListener, ListenerTransport>();
	/**
	 * Static, but assigned by the constructor, which getInstance runs once, so the worker and the
	 * event handlers share one map manager.
	 */
	public static OfflineMapManager amapManager;
	/**
	 * City codes checked by downLoadMap and stopDownLoadMap; the download listener removes
	 * downName from it on status -1, 3 or 5.
	 */
	public List<String> downloadMaps = new ArrayList<String>();

	/**
	 * Message what codes handled by QiyuWorkerHandler.
	 */
	public static final int MSG_INIT_QIYU_MANAGER = 0;
	public static final int LOGIN = 1;
	public static final int USERS = 2;
	public static final int DOWNLOAD_MAP = 3;
	public static final int STOP_DOWNLOAD_MAP = 4;
	public static final int CLEAR_CACHE = 5;
	public static final int PARSE_WHEEL_XML = 6;
	public static final int UPLOAD_DEVICE_INFO = 7;
	public static final int DELETE_LOCAL_DEVICE = 8;
	/**
	 * City code of the offline download started by a GPS event; while it is non-empty, further
	 * MAP_WIFI_DOWNLOAD events are ignored, and only status -1 in the download listener clears it.
	 */
	private String downloadMapCity;

	private OfflineMapManager.OfflineMapDownloadListener offlineMapDownloadListener = new OfflineMapManager.OfflineMapDownloadListener() {

		@Override
		public void onDownload(int status, int completeCode, String downName) {
			// Status -1 removes downName and also clears downloadMapCity, so the next GPS event
			// may start a download; 3 and 5 only remove downName; any other status, and
			// completeCode, changes nothing.
			switch (status) {
			case -1:
				downloadMaps.remove(downName);
				downloadMapCity = null;
				break;
			case 3:
				downloadMaps.remove(downName);
				break;
			case 5:
				downloadMaps.remove(downName);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Creates the AMap manager with the app's base context and the listener above, then registers
	 * with EventBus so both onEvent methods receive GpsLocationEvent and ConnectEvent posts.
	 */
	private QiyuManager() {
		amapManager = new OfflineMapManager(QiyuApp.getInstance()
				.getBaseContext(), offlineMapDownloadListener);
		EventBus.getDefault().register(this);
	}

	/**
	 * Synchronized so that concurrent first calls build one instance. The context is required only
	 * while mContext is null; after that any argument, even null, is ignored. Example:
	 * getInstance(activity) stores activity.getApplicationContext(), and a later getInstance(null)
	 * returns that same instance.
	 */
	public static synchronized QiyuManager getInstance(Context context) {
		if (mContext == null)
			if (context == null)
				throw new IllegalArgumentException("context can't be null!");
			else
				mContext = context.getApplicationContext();
		if (sInstance == null) {
			sInstance = new QiyuManager();
		}
		return sInstance;
	}

	/**
	 * Queues MSG_INIT_QIYU_MANAGER so that initialize runs on the worker thread.
	 */
	public void systemReady() {
		mQiyuWorkerHandler.sendEmptyMessage(MSG_INIT_QIYU_MANAGER);
	}

	private void initialize() {
		LogUtils.i("QiyuManager initialize begin...");
	}

	/**
	 * Uses the request's own "method" parameter as the method extra, with no callback values and
	 * isAddToken true.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			boolean isShowLodingDialog, boolean isCancleByBackKey,
			String keyStr) {
		// 获得需要请求的url
		String method = param.getParam("method");
		sendHttpRequest(get, param, isShowLodingDialog, isCancleByBackKey,
				keyStr, method, null, true);
	}

	/**
	 * No download parameters and no callback values; isAddToken true.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			boolean isShowLodingDialog, boolean isCancleByBackKey,
			String keyStr, String extykeyValue) {
		sendHttpRequest(get, param, null, isShowLodingDialog,
				isCancleByBackKey, keyStr, extykeyValue, null, true);
	}

	/**
	 * Keeps the download parameters; callback values default to null and isAddToken to true.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			HttpRequestParam downloadParam, boolean isShowLodingDialog,
			boolean isCancleByBackKey, String keyStr, String extykeyValue) {
		sendHttpRequest(get, param, downloadParam, isShowLodingDialog,
				isCancleByBackKey, keyStr, extykeyValue, null, true);
	}

	/**
	 * Adds callback values; isAddToken defaults to true.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			boolean isShowLodingDialog, boolean isCancleByBackKey,
			String keyStr, String extykeyValue, CallBackValues callBackValue) {
		sendHttpRequest(get, param, isShowLodingDialog, isCancleByBackKey,
				keyStr, extykeyValue, callBackValue, true);
	}

	/**
	 * Passes null download parameters on to the full overload.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			boolean isShowLodingDialog, boolean isCancleByBackKey,
			String keyStr, String extykeyValue, CallBackValues callBackValue,
			boolean isAddToken) {
		sendHttpRequest(get, param, null, isShowLodingDialog,
				isCancleByBackKey, keyStr, extykeyValue, callBackValue,
				isAddToken);
	}

	/**
	 * Final step for every overload except the module one. It packs the progress and token flags,
	 * the optional method key, the callback class name and the optional callback values into a
	 * Bundle tagged module 4, then hands both parameter sets to QiyuHttpUtil. Example: userInfo
	 * sends showProgress false, closeProgress false, isAddToken true and method "users_info".
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			HttpRequestParam downloadParam, boolean isShowLodingDialog,
			boolean isCancleByBackKey, String keyStr, String extykeyValue,
			CallBackValues callBackValue, boolean isAddToken) {
		Bundle extra = new Bundle();
		extra.putBoolean("showProgress", isShowLodingDialog);
		extra.putBoolean("closeProgress", isCancleByBackKey);
		extra.putBoolean("isAddToken", isAddToken);
		// An empty method key is left out of the Bundle rather than stored as empty.
		if (!StringUtil.isEmpty(extykeyValue)) {
			extra.putString("method", extykeyValue);
		}
		extra.putString("className", keyStr);
		if (callBackValue != null) {
			extra.putSerializable("CallbackValue", callBackValue);
		}
		extra.putInt("module", 4);
		mQiyuHttpClient.sendHttpRequest(get, param, downloadParam, extra);
	}

	/**
	 * Chosen when an int module is passed. Unlike the path above, it always writes method and
	 * CallbackValue, even when null. It sets no showProgress, closeProgress or isAddToken keys,
	 * and it calls the client without download parameters.
	 */
	private void sendHttpRequest(HttpRequest.HttpMethod get, HttpRequestParam param,
			boolean isShowLodingDialog, boolean isCancleByBackKey,
			String keyStr, String extykeyValue, CallBackValues callBackValue,
			int module) {
		Bundle extra = new Bundle();
		extra.putString("method", extykeyValue);
		extra.putString("className", keyStr);
		extra.putSerializable("CallbackValue", callBackValue);
		extra.putInt("module", module);
		LogUtils.i("*************sendHttpRequest****" + extykeyValue + "***"
				+ module);
		mQiyuHttpClient.sendHttpRequest(get, param, extra);
	}

	/**
	 * Qiyu_SDK platform services that is switched on
	 * 
	 * @param listener
	 */
	public int registerCallback(QiyuListener listener, Context cxt) {
		return registerCallback(listener, null, cxt);
	}

	public int registerCallback(QiyuListener listener, String cxt) {
		return registerCallback(listener, null, cxt);
	}

	/**
	 * Returns -2 for a null listener and 0 otherwise. A listener already registered keeps its
	 * transport and the class name it recorded. A new one gets a transport of type 4 tagged with
	 * the class name of cxt, so cxt must then be non-null. The transport is handed to the HTTP
	 * client on every call, whether it is new or reused.
	 */
	public int registerCallback(QiyuListener listener,
			Looper looper, Context cxt) {
		if (listener == null) {
			LogUtils.i("listener == null.");
			return -2;
		}
		ListenerTransport transport = mListeners
				.get(listener);
		if (transport == null) {
			transport = new ListenerTransport(listener,
					looper);
			transport.setTransportType(4);
			transport.setmListenerClass(cxt.getClass().getName());
		}
		mListeners.put(listener, transport);
		mQiyuHttpClient.addListenerTransport(transport);
		return 0;
	}

	/**
	 * Same as the Context version, except the caller supplies the class name directly as a string.
	 */
	public int registerCallback(QiyuListener listener,
			Looper looper, String cxt) {
		if (listener == null) {
			LogUtils.i("listener == null.");
			return -2;
		}
		ListenerTransport transport = mListeners
				.get(listener);
		if (transport == null) {
			transport = new ListenerTransport(listener,
					looper);
			transport.setTransportType(4);
			transport.setmListenerClass(cxt);
		}
		mListeners.put(listener, transport);
		mQiyuHttpClient.addListenerTransport(transport);
		return 0;
	}

	/**
	 * Qiyu_SDK platform services closed
	 * 
	 * @param listener
	 */
	public void unregisterCallback(QiyuListener listener) {
		if (listener == null)
			throw new IllegalArgumentException("listener==null");
		// For a listener that was never registered, remove yields null, and that null is passed on
		// to the client.
		ListenerTransport transport = mListeners
				.remove(listener);
		mQiyuHttpClient.removeListenerTransport(transport);
	}

	/**
	 * Only queues the response; parsing and notification happen on the worker thread.
	 */
	public void handleUsers(JsonResponse jr) {
		Message message = Message.obtain();
		// The worker parses the response detail as an AccessToken.
		message.what = USERS;
		message.obj = jr;
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * Empty codes, and codes already in downloadMaps, are dropped here; the worker then skips any
	 * city that AMap reports as already downloaded.
	 */
	public void downLoadMap(String cityCode) {

		if (StringUtil.isEmpty(cityCode))
			return;
		if (downloadMaps == null) {
			downloadMaps = new ArrayList<String>();
		}
		Iterator<String> iterator = downloadMaps.iterator();
		while (iterator.hasNext()) {
			String city = iterator.next();
			if (cityCode.equals(city)) {
				return;
			}
		}
		Message message = Message.obtain();
		message.what = DOWNLOAD_MAP;
		message.obj = cityCode;
		mQiyuWorkerHandler.sendMessage(message);

	}

	/**
	 * Does nothing when the code is empty or is listed in downloadMaps; otherwise it queues a
	 * stop, and the worker calls amapManager.stop() without using the code.
	 */
	public void stopDownLoadMap(String cityCode) {
		if (StringUtil.isEmpty(cityCode))
			return;
		if (downloadMaps == null) {
			downloadMaps = new ArrayList<String>();
		}
		Iterator<String> iterator = downloadMaps.iterator();
		while (iterator.hasNext()) {
			String city = iterator.next();
			if (cityCode.equals(city)) {
				return;
			}
		}
		Message message = Message.obtain();
		message.what = STOP_DOWNLOAD_MAP;
		message.obj = cityCode;
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * Queues a cache clear; the worker replies to HandlerManager with what 701 under
	 * handlerManageCode, or under 303 if the Bundle lacks the key.
	 */
	public void clearCeche(int handlerManageCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		message.what = CLEAR_CACHE;
		message.setData(data);
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * The reply code travels under the key "parse_wheel_xml"; the worker parses on its own thread
	 * and replies with what 702 and the parsed list, using 402 when the key is absent.
	 */
	public void ParseWheelXML(int handlerManageCode) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("parse_wheel_xml", handlerManageCode);
		message.what = PARSE_WHEEL_XML;
		message.setData(data);
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * Queues removal of the local row for mac under the current user id; an empty or null mac
	 * deletes nothing.
	 */
	public void deleteLocalDevice(int handlerManageCode, String mac) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		data.putString("mac", mac);
		message.what = DELETE_LOCAL_DEVICE;
		message.setData(data);
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * The list travels in message.obj and is read later on the worker thread, so any changes the
	 * caller makes in the meantime are what gets saved.
	 */
	public void uploadDevice(int handlerManageCode, List<Device4DB> list) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putInt("handlerManagerCode", handlerManageCode);
		message.obj = list;
		message.what = UPLOAD_DEVICE_INFO;
		message.setData(data);
		mQiyuWorkerHandler.sendMessage(message);
	}

	/**
	 * get access token
	 * 
	 * @param appid
	 * @param secret
	 * @param code
	 * @param grant_type
	 * @param className
	 */
	public int access_token(String appid, String secret, String code,
			String grant_type, String className) {
		// No "method" entry is added here, so the shortest overload takes the method extra from
		// whatever this param returns for "method"; progress is shown and can be cancelled by the
		// back key.
		HttpRequestParam param = new HttpRequestParam("access_token");
		param.addParam("appid", appid);
		param.addParam("secret", secret);
		param.addParam("code", code);
		param.addParam("grant_type", grant_type);

		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, className);
		// 0 only means the request was handed to the HTTP client; the reply arrives later through
		// the registered transports.
		return 0;
	}

	public int getUserDetailInfo(String uid, String cxt) {
		LogUtils.i("*************getUserDetailInfo****" + uid + "***" + cxt);
		HttpRequestParam param = new HttpRequestParam("friends");
		// The uid forms the path friends/{uid}; this GET, the POST in addAttention and the DELETE
		// in cancelAttention all share it.
		param.addParam("method", "friends/" + uid);
		// The null and 4 select the module overload, so no progress or token flags are set.
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, true, cxt,
				"travel_user_detail_info", null, 4);
		return 0;
	}

	public int addAttention(String uid, String cxt) {
		LogUtils.i("******************addFriend****" + uid + "****" + cxt);
		HttpRequestParam param = new HttpRequestParam("friends");
		param.addParam("method", "friends/" + uid);
		// Same path as getUserDetailInfo; addAttention and cancelAttention report under the same
		// key, "travel_delete_add_attention".
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, true, cxt,
				"travel_delete_add_attention", null, 4);
		return 0;
	}

	public int cancelAttention(String uid, String cxt) {
		LogUtils.i("******************deleteFriend****" + uid + "****" + cxt);
		HttpRequestParam param = new HttpRequestParam("friends");
		param.addParam("method", "friends/" + uid);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, false, true, cxt,
				"travel_delete_add_attention", null, 4);
		return 0;
	}

	/**
	 * 通过微信授权获取accessToken
	 * 
	 * @param weiXin
	 *            微信授权返回的一些数据
	 * @param cxt
	 *            回调应用类
	 */
	public int wx_auth(WeiXin weiXin, String cxt) {
		// No "method" entry is added, so the method extra again comes from the param itself;
		// weiXin is dereferenced and must be non-null.
		HttpRequestParam param = new HttpRequestParam("wx_auth/access_token");
		param.addParam("openid", weiXin.openid);
		param.addParam("unionid", weiXin.unionid);
		param.addParam("wx_token", weiXin.wx_token);
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, cxt);
		return 0;
	}

	/**
	 * 获取用户详细信息
	 * 
	 * @param cxt
	 *            回调应用类
	 */
	public int userInfo(String cxt) {
		HttpRequestParam param = new HttpRequestParam("users_update");
		// The path is built from the stored user id, for example users/42 when the preference
		// holds 42.
		param.addParam("method", "users/"
				+ PrefFactory.getUserPref().getUserId());
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, cxt, "users_info");
		return 0;
	}

	public int coin_status(String cxt) {
		HttpRequestParam param = new HttpRequestParam("coin_status");
		param.addParam("method", "coin_status");
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, false, cxt, "coin_status");
		return 0;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param user
	 *            用户信息
	 * @param cxt
	 *            回调应用类
	 */
	public int update_userInfo(Users user, String cxt) {
		HttpRequestParam param = new HttpRequestParam("users_update");
		// The whole user, serialized by Gson, goes in the "user" entry, while its id forms the
		// path.
		param.addParam("method", "users/" + user.id);
		param.addParam("user", new Gson().toJson(user));

		HttpRequestParam downloadParam = new HttpRequestParam();
		// invited_by is copied into the separate download parameters only when it is present;
		// otherwise they are sent empty.
		if (user != null && !StringUtil.isEmpty(user.profile.invited_by)) {
			downloadParam.addParam("invited_by", user.profile.invited_by);
		}
		sendHttpRequest(HttpRequest.HttpMethod.PATCH, param, downloadParam, true, true,
				cxt, "users_update");
		return 0;
	}

	/**
	 * 添加设备
	 * 
	 * @param mdevice
	 * @param cxt
	 *            回调应用类
	 */
	public int addDevice(Device4DB mdevice, String cxt) {
		HttpRequestParam param = new HttpRequestParam("add_device");
		// The MAC travels with the request as callback values, so the response handling receives
		// it back alongside the reply.
		CallBackValues callBack = new CallBackValues();
		callBack.put("mac", mdevice.mac);
		param.addParam("method", "users/"
				+ PrefFactory.getUserPref().getUserId() + "/products");
		param.addParam("data", new Gson().toJson(mdevice));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, cxt,
				"add_device", callBack);
		return 0;
	}

	/**
	 * 删除设备
	 * 
	 * @param mdevice
	 * @param cxt
	 *            回调应用类
	 */
	public int deleteDevice(Device4DB mdevice, String cxt) {
		LogUtils.d("deleteDevice");
		HttpRequestParam param = new HttpRequestParam("delete_device");
		CallBackValues callBack = new CallBackValues();
		callBack.put("mac", mdevice.mac);
		// The path names both the user and the device, for example users/42/products/{mac}.
		param.addParam("method", "users/"
				+ PrefFactory.getUserPref().getUserId() + "/products/"
				+ mdevice.mac);
		sendHttpRequest(HttpRequest.HttpMethod.DELETE, param, false, false, cxt,
				"delete_device", callBack);
		return 0;
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param phoneNum
	 * @param cxt
	 */
	public int getMessageVerifyCode(String phoneNum, String cxt) {
		HttpRequestParam param = new HttpRequestParam("mobile");
		param.addParam("method", "mobile/" + phoneNum + "/verify");
		// Sent with isAddToken false, as are VerifyMessageCode and userRegister.
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, true, cxt, "mobile_get",
				null, false);
		return 0;

	}

	/**
	 * 验证验证码
	 * 
	 * @param phoneNum
	 * @param code
	 * @param cxt
	 */
	public int VerifyMessageCode(String phoneNum, String code, String cxt) {
		HttpRequestParam param = new HttpRequestParam("mobile");
		param.addParam("method", "mobile/" + phoneNum + "/verify");
		param.addParam("code", code);
		// A GET with the code added, against the same path that getMessageVerifyCode POSTs to.
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, false, true, cxt,
				"mobile_verify", null, false);
		return 0;
	}

	/**
	 * 用户注册
	 * 
	 * @param params
	 * @param cxt
	 */
	public int userRegister(RegisterParameter params, String cxt) {
		HttpRequestParam param = new HttpRequestParam("register");
		param.addParam("method", "register");
		param.addParam("data", new Gson().toJson(params));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, cxt, "register",
				null, false);
		return 0;
	}

	/**
	 * 微信登录
	 * 
	 * @param openid
	 * @param unionid
	 * @param wXToken
	 * @param cxt
	 */
	public int userWeixinLogin(String openid, String unionid, String wXToken,
			String cxt) {
		HttpRequestParam param = new HttpRequestParam("wx_login");
		param.addParam("method", "wx_login");
		param.addParam("openid", openid);
		param.addParam("unionid", unionid);
		param.addParam("wx_token", wXToken);
		// Progress is shown and can be cancelled by the back key.
		sendHttpRequest(HttpRequest.HttpMethod.GET, param, true, true, cxt, "wx_login");
		return 0;
	}

	/**
	 * 用户手机登录
	 * 
	 * @param params
	 * @param cxt
	 */
	public int userPhoneLogin(PhoneLoginParameter params, String cxt) {
		HttpRequestParam param = new HttpRequestParam("phone_login");
		param.addParam("method", "phone_login");
		param.addParam("data", new Gson().toJson(params));
		sendHttpRequest(HttpRequest.HttpMethod.POST, param, false, false, cxt,
				"phone_login");
		return 0;
	}

	/**
	 * 重置密码
	 * 
	 * @param params
	 * @param cxt
	 */
	public int userResetPassword(PhoneLoginParameter params, String cxt) {
		HttpRequestParam param = new HttpRequestParam("reset_pwd");
		// The phone number in params forms the path, and the whole params object is also sent as
		// JSON.
		param.addParam("method", "reset_pwd/" + params.tel);
		param.addParam("data", new Gson().toJson(params));
		sendHttpRequest(HttpRequest.HttpMethod.PATCH, param, true, true, cxt, "reset_pwd");
		return 0;
	}

	/**
	 * Gps localization
	 * 
	 * @param context
	 */
	public static final boolean isGpsEnabled(Context context) {
		// Returns true when any one of the GPS provider, the network provider or the network
		// connection is on; the connectivity check uses the stored application context, not the
		// argument.
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsStatus = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean wifiStatus = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean netStatus = QiyuUtil.isNetWorkConnected(mContext);
		return gpsStatus || wifiStatus || netStatus;
	}

	/**
	 * get basic city on name
	 * 
	 * @param name
	 */
	public City getBasicCityByName(String name) {
		City city = null;
		city = mQiyuCommonDbHelper.getBasicCityByName(name);
		return city;
	}

	/**
	 * get common cities
	 */
	public List<City> getCommonCityList() {

		return mQiyuCommonDbHelper.getCommonCityList();
	}

	/**
	 * get hot cities
	 */
	public List<City> getHotCityList() {
		return mQiyuCommonDbHelper.getHotCityList();
	}

	/**
	 * get basic city on Id
	 * 
	 * @param id
	 */
	public City getBasiCityById(String id) {
		City city = null;
		// A null or empty id returns null without querying the database.
		if (id != null && !id.equals("")) {
			city = mQiyuCommonDbHelper.getBasicCityById(id);
		}
		return city;
	}

	/**
	 * get Basic Province on Id
	 * 
	 * @param id
	 */
	public Province getBasiProvinceById(String id) {
		Province province = null;
		if (id != null && !id.equals("")) {
			province = mQiyuCommonDbHelper.getBasicProvinceById(id);
		}
		return province;
	}

	/**
	 * get Basic City Area on Id
	 * 
	 * @param id
	 */
	public CityArea getBasicAreaById(String id) {
		CityArea area = null;
		if (id != null && !id.equals("")) {
			area = mQiyuCommonDbHelper.getBasicAreaById(id);
		}
		return area;
	}

	/**
	 * Always notifies HandlerManager code 1 with what 111. obj is null when the response is null
	 * or its detail fails to parse, so receivers must handle a null token.
	 */
	public void _handleAccessToken(JsonResponse jsonResponse) {
		AccessToken accessToken = null;
		try {
			if (jsonResponse != null) {
				String acc = jsonResponse.getDetail();
				accessToken = mGson.fromJson(acc, AccessToken.class);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message m = Message.obtain();
		m.what = 111;
		m.obj = accessToken;
		HandlerManager.notifyMessage(1, m);
	}

	/**
	 * Fixed what codes 701 here and 702 below tell the receiver which worker task finished.
	 */
	private void sendClearCache(int handlerManagerCode) {
		Message m = Message.obtain();
		m.what = 701;
		HandlerManager.notifyMessage(handlerManagerCode, m);
	}

	private void sendWheelXMLData(List<WheelDiameterGroup> list,
			int handlerManagerCode) {
		Message m = Message.obtain();
		m.what = 702;
		m.obj = list;
		HandlerManager.notifyMessage(handlerManagerCode, m);
	}

	private class QiyuWorkerHandler extends Handler {

		QiyuWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JsonResponse jr = null;

			// Only JsonResponse payloads are cast here; the other cases read msg.obj or the Bundle
			// themselves.
			if (msg.obj instanceof JsonResponse) {
				jr = (JsonResponse) msg.obj;
			}
			switch (msg.what) {
			case USERS:
				_handleAccessToken(jr);
				break;
			case DOWNLOAD_MAP:
				String downCityCode = (String) msg.obj;
				List<OfflineMapCity> downloadedlist = amapManager
						.getDownloadOfflineMapCityList();
				Iterator<OfflineMapCity> iterator1 = downloadedlist.iterator();
				// a city that is already downloaded is not fetched again
				while (iterator1.hasNext()) {
					OfflineMapCity mapCity = iterator1.next();
					if (downCityCode.equals(mapCity.getCode())) {
						return;
					}
				}
				try {
					// Download errors are printed and swallowed, so neither the caller nor
					// downloadMaps learns of them.
					amapManager.downloadByCityCode(downCityCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case STOP_DOWNLOAD_MAP:
				amapManager.stop();
				break;
			case CLEAR_CACHE:
				Bundle cacheData = msg.getData();
				// 303 is the fallback reply code when the message carries none.
				int handlerManagerCode = 303;
				if (cacheData != null) {
					handlerManagerCode = cacheData.getInt(
							"handlerManagerCode",
							303);
				}
				List<String> links = new ArrayList<String>();

				List<String> files = new ArrayList<String>();

				// Only route thumbnails are collected, and routes with empty thumbnails are
				// skipped. Even an empty list is passed to clearCache, and the reply is always
				// sent afterwards.
				List<Route> routeList = mDbHelp.findAllRoute();
				if (routeList != null && routeList.size() > 0) {
					for (Route item : routeList) {
						if (!StringUtil.isEmpty(item.thumbnail))
							files.add(item.thumbnail);
					}
				}
				QiyuUtil.clearCache(files);
				sendClearCache(handlerManagerCode);
				break;
			case PARSE_WHEEL_XML:
				Bundle data = msg.getData();
				int parse_wheel_xml = 402;
				if (data != null) {
					parse_wheel_xml = data.getInt("parse_wheel_xml",
							402);
				}
				List<WheelDiameterGroup> mlist = XMLParseUtil.getWheelDiameter(mContext);
				sendWheelXMLData(mlist, parse_wheel_xml);
				break;
			case UPLOAD_DEVICE_INFO:
				LogUtils.d("UPLOAD_DEVICE_INFO");
				List<Device4DB> list = (List<Device4DB>) msg.obj;
				Bundle device = msg.getData();
				int handlerCode = 303;
				if (device != null) {
					handlerCode = device.getInt("handlerManagerCode",
							303);
				}
				// Saves the passed devices first, then rereads every device stored for the current
				// user, so the upload covers all of them rather than just the new list.
				mDbHelp.saveOrUploadDevice(list);
				List<Device4DB> mDeviceList = new ArrayList<Device4DB>();
				mDeviceList = mDbHelp.getDeviceByUser(PrefFactory.getUserPref()
						.getUserId());
				UploadDeviceUtil mUploadDeviceUtil = UploadDeviceUtil
						.getInstance(mContext);
				mUploadDeviceUtil.uplpodData(mDeviceList);
				break;
			case DELETE_LOCAL_DEVICE:
				Bundle dlevice = msg.getData();
				int handlerCodee = 303;
				String mac = null;
				if (dlevice != null) {
					handlerCodee = dlevice.getInt("handlerManagerCode",
							303);
					mac = dlevice.getString("mac");
				}
				// This task sends no reply.
				if (!StringUtil.isEmpty(mac))
					mDbHelp.deleteDeviceByMac(mac, PrefFactory.getUserPref()
							.getUserId());
				break;
			case MSG_INIT_QIYU_MANAGER:
				initialize();
				break;
			}

		}

	};

	/**
	 * Acts only on events that carry a location. MAP_WIFI_DOWNLOAD starts a download of the
	 * location's city when no city is tracked and the APN type is 1; MAP_WIFI_DOWNLOAD_STOP stops
	 * the tracked city.
	 */
	public void onEvent(final GpsLocationEvent event) {
		if (event != null && event.mlocation != null) {
			if (EventBusCode.MAP_WIFI_DOWNLOAD.equals(event.mOption)) {
				if (!StringUtil.isEmpty(downloadMapCity)
						|| QiyuUtil.getAPNType(mContext) != 1) {
					return;
				}
				// Stored before the download is requested, so later events are ignored until
				// status -1 clears it, even if downLoadMap drops this code.
				downloadMapCity = event.mlocation.getCityCode();
				if (!StringUtil.isEmpty(downloadMapCity)) {
					downLoadMap(downloadMapCity);
				}
			} else if (EventBusCode.MAP_WIFI_DOWNLOAD_STOP
					.equals(event.mOption)) {
				if (!StringUtil.isEmpty(downloadMapCity)) {
					stopDownLoadMap(downloadMapCity);
				}
			}
		}
	}

	/**
	 * Uses the app's last AMap fix rather than the event's own data. APN type 0 stops the download
	 * of that fix's city and type 1 starts it; other types, or no fix, do nothing. Unlike the GPS
	 * handler, it never touches downloadMapCity.
	 */
	public void onEvent(final ConnectEvent event) {
		if (event != null) {
			LogUtils.e("ConnectEvent ");
			AMapLocation mLastAMapLocation = QiyuApp.getInstance()
					.getLastAMapLocation();
			if (mLastAMapLocation != null) {
				String downloadCityCode = mLastAMapLocation
						.getCityCode();
				if (event.apnType == 0) {
					if (!StringUtil.isEmpty(downloadCityCode)) {
						stopDownLoadMap(downloadCityCode);
					}
				} else if (event.apnType == 1) {
					LogUtils.e("ConnectEvent APN_TYPE_WIFI downloadCityCode:"
							+ downloadCityCode);
					if (!StringUtil.isEmpty(downloadCityCode)) {
						downLoadMap(downloadCityCode);
					}
				}
			}
		}
	}

}
