/*
 * Message record for someone joining: title, media type and link, endpoint, created_at, item_id,
 * version, and an entrant Owner with avatar, nickname and uid.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class JoinMessage4Json implements Serializable {

	public String action;
	public String title;
	public String medis_type;
	public String medis_link;
	public String endpoint;
	public Owner entrant;
	public String created_at;
	public String item_id;
	public String version;

	public static class Owner implements Serializable {
		public String avatar;
		public String nickname;
		public String uid;

	}

}
