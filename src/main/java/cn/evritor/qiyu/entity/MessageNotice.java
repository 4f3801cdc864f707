/*
 * Notice row in the xUtils table message_notice, with type, count, item id, title, content, icon
 * and creation time, plus the id and user_id inherited from BaseEntity.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "message_notice")
public class MessageNotice extends BaseEntity {
	public static String TABLE_NAME = "message_notice";
	@Column(column = "type")
	public String type;
	@Column(column = "count")
	public int count;
	@Column(column = "item_id")
	public String item_id;
	@Column(column = "title")
	public String title;
	@Column(column = "content")
	public String content;
	@Column(column = "icon")
	public String icon;
	@Column(column = "create_time")
	public String create_time;

	public static String COLUMN_TYPE = "type";
	public static String COLUMN_COUNT = "count";
	public static String COLUMN_ITEM_ID = "item_id";
	public static String COLUMN_CREATE_TIME = "create_time";

}
