/*
 * Collects the string tags that EventBus events carry in mOption, grouped by area: login, HTTP
 * results and travel uploads, event and device uploads, function items, travels, route books, map
 * download, messages and sharing. A sender and its subscribers match only by comparing these
 * strings, so both sides must use the same constant.
 */
package cn.evritor.qiyu.config;

/**
 * mOption values of the EventBus events. Every value is distinct, because a subscriber of
 * QiyuEvent also receives its subclasses.
 */
public class EventBusCode {

	/**
	 * Every value here is its constant's name in lower case, for example LOGIN_FINISH is
	 * "login_finish". Keeping that pattern for a new tag means it cannot repeat the value of an
	 * existing one. LISTER_RINGIND_BINDER at the end is the one exception.
	 */
	public static final String LOGIN_WXACTIVITY_CREATE = "login_wxactivity_create";
	public static final String LOGIN_FINISH = "login_finish";
	public static final String LOGOUT = "logout";

	public static final String HTTP_SUCCESS = "http_success";
	public static final String HTTP_FAILED = "http_failed";
	/**
	 * Start and end of a travel upload are two separate tags, so a subscriber needs both to follow
	 * one upload through.
	 */
	public static final String HTTP_UPLOAD_TRAVELS_START = "http_upload_travels_start";
	public static final String HTTP_UPLOAD_TRAVELS_END = "http_upload_travels_end";
	public static final String TRAVEL_UPLOAD_STATUS = "travel_upload_status";

	public static final String EVENT_UPLOAD_START = "event_upload_start";
	public static final String EVENT_UPLOAD_HISTORY = "event_upload_history";
	public static final String EVENT_UPLOAD_HISTORY_REFLASH = "event_upload_history_reflash";
	public static final String EVENT_UPLOAD_DEVICE_START = "event_upload_device_start";
	public static final String EVENT_UPLOAD_DEVICE_FINISH = "event_upload_device_finish";

	public static final String FUNCTION_ADD_FRESH = "function_add_fresh";
	public static final String FUNCTION_DELETE = "function_delete";
	public static final String FUNCTION_JOIN = "function_join";
	public static final String FUNCTION_QUIT = "function_quit";
	public static final String FUNCTION_ROUTE_ADD = "function_route_add";
	public static final String FUNCTION_COMMENT_ADD = "function_comment_add";
	public static final String FUNCTION_COMMENT_DELETE = "function_comment_delete";

	public static final String TRAVEL_COMMENT = "travel_comment";
	public static final String TRAVEL_DELETE = "travel_delete";
	public static final String TRAVEL_SUPPORT = "travel_support";

	public static final String ROUTEBOOK_ADD = "routebook_add";
	public static final String ROUTEBOOK_DELETE = "routebook_delete";
	public static final String ROUTEBOOK_REFRESH = "routebook_refresh";

	/**
	 * Starting and stopping the map download are likewise two separate tags.
	 */
	public static final String MAP_WIFI_DOWNLOAD = "map_wifi_download";
	public static final String MAP_WIFI_DOWNLOAD_STOP = "map_wifi_download_stop";

	public static final String MESSAGE_RECEIVE = "message_receive";
	public static final String MESSAGE_SAVED = "message_saved";
	public static final String SHARE_DISSMISS = "share_dissmiss";

	/** The same action as BroadcastCode.LISTER_RINGIND_BINDER: RidingDataFragement compares it with a broadcast. */
	public static final String LISTER_RINGIND_BINDER = BroadcastCode.LISTER_RINGIND_BINDER;
}
