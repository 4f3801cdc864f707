/*
 * Friend entry: the nested Profile, RidingData and Friend types carry profile strings, riding
 * totals and follows/fans counts, alongside relation, travels_num, id and a Travel4Json.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class FriendJson implements Serializable{

	public Profile profile;
	public String relation;
	public int travels_num;
	public String id;
	public RidingData riding_data;
	public Travel4Json travel;
	public Friend friend;

	/**
	 * RidingData keeps distance and average speed as floats but duration as an int.
	 */
	public static class RidingData implements Serializable{
		public float distance;
		public int duration;
		public float speed_avg;
		public String updated_at;
	}
	
	public static class Friend implements Serializable{
		public int follows_num;
		public int fans_num;
	}
	public static class Profile implements Serializable {
		public String alif;
		public String sex;
		public String province;
		public String avatar;
		public String city;
		public String nickname;
		public String nbid;
	}
}
