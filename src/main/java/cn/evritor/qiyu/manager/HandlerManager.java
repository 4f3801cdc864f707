/*
 * Delivers message contents to whichever Android Handler is registered under an integer slot key;
 * the constants below are those keys, grouped by hundreds per screen area. A screen registers its
 * Handler under a key, other code calls notifyMessage with the same key, and unregistering when
 * the screen goes away stops delivery. Registration, lookup and removal all happen under one lock
 * on the shared static array. A notification for a key with no registered handler is dropped
 * without error.
 */
package cn.evritor.qiyu.manager;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

public class HandlerManager {

	/**
	 * Slot keys passed as position below; two features sharing one value would overwrite each
	 * other's registration.
	 */
	public static final int HANDLER_USERS = 1;
	public static final int HANDLER_CREATROUTE_ACTIVITY = 2;
	public static final int HANDLER_GET_MY_ROUTE = 3;
	public static final int GET_GPSPOSITIONS_BY_ID = 4;
	public static final int GET_UNDO_ROUTE = 5;
	public static final int HANDLER_DELETE_ROUTE = 6;
	public static final int HANDLER_RIDING_UPLOAD = 7;

	public static final int TRAVEL_HISTORY_ACTIVITY = 101;
	public static final int TRAVEL_EGG_RECORDS_ACTIVITY = 102;
	public static final int TRAVEL_EGG_RECORDS_DETAIL_ACTIVITY = 103;

	public static final int FIND_FUNCTION = 201;
	public static final int FUNCTION_DETAIL_ACTIVITY = 202;
	public static final int FIND_TRAVEL = 203;
	public static final int FIND_TRAVEL_NEW = 204;
	public static final int FIND_TRAVEL_HOT = 205;

	public static final int RANK = 206;
	public static final int RANK_WEEK = 207;
	public static final int RANK_MONTH = 208;
	public static final int RANK_ALL = 209;

	public static final int MY_TRAVEL_ACTIVIRY = 301;
	public static final int MY_LOCAL_TRAVEL_ACTIVIRY = 302;
	public static final int MY_ROUTE_ACTIVITY = 303;
	public static final int MY_ROUTE_FRAGMENT = 304;
	
	public static final int MY_LOCAL_ROUTE_ACTIVITY = 305;
	public static final int ROUTE_DETAIL_ACTIVITY = 306;

	public static final int ROUTE_PERUSE_ACTIVITY = 307;
	public static final int HISTORY_DATA_UPLOADUTIL = 308;
	public static final int TRAVEL_DETAIL_ACTIVITY = 309;
	public static final int TRAVEL_BY_UID = 310;

	public static final int SETTINGS_ACTIVITY = 401;
	public static final int SETTINGS_WHEEL_ACTIVITY = 402;

	// 删除本地bond数据
	public static final int DEVICE_DELETE_LOCAL = 501;

	public static final int GET_MESSAGE_NOTICE = 601;
	public static final int GET_MESSAGE_LIKE = 602;
	public static final int GET_MESSAGE_QIYU = 603;
	public static final int GET_MESSAGE_DYNAMIC = 604;
	public static final int GET_MESSAGE_CHAT = 605;

	public static final int SEARCH_PERSON_ACTIVITY = 606;

	public static final int USER_DETAL_INFO = 701;


	public static final int GET_FRIENDS_LIST = 801;
	public static final int GET_ATTENTIONS_LIST = 802;
	public static final int GET_FANS_LIST = 803;

	/**
	 * Handlers by slot key. The notify, register and unregister methods all lock on this array.
	 */
	private static SparseArray<Handler> mHandlerArray = new SparseArray<Handler>();

	/**
	 * Copies only what, arg1, arg2 and obj into a message obtained from the registered handler, so
	 * msg itself is never sent and any data bundle or target it carries is ignored; an empty slot
	 * means nothing happens.
	 */
	public static void notifyMessage(int position, Message msg) {
		synchronized (mHandlerArray) {
			Handler handler = mHandlerArray.get(position);
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1,
						msg.arg2, msg.obj));
			}
		}
	}

	/**
	 * Same copy as the immediate variant, but delivery is postponed by time milliseconds through
	 * sendMessageDelayed.
	 */
	public static void notifyMessage(int position, Message msg, int time) {
		synchronized (mHandlerArray) {
			Handler handler = mHandlerArray.get(position);
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(msg.what,
						msg.arg1, msg.arg2, msg.obj), time);
			}
		}
	}

	/**
	 * The latest registration wins, so a second screen on the same position receives its own
	 * replies.
	 */
	public static void registerHandler(int position, Handler handler) {
		synchronized (mHandlerArray) {
			// put replaces any earlier handler at this key.
			mHandlerArray.put(position, handler);
		}
	}

	/**
	 * Empties the slot at position only while it still holds this handler.
	 */
	public static void unregisterHandler(int position, Handler handler) {
		synchronized (mHandlerArray) {
			Handler handlerTemp = mHandlerArray.get(position);
			// Identity comparison means a late unregister from an older screen cannot remove a
			// newer screen's handler that took over the same key.
			if (handlerTemp == handler)
				mHandlerArray.remove(position);
		}
	}
}
