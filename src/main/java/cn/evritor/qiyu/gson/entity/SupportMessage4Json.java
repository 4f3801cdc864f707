/*
 * Message record for a like: title, media, endpoint, created_at, item_id and version strings, plus
 * an Owner with uid, avatar and nickname.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class SupportMessage4Json implements Serializable{

	public String action;
	public String title;
	public String endpoint;
	public String medis_link;
	public String medis_type;
	public Owner like;
	public String created_at;
	public String item_id;
	public String version;
	public static class Owner implements Serializable {
		public String uid;
		public String avatar;
		public String nickname;
		
	}
}
