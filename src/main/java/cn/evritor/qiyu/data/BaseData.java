/*
 * Holds the integer codes for sort key, sort order and insert position shared by the helpers that
 * extend it, plus a reflection lookup of a field's getter.
 */
package cn.evritor.qiyu.data;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseData {
	protected static final String TAG = "BaseData";
	/**旅记时间*/
	public static final int TRAVEL_TIME = 9;
	
	/**留言时间*/
	public static final int COMMENT_TIME = 8;
	
	/**排序方式-升序*/
	public static final int ORDER_ASC = 2;
	/**排序方式-降序*/
	public static final int ORDER_DESC = 1;
	
	/**排序-按时间倒叙*/
	public static final int FUNCTION_TIME = 6;
	
	/**排序-按距离倒*/
	public static final int FUNCTION_GEO = 5;
	/**排序-按热门*/
	public static final int FUNCTION_HOT = 7;
	
	/**排类-向顶部添加数据*/
	public static final int ADD_TYPE_TOP = 3;
	/**排类-向两者之间部添加数据*/
	public static final int ADD_TYPE_BUTTOM = 4;
	
	
	/**
	 * 获取字段对应的get方法
	 * @param entity_class
	 * @param f
	 * @return
	 */
	public static Method getGetMethod(Class<?> entity_class, Field f) {

		String fn = f.getName();

		// Field mac gives getMac; getDeclaredMethod searches only this class, not its
		// superclasses.
		String mn = "get" + fn.substring(0, 1).toUpperCase()
				+ fn.substring(1);

		Method m = null;
		try {
			m = entity_class.getDeclaredMethod(mn);
		} catch (NoSuchMethodException e) {
			// A missing getter is only logged, so callers get null back.
			Log.w("DataUtil", "Method: " + mn + " not found.");
		}

		return m;

	}
}
