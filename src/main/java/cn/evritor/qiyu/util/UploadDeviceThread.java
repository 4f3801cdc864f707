/*
 * Sends one device request on a pool thread. Status 1 calls addDevice, status 2 calls
 * deleteDevice, and any other status makes no call. Both calls pass UploadDeviceUtil's class name,
 * the name UploadDeviceUtil registers its listener under.
 */
package cn.evritor.qiyu.util;

import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.manager.QiyuManager;

class UploadDeviceThread extends Thread {

	private Device4DB mDevice;
	private QiyuManager mManager;

	public UploadDeviceThread(Device4DB d, QiyuManager manager) {
		mDevice = d;
		mManager = manager;
	}

	public void run() {
		super.run();
		// status 1: 新增, 2: 删除
		if (mDevice.status == 1) {
			mManager.addDevice(mDevice, UploadDeviceUtil.class.getName());
		} else if (mDevice.status == 2) {
			mManager.deleteDevice(mDevice, UploadDeviceUtil.class.getName());
		}
	}

}
