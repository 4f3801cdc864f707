/*
 * One ranking row: profile, id, rank_num as a string, and riding data with distance and
 * updated_at.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.Profile;

import java.io.Serializable;

public class RankJson implements Serializable {

	public Profile profile;
	public String id;
	public RidingData riding_data;
	public String rank_num;
	public static class RidingData implements Serializable{
		public float distance;
		public String updated_at;
	}

}
