/*
 * Collects string parameters for a network request in a HashMap, with an optional method name and
 * one optional byte attachment under its own key. The method name is also stored as the "method"
 * parameter, so setMethod wipes every earlier parameter before adding it back. Callers read the
 * result as a map, as matching key and value arrays, or singly by name.
 */
package cn.evritor.qiyu.entity;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

/**
 * 用来进行网络请求参数存储的类
 */
public class HttpRequestParam {
	/**
	 * HashMap keeps no insertion order, so the arrays and toString list parameters in hash order.
	 */
	private HashMap<String, String> mParams;
	private String mMethod;
	private String mAttachKey;
	private ByteArrayInputStream mAttachStream;

	public HttpRequestParam() {
		mParams = new HashMap<String, String>();
	}

	/**
	 * Stores the method twice, once in mMethod and once as the "method" entry in the map.
	 */
	public HttpRequestParam(String method) {
		mParams = new HashMap<String, String>();
		mMethod = method;
		mParams.put("method", method);
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}

	public String getAttachKey() {
		return mAttachKey;
	}

	public ByteArrayInputStream getAttachStream() {
		return mAttachStream;
	}

	/**
	 * Holds only one attachment: a second call replaces both key and stream. A null byte array
	 * makes the ByteArrayInputStream constructor throw a NullPointerException.
	 */
	public void setAttach(String key, byte[] bytes) {
		mAttachKey = key;
		mAttachStream = new ByteArrayInputStream(bytes);
	}

	/**
	 * 添加参数到列表(字符串)
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	/**
	 * 删除一个参数
	 * 
	 * @param key
	 */
	public void removeParam(String key) {
		// Removing a key that is absent is a no-op.
		if (mParams.containsKey(key)) {
			mParams.remove(key);
		}
	}

	/**
	 * 添加参数到列表(整型)
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, int value) {
		// Stores the decimal text of the number, so 42 becomes "42".
		mParams.put(key, String.valueOf(value));
	}

	/**
	 * 获取方法名，添加进了数组中
	 * 
	 * @return String[]数组格式的方法名
	 */
	public String[] getMethod() {
		// Wraps the name in a one-element array; with the no-argument constructor and no setMethod
		// call, the element is null.
		String[] method = new String[1];
		method[0] = mMethod;
		return method;

	}

	/**
	 * 根据参数名字获取参数
	 * 
	 * @return
	 */
	public String getParam(String paramName) {
		return mParams.get(paramName);
	}

	/**
	 * 获取string型数组格式的参数名
	 * 
	 * @return String[] 数组格式的参数名
	 */
	public String[] paramNameArray() {
		// Both this method and paramValueArray copy from the same map, each into an array of
		// exactly its size.
		String[] paramName = new String[mParams.size()];
		return mParams.keySet().toArray(paramName);
	}

	/**
	 * 获取string型数组格式的参数值
	 * 
	 * @return String[] 数组格式的参数名
	 */
	public String[] paramValueArray() {
		String[] paramValue = new String[mParams.size()];
		return mParams.values().toArray(paramValue);
	}

	/**
	 * 设置方法名
	 * 
	 * @return 无返回值
	 */
	public void setMethod(String method) {
		// Clearing first means any parameters added before this call are lost, so call it before
		// addParam.
		mParams.clear();
		mMethod = method;
		mParams.put("method", method);
	}

	/**
	 * 
	 * Description: 判断此参数列表中是否含有该key<br>
	 * 
	 * @param key
	 * @return
	 */
	public boolean contain(String key) {

		return mParams.containsKey(key);

	}

	/**
	 * Returns the same value as getParam, typed as Object; missing keys give null.
	 */
	public Object get(String key) {

		if (mParams.containsKey(key))

			return mParams.get(key);

		else

			return null;

	}

	/**
	 * Prints the method followed by the map, for example login{method=login, page=2}, with entry
	 * order set by the HashMap.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mMethod).append(mParams.toString());
		return builder.toString();
	}
}
