/*
 * Defines the string constants that name each server request, grouped under comment headings by
 * feature area. Every field is a public static final String set from a literal, so it is a
 * compile-time constant that the Java compiler copies into each class that reads it. Changing a
 * value therefore takes effect only in classes that are recompiled. Some values contain slashes
 * and read like path segments, while others are single underscore-joined words.
 */
package cn.evritor.qiyu.config;

public class RequestNames {
	
	/*
	 * 用户模块
	 */
	public static final String GET_VERIFY_CODE = "mobile_get"; // 获取身份验证短信
	public static final String VERIFY_MESSAGE_CODE = "mobile_verify"; // 校验身份验证短信
	public static final String USER_REGISTER = "register"; // 注册
	public static final String USER_PHONE_LOGIN = "phone_login"; // 使用手机登录
	public static final String USER_WEIXIN_LOGIN = "wx_login";  // 使用微信登录
    public static final String USER_RESET_PASSWORD = "reset_pwd";  //重置密码
	
	/*
	 * 用户模块
	 */
	
	public static final String USER_INFO = "users_info";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String USER = "users";
	public static final String UPDATE_USER = "users_update";
	
	/*
	 * 设备模块
	 */
	
	public static final String UPLOAD_DEVICE_INFO = "upload_device_2_server"; // 上传设备信息
	public static final String ADD_DEVICE = "add_device";  // 添加设备
	public static final String DELETE_DEVICE = "delete_device";  // 删除设备
    public static final String FIRMWARE_UPDATE = "model";		// 升级固件
	
	/*
	 * 请求消息
	 */
	public static final String MESSAGE = "mobile";
	
	/*
	 * 好友
	 */
	public static final String FRIENDS = "friends";
	
	//关注
	public static final String TRAVEL_COMMENTS 			= "travels/comments"; // 获取评论
	/**
	 * Differs from TRAVEL_COMMENTS only by the missing final s, and the two values also differ
	 * only by that letter, so the two are easy to swap by mistake.
	 */
	public static final String TRAVEL_COMMENT				= "travels/comment"; //添加评论
	public static final String TRAVEL_LIKE= "travels/like"; 		// 点赞
	public static final String TRAVEL_REPORT= "travels/report"; 		// 举报
	public static final String TRAVEL_COMMENT_DELETE= "travels/comment/delete"; 		// 删除评论
    public static final String TRAVEL_CANNCEL_ADD_ATTENTION = "travel_delete_add_attention"; // 取消关注，或者添加关注
    public static final String TRAVEL_USER_DETAIL_INFO = "travel_user_detail_info";  //旅诗用户信息
	public static final String TRAVELS = "travels";
	public static final String TRAVELS_D = "travels_delete";
	/**
	 * Not the same as TRAVEL_COMMENTS despite the near-identical name: this one holds an
	 * underscore-joined value rather than a slash path.
	 */
	public static final String TRAVELS_COMMENTS = "travels_pic_comments";
	public static final String TRAVELS_COMMENTS_D = "travels_pic_comment_D";
	public static final String TRAVELS_COMMENT_A = "travels_pic_comment_A";
	
	//收藏
	public static final String FAVORITES = "favorites";
	public static final String FAVORITES_D = "favorites_delete";
	
	//车队
	public static final String FLEET = "team";
	public static final String CREATFLEET = "creat_fleet";
	
	//路书
	public static final String ROUTEBOOK = "route_book";
	/**
	 * This is the only value here that ends in a slash, so a segment appended straight after it
	 * gives a nested path; for example, an id of 12 gives route_book/copy/12.
	 */
	public static final String ROUTEBOOK_COPY = "route_book/copy/";
	public static final String ROUTEBOOKS = "route_books";
	public static final String ROUTEBOOK_DELTE = "routebook_delete";
	
	//发现
	public static final String FINDTRAVELS = "findtravels";
	
	//活动
	public static final String ACTIVITIES = "activities";
	public static final String ACTIVITIES_ENTRANTS = "activities_entrants";
	public static final String ACTIVITIES_J = "activities_join";
	public static final String ACTIVITIES_Q = "activities_quit";
	public static final String ACTIVITIES_D = "activities_delete";

	//骑行数据
    public static final String RANK_NEW = "rank_new";  //骑行数据排名
	public static final String RIDING_RECORDS = "riding_records";
	public static final String RIDING_RECORD_A = "riding_record_add";
	public static final String RIDING_RCDS = "riding_rcds";
    /**
     * Shares the riding_rcds tail with RIDING_RCDS but carries a stats/ prefix, so the two name
     * distinct requests.
     */
    public static final String STAT_RIDING_RCDS = "stats/riding_rcds";

	public static final String GET_CONTACT_FRIENDS_LIST = "get_contact_friends_list";  //获取好友列表
	public static final String GET_CONTACT_FANS_LIST = "get_contact_fans_list";  //获取联系人的粉丝
	public static final String GET_CONTACT_ATTENTIONS_LIST = "get_contact_attentions_list";  //获取联系人的关注
	public static final String GET_MESSAGE_NOTICES = "get_message_notices";  //获取系统消息列表

	//蛋圈
	public static final String PERSON_SEARCH = "user/search";  //人员搜索
    public static final String GET_EGG_ONE_DAY_RECORDS = "get_one_day_records"; // 获取蛋圈一天的骑行数据
    public static final String GET_EGG_RECORDS = "speedometer"; // 获取骑行数据列表
    /**
     * Extends the GET_EGG_RECORDS value with a /summary segment.
     */
    public static final String GET_EGG_RECORDS_SUMMARY = "speedometer/summary"; // 获取骑行数据列表摘要信息

    //商城
    public static final String COLLECT_ABNORMAL = "collect_abnormal"; // 上报骑行数据
    public static final String COIN_STATUS = "coin_status"; // 查询币状态
}
