/*
 * Android Service that sets the shared FusionField state to LOADING_COMPLETE on creation and to
 * NO_STATE on destruction. It also offers a process-wide HandlerThread through a static getter.
 * The thread is static and is created on first request, not with the service, so it does not
 * depend on the service running.
 */
package cn.evritor.qiyu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import cn.evritor.qiyu.config.FusionField;

public class QiyuService extends Service {

	private Context mContext;
	private static QiyuService mQiyuServiceInstance = null;
	private static HandlerThread mQiyuHandlerThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}


	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		initSystemManager();
		FusionField.mQiyuServiceState = FusionField.QiyuServiceState.LOADING_COMPLETE;
		
	}
	
	private void initSystemManager(){
	}
	

	/**
	 * 返回控制线程
	 */
	public static HandlerThread getQiyuHandlerThread() {

		createAndStartQiyuHandlerThread();

		return mQiyuHandlerThread;
	}
	
	
	/**
	 * 线程初始化
	 */
	private static synchronized void createAndStartQiyuHandlerThread() {
		// A terminated Thread cannot be started again, so a new HandlerThread replaces it, while a
		// thread that was never started is started in place. The method is synchronized so that
		// concurrent callers end up sharing one thread.
		if (mQiyuHandlerThread == null
				|| mQiyuHandlerThread.getState() == Thread.State.TERMINATED) {
			mQiyuHandlerThread = new HandlerThread("QiyuHandlerThread");
			mQiyuHandlerThread.start();
		} else if (!mQiyuHandlerThread.isAlive()) {
			mQiyuHandlerThread.start();
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		FusionField.mQiyuServiceState = FusionField.QiyuServiceState.NO_STATE;
	}

	

}
