/*
 * Message row in the xUtils table qiyu_message, keeping every field as a string: endpoint,
 * version, comment and reference ids, media link and type, sender avatar and nickname, behavior
 * link and behavior, title, content, item id, uid, action and creation time. Four static names
 * expose the columns used for lookups.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "qiyu_message")
public class QiyuMessage extends SerialzableBaseEntity {
	private static final long serialVersionUID = -4329406125259100569L;
	@Column(column = "endpoint")
	public String endpoint;
	@Column(column = "version")
	public String version;
	@Column(column = "comment_id")
	public String comment_id;
	@Column(column = "ref_id")
	public String ref_id;
	@Column(column = "medis_link")
	public String medis_link;
	@Column(column = "medis_type")
	public String medis_type;
	@Column(column = "avatar")
	public String avatar;
	@Column(column = "behavior_link")
	public String behavior_link;
    @Column(column = "behavior")
    public String behavior;
	@Column(column = "title")
	public String title;
	@Column(column = "nickname")
	public String nickname;
	@Column(column = "created_at")
	public String created_at;
	@Column(column = "content")
	public String content;
	@Column(column = "item_id")
	public String item_id;
	@Column(column = "uid")
	public String uid;
	@Column(column = "action")
	public String action;

	public static final String COLUMN_ITEM_ID = "item_id";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_ENDPOINT = "endpoint";
	public static final String COLUMN_CREATED_AT = "created_at";
}
