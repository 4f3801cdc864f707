/*
 * Singleton that sends a batch of device add or delete records and reports the batch's start and
 * finish on EventBus. uplpodData copies the list, registers a listener with QiyuManager and starts
 * a watcher thread. It then submits one UploadDeviceThread per device to a fixed pool. Each
 * response the listener receives increments uploadNum. The watcher polls until that count equals
 * the batch size, then unregisters the listener and posts the finish event.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.UserResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadDeviceUtil {
	private int uploadNum;
	private int totalUploadNum;
	/**
	 * A private copy of the batch, so later changes to the caller's list do not alter the running
	 * upload.
	 */
	private List<Device4DB> mList = new ArrayList<Device4DB>();
	private QiyuManager mManager;
	private ExecutorService executor;

	private UploadDeviceUtil(Context context) {
		mManager = QiyuManager.getInstance(context);
		executor = Executors.newFixedThreadPool(AppConfig.UPLOAD_THREAD_MAX_SIZE);
	}

	public static UploadDeviceUtil instance;

	public static UploadDeviceUtil getInstance(Context mContext) {
		if (instance == null) {
			instance = new UploadDeviceUtil(mContext);
		}
		return instance;
	}

	private static final int MSG_START_UPLOAD = 0;
	private static final int MSG_STOP_UPLOAD = 1;

	/**
	 * Bound to the application's main looper, so the start and finish events are posted on the
	 * main thread whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(QiyuApp.getInstance().getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_UPLOAD:
				QiyuEvent qiuEvent = new QiyuEvent(EventBusCode.EVENT_UPLOAD_DEVICE_START);
				EventBus.getDefault().post(qiuEvent);
				break;
			case MSG_STOP_UPLOAD:
				qiuEvent = new QiyuEvent(EventBusCode.EVENT_UPLOAD_DEVICE_FINISH);
				EventBus.getDefault().post(qiuEvent);
				break;
			}
		}

	};

	/**
	 * True while a batch is in flight. uplpodData returns at once while it is set, so overlapping
	 * batches are dropped rather than queued.
	 */
	public boolean isUplaod = false;

	public void uplpodData(List<Device4DB> list) {
		if (isUplaod) {
			return;
		}
		mList.clear();
		mList.addAll(list);
		isUplaod = true;
		uploadNum = 0;
		// The listener is registered before any request is submitted, under the same class name
		// the upload threads pass, so no response is missed.
		mManager.registerCallback(listener, UploadDeviceUtil.class.getName());
		if (mList != null) {
			// With an empty list totalUploadNum is 0, so the watcher exits at once and posts start
			// and finish back to back.
			totalUploadNum = mList.size();

			new Thread() {
				public void run() {
					mHandler.sendEmptyMessage(MSG_START_UPLOAD);
					// 等待所有设备上传结果返回
					while (uploadNum != totalUploadNum) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mManager.unregisterCallback(listener);
					mHandler.sendEmptyMessage(MSG_STOP_UPLOAD);
					isUplaod = false;
				}
			}.start();

			// Requests are submitted after the watcher starts. The watcher only compares counts,
			// so replies arriving early are still counted.
			for (Device4DB d : mList) {
				uploadThread(d);
			}
		} else {
			isUplaod = false;
		}

	}

	private void uploadThread(Device4DB d) {
		UploadDeviceThread tread = new UploadDeviceThread(d, mManager);
		executor.execute(tread);
	}
	
	private QiyuListener listener = new QiyuListener() {

		@Override
		public void handleEvent(int eventCode, QiyuResponse event) {
			// Every callback counts toward the batch before any filtering, so failed and ignored
			// responses also let the watcher finish.
			uploadNum++;
			// Responses with event 1001, eventCode -2 or a code outside 200–299 are skipped after
			// being counted.
			if (event != null && event.getResponseEvent() != 1001 && eventCode != -2) {
				if (eventCode >= 200 && eventCode < 300) {
					JsonResponse jr = event.getResponseContent();
					String responseCode = jr.getResultCode();
					int type = event.getResponseEvent();
					if (event instanceof UserResponse) {
						switch (type) {
						case UserResponse.ADD_DEVICE: {
							// Only an empty result code leads on: the mac from the callback values
							// is passed to deleteLocalDevice, and a missing value or failing
							// lookup is printed and ignored.
							if (responseCode.equals("")) {
								CallBackValues callBackValue = event.getCallBackValue();
								try {
									String mac = (String) callBackValue.get("mac");
									// 解绑设备如果是正在推送的，则断开推送
									if(!StringUtil.isEmpty(mac)){
										mManager.deleteLocalDevice(HandlerManager.DEVICE_DELETE_LOCAL, mac);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						}
							break;
						// Handled the same way as ADD_DEVICE.
						case UserResponse.DELETE_DEVICE: {
							if (responseCode.equals("")) {
								CallBackValues callBackValue = event.getCallBackValue();
								try {
									String mac = (String) callBackValue.get("mac");
									if(!StringUtil.isEmpty(mac)){
										mManager.deleteLocalDevice(HandlerManager.DEVICE_DELETE_LOCAL, mac);
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							break;
						}
						default:
							break;

						}
					}
				}
			}
		}
	};
}
