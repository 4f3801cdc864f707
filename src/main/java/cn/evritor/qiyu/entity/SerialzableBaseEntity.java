/*
 * Base for xUtils-persisted entities: gives each subclass an @Id primary key and a user_id column
 * that is serialized along with it.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public abstract class SerialzableBaseEntity implements Serializable{
	private static final long serialVersionUID = -8915226995638372324L;
	
	public static String COLUMN_USER_ID = "user_id";

	@Id
	public int id;

	
	@Column(column = "user_id")
	public String user_id;
	
	
	
	
}
