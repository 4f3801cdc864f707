package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.HttpRequestParam;
import cn.evritor.qiyu.util.StringUtil;

/**
 * Query parameters of the riding record list.
 */
public class RecordParameters {

	public String owner_uid;
	public String date_s;
	public String date_e;
	public String limit;
	public String offset;

	/**
	 * Every non-empty field becomes a parameter of the same name; the caller adds "method".
	 */
	public static HttpRequestParam ConvertToHttpRequest(RecordParameters parameters) {
		HttpRequestParam params = new HttpRequestParam();
		if (!StringUtil.isEmpty(parameters.owner_uid))
			params.addParam("owner_uid", parameters.owner_uid);
		if (!StringUtil.isEmpty(parameters.date_s))
			params.addParam("date_s", parameters.date_s);
		if (!StringUtil.isEmpty(parameters.date_e))
			params.addParam("date_e", parameters.date_e);
		if (!StringUtil.isEmpty(parameters.limit))
			params.addParam("limit", parameters.limit);
		if (!StringUtil.isEmpty(parameters.offset))
			params.addParam("offset", parameters.offset);
		return params;
	}
}
