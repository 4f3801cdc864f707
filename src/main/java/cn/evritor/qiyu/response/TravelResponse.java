/*
 * Turns a travel, route or riding-record request-type string into an integer event code for the
 * inherited responseEvent field. The constants are the codes, and the static block binds each
 * accepted string to one of them once at class load. setRequestType does an exact lookup and
 * leaves null for unknown strings. TRAVEL_INFORM and RIDING_RCDS_BY_DATE have no key, so
 * setRequestType never produces them.
 */
package cn.evritor.qiyu.response;

import java.util.HashMap;

/**
 * 返回参数对象
 * */
public class TravelResponse extends QiyuResponse {
	
	/** 轨迹遍历代码 **/
	public final static int TRAVEL                     = 1;
	/** 收藏遍历代码 **/
	public final static int FAVORITES                  = 2;
	/** 删除轨迹代码 **/
	public final static int TRAVELS_D                  = 3;
	/** 删除收藏代码 **/
	public final static int FAVORITES_D                = 4;
	/** 上传骑行记录代码 **/
	public final static int RIDING_RECORD_A            = 5;	
	/** 下载骑行记录代码 **/
	public final static int RIDING_RECORDS             = 6;
	/** 下载骑行路线 **/
	public final static int ROUTEBOOKS                 = 7;	

	/** 统计轨迹 **/
	public final static int STAT_RIDING_RECORDS        = 8;
	
	/** 删除路线**/
	public final static int ROUTEBOOK_DELTE            = 9;
	
	/**获取历史效率数据列表**/
	public final static int GET_EGG_RECORDS            = 10;
	/**骑行单日效率数据统计**/
	public final static int GET_EGG_ONE_DAY_RECORDS    = 11;
	
	
	/**发现的骑行轨迹*/
	public final static int FIND_TRAVELS               = 12;
	/**赞一个旅行**/
	public final static int TRAVEL_LIKE                = 13;
	
	public final static int TRAVEL_INFORM               = 14;
	
	public final static int TRAVEL_COMMENTS            = 15;
	
	public final static int TRAVEL_COMMENT            = 17;
	public final static int TRAVEL_COMMENT_DELETE            = 18;
	
	public final static int TRAVEL_REPORT            = 19;
	/**获取骑行速度图表信息**/
	public final static int GET_EGG_RECORDS_SUMMARY    = 20;
	
	/**骑行排行     **/
	public final static int RANK_NEW			 = 21;
	/**路线副本加**/
	public final static int ROUTEBOOK_COPY     = 91;
	
	/** 骑行轨迹根据时间显示 **/
	public final static int RIDING_RCDS_BY_DATE           = 16;
	
	/** 路线界面 **/
	public final static int ROUTEBOOK			= 33;
	
	
	/** 接口代码和定值映射**/
	private static HashMap<String, Integer> mInterfaceTypeMapping = 
			new HashMap<String, Integer>();
	
	static {
		mInterfaceTypeMapping.put("travels", TRAVEL);
		mInterfaceTypeMapping.put("favorites", FAVORITES);
		mInterfaceTypeMapping.put("travels_delete", TRAVELS_D);
		mInterfaceTypeMapping.put("favorites_delete", FAVORITES_D);
		mInterfaceTypeMapping.put("riding_record_add", RIDING_RECORD_A);
		mInterfaceTypeMapping.put("riding_records", RIDING_RECORDS);
		mInterfaceTypeMapping.put("route_books", ROUTEBOOKS);
		mInterfaceTypeMapping.put("stats/riding_rcds", STAT_RIDING_RECORDS);
		mInterfaceTypeMapping.put("routebook_delete", ROUTEBOOK_DELTE);
		// Here "route_book" gives 33, while FunctionResponse maps the same string to 13, so the
		// code depends on which response class receives the string.
		mInterfaceTypeMapping.put("route_book", ROUTEBOOK);
		mInterfaceTypeMapping.put("speedometer", GET_EGG_RECORDS);
		mInterfaceTypeMapping.put("get_one_day_records", GET_EGG_ONE_DAY_RECORDS);
		mInterfaceTypeMapping.put("findtravels", FIND_TRAVELS);
		mInterfaceTypeMapping.put("travels/like", TRAVEL_LIKE);
		// These keys differ only by suffix: "travels/comments" gives 15, "travels/comment" gives
		// 17 and "travels/comment/delete" gives 18, and each must match in full.
		mInterfaceTypeMapping.put("travels/comments", TRAVEL_COMMENTS);
		mInterfaceTypeMapping.put("travels/comment", TRAVEL_COMMENT);
		mInterfaceTypeMapping.put("travels/comment/delete", TRAVEL_COMMENT_DELETE);
		mInterfaceTypeMapping.put("travels/report", TRAVEL_REPORT);
		mInterfaceTypeMapping.put("speedometer/summary", GET_EGG_RECORDS_SUMMARY);
		mInterfaceTypeMapping.put("rank_new", RANK_NEW);
		// The trailing slash is part of the key, so "route_book/copy" without it finds no entry
		// and leaves responseEvent null.
		mInterfaceTypeMapping.put("route_book/copy/", ROUTEBOOK_COPY);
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
		// Example: "stats/riding_rcds" sets responseEvent to 8, and any string missing from the
		// table sets it to null.
		responseEvent = mInterfaceTypeMapping.get(requestType);
	}
	
}
