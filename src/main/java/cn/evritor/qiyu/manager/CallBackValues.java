package cn.evritor.qiyu.manager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Values a manager attaches to a request; they come back with its reply.
 */
public class CallBackValues implements Serializable {
	private static final long serialVersionUID = -3168245437316290652L;

	private HashMap<String, Object> mValues = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mValues.put(key, value);
	}

	public Object get(String key) {
		return mValues.get(key);
	}
}
