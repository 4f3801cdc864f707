/*
 * Resolves a message or contact request-type string to an integer event code. setRequestType keeps
 * the string and writes the matching constant into the inherited responseEvent, or null when the
 * string has no entry. The table is static and is filled once at class load.
 */
package cn.evritor.qiyu.response;

import java.util.HashMap;

public class MessageResponse extends QiyuResponse {

	/** 通知信息  **/
	public final static int GET_MESSAGE_NOTICES       = 1;
	
	/** 好友  **/
	public final static int GET_CONTACT_FRIEND_LIST       = 2;

	/** 关注  **/
	public final static int GET_CONTACT_ATTENTION_LIST       = 3;
	
	/** 粉丝  **/
	public final static int GET_CONTACT_FANS_LIST       = 4;

	/** 搜索用户  **/

	public final static int PERSON_SEARCH			    = 5;
	
	
	/** 接口代码和定值映射  **/
	private static HashMap<String, Integer> mInterfaceTypeMapping = 
			new HashMap<String, Integer>();
	
	static {
		mInterfaceTypeMapping.put("get_message_notices", GET_MESSAGE_NOTICES);
		mInterfaceTypeMapping.put("get_contact_friends_list", GET_CONTACT_FRIEND_LIST);
		mInterfaceTypeMapping.put("get_contact_attentions_list", GET_CONTACT_ATTENTION_LIST);
		mInterfaceTypeMapping.put("get_contact_fans_list", GET_CONTACT_FANS_LIST);
		// Keys must match in full, including the slash: "user/search" gives 5, while "user_search"
		// finds no entry and gives null.
		mInterfaceTypeMapping.put("user/search", PERSON_SEARCH);
	}
	
	/** RequestType  **/
	private String requestType;
	
	/** getRequestType  **/
	public String getRequestType() {
		return requestType;
	}

	/** setRequestType  **/
	public void setRequestType(String requestType) {
		this.requestType = requestType;
		responseEvent = mInterfaceTypeMapping.get(requestType);
	}

}
