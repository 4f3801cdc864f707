/*
 * Maps account, device and login request-type strings to integer event codes. setRequestType
 * stores the string and puts the value found in the static table, filled once at class load, into
 * the inherited responseEvent, or null when no key matches. Some codes are shared, so the event
 * code alone does not always identify the request, and getRequestType is needed to tell such
 * requests apart.
 */
package cn.evritor.qiyu.response;

import java.util.HashMap;

/** 返回参数对象  **/
public class UserResponse extends QiyuResponse {
	
	/** 微信登陆   code 换 access_token**/
	public static final int WX_AUTH                        = 0;

	/** 轨迹遍历代码 **/
	public final static int TRAVEL                         = 1;
	/** 收藏遍历代码 **/
	public final static int FAVORITES                      = 2;
	/** 删除轨迹代码 **/
	public final static int TRAVELS_D                      = 3;
	
	/** 更新用户信息返回值**/
	public final static int UPDATE_USER                    = 4;
	/**获取用户信息**/
	public final static int USER_INFO                      = 5;
	/**获取验证码**/
	public final static int GET_VERIFY_CODE                = 6;
	/**
	 * Equal to GET_VERIFY_CODE, so "add_device" and "mobile_get" both give 6.
	 */
	public final static int ADD_DEVICE                     = 6;
	/**验证验证码**/
	public final static int VERIFY_MESSAGE_CODE            = 7;
	/**
	 * Shares 7 with VERIFY_MESSAGE_CODE, so "upload_device_2_server" and "mobile_verify" give the
	 * same code.
	 */
	public final static int UPLOAD_DEVICE_INFO             = 7;
	/** 用户注册**/
	public final static int USER_REGISTER                  = 8;
	/**
	 * Shares 8 with USER_REGISTER, so "delete_device" and "register" give the same code.
	 */
	public final static int DELETE_DEVICE                  = 8;
	/**登录后返回参数**/
	public final static int USER_PHONE_LOGIN               = 9;

	
	public final static int USER_RESET_PASSWORD			    = 10;
	
	public final static int USER_WEIXIN_LOGIN			    = 11;
	
	public final static int TRAVEL_USER_DETAIL_INFO         = 12;
	
	/**取消在关注**/
	public final static int CANNCEL_ADD_ATTENTION              = 13;
	
	public final static int COIN_STATUS               = 14;
    
	/** 接口代码和定值映射 **/
	private static HashMap<String, Integer> mInterfaceTypeMapping = 
			new HashMap<String, Integer>();
	
	
	static {
		
		mInterfaceTypeMapping.put("wx_auth/access_token", WX_AUTH);
		
		// TravelResponse also maps "travels", "favorites" and "travels_delete" to 1, 2 and 3, so
		// these keys agree across both classes.
		mInterfaceTypeMapping.put("travels", TRAVEL);
		mInterfaceTypeMapping.put("favorites", FAVORITES);
		mInterfaceTypeMapping.put("travels_delete", TRAVELS_D);

		mInterfaceTypeMapping.put("users_update", UPDATE_USER);
		mInterfaceTypeMapping.put("users_info", USER_INFO);
		mInterfaceTypeMapping.put("mobile_get", GET_VERIFY_CODE);
		mInterfaceTypeMapping.put("mobile_verify", VERIFY_MESSAGE_CODE);
		mInterfaceTypeMapping.put("register", USER_REGISTER);
		mInterfaceTypeMapping.put("phone_login", USER_PHONE_LOGIN);
		mInterfaceTypeMapping.put("reset_pwd", USER_RESET_PASSWORD);
		mInterfaceTypeMapping.put("wx_login", USER_WEIXIN_LOGIN);
		mInterfaceTypeMapping.put("add_device", ADD_DEVICE);
		mInterfaceTypeMapping.put("delete_device", DELETE_DEVICE);
		mInterfaceTypeMapping.put("upload_device_2_server", UPLOAD_DEVICE_INFO);
		mInterfaceTypeMapping.put("travel_user_detail_info", TRAVEL_USER_DETAIL_INFO);
		mInterfaceTypeMapping.put("travel_delete_add_attention", CANNCEL_ADD_ATTENTION);
		mInterfaceTypeMapping.put("coin_status", COIN_STATUS);
	
		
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
		responseEvent = mInterfaceTypeMapping.get(requestType);
	}

}
