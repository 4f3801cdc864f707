/*
 * Counts elapsed seconds after onStart and, when the count reaches a set length, posts a single
 * PAUSE message to every registered Handler. A TimerTask on a Timer thread shared by all instances
 * calls runTime each second. onStart and onDestory switch counting on and off and zero the count.
 * getInStance builds a new instance on each call, and each instance schedules its own task on the
 * shared Timer.
 */
package cn.evritor.qiyu.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class QiyuPauseTimer {

	/** 已注册的 Handler，按类名索引 **/
	private Map<String, Handler> mHandlerMap;
	private List<Handler> mHandlerList;
	/**
	 * Length in milliseconds after which PAUSE is sent; since the count grows by 1000 per tick,
	 * only a positive multiple of 1000 can ever equal it.
	 */
	private long mFrequency;

	public static final int PAUSE = 1;
	public static final int RECORDING = 0;

	public static final int mDelay = 0;
	public static final int mPeroid = 1000;

	protected static Timer timer;
	protected TimerTask task;
	protected Handler mTimeHandler;
	private long mTime;

	public QiyuPauseTimer(long frequency) {
		mFrequency = frequency;
		mHandlerMap = new HashMap<String, Handler>();
		mHandlerList = new CopyOnWriteArrayList<Handler>();

		if (timer == null)
			timer = new Timer();
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					runTime();
				}
			};
		}
		// All instances share one Timer thread; each instance's task ticks every mPeroid ms
		// beginning immediately.
		timer.schedule(task, 0, mPeroid);
	}

	/**
	 * This constructor leaves mFrequency at 0, and the count is at least 1000 whenever it is
	 * compared, so instances built here never send PAUSE.
	 */
	public QiyuPauseTimer(Context context) {
		mHandlerMap = new HashMap<String, Handler>();
		mHandlerList = new CopyOnWriteArrayList<Handler>();

		if (timer == null)
			timer = new Timer();
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					runTime();
				}
			};
		}
		timer.schedule(task, 0, mPeroid);
	}

	public static QiyuPauseTimer inStance;

	/** 每次调用都会创建新的计时器 **/
	public static synchronized QiyuPauseTimer getInStance(long frequency) {
		inStance = new QiyuPauseTimer(frequency);
		return inStance;
	}

	/**
	 * Only the first Handler per className is kept; registering again under the same name is
	 * ignored until unregistTimer removes the entry.
	 */
	public void registTimer(Handler handler, String className) {
		Handler hd = mHandlerMap.get(className);
		if (hd == null) {
			mHandlerMap.put(className, handler);
			mHandlerList.add(handler);
		}
	}

	public void unregistTimer(String className) {
		Handler hd = mHandlerMap.get(className);
		if (hd != null) {
			mHandlerMap.remove(className);
			mHandlerList.remove(hd);
		}
	}

	private void sendMessage(int what, long time) {
		for (Handler handler : mHandlerList) {
			LogUtils.e("  sendMessage()" + handler.getClass().getName());
			Message message = new Message();
			message.what = what;
			message.obj = time;
			handler.sendMessage(message);
		}
	}

	/**
	 * Starts true, so runTime counts nothing until onStart is called.
	 */
	private boolean isDestory = true;

	public void onStart() {
		mTime = 0;
		isDestory = false;
	}

	public void onDestory() {
		mTime = 0;
		isDestory = true;
	}

	public void runTime() {
		if (!isDestory) {
			// Example: with frequency 5000, PAUSE is sent with obj 5000 on the fifth tick after
			// onStart. The count then keeps rising past 5000 and never matches again until onStart
			// resets it to 0.
			mTime += 1000;
			if (mTime == mFrequency)
				sendMessage(PAUSE, mTime);
		}
	}
}
