/*
 * Holds a request-type string and resolves it to the inherited responseEvent through a static
 * table that is declared but never filled here, so every lookup in setRequestType gives null and
 * never produces USER_CAHNGE_PASSWORD.
 */
package cn.evritor.qiyu.response;

import java.util.HashMap;

public class LocationResponse extends QiyuResponse {
	
	
	/** 用户修改密码 **/
	public final static int USER_CAHNGE_PASSWORD = 0;
	
	
	/** 接口代码和定值映射 **/
	private static HashMap<String, Integer> mInterfaceTypeMapping = 
			new HashMap<String, Integer>();
	
	/** RequestType **/
	private String requestType;
	
	/** getRequestType **/
	public String getRequestType() {
		return requestType;
	}

	/** setRequestType **/
	public void setRequestType(String requestType) {
		this.requestType = requestType;
		responseEvent = mInterfaceTypeMapping.get(requestType);
	}
}
