/*
 * Abstract Parcelable counterpart of BaseEntity with the same @Id id and user_id column;
 * subclasses must supply the Parcelable methods.
 */
package cn.evritor.qiyu.entity;

import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public abstract class ParcelBaseEntity implements Parcelable {
	public static String COLUMN_USER_ID = "user_id";
	@Id
	public int id;
	@Column(column = "user_id")
	public String user_id;
}
