/*
 * Base event: mOption names the action, and valueMap is created empty for each event to carry
 * extra values by key.
 */
package cn.evritor.qiyu.eventbus;

import java.util.HashMap;

/**
 *@function：事件基类，携带操作标识和附加值
 */
public class QiyuEvent {
	
	public String mOption;
	public HashMap<String, Object> valueMap;
	
	public QiyuEvent(String option) {
		valueMap = new HashMap<String, Object>();
		mOption = option;
	}
}
