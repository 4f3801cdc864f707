/*
 * Maps a request-type string that comes with a response to an integer event code. setRequestType
 * stores the string, looks it up in a static table filled once when the class loads, and writes
 * the result into the inherited responseEvent field. The lookup is exact and case-sensitive, and a
 * string with no entry gives null. The same key can mean a different code in a sibling class:
 * "travels" gives 2 here but 1 in TravelResponse.
 */
package cn.evritor.qiyu.response;

import java.util.HashMap;

/** 返回参数对象  **/
public class FunctionResponse extends QiyuResponse{
	
	/** 活动 **/
	public final static int ACTIVITIES              = 0;
	/** 轨迹记录  **/
	public final static int TRAVELS                 = 2;
	/** 评论列表  **/
	public final static int COMMENTS                = 3;
	/** 删除评论  **/
	public final static int COMMENTS_D              = 5;
	/** 增加评论  **/
	public final static int COMMENTS_A              = 6;
	/** 活动参加  **/
	public final static int ACTIVITIES_J            = 7;	
	/** 活动退出  **/
	public final static int ACTIVITIES_Q            = 8;

	/** 活动参加者  **/
	public final static int ACTIVITIES_ENTRANTS     = 12;
	/** 路线  **/
	public final static int ROUTEBOOK               = 13;
	/** 获取轨迹记录 **/
	public final static int RIDING_RCDS             = 14;
	/** 固件升级     **/
	public final static int FIRMWARE_UPDATE         = 15;

	/** 创建车队
	 * */
	public final static int CREATFLEET = 20;
	/** 车队列表  **/
	public final static int FLEET = 21;
	
	/** 删除活动  **/
	public final static int ACTIVITIES_D			= 4;
	
	
	
	/**
	 * Shared by every instance and only read after the static block has run; keys are request-type
	 * strings, values are the constants above.
	 */
	private static HashMap<String, Integer> mInterfaceTypeMapping = new HashMap<String, Integer>();
	
	static {
		mInterfaceTypeMapping.put("activities", ACTIVITIES);
		mInterfaceTypeMapping.put("travels", TRAVELS);
		mInterfaceTypeMapping.put("comments", COMMENTS);
		mInterfaceTypeMapping.put("comments_d", COMMENTS_D);
		mInterfaceTypeMapping.put("comments_a", COMMENTS_A);
		mInterfaceTypeMapping.put("activities_join", ACTIVITIES_J);
		mInterfaceTypeMapping.put("activities_quit", ACTIVITIES_Q);
		mInterfaceTypeMapping.put("activities_delete", ACTIVITIES_D);
		mInterfaceTypeMapping.put("activities_entrants", ACTIVITIES_ENTRANTS);
		mInterfaceTypeMapping.put("route_book", ROUTEBOOK);
		mInterfaceTypeMapping.put("riding_rcds", RIDING_RCDS);
		mInterfaceTypeMapping.put("model", FIRMWARE_UPDATE);
		mInterfaceTypeMapping.put("creat_fleet", CREATFLEET);
		mInterfaceTypeMapping.put("team", FLEET);
	}

	/** RequestType **/
	private String requestType;
	
	/** getRequestType **/
	public String getRequestType() {
		return requestType;
	}

	/** setRequestType **/
	public void setRequestType(String requestType) {
		this.requestType = requestType;
		// Example: "comments_a" sets responseEvent to 6, and "route_book" sets it to 13, while
		// TravelResponse maps that same string to 33.
		responseEvent = mInterfaceTypeMapping.get(requestType);
	}


}
