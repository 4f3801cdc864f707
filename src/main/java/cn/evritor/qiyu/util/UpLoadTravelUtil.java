/*
 * Singleton that uploads every stored riding travel and removes each one the server accepts.
 * uploadData starts a worker thread that posts a start event, loads all travels from DbHelp and
 * submits one UploadTravelThread per travel to a fixed pool. The worker then polls until onEvent
 * has counted a reply for each travel, then posts the end event. onEvent counts HTTP success and
 * failure events from EventBus, so the instance must be registered through getInstance before
 * uploading.
 */
package cn.evritor.qiyu.util;

import android.content.Context;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.eventbus.HttpEvent;
import cn.evritor.qiyu.manager.FunctionManager;

import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传历史骑行数据
 */
public class UpLoadTravelUtil {
	private int uploadNum;
	private int totalUploadNum;
	private FunctionManager mFunctionManager;
	private DbHelp mDbHelp;
	private Context mContext;
	/**
	 * A pool size of AppConfig.UPLOAD_THREAD_MAX_SIZE caps how many travel uploads run at once;
	 * further tasks wait in the queue.
	 */
	private ExecutorService executor = Executors
			.newFixedThreadPool(AppConfig.UPLOAD_THREAD_MAX_SIZE);
	public boolean isUploading;
	public static UpLoadTravelUtil mInstance = null;

	private UpLoadTravelUtil(Context context) {
		mFunctionManager = FunctionManager.getInstance(context);
		mDbHelp = DbHelp.getInstance(context);
		mContext = context;
		this.isUploading = false;
	}

	public void setIsUploading(boolean isUploading) {
	}

	/**
	 * Lazily creates the instance with the application's base context and registers it with the
	 * default EventBus if it is not registered yet, so onEvent receives upload replies.
	 */
	public static UpLoadTravelUtil getInstance() {
		if (mInstance == null) {
			mInstance = new UpLoadTravelUtil(QiyuApp.getInstance()
					.getBaseContext());
		}
		if (!EventBus.getDefault().isRegistered(mInstance)) {
			EventBus.getDefault().register(mInstance);
		}

		return mInstance;
	}

	/**
	 * 开始上传
	 */
	public void uploadData() {
		isUploading = true;
		// The counter is reset before the worker starts, so replies are counted against this run's
		// total.
		uploadNum = 0;
		new Thread() {
			public void run() {
				startUpload();
				List<Travel> list = mDbHelp.getAllRidingDatas();
				if (list != null && list.size() > 0) {
					LogUtils.e("uploadData list.size():" + list.size());
					totalUploadNum = list.size();
					for (Travel mTravel : list) {
						// Each record is replaced by the one getRidingDataReffernceDatas returns
						// before it is handed to its upload task.
						mTravel = mDbHelp.getRidingDataReffernceDatas(mTravel);

						// 启动上传线程
						UploadTravelThread tread = new UploadTravelThread(
								mTravel);
						executor.execute(tread);
					}
					// 等待所有上传结果返回
					while (uploadNum != totalUploadNum) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isUploading = false;
					endUpload();
					// Unregistering stops further counting; the next getInstance call registers
					// the instance again.
					EventBus.getDefault().unregister(mInstance);
				} else {
					LogUtils.e("uploadData list.size() null or 0 ");
					isUploading = false;
					endUpload();
				}
			};
		}.start();
	}

	public void startUpload() {
		HttpEvent event = new HttpEvent(EventBusCode.HTTP_UPLOAD_TRAVELS_START);
		EventBus.getDefault().post(event);
	}

	public void endUpload() {
		HttpEvent event = new HttpEvent(EventBusCode.HTTP_UPLOAD_TRAVELS_END);
		EventBus.getDefault().post(event);
	}

	public void onEvent(HttpEvent event) {
		if (event == null) {
			return;
		}
		// Only HTTP success and failure events pass this check. Both advance uploadNum, and only
		// success can lead to deletion.
		if (!(EventBusCode.HTTP_FAILED.equals(event.mOption) || EventBusCode.HTTP_SUCCESS
				.equals(event.mOption))) {
			return;
		}
		if (EventBusCode.HTTP_SUCCESS.equals(event.mOption)) {
			int travelId = (Integer) event.valueMap.get("travelId");
			// A travelId of 0 skips deletion. Otherwise FunctionManager is asked to delete the
			// travel, with the id as a string and isSecret set to true.
			if (travelId != 0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("travelId", travelId + "");
				map.put("isSecret", true);
				// 删除骑行数据
				mFunctionManager.deletRidingTravel(map);
			}
		} else if (EventBusCode.TRAVEL_UPLOAD_STATUS.equals(event.mOption)) {
			isUploading = false;
			endUpload();
		}
		uploadNum++;
	}

}
