/*
 * Abstract serializable base that gives each subclass an @Id integer key and a user_id column,
 * whose column name COLUMN_USER_ID repeats as a string.
 */
package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
    /**
     * Static but not final, so reassigning it changes only this string and never the column name
     * fixed in the annotation below.
     */
    public static String COLUMN_USER_ID = "user_id";
    @Id
    public int id;
    @Column(column = "user_id")
    public String user_id;
}
