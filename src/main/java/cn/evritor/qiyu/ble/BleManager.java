/*
 * Keeps one process-wide handle on a bound BleService and forwards device commands and state
 * queries to it. getInstance creates the singleton and captures the application context.
 * bindService starts the binding, and the ServiceConnection callback then stores the service,
 * initializes it, connects to the current device and applies the listeners queued while unbound.
 * Most command methods do nothing unless the service is bound and reports STATE_CONNECTED, and
 * most queries fall back to null, false or true in that case. setBluetoothDevice must run before
 * binding or connectBle, because both read the device's address.
 */
package cn.evritor.qiyu.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.gson.entity.EggModel4Json;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashSet;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleManager {

	private static BleManager mInstance;
	private BleService mBleService;
	private BluetoothDevice mBluetoothDevice;
	private String mDeviceName;

	/**
	 * Static so that bindService and unBindService can use the application context captured once
	 * in getInstance.
	 */
	private static Context mContext;

	private boolean mConnected = false;

	/**
	 * Holds the result of Context.bindService, so unBindService calls unbindService at most once
	 * per successful bind.
	 */
	private boolean mBound = false;

	// 如果当前没有连接服务，则把需要添加的和需要移除的监听器存储到此
	private HashSet<BleListener> mNeedAddedBleListeners = new HashSet<BleListener>();
	/**
	 * Each add or remove call moves a listener out of one queue and into the other, so a listener
	 * sits in at most one of the two sets.
	 */
	private HashSet<BleListener> mNeedRemovedBleListeners = new HashSet<BleListener>();

	private BleManager() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance and set mContext once.
	 */
	public static synchronized BleManager getInstance() {
		if (mInstance == null) {
			mInstance = new BleManager();
			mContext = QiyuApp.getInstance().getApplicationContext();
		}
		return mInstance;
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		// Runs after bindService succeeds. A failed initialize is only logged, and connect still
		// runs. mBluetoothDevice must already be set, because its address is read here. Queued
		// additions are applied and cleared here, while queued removals wait for
		// onServiceDisconnected.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			LogUtils.d("onServiceConnected");
			mBleService = ((BleService.LocalBinder) service).getService();
			if (!mBleService.initialize()) {
				LogUtils.e("Unable to initialize Bluetooth");
			}
			// Connects to the device once the service is bound.
			mBleService.connect(mBluetoothDevice.getAddress(), mDeviceName);
			// 把添加的监听器真正添加到服务中
			for (BleListener b : mNeedAddedBleListeners) {
				mBleService.addBleListener(b);
			}
			mNeedAddedBleListeners.clear();

		}

		// Applies queued removals to the departing service, stops it and unbinds. unBindService
		// clears mBleService again and resets mBound, so a later bindService binds afresh.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			LogUtils.d("onServiceDisconnected");
			// 把移除的监听器真正从服务中移除
			for (BleListener b : mNeedRemovedBleListeners) {
				mBleService.removeBleListener(b);
			}
			mBleService.stopSelf();
			mBleService = null;
			unBindService();
		}
	};

	/**
	 * Does nothing while a service is held. Otherwise BIND_AUTO_CREATE creates BleService if
	 * needed, and mBound keeps whether binding was accepted.
	 */
	public void bindService() {
		LogUtils.d("bindService");
		if (mBleService == null) {
			Intent gattServiceIntent = new Intent(mContext, BleService.class);
			mBound = mContext.bindService(gattServiceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void unBindService() {
		LogUtils.d("unBindService");
		// Clearing the reference first makes every forwarding method a no-op straight away, even
		// when no binding was ever made.
		mBleService = null;
		if (mBound) {
			mBound = false;
			mContext.unbindService(mServiceConnection);
		}

	}

	public void addBleListener(BleListener bleListener) {
		// While unbound, the listener is queued instead. The latest call decides the outcome:
		// remove then add leaves it only in the added set, and HashSet ignores duplicates.
		if (mBleService != null) {
			mBleService.addBleListener(bleListener);
		} else {
			mNeedRemovedBleListeners.remove(bleListener);
			mNeedAddedBleListeners.add(bleListener);
		}

	}

	public void removeBleListener(BleListener bleListener) {
		// Mirror of addBleListener. While unbound, a pending add is cancelled and the listener
		// waits in the removal queue.
		if (mBleService != null) {
			mBleService.removeBleListener(bleListener);
		} else {
			mNeedAddedBleListeners.remove(bleListener);
			mNeedRemovedBleListeners.add(bleListener);
		}

	}

	/**
	 * 设置名字
	 * 
	 * @param deviceName
	 */
	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	/**
	 * 获取蓝牙设备
	 * 
	 * @return
	 */
	public BluetoothDevice getBluetoothDevice() {
		return mBluetoothDevice;
	}

	/**
	 * 设置当前蓝牙设备
	 * 
	 * @param bluetoothDevice
	 */
	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		mBluetoothDevice = bluetoothDevice;
	}

	/**
	 * 清除数据
	 */
	public void clearBleData4start() {
		if (mBleService != null && isBleConnected()) {
			mBleService.clearBleData4Start();
		}
	}

	/**
	 * 读取电量
	 */
	public void readBattery() {
		if (mBleService != null && isBleConnected()) {
			mBleService.readBattery();
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param deviceName
	 */
	public void connectBle(String deviceName) {
		if (mBleService != null) {
			mBleService.connect(mBluetoothDevice.getAddress(), deviceName);
		}
	}

	/**
	 * 以保存的地址和名字连接设备
	 */
	public void connectBle() {
		// Prefers the address saved in BlePref. If it is non-empty and differs from the current
		// device's address (ignoring case), the current device is replaced by the service's device
		// for that address when one is returned, and the saved address is connected. Otherwise the
		// current device's address is used. Both paths use the saved name, and both need
		// mBluetoothDevice to be non-null.
		if (mBleService != null) {
			String preDeviceMac = PrefFactory.getBlePref().getDeviceAddress();
			String ingName = PrefFactory.getBlePref().getDeviceName();
			if (!TextUtils.isEmpty(preDeviceMac)
					&& !preDeviceMac.equalsIgnoreCase(mBluetoothDevice.getAddress())) {
				if (mBleService.getBluetoothDevice(preDeviceMac) != null) {
					mBluetoothDevice = mBleService.getBluetoothDevice(preDeviceMac);
				}
				mBleService.connect(preDeviceMac, ingName);
			} else {
				mBleService.connect(mBluetoothDevice.getAddress(), ingName);
			}
		}
	}

	/**
	 * 断开连接
	 */
	public void disConnectBle() {
		if (mBleService != null && isBleConnected()) {
			mBleService.disconnect();
		}
	}

	public boolean isWechatConnected() {

		// Stricter than isBleConnected, because it also requires the service's WeChat
		// configuration to be finished.
		return mBleService != null
				&& BluetoothProfile.STATE_CONNECTED == mBleService.getConnectionState()
				&& mBleService.isWechatConfigFinished();

	}

	/**
	 * 是否连接
	 * 
	 * @return
	 */
	public boolean isBleConnected() {
		return mBleService != null
				&& BluetoothProfile.STATE_CONNECTED == mBleService.getConnectionState();
	}

	/**
	 * 是否正在读取数据
	 * 
	 * @return
	 */
	public boolean isReadingData() {
		return mBleService != null ? mBleService.getIsReadingData() : false;
	}

	/**
	 * 主动开启轨迹
	 */
	public void startCSC() {
		if (mBleService != null && isBleConnected()) {
			mBleService.startCSC();
		}

	}

	/**
	 * 结束轨迹
	 */
	public void stopCSC() {
		if (mBleService != null && isBleConnected()) {
			mBleService.stopCSC();
		}
	}

	public void syncRidingData() {
		if (mBleService != null && isBleConnected()) {
			mBleService.syncRidingData(true);
		}
	}

	/**
	 * 读取时间
	 */
	public void readTime() {
		if (mBleService != null && isBleConnected()) {
			mBleService.readTime();
		}
	}

	/**
	 * 获取页面上更新的数据
	 * 
	 * @return
	 */
	public List<History4Db> getHistorys() {
		return mBleService != null && isBleConnected() ? mBleService.getHistorys() : null;
	}

	/**
	 * 重置数据
	 */
	public void resetHistorys() {
		if (mBleService != null && isBleConnected()) {
			mBleService.resetHistorys();
		}
	}

	/**
	 * 更新手机状态
	 * 
	 * @param isOpenUpdate
	 */
	public void setIsOpenUpdate(boolean isOpenUpdate) {
		if (mBleService != null && isBleConnected()) {
			mBleService.setIsOpenUpdate(isOpenUpdate);
		}
	}

	/**
	 * 手机状态是否发送变化
	 * 
	 * @return
	 */
	public boolean getIsOpenUpdate() {
		// Reports true when the service is absent or not connected, so callers treat an unknown
		// state as needing an update.
		return mBleService != null && isBleConnected() ? mBleService.getIsOpenUpdate() : true;
	}

	/**
	 * 手机蓝牙是否开启
	 * 
	 * @return
	 */
	public boolean isBleEnabled() {
		// Asks the system adapter on every call, independent of the bound service. Returns false
		// on hardware with no adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) QiyuApp.getInstance()
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	private EggModel4Json mModel4Json;

	public EggModel4Json getModel4Json() {
		return mModel4Json;
	}

	public void setModel4Json(EggModel4Json model4Json) {
		mModel4Json = model4Json;
	}

	public boolean needDisConnectedService() {
		// The first clause implies the last, so the result equals isBleConnected().
		return getInstance().isBleConnected() && !getInstance().isWechatConnected()
				|| getInstance().isBleConnected();
	}

	private long mLastClickTime;
	// 两次点击之间的最小间隔（毫秒）
	private static final int BLE_NEXT_CLICK_DELTA = 2000;

	public void setLastClickTiem(long time) {
		mLastClickTime = time;
	}

	/**
	 * Example: with the last accepted click at 1000 ms and a call at 2500 ms, timeD is 1500, so
	 * the call returns true and the stored time is not updated. A gap of 2000 or more, or a
	 * non-positive gap, is accepted and records the new time.
	 */
	public boolean isFastClick() {
		long time = System.currentTimeMillis();
		long timeD = time - mLastClickTime;
		if (0 < timeD && timeD < BLE_NEXT_CLICK_DELTA) {
			return true;
		}
		mLastClickTime = time;
		return false;
	}

	public boolean isServiceConnected() {
		return mBleService != null;
	}

	/**
	 * Defaults to true and is only stored and returned here.
	 */
	private boolean mIsFastConnect = true;

	public void setIsFastConnect(boolean b) {
		mIsFastConnect = b;
	}

	public boolean getIsFastConnect() {
		return mIsFastConnect;
	}

	/**
	 * 进行验证
	 */
	public void readAuthenticate() {
		if (mBleService != null && isBleConnected()) {
			mBleService.readAuthenticate();
		}
	}

	public void unBind() {
		if (mBleService != null && isBleConnected()) {
			mBleService.unBindDevice();
		}
	}

	public void renameDevice(String deviceName) {
		if (mBleService != null && isBleConnected()) {
			mBleService.renameDevice(deviceName);
		}
	}

	public void setWheel(int deviceWheel) {
		if (mBleService != null && isBleConnected()) {
			mBleService.setWheel(deviceWheel);
		}
	}

	public void getBatteryLevel() {
		if (mBleService != null && isBleConnected()) {
			mBleService.getBatteryLevel();
		}
	}

	public void updateDeviceVersion(int softMajor, int softMinor) {
		// Needs only a bound service, not a connected device, unlike most forwarding methods.
		if (mBleService != null) {
			mBleService.onDeviceVersionReceived(softMajor, softMinor);
		}
	}

	public DfuConfigInfo getDfuConfigInfo() {
		return mBleService != null && isBleConnected() ? mBleService.getDfuConfigInfo() : null;
	}

	/**
	 * 蛋的初始化是否成功
	 * 
	 * @return
	 */
	public boolean getIsEggInit() {
		// Reports false when no service is bound.
		return mBleService != null ? mBleService.getIsEggInit() : false;
	}

	public void setIsEggInit(boolean mIsInit) {
		if (mBleService != null) {
			mBleService.setIsEggInit(mIsInit);
		}
	}

	// 是不是正在搜索蓝牙
	private boolean mIsSearchingBle = false;

	public boolean getIsSearchingBle() {
		return mIsSearchingBle;
	}

	public void setIsSearchingBle(boolean isSearchingBle) {
		mIsSearchingBle = isSearchingBle;
	}

}
