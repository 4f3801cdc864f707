/*
 * Serializable WeiXin data for a user: openid, unionid, wx_token and a list of privilege strings,
 * held in Users.wx.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;
import java.util.List;

public class WeiXin implements Serializable {
	
	private static final long serialVersionUID = 1729032538621409219L;
	public String openid;
	public String unionid;
	public String wx_token;
	public List<String> privileges;

}
