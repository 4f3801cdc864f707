/*
 * Keeps a riding clock that advances one second per tick while running and broadcasts the time to
 * registered Handlers. Each instance runs its own Timer, whose task calls sendTime every second.
 * sendTime posts RECORDING with the advanced time, or PAUSE with the unchanged time while paused.
 * The Handler registry is static, so every instance posts to the same Handlers, and getInStance
 * hands out one lazily created instance.
 */
package cn.evritor.qiyu.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class QiyuTimer {
	
	private long mTime;
	
	/** 已注册的 Handler，按类名索引 **/
	private static Map<String, Handler> mHandlerMap;

	/**
	 * Static and created once, so registrations are shared by every instance.
	 */
	private static List<Handler> mHandlerList;
	
	/**
	 * Volatile so the Timer thread sees onStart and onPause calls made on other threads; it starts
	 * true, so ticks send PAUSE with 0 until onStart.
	 */
	private volatile boolean isPause = true;
	
	public static final int PAUSE     = 1;
	public static final int RECORDING = 0;
	
	public static final int mDelay    = 0;
	public static final int mPeroid   = 1000;
	
	protected Timer timer;
	protected TimerTask task;
	protected Handler mTimeHandler;
	
	public QiyuTimer() {
		if(mHandlerMap == null) mHandlerMap = new HashMap<String,Handler>();
		if(mHandlerList == null) mHandlerList = new CopyOnWriteArrayList<Handler>();
		
		// Here timer is an instance field, unlike in QiyuPauseTimer, so each constructed QiyuTimer
		// starts its own Timer thread.
		if(timer == null) timer = new Timer();
		if(task == null ){
			task = new TimerTask() {
				@Override
				public void run() {
				    sendTime();
				}
			};
		}
		timer.schedule(task, 0, mPeroid);
	}
	

	public QiyuTimer(Context context) {
		if(mHandlerMap == null) mHandlerMap = new HashMap<String,Handler>();
		if(mHandlerList == null) mHandlerList = new CopyOnWriteArrayList<Handler>();
		
		if(timer == null) timer = new Timer();
		if(task == null ){
			task = new TimerTask() {
				@Override
				public void run() {
				    sendTime();
				}
			};
		}
		timer.schedule(task, 0, mPeroid);
	}
	
	public static QiyuTimer inStance;
	
	/** 首次调用时创建计时器，之后复用同一实例 **/
	public static synchronized QiyuTimer getInStance() {
		if(inStance == null) inStance = new QiyuTimer();
		return inStance;
	}
	
	public void registTimer(Handler handler,String className){
		Handler hd = mHandlerMap.get(className);
		if(hd == null) {
			mHandlerMap.put(className, handler);
			mHandlerList.add(handler);
		}
	}
	
	public void unregistTimer(String className){
		Handler hd = mHandlerMap.get(className);
		if(hd != null) {
			mHandlerMap.remove(className);
			mHandlerList.remove(hd);
		}
	}
	
	private void sendMessage(int what, long time) {
		for(Handler handler: mHandlerList){
			Message message = new Message();
			message.what = what;
			message.obj = time;
			handler.sendMessage(message);
		}
	}


	public long getMillSecond() {
		return mTime;
	}
	
	public long getSecond() {
		return mTime/1000;
	}
	
	/**
	 * Synchronized with sendTime so a value set here cannot be overwritten by an increment that is
	 * in progress.
	 */
	public synchronized void setmTime(long time) {
		mTime = time;
	}


	public boolean isPause() {
		return isPause;
	}


	public void onStart() {
	   isPause = false;
	}
	
	public void onPause() {
	   this.isPause  = true;
	}
	
	/**
	 * Resets the clock and pauses it, so later ticks keep sending PAUSE with 0 until onStart.
	 */
	public synchronized void onDestory() {
		isPause  = true;
		mTime = 0;
	}
	 
	public synchronized void sendTime(){
		if(isPause){
			sendMessage(PAUSE,mTime);
		} else {
			// Example: after onStart, three ticks send RECORDING with 1000, 2000 and 3000, and
			// getSecond then returns 3. After onPause, ticks send PAUSE with 3000.
			mTime+= 1000;
			sendMessage(RECORDING,mTime);
		}
	}
}
