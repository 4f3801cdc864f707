/*
 * Serializable user record that gathers profile, WeiXin, riding data, YtxAccount, config, activity
 * counters and phone login, plus id, inviter and balance as strings.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

/**
 *@function：User用户类
 */
public class Users implements Serializable{
	private static final long serialVersionUID = 355709328699603180L;
	public String id;
	public Profile profile;
	public WeiXin wx;
	public UserTravelData riding_data;
	public YtxAccount ytx_account;
	public String invited_by;
	public String balance;
	public Config config;
	public UserActivity activities;
	public TelLogin tel_login;
	public class TelLogin implements Serializable{
		public String tel;
	}

}
