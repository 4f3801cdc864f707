/*
 * Stores per-category last-time and end-time strings in the "qiyu_message_property" file, with
 * clear wiping that entire file at once.
 */
package cn.evritor.qiyu.pref;

import android.content.Context;

public class MessagePref extends BasePref {

	public MessagePref(){
		mSharedPref = mContext.getSharedPreferences("qiyu_message_property",Context.MODE_PRIVATE);
	}
	
	public void clear(){
		mSharedPref.edit().clear().commit();
	}

	public void setLastTime(String time,String clazz){
		// clazz is appended to the prefix, so "Like" gives the key "last_timeLike" and each
		// category keeps its own value.
		putStringKey("last_time"+clazz, time);
	}

	public String getLastTime(String clazz){
		return getDefaultTimeStringKey("last_time"+clazz);
	}

	public void setTimeEnd(String time,String clazz){
		putStringKey("time_end"+clazz, time);
	}

	public String getTimeEnd(String clazz){
		return getDefaultTimeStringKey("time_end"+clazz);
	}


}
