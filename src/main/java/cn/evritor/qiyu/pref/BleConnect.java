/*
 * Runs a Bluetooth LE scan through a process-wide singleton and reports only the device whose
 * address equals the one saved in BlePref. startScan fetches the adapter, stores the listener and
 * starts scanning with the shared callback. Each advertisement is first checked by
 * ScannerServiceParser with the mUuid and mDiscoverableRequired fields, then its name is decoded
 * and its address compared. On a match the listener is called once and the scan is stopped.
 * stopScan relies on mIsScanning, so it does nothing unless a scan was started.
 */
package cn.evritor.qiyu.pref;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.ble.scanner.ScannerServiceParser;

import com.lidroid.xutils.util.LogUtils;

import java.util.UUID;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnect {
	private final Handler mHandler = new Handler();
	
	private static final boolean DEVICE_IS_BONDED = true;
	private static final boolean DEVICE_NOT_BONDED = !DEVICE_IS_BONDED;
	
	private boolean mDiscoverableRequired;	
	private UUID mUuid;
	private BluetoothAdapter mBluetoothAdapter;
	
	private OnDeviceScannedListener mListener;
	
	final static int NO_RSSI = -1000;
	
	private static BleConnect mInstance = null;
	private boolean mIsScanning = false;
	public interface OnDeviceScannedListener {
		void onDeviceScanned(BluetoothDevice device, String serialNumber);
	}
	
	private BleConnect() {
		
	}
	
	/**
	 * Synchronized lazy creation so every caller shares one scanner, listener and scanning flag.
	 */
	public static synchronized BleConnect getInstance() {
		if(mInstance == null) {
			mInstance = new BleConnect();
		}
		return mInstance;
	}
	
	@SuppressWarnings("deprecation")
	public void startScan(OnDeviceScannedListener listener) {
        final BluetoothManager bluetoothManager = (BluetoothManager)QiyuApp.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
		mListener = listener;
		// The same callback object must later be passed to stopLeScan, which is why it is a final
		// field rather than created per call.
		mBluetoothAdapter.startLeScan(mLEScanCallback);
		mIsScanning = true;
	}
	
	@SuppressWarnings("deprecation")
	public void stopScan() {
        LogUtils.d("stopScan");
		// mBluetoothAdapter stays null until startScan runs, so this flag also keeps an early
		// stopScan from dereferencing it.
		if(mIsScanning) {
			mBluetoothAdapter.stopLeScan(mLEScanCallback);
			mIsScanning = false;
		}
	}
	
	// Device scan callback.
	@SuppressLint("NewApi") 
	private final BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
    	
		try
		{
			// The parser filter runs before any name decoding, so packets it rejects are skipped
			// cheaply.
			if (device != null && ScannerServiceParser.decodeDeviceAdvData(scanRecord, mUuid, mDiscoverableRequired))
			{
				String serialNumber = ScannerServiceParser.decodeDeviceName(scanRecord);
				String address = PrefFactory.getBlePref().getDeviceAddress();
				// With no saved address nothing ever matches, so the scan keeps running until
				// stopScan is called elsewhere.
				if(!TextUtils.isEmpty(address) && address.equals(device.getAddress())) {
					mListener.onDeviceScanned(device, serialNumber);
					stopScan();
				}
			}			
		}
		catch ( Exception e )
		{
			LogUtils.e("Invalid data in Advertisement packet " + e.toString());
		}
    }
};	
}
