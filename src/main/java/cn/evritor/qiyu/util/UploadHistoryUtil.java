/*
 * Uploads a batch of ride-history records and reports the outcome through EventBus. The batch is
 * either a caller's list or every finished record read from the database. excuteDataUpload
 * registers a result listener with FunctionManager, starts a watcher thread, then walks the list.
 * Unusable records are deleted and counted at once; the rest go to UploadHistoryThread tasks on a
 * fixed thread pool. Every listener callback bumps uploadNum, and the watcher polls until it
 * reaches totalUploadNum, then unregisters the listener and posts the stop message. The
 * main-thread Handler turns that message into an event carrying the counts, and isUpload stops a
 * second batch from starting while one runs.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;

import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadHistoryUtil {
	
	/**
	 * Created lazily by getInstance and shared afterwards; the Context is used only by the call
	 * that creates it.
	 */
	public static UploadHistoryUtil instance = null;
	private ExecutorService executor;
	private FunctionManager mFunctionManager;
	
	/**
	 * True when the batch came from the database, false for a caller's list; sent as "dataType" in
	 * the stop event.
	 */
	public boolean isFormDb = true;
	public boolean mIsSecret = false;


	private DbHelp mDbHelp;
	
	private UploadHistoryUtil(Context context) {
		mFunctionManager = FunctionManager.getInstance(context);
		// The pool size caps how many UploadHistoryThread tasks run at once; further tasks wait in
		// the executor queue.
		executor = Executors.newFixedThreadPool(AppConfig.UPLOAD_THREAD_MAX_SIZE);
		mDbHelp = DbHelp.getInstance(context);
	}
	
	public static UploadHistoryUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UploadHistoryUtil(context);
		}
		return instance;
	}
	
	/**
	 * Set true when a batch starts and cleared by the watcher thread or the empty-list branch;
	 * while true, both uploadData overloads return without doing anything.
	 */
	public boolean isUpload = false;
	/**
	 * 上传传入的记录列表
	 * @param list
	 * @param isSecret
	 */
	public void uploadData(List<History4Db> list,boolean isSecret) {

		if (!isUpload) {
			LogUtils.e(" _"+"uploadData isSecret: "+isSecret);
			isFormDb = false;
			mIsSecret = isSecret;
			excuteDataUpload(list);
		}
	}
	
	/**
	 * 上传数据库中已完成的记录
	 * @param isSecret
	 */
	public void uploadData(boolean isSecret) {
		if (!isUpload) {
			mIsSecret = isSecret;
			List<History4Db> mList = new ArrayList<History4Db>();
			mList = mDbHelp.findAllFinishHistory();
			isFormDb = true;
			excuteDataUpload(mList);
		}
	}
	
	private void excuteDataUpload(List<History4Db> list){
		mStartTime = System.currentTimeMillis();
		LogUtils.e("10条开始上传时间:"+mStartTime);
		isUpload = true;
		uploadNum = 0;
		uploadSuccessNum = 0;
		totalUploadNum = 0;
		// Registered before any task is queued so that no upload result arrives before the
		// listener is in place.
		mFunctionManager.registerCallback(listener, UploadHistoryUtil.class.getName());
		// A null or empty list starts no watcher: the stop message goes out at once, reporting
		// totals of 0.
		if (list!=null&&list.size()>0) {
			totalUploadNum = list.size();
			LogUtils.d("totalUploadNum: "+totalUploadNum);
			QiyuLogUtil.saveDataLogByThread("UploadHistoryUtil findAllFinishHistory list is  "+totalUploadNum);
			new Thread(){
				@Override
				public void run() {
					mHandler.sendEmptyMessage(MSG_START_UPLOAD);
					// Counts from both sides meet here. For example, with 3 records where 1 is
					// deleted in the loop below and 2 are uploaded, the loop leaves uploadNum at
					// 1, the listener adds 2, and polling ends at 3.
					while (uploadNum!=totalUploadNum) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Unregistered before the stop message, so a late callback no longer changes
					// the counters the handler reports.
					mFunctionManager.unregisterCallback(listener);
					mHandler.sendEmptyMessage(MSG_STOP_UPLOAD);
					isUpload = false;
				}
			}.start();
			
			for (History4Db item : list) {
				// Reloads the record with all its referenced data; a null result counts as
				// finished without an upload.
				item = mDbHelp.findHistoryAllReffernceDatas(item);
				if (item!=null) {
					// A record with distance and speed but no segs is deleted if it has a database
					// id and counted as done; only records with segs are uploaded.
					if (item.distance!=null&&item.speed!=null) {
						if (item.distance.segs==null) {
							if (item.id!=0) {
								mFunctionManager.deleteHistory(item);
								QiyuLogUtil.saveDataLogByThread(" delete id  "+item.id);
							}
							uploadNum++;
						}else {
							UploadHistoryThread tread = new UploadHistoryThread(item,mFunctionManager);
							executor.execute(tread);
						}
						
					}else {
						if (item.id!=0) {
							QiyuLogUtil.saveDataLogByThread(" delete id  "+item.id);
							mFunctionManager.deleteHistory(item);
						}
						uploadNum++;
					}
				}else {
					uploadNum++;
				}
			}
		}else {
			QiyuLogUtil.saveDataLogByThread("UploadHistoryUtil findAllFinishHistory list is null ");
			mHandler.sendEmptyMessage(MSG_STOP_UPLOAD);
			isUpload = false;
		}
	}
	
	private long mStartTime;
	
	private int totalUploadNum;
	private int uploadNum;
	private int uploadSuccessNum;
	private static final int MSG_START_UPLOAD = 0;
	private static final int MSG_STOP_UPLOAD = 1;
	
	/**
	 * Bound to the main looper, so the EventBus posts come from the main thread; the stop case
	 * reads the counters before resetting them for the next batch.
	 */
	private Handler mHandler = new Handler(QiyuApp.getInstance().getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_UPLOAD:
				LogUtils.d("MSG_START_UPLOAD");
				EventBus.getDefault().post(new QiyuEvent(EventBusCode.EVENT_UPLOAD_START));
				break;
			case MSG_STOP_UPLOAD:
				LogUtils.d("MSG_STOP_UPLOAD");
				QiyuEvent evtent = new QiyuEvent(EventBusCode.EVENT_UPLOAD_HISTORY_REFLASH);
				evtent.valueMap.put("uploadSuccessNum", uploadSuccessNum);
				evtent.valueMap.put("totalUploadNum", totalUploadNum);
				evtent.valueMap.put("dataType", isFormDb);
				evtent.valueMap.put("isSecret", mIsSecret);
				LogUtils.e("_"+"isSecret:"+mIsSecret);
				QiyuLogUtil.saveDataLogByThread("uploadSuccessNum: "+uploadSuccessNum);
				QiyuLogUtil.saveDataLogByThread("totalUploadNum: "+totalUploadNum);
				EventBus.getDefault().post(evtent);
				uploadSuccessNum = 0;
				totalUploadNum = 0;
				uploadNum = 0;
				break;
			default:
				break;
			}
		}
		
	};
	
	//上传结果监听
	private QiyuListener listener = new QiyuListener() {
		
		@Override
		public void handleEvent(int resultCode, QiyuResponse response) {
			uploadNum++;
			if (response==null||response.getResponseEvent()==1001) {
				return;
			}
			if (resultCode!=-2&&resultCode>=200&&resultCode<300) {
				
			} else {
			return;
			}
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			
			int type = response.getResponseEvent();
			if(response instanceof FunctionResponse){
				switch (type) {
				case FunctionResponse.RIDING_RCDS:
					// Success means an empty result code.
					// The history is marked uploaded from the "id" callback value. The success is
					// counted even if marking it throws.
					if (responseCode.equals("")) {
						CallBackValues callBackValue =response.getCallBackValue();
						
						try {
							// The "id" callback value holds the History4Db object itself, which is
							// passed on to be marked uploaded.
							History4Db historyId=(History4Db)callBackValue.get("id");
							if (historyId!=null) {
								mFunctionManager.setHistoryIsupload(historyId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						uploadSuccessNum++;
					}
					break;
				default:
					break;
				}
			}
		}
	};
}
