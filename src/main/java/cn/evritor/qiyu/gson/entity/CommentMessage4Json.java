/*
 * Message record about a comment: title, endpoint, media fields and timestamps, with the comment's
 * details in the nested Owner.
 */
package cn.evritor.qiyu.gson.entity;

import java.io.Serializable;

public class CommentMessage4Json implements Serializable{

	public String action;
	public String title;
	public String endpoint;
	public String medis_link;
	public String medis_type;
	public Owner comment;
	public String created_at;
	public String item_id;
	public String version;
	/**
	 * Owner carries its own fixed serialVersionUID, which the outer class lacks, so its serialized
	 * form stays stable across recompiles.
	 */
	public static class Owner implements Serializable {
		private static final long serialVersionUID = -8174447558756824069L;
		public String id;
		public String uid;
		public String avatar;
		public String nickname;
		public String comment;
		public String ref_id;
		
	}

}
