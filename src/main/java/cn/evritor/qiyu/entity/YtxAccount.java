/*
 * Serializable YtxAccount data kept in Users.ytx_account: sub-account id, voip account and
 * password, sub token and creation date.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class YtxAccount implements Serializable{
	
	private static final long serialVersionUID = -7732015517571731178L;
	public String subAccountid;
	public String voipAccount;
	public String dateCreated;
	public String voipPwd;
	public String subToken;

}
