/*
 * Acts as a process-wide singleton that turns caller requests into Messages for a worker Handler
 * on the looper of QiyuService's handler thread, so database reads and writes run on that thread
 * one at a time, in the order they were posted. Each public data method returns 0 at once; the
 * worker does the work through DbHelp or DbUtils and, for queries, sends the result back through
 * HandlerManager.notifyMessage to the caller-supplied code, with what set to 801, 802, 803 or 804.
 * Network calls skip the worker: they pack flags, the callback class name and optional
 * CallBackValues into an extras Bundle for QiyuHttpUtil. Listeners registered here are wrapped in
 * ListenerTransport objects that are kept in a map and also handed to the HTTP client.
 */
package cn.evritor.qiyu.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.evritor.qiyu.data.PersonData;
import cn.evritor.qiyu.data.QiyuMessageData;
import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.Person;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuService;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuHttpUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartManager {
	private static ChartManager sInstance;

	/**
	 * Holds the application context rather than the caller's, so keeping it in a static field does
	 * not keep an Activity alive; it is set once, on the first getInstance call.
	 */
	private static Context mContext;

	private QiyuHttpUtil mHoraeHttpClient;

	private QiyuWorkerHandler mChartHandler;// 工作Handler

	private DbUtils mDbUtils;

	private DbHelp mDbHelp;

	private Gson mGson;

	/**
	 * Keyed by listener, so a listener has at most one transport here; the same transport object
	 * is also registered with the HTTP client.
	 */
	private HashMap<QiyuListener, ListenerTransport> mListeners = new HashMap<QiyuListener, ListenerTransport>();// 异步结果回调方法

	/**
	 * Values for Message.what on the worker handler; each is set by exactly one public method and
	 * handled by one case in handleMessage.
	 */
	public static final int MSG_INIT_HORAE_MANAGER = 0;

	public static final int GET_MESSAGE_NOTICES = 1; // 获取消息列表

	public static final int DELETE_MESSAGE_NOTICE = 2; // 删除消息列表中的某条

	public static final int SET_MESSAGE_NOTICE_READED = 3; // 设置已读状态

	public static final int SAVE_MESSAGE_AND_GET_NOTICE = 4; // 接收消息后，保存消息，并返回消息列表

	public static final int SAVE_MESSAGE = 5;// 保存消息

	public static final int GET_MESSAGES_BY_TYPE = 6;// 根据消息类型获取消息列表

	public static final int DELETE_MESSAGE_BY_ID = 7;// 删除某条信息

	public static final int SAVE_PERSONS = 8; // 获取联系人json解析数据，并保存联系人列表

	public static final int GET_PERSONS_BY_RELATION = 9; // 根据人物关系获取联系人列表

	public static final int HANDLE_CONTACT_JSON_TO_SHOW = 10;// 解析联系人json并显示

	/**
	 * 获取ChartManager管理器
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized ChartManager getInstance(Context context) {

		// The context is captured only while mContext is unset; later calls ignore their argument,
		// and after the first call even a null context is accepted.
		if (mContext == null) {

			if (context != null)
				mContext = context.getApplicationContext();

			else
				throw new IllegalArgumentException("context can't be null!");

		}

		// mContext must be set before this line, because the constructor reads it to build the
		// HTTP client and database helpers.
		if (sInstance == null) {

			sInstance = new ChartManager();

		}

		return sInstance;
	}

	private ChartManager() {

		mHoraeHttpClient = QiyuHttpUtil.getInstance(mContext);

		// The worker's looper comes from QiyuService's handler thread, so that thread is fetched
		// when the first instance is built.
		mChartHandler = new QiyuWorkerHandler(QiyuService.getQiyuHandlerThread().getLooper());

		mDbUtils = DbHelp.getDbUtils(mContext);

		mDbHelp = DbHelp.getInstance(mContext);

		mGson = new Gson();

	}

	/**
	 * 初始化管理器中的全局变量
	 */
	private void initialize() {

	}

	/**
	 * ChartManager回调监听注册
	 * 
	 * @param listener
	 *            回调监听对象
	 * 
	 * @return
	 */
	public int registerCallback(QiyuListener listener, String action) {
		// The null looper makes this call resolve to the (listener, Looper, String) overload, with
		// the action stored as the transport's listener class.
		return registerCallback(listener, null, action);
	}

	public int registerCallback(QiyuListener listener, Looper looper, Context context) {

		// Returns -2 for a null listener and 0 otherwise.
		int result = 0;

		if (listener == null) {
			LogUtils.i("listener == null.");
			result = -2;
		} else {
			ListenerTransport transp = mListeners.get(listener);

			// An existing transport is reused as is, so registering the same listener again keeps
			// its first looper and class name; it is still put back into the map and re-added to
			// the HTTP client.
			if (transp == null) {
				transp = new ListenerTransport(listener, looper);

				transp.setTransportType(1);

				// The context is only dereferenced when a new transport is built, so it must be
				// non-null the first time a listener is registered.
				transp.setmListenerClass(context.getClass().getName());
			}

			mListeners.put(listener, transp);
			mHoraeHttpClient.addListenerTransport(transp);
			result = 0;
		}
		return result;
	}

	public int registerCallback(QiyuListener listener, Looper looper, String action) {
		int result = 0;
		if (listener == null) {
			LogUtils.i("listener == null.");
			result = -2;
		} else {
			ListenerTransport transp = mListeners.get(listener);
			if (transp == null) {
				transp = new ListenerTransport(listener, looper);

				transp.setTransportType(1);

				transp.setmListenerClass(action);
			}

			mListeners.put(listener, transp);
			mHoraeHttpClient.addListenerTransport(transp);

			result = 0;
		}

		return result;
	}

	/**
	 * 取消回调注册
	 * 
	 * @param listener
	 *            回调监听对象
	 */
	public void unregisterCallback(QiyuListener listener) {
		// A null listener throws here, unlike registerCallback, which returns -2.
		if (listener == null) { throw new IllegalArgumentException("listener==null"); }
		// The transport is removed from the map first and the same object is then removed from the
		// HTTP client; for a listener never registered, remove returns null and that null is
		// passed on.
		ListenerTransport transp = mListeners.remove(listener);
		mHoraeHttpClient.removeListenerTransport(transp);
	}

	/**
	 * 系统准备就绪通知
	 */
	public void systemReady() {
		// Runs initialize on the worker thread rather than on the caller's thread.
		mChartHandler.sendEmptyMessage(MSG_INIT_HORAE_MANAGER);
	}

	// -----------------------------------数据库操作
	public int saveMssage(QiyuMessage message) {
		Message msg = Message.obtain();

		// No handlerManagerCode is put in the data, and the SAVE_MESSAGE case sends no reply, so
		// this save gives no result back to the caller.
		msg.what = SAVE_MESSAGE;

		msg.obj = message;

		mChartHandler.sendMessage(msg);

		return 0;
	}

	/**
	 * After saving, the worker reads the current user's notice list and sends it to
	 * handlerManagerCode with what 801.
	 */
	public int saveMssageAndGetNotice(QiyuMessage message, int handlerManagerCode) {
		Message msg = Message.obtain();

		msg.obj = message;

		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);

		msg.what = SAVE_MESSAGE_AND_GET_NOTICE;

		msg.setData(bundle);
		mChartHandler.sendMessage(msg);

		return 0;
	}

	public int getMessageNotices(int handlerManagerCode) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);

		msg.what = GET_MESSAGE_NOTICES;
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);
		return 0;
	}

	/**
	 * The worker only updates the read flag and sends no reply, so the caller has to request the
	 * notices again to see the change.
	 */
	public int setMessageNoticeReaded(MessageNotice notice, int handlerManagerCode) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);

		msg.obj = notice;

		msg.what = SET_MESSAGE_NOTICE_READED;
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);

		return 0;

	}

	/**
	 * The worker deletes the notice under the current user's id and sends no reply.
	 */
	public int deleteMessageNotice(MessageNotice notice, int handlerManagerCode) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		bundle.putInt("handlerManagerCode", handlerManagerCode);

		msg.obj = notice;

		msg.what = DELETE_MESSAGE_NOTICE;
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);

		return 0;
	}

	/**
	 * The varargs message types travel as a String array in msg.obj; the action picks the query
	 * (see GET_MESSAGES_BY_TYPE), and the reply arrives with what 802.
	 */
	public int getMessageByType(int handlerManagerCode, String action, int offset, int pageSize, String... strings) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putInt("offset", offset);
		bundle.putInt("pageSize", pageSize);
		msg.obj = strings;
		msg.what = GET_MESSAGES_BY_TYPE;
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);
		mChartHandler.sendMessage(msg);

		return 0;
	}

	public int deleteMessageById(int handlerManagerCode, int messageId) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		// messageId is boxed to an Integer and passed as the primary key to DbUtils.deleteById;
		// failures are only printed, and no reply is sent.
		msg.obj = messageId;
		msg.what = DELETE_MESSAGE_BY_ID;

		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);

		return 0;
	}

	public int savePerson(int handlerManagerCode, List<Person4Json> persons) {
		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		// The list is handed over by reference and read later on the worker thread, so the caller
		// should not change it after this call.
		msg.obj = persons;
		msg.what = SAVE_PERSONS;
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);

		return 0;
	}

	/**
	 * 获取联系人列表信息
	 * 
	 * @param relation
	 * @param handlerManagerCode
	 * @return
	 */
	public int getPersonByRelation(int handlerManagerCode, int relation) {

		Message msg = Message.obtain();

		Bundle bundle = new Bundle();
		// relation is boxed here and unboxed by a cast in the worker; the matching persons come
		// back with what 803.
		msg.obj = relation;
		msg.what = GET_PERSONS_BY_RELATION;
		bundle.putInt("handlerManagerCode", handlerManagerCode);
		msg.setData(bundle);

		mChartHandler.sendMessage(msg);

		return 0;
	}

	// ---------------------------------------网络请求

	/**
	 * 获取联系人接口
	 * 
	 * @param page
	 *            联系人类型
	 * @param callbackClassName
	 *            回调类名
	 * @param method
	 *            请求方法
	 * @return 请求结果
	 */
	public synchronized int getContactsInfo(String page, String callbackClassName, String method) {
		LogUtils.i("************getContactsInfo");
		// Queries the friends endpoint with type set to page, using the module overload (module 1)
		// with no CallBackValues, so the extras carry only method, className, a null CallbackValue
		// and module.
		HttpRequestParam httpRequestParam = new HttpRequestParam("friends");

		httpRequestParam.addParam("type", page);

		sendHttpRequest(HttpMethod.GET, httpRequestParam, false, true, callbackClassName, method, null, 1);

		return 0;
	}

	public synchronized int getFansInfo(String callbackClassName, String method, int type, int typeLoad) {

		LogUtils.i("************getContactsInfo");
		HttpRequestParam httpRequestParam = new HttpRequestParam("friends");
		httpRequestParam.addParam("type", "fans");

		// The int argument named type is sent as the request's offset parameter, while typeLoad
		// never reaches the server: it travels in the extras under CallbackValue with the key
		// type.
		httpRequestParam.addParam("offset", type);

		CallBackValues values = new CallBackValues();

		values.put("type", typeLoad);

		sendHttpRequest(HttpMethod.GET, httpRequestParam, false, true, callbackClassName, method, values, 1);
		return 0;
	}

	/**
	 * Only queues parsing on the worker; json is parsed there and merged with list according to
	 * typeload (see HANDLE_CONTACT_JSON_TO_SHOW), and the result is sent with what 804.
	 */
	public synchronized void getPersonFromJson2Show(String json, List<Person4Json> list, int handleCode, int typeload) {
		LogUtils.i("***************getPersonFromJson2Show**********");

		Map<String, Object> map = new HashMap<String, Object>();

		Message msg = Message.obtain();

		msg.what = HANDLE_CONTACT_JSON_TO_SHOW;
		Bundle bundle = new Bundle();

		bundle.putInt("handlerManagerCode", handleCode);
		bundle.putInt("typeload", typeload);

		msg.setData(bundle);

		// json and list are packed into one map because msg.obj holds a single object.
		map.put("json", json);
		map.put("list", list);

		msg.obj = map;

		mChartHandler.sendMessage(msg);
	}

	/**
	 * 根据关键字搜索联系人
	 * 
	 * @param callbackClassName
	 *            回调类名
	 * @param keywords
	 *            关键字
	 * @return 请求结果
	 */
	public int searchPersonByKeyword(String callbackClassName, String keywords) {

		HttpRequestParam httpRequestParam = new HttpRequestParam("user/search");

		// The request method is set both as the request path and as the method parameter, and the
		// same name is passed again as requestMethod for the extras.
		httpRequestParam.addParam("method", "user/search");

		JSONObject jsonData = new JSONObject();

		try {

			// The keywords go inside a JSON object, and its string form is sent as the data
			// parameter.
			jsonData.put("keywords", keywords);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		httpRequestParam.addParam("data", jsonData.toString());

		// Uses the seven-argument overload, so the extras get isAddToken true and module 1, with
		// neither progress flag set.
		sendHttpRequest(HttpMethod.POST, httpRequestParam, false, false, callbackClassName, "user/search", new CallBackValues());

		return 0;

	}

	// ------------------------------------------send msg
	private void sendHttpRequest(HttpMethod httpMethod, HttpRequestParam httpRequestParam, boolean showProgress, boolean closeProgress, String className, String requestMethod, CallBackValues values) {
		// Defaults isAddToken to true.
		sendHttpRequest(httpMethod, httpRequestParam, showProgress, closeProgress, className, requestMethod, values, true);

	}

	private void sendHttpRequest(HttpMethod httpMethod, HttpRequestParam httpRequestParam, boolean showProgress, boolean closeProgress, String className, String requestMethod) {
		sendHttpRequest(httpMethod, httpRequestParam, showProgress, closeProgress, className, requestMethod, null, true);
	}

	private void sendHttpRequest(HttpMethod httpMethod, HttpRequestParam httpRequestParam, boolean showProgress, boolean closeProgress, String className) {
		// Takes the request method name from the request's own method parameter instead of a
		// separate argument.
		sendHttpRequest(httpMethod, httpRequestParam, showProgress, closeProgress, className, httpRequestParam.getParam("method"), null, true);
	}

	private void sendHttpRequest(HttpMethod httpMethod, HttpRequestParam httpRequestParam, boolean showProgress, boolean closeProgress, String className, String requestMethod,
			CallBackValues values, boolean isAddToken) {
		Bundle extra = new Bundle();
		extra.putBoolean("showProgress", showProgress);
		extra.putBoolean("closeProgress", closeProgress);
		extra.putBoolean("isAddToken", isAddToken);

		// method is left out of the extras when empty, so a later lookup of that key gets nothing,
		// not an empty string.
		if (!StringUtil.isEmpty(requestMethod)) {
			extra.putString("method", requestMethod);
		}

		extra.putString("className", className);

		if (values != null) {
			// 如果callbackValues为空，则不放到extra中，可减少一个引用的开销
			extra.putSerializable("CallbackValue", values);
		}
		// This overload always marks the request as module 1.
		extra.putInt("module", 1);

		mHoraeHttpClient.sendHttpRequest(httpMethod, httpRequestParam, extra);
	}

	private void sendHttpRequest(HttpMethod httpMethod, HttpRequestParam httpRequestParam, boolean showProgress, boolean closeProgress, String className, String requestMethod, CallBackValues values,
			int moudle) {
		Log.i("jiexiaoqi", "************sendHttpRequest");
		// Unlike the boolean overload, this one puts method and CallbackValue in unconditionally,
		// even when null, and sets no showProgress, closeProgress or isAddToken keys.
		Bundle extra = new Bundle();

		extra.putString("method", requestMethod);

		extra.putString("className", className);

		extra.putSerializable("CallbackValue", values);
		extra.putInt("module", moudle);
		mHoraeHttpClient.sendHttpRequest(httpMethod, httpRequestParam, extra);
	}

	public void sendPersonJson2show(List<Person4Json> list, int handlerManagerCode) {
		Message msg = Message.obtain();
		// Each reply helper sends its list to the given HandlerManager code with a fixed what: 804
		// here, 801 for notices, 802 for messages by type and 803 for persons by relation, which
		// the receiving handler uses to tell them apart.
		msg.what = 804;

		msg.obj = list;

		HandlerManager.notifyMessage(handlerManagerCode, msg);

	}

	private void sendGetMessageNotices(int handlerManagerCode, List<MessageNotice> notices) {
		Message msg = Message.obtain();

		msg.obj = notices;

		msg.what = 801;

		HandlerManager.notifyMessage(handlerManagerCode, msg);
	}

	private void sendGetMessageByType(int handlerManagerCode, List<QiyuMessage> messageDbs) {
		Message msg = Message.obtain();

		msg.obj = messageDbs;

		msg.what = 802;

		HandlerManager.notifyMessage(handlerManagerCode, msg);
	}

	private void sendGetPersonsByRelation(int handlerManagerCode, List<Person4Json> person4Jsons) {
		Message msg = Message.obtain();

		msg.obj = person4Jsons;

		msg.what = 803;

		HandlerManager.notifyMessage(handlerManagerCode, msg);
	}

	// -----------------------------------------------工作线程消息类
	private class QiyuWorkerHandler extends Handler {

		/**
		 * Bound to the looper passed in, so every case below runs on that thread and never on the
		 * caller's.
		 */
		QiyuWorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			JsonResponse response = null;

			if (msg.obj instanceof JsonResponse)
				response = (JsonResponse) msg.obj;

			Log.i("jiexiaoqi", "****************msg.what" + msg.what);

			switch (msg.what) {
			case MSG_INIT_HORAE_MANAGER:

				initialize();

				break;
			case GET_MESSAGE_NOTICES:

				Bundle bundleNotices = msg.getData();

				// 601 is the reply code used when the data Bundle holds no handlerManagerCode; the
				// same fallback appears in the other cases except HANDLE_CONTACT_JSON_TO_SHOW,
				// which uses 801.
				int handlerManagerNoticesCode = 601;

				if (bundleNotices != null)
					handlerManagerNoticesCode = bundleNotices.getInt("handlerManagerCode", 601);

				String userId = PrefFactory.getUserPref().getUserId();

				// Notices are scoped to the user id in the user preferences at the moment this
				// runs, not when the request was posted.
				List<MessageNotice> notices = mDbHelp.getMessageNotices(userId);

				sendGetMessageNotices(handlerManagerNoticesCode, notices);

				break;
			case SAVE_MESSAGE_AND_GET_NOTICE:

				Bundle saveGetNoticeBundle = msg.getData();

				int handlerSaveGetNoticeCode = 601;

				if (saveGetNoticeBundle != null)
					handlerSaveGetNoticeCode = saveGetNoticeBundle.getInt("handlerManagerCode", 601);

				QiyuMessage messageSG = (QiyuMessage) msg.obj;

				if (messageSG != null) {

					// The message is saved first and then turned into a notice whose count is
					// increased; a null from Message2Notice skips the count.
					mDbHelp.saveAndBindId(messageSG);
					MessageNotice notice = QiyuMessageData.Message2Notice(messageSG);
					if (notice != null) {
						mDbHelp.addMessageNoticeCount(notice);
					}

				}

				// The notice list is read after the save and count update, so it is taken after
				// those writes.
				String userIdSG = PrefFactory.getUserPref().getUserId();

				List<MessageNotice> noticesSG = mDbHelp.getMessageNotices(userIdSG);

				sendGetMessageNotices(handlerSaveGetNoticeCode, noticesSG);

				break;

			case SAVE_MESSAGE:
				Bundle saveMessageBundle = msg.getData();

				int handlerManagerCode = 601;

				if (saveMessageBundle != null)
					handlerManagerCode = saveMessageBundle.getInt("handlerManagerCode", 601);

				// Same save-and-count path as SAVE_MESSAGE_AND_GET_NOTICE, but the notice list is
				// neither read nor sent.
				QiyuMessage messageSave = (QiyuMessage) msg.obj;

				if (messageSave != null) {

					mDbHelp.saveAndBindId(messageSave);
					MessageNotice notice = QiyuMessageData.Message2Notice(messageSave);
					if (notice != null) {
						mDbHelp.addMessageNoticeCount(notice);
					}

				}

				break;
			case DELETE_MESSAGE_NOTICE:

				Bundle dataDeleteNotices = msg.getData();

				MessageNotice deleteNotice = (MessageNotice) msg.obj;

				int handlerDeleteNoticesCode = 601;

				if (dataDeleteNotices != null) {

					handlerDeleteNoticesCode = dataDeleteNotices.getInt("handlerManagerCode", 601);

				}

				if (deleteNotice != null) {

					// The notice is stamped with the current user's id before deletion, changing
					// the object the caller passed in.
					deleteNotice.user_id = PrefFactory.getUserPref().getUserId();
					mDbHelp.deleteMessageNotice(deleteNotice);

				}

				break;

			case SET_MESSAGE_NOTICE_READED:

				Bundle dataReadedNotices = msg.getData();

				MessageNotice readedNotice = (MessageNotice) msg.obj;

				int handlerReadedNoticesCode = 601;

				if (dataReadedNotices != null) {

					handlerReadedNoticesCode = dataReadedNotices.getInt("handlerManagerCode", 601);

				}

				if (readedNotice != null) {

					mDbHelp.updataMessageNoticeReaded(readedNotice);

				}

				break;

			case DELETE_MESSAGE_BY_ID:

				try {
					mDbUtils.deleteById(QiyuMessage.class, msg.obj);
				} catch (DbException e) {
					e.printStackTrace();
				}

				break;

			case SAVE_PERSONS:

				Bundle BundleSavePerson = new Bundle();

				int handlerSavePerson = 601;

				if (BundleSavePerson != null)
					handlerSavePerson = BundleSavePerson.getInt("handlerManagerCode", 601);

				// A null list skips the loop, and an empty list is then passed to
				// saveOrUpdateAllCommon.
				List<Person4Json> personList = (List<Person4Json>) msg.obj;

				List<Person> listData = new ArrayList<Person>();

				if (personList != null)

					for (Person4Json person4Json : personList)

					{

						// Each JSON person is converted to a database Person in input order; for
						// example, 3 incoming entries give 3 rows to save or update.
						listData.add(PersonData.json2Db(person4Json));
					}

				try {

					// A DbException is only printed; no reply is sent, whether the save works or
					// fails.
					mDbUtils.saveOrUpdateAllCommon(listData);

				} catch (DbException e) {
					e.printStackTrace();
				}

				break;

			case GET_PERSONS_BY_RELATION:
				Bundle extraGetPerson = msg.getData();

				int handlerGetPersonCode = 601;

				// The cast unboxes msg.obj, which getPersonByRelation always fills with the
				// relation.
				int relation = (Integer) msg.obj;

				if (extraGetPerson != null)
					handlerGetPersonCode = extraGetPerson.getInt("handlerManagerCode", 601);

				List<Person4Json> getPersonList = new ArrayList<Person4Json>();

				List<Person> personsFromDb = mDbHelp.getPersonsByRelation(relation);

				// A null result from DbHelp skips the loop, so the caller then receives an empty
				// list rather than null.
				if (personsFromDb != null)
					for (Person person : personsFromDb)

					{
						getPersonList.add(PersonData.db2Json(person));
					}

				LogUtils.i("*******************handlermanagercode is " + handlerGetPersonCode + "personList is " + getPersonList.size());
				sendGetPersonsByRelation(handlerGetPersonCode, getPersonList);

				break;

			case GET_MESSAGES_BY_TYPE:

				Bundle getMessageType = msg.getData();

				int handlerGetMessageTypeCode = 601;
				String action = null;
				int offset = 0;

				// The 20 and 0 defaults hold only if there is no Bundle; when there is one,
				// Bundle.getInt returns 0 for a missing pageSize or offset.
				int pageSize = 20;

				if (getMessageType != null) {

					handlerGetMessageTypeCode = getMessageType.getInt("handlerManagerCode", 601);
					action = getMessageType.getString("action");
					pageSize = getMessageType.getInt("pageSize");
					offset = getMessageType.getInt("offset");
				}

				String[] messageTypes = (String[]) msg.obj;

				String user_id = PrefFactory.getUserPref().getUserId();

				List<QiyuMessage> messages = new ArrayList<QiyuMessage>();

				// dynamic uses getDynamicMessages; like and every other action, null included, use
				// getMessageByTypes with the action passed through.
				if ("like".equals(action)) {

					messages = mDbHelp.getMessageByTypes(user_id, action, offset, pageSize, messageTypes);

				} else if ("dynamic".equals(action)) {

					messages = mDbHelp.getDynamicMessages(user_id, offset, pageSize, messageTypes);

				} else {
					messages = mDbHelp.getMessageByTypes(user_id, action, offset, pageSize, messageTypes);
				}
				LogUtils.e("handlerGetMessageTypeCode:" + handlerGetMessageTypeCode);
				sendGetMessageByType(handlerGetMessageTypeCode, messages);

				break;

			case HANDLE_CONTACT_JSON_TO_SHOW:
				LogUtils.i("***********handle_contact_json_to show");
				Map<String, Object> map = (Map<String, Object>) msg.obj;

				String json = (String) map.get("json");

				List<Person4Json> list = (List<Person4Json>) map.get("list");

				Bundle bundlePerson = msg.getData();

				// Unlike the other cases, this reply code falls back to 801 rather than 601.
				int handlerManagerCode2Show = 801;

				int typeload = 0;

				if (bundlePerson != null) {
					handlerManagerCode2Show = bundlePerson.getInt("handlerManagerCode", 801);
					typeload = bundlePerson.getInt("typeload", 0);
				}
				List<Person4Json> person4Jsons = new ArrayList<Person4Json>();

				// The JSON is parsed on this worker thread; temp may be null, and each branch
				// below checks for that.
				List<Person4Json> temp = PersonData.parserTravelJson(json);

				// typeload 0 replaces the list: the parsed list is sorted in place and sent as it
				// is, or an empty list is sent if parsing returned null. Any other value appends:
				// an existing list of 10 plus 5 parsed entries sends 15, with the old entries
				// first.
				if (typeload == 0) {
					Log.i("jiexiaoqi", "*******************refresh");
					if (temp != null) {
						person4Jsons = temp;
						Collections.sort(temp);
					}
				} else {
					Log.i("jiexiaoqi", "******************loadmore");
					// In this branch the list passed to getPersonFromJson2Show must be non-null,
					// since addAll reads it directly.
					person4Jsons.addAll(list);

					if (temp != null)
						person4Jsons.addAll(temp);
				}
				LogUtils.i("*************handlermanagercode" + handlerManagerCode2Show);
				sendPersonJson2show(person4Jsons, handlerManagerCode2Show);

				break;

			}
		}

	}

}
