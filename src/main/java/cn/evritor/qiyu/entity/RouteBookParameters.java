package cn.evritor.qiyu.entity;

import cn.evritor.qiyu.util.StringUtil;

/**
 * Query parameters of the route book list.
 */
public class RouteBookParameters {

	public String uid;
	public String created_at;
	public String limit;
	public String offset;

	/**
	 * Every non-empty field becomes a parameter of the same name; the caller adds "method".
	 */
	public static HttpRequestParam ConvertToHttpRequest(RouteBookParameters parameters) {
		HttpRequestParam params = new HttpRequestParam();
		if (!StringUtil.isEmpty(parameters.uid))
			params.addParam("uid", parameters.uid);
		if (!StringUtil.isEmpty(parameters.created_at))
			params.addParam("created_at", parameters.created_at);
		if (!StringUtil.isEmpty(parameters.limit))
			params.addParam("limit", parameters.limit);
		if (!StringUtil.isEmpty(parameters.offset))
			params.addParam("offset", parameters.offset);
		return params;
	}
}
