/*
 * Shows the bound BLE device's battery, firmware version, last sync time, name and wheel value,
 * and lets the user connect or disconnect, sync riding data, check for firmware, rename, unbind
 * and set the wheel value. Values shown come from PrefFactory.getBlePref() and are reloaded in
 * onResume. Live changes arrive through mBleListenerAdapter, which is registered with BleManager
 * in onResume and removed in onDestroy, and most of its callbacks post their work to the UI
 * thread. Firmware-query replies come back through handleEvent from FunctionManager, and upload
 * results arrive as EventBus events in onEvent. Three panels (device info, settings, rename) share
 * one title bar; switchLayout swaps them and records the visible one in currentLayout, which
 * drives back navigation.
 */
package cn.evritor.qiyu.settings;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.AddDeviceActivity;
import cn.evritor.qiyu.ble.BleListener;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.ble.BleUtil;
import cn.evritor.qiyu.ble.PacketParser;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.eventbus.QiyuEvent;
import cn.evritor.qiyu.gson.entity.EggModel4Json;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.pref.BleConnect;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.service.QiyuPauseTimer;
import cn.evritor.qiyu.ui.history.EggHistoryActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.evritor.qiyu.widget.QiyuBasePopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的鸟蛋Activity
 */
 @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyDeviceActivity extends BaseActivity implements BleConnect.OnDeviceScannedListener, QiyuListener {

	/**
	 * Battery percentage, written by initDeviceInfo from prefs and by onBatteryReceived from the
	 * device.
	 */
	@ViewInject(R.id.tv_power)
	private TextView tv_power;
	/**
	 * Connect/disconnect toggle; its background and text show one of three states: connected,
	 * connecting, or idle.
	 */
	@ViewInject(R.id.tv_ble_connect_disconnect)
	private TextView tv_ble_connect_disconnect;
	/**
	 * Last sync time from prefs, refreshed after each finished sync.
	 */
	@ViewInject(R.id.tv_ble_last_sync_time)
	private TextView tv_ble_last_sync_time;
	@ViewInject(R.id.tv_ble_device_name)
	private TextView tv_ble_device_name;
	
	@ViewInject(R.id.device_upload)
	private LinearLayout device_upload;
	
	@ViewInject(R.id.r_device_info)
	private LinearLayout r_device_info;
	
	@ViewInject(R.id.nbie_set)
	private LinearLayout nbie_set;
	
	@ViewInject(R.id.circle_set)
	private LinearLayout circle_set;
	
	
	/**
	 * Add-device prompt, shown in place of r_device_info whenever no device is bound.
	 */
	@ViewInject(R.id.img_add_first)
	private ImageView img_add_first;
	
	
	/**
	 * Firmware version as "major.minor".
	 */
	@ViewInject(R.id.tv_ble_version)
	private TextView tv_ble_version;
	
	/**
	 * Settings panel; it is also the row whose click opens that panel through onEggSetting.
	 */
	@ViewInject(R.id.egg_setting_layout)
	private LinearLayout egg_setting_layout;
	
	@ViewInject(R.id.egg_rename_layout)
	private LinearLayout egg_rename_layout;
	
	/**
	 * Rename input, validated by saveEggNameListener.
	 */
	@ViewInject(R.id.rename_et)
	private EditText rename_et;
	
	/**
	 * serial_number, batch_number, device_nickname and device_type are filled from prefs by
	 * initEggParams each time the settings panel opens.
	 */
	@ViewInject(R.id.serial_number)
	private TextView serial_number;
	
	@ViewInject(R.id.batch_number)
	private TextView batch_number;
	
	@ViewInject(R.id.device_nickname)
	private TextView device_nickname;
	
	@ViewInject(R.id.device_type)
	private TextView device_type;
	
	/**
	 * Wheel value, filled by both initDeviceInfo and initEggParams.
	 */
	@ViewInject(R.id.circle_value)
	private TextView circle_value;
	
	@ViewInject(R.id.tv_device_upload_data)
	private TextView tv_device_upload_data;
	
	@ViewInject(R.id.un_bind_layout)
	private LinearLayout un_bind_layout;
	
	

	@ViewInject(R.id.tv_device_riding_info)
	private TextView tv_device_riding_info;
	@ViewInject(R.id.settings)
	private Button settings;

	/**
	 * Registered in onCreate with this class name as its key, so server replies for this screen
	 * reach handleEvent.
	 */
	private FunctionManager mFunctionManager;
	protected ImageButton mXFunc;
	private BleManager mBleManager;
	/**
	 * Name sent in the latest rename request; onRenameResultReceived saves and displays it only
	 * when the device reports success.
	 */
	private String mRenameName = "";
	/**
	 * Set when a sync starts (tap or EVENT_UPLOAD_START) and cleared on upload result,
	 * riding-state refusal, disconnect, or onResume.
	 */
	private boolean mIsInSyncing = false;

	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUESR_ADD_DEVICE = 2;

	/**
	 * Timer created with a 30000 ms timeout; it is registered against mPauseDetectHandler in
	 * onResume and unregistered in onPause.
	 */
	private  QiyuPauseTimer mQiyuPauseTimer;

	private AlertDialog mUpdateDialog;
	/**
	 * Set by a manual firmware check so the "already latest" toast appears only after the user
	 * asked; cleared once that toast is shown.
	 */
	private boolean manual_device_upload = false;
	
	
	/**
	 * Receives timer messages; holds the activity only weakly.
	 */
	private final PauseDetectHandler mPauseDetectHandler = new PauseDetectHandler(this);
	
	/**
	 * Id of the visible panel: r_device_info, egg_setting_layout or egg_rename_layout.
	 */
	public int currentLayout ;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registrations made here (receiver, FunctionManager callback, EventBus) are each undone
		// in onDestroy.
		setContentView(R.layout.activity_my_eggs);
		super.onCreate(savedInstanceState);
		mBleManager = BleManager.getInstance();
		registerBroadcast();
		mFunctionManager = FunctionManager.getInstance(this);
		mFunctionManager.registerCallback(this,MyDeviceActivity.class.getName());
		EventBus.getDefault().register(this);
		currentLayout = R.id.r_device_info;
		mQiyuPauseTimer = QiyuPauseTimer.getInStance(30000L);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// Same title and right-button text that switchLayout restores when returning to the
		// device-info panel.
		mServiceTitle.setText(getString(R.string.ble_title_my_device));
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText(getString(R.string.ble_title_right_add_device));
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// The right button starts with onclickListner; switchLayout swaps it to
		// saveEggNameListener on the rename panel and back again on the info panel.
		addWidgetEventListener(mXFunc2, onclickListner);
	}
	
	/**
	 * Steps back one panel at a time: rename to settings, settings to info, and only from info
	 * does it finish. The back button set up in onResume repeats this logic.
	 */
	@Override
	public void onBackPressed() {
		switch (currentLayout) {
		case R.id.r_device_info:
			hideInputMethod();
			finish();
			break;
		case R.id.egg_setting_layout:
			switchLayout(R.id.r_device_info);
			break;	
		case R.id.egg_rename_layout:
			hideInputMethod();
			switchLayout(R.id.egg_setting_layout);
			break;	
		}
	}
	

	/**
	 * Three outcomes: no BLE support gives a toast, Bluetooth on opens AddDeviceActivity for
	 * result, and Bluetooth off asks the system to enable it.
	 */
	private void addNewDevice() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			UIHelper.makeToast(mContext, R.string.ble_not_support, true);
		} else if (mBleManager.isBleEnabled()) {
			Intent intent = new Intent(MyDeviceActivity.this, AddDeviceActivity.class);
			startActivityForResult(intent, REQUESR_ADD_DEVICE);
		} else {
			showBLEDialog();
		}
	}
	/**
	 * Title right-button handler for the device-info panel; only the b_func2 id triggers an
	 * action.
	 */
	private View.OnClickListener onclickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func2:
				addNewDevice();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * EventBus handler for upload progress; events with a null or empty mOption are ignored.
	 */
	public void onEvent(QiyuEvent event) {
		if (null != event && !StringUtil.isEmpty(event.mOption)) {
			if (EventBusCode.EVENT_UPLOAD_START.equals(event.mOption)) {
				mIsInSyncing = true;
			} else if (EventBusCode.EVENT_UPLOAD_HISTORY_REFLASH.equals(event.mOption)) {

				// Clears the device history buffer held by BleManager, since the upload it fed has
				// ended.
				BleManager.getInstance().resetHistorys();
				LogUtils.d("EVENT_UPLOAD_HISTORY_REFLASH");
				int uploadSuccessNum = 0;
				int totalUploadNum = 0;
				boolean isFormDb = false;
				boolean isSecret = false;
				mIsInSyncing = false;
				HashMap<String, Object> valueMap = event.valueMap;
				// When present, valueMap must carry all four keys with Integer and Boolean values,
				// because they are cast and unboxed directly.
				if (valueMap != null) {
					 uploadSuccessNum = (Integer) valueMap.get("uploadSuccessNum");
					 totalUploadNum = (Integer) valueMap.get("totalUploadNum");
					 isFormDb = (Boolean) valueMap.get("dataType");
					 isSecret = (Boolean)valueMap.get("isSecret");
				}
				
				// For a secret upload nothing is shown and the progress bar is left as is.
				// Otherwise the toast is chosen thus: a count above zero reports the count; with
				// zero, live device data while offline and totalUploadNum above zero says the sync
				// succeeded and to check the day's details; every other case says there is no
				// device data. For example, success 0, total 3, dataType false, offline gives the
				// "check details" toast.
				if (!isSecret) {
					dismissProgressBar();
					if (uploadSuccessNum > 0) {
						LogUtils.d("uploadSuccessNum: " + uploadSuccessNum);
						Toast.makeText(mContext, "成功同步" + uploadSuccessNum + "条骑行记录", Toast.LENGTH_LONG).show();
					} else{
						if (!isFormDb) {
							if (!QiyuUtil.isNetWorkConnected(mContext) && totalUploadNum > 0) {
								UIHelper.makeToast(mContext, "同步成功，请至当日详情内查看");
							} else {
								UIHelper.makeToast(mContext, getResources().getString(R.string.ble_no_device_data));
							}
						} else {
							UIHelper.makeToast(mContext, getResources().getString(R.string.ble_no_device_data));
						}
				
					}
				}
			}
		}
	}

	/**
	 * Listens for five Bluetooth actions, but mPairReceiver acts only on bond-state changes; the
	 * receiver is unregistered in onDestroy.
	 */
	private void registerBroadcast() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mPairReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		// Timer and BLE listener are keyed to this class; the listener is removed only in
		// onDestroy, so each callback checks isTopActivity before acting.
		mQiyuPauseTimer.registTimer(mPauseDetectHandler, this.getClass().getName());
		mBleManager.addBleListener(mBleListenerAdapter);
		mBack = (ImageButton) findViewById(R.id.b_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (currentLayout) {
				case R.id.r_device_info:
					hideInputMethod();
					finish();
					break;
				case R.id.egg_setting_layout:
					switchLayout(R.id.r_device_info);
					break;	
				case R.id.egg_rename_layout:
					hideInputMethod();
					switchLayout(R.id.egg_setting_layout);
					break;	
				}
			}
		});
		// The stored bind flag chooses between the device panel (with fresh info) and the
		// add-device prompt.
		boolean isBind = PrefFactory.getBlePref().getIsBind();
		if (isBind) {
			r_device_info.setVisibility(View.VISIBLE);
			img_add_first.setVisibility(View.GONE);
			initDeviceInfo();
		} else {
			r_device_info.setVisibility(View.GONE);
			img_add_first.setVisibility(View.VISIBLE);
		}
		mIsInSyncing = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters under the same class-name key used in onResume.
		mQiyuPauseTimer.unregistTimer(this.getClass().getName());
		mQiyuPauseTimer.onDestory();
	}

	private void initDeviceInfo() {
		LogUtils.d("initDeviceInfo");

		// If the stored user id no longer matches, the saved device prefs are cleared and no
		// values are loaded into the views.
		if (!BleUtil.isSameUid()) {
			BleUtil.clearBlePre();
		} else {
			String preAddress = PrefFactory.getBlePref().getDeviceAddress();
			String syncDate = PrefFactory.getBlePref().getDeviceSyncDate();
			int battery = PrefFactory.getBlePref().getBatteryValue();
			// Name, version and wheel value are shown only when a device address is stored.
			if (!TextUtils.isEmpty(preAddress)) {
				String name = PrefFactory.getBlePref().getDeviceName();
				String softMajor = PrefFactory.getBlePref().getDeviceSoftMajor();
				String softMinor = PrefFactory.getBlePref().getDeviceSoftMinor();
				int wheelDiametr = PrefFactory.getBlePref().getDeviceWheel();
				circle_value.setText(wheelDiametr+"");
				// Version is shown only when both parts are non-empty, e.g. "2" and "5" become
				// "2.5".
				if (!StringUtil.isEmpty(softMajor) && !StringUtil.isEmpty(softMinor)) {
					String version = softMajor + "." + softMinor;
					tv_ble_version.setText(version);
				}
				tv_ble_device_name.setText(name);
			}
			if (!TextUtils.isEmpty(syncDate)) {
				tv_ble_last_sync_time.setText(syncDate);
			}
			
			// Battery is shown even without a stored address, as "0%" when no value was saved.
			tv_power.setText(battery+"%");
			updateDeviceConnectButtonState();
		}
	}
	
	/**
	 * Connected shows the disconnect label; not connected but searching shows the connecting
	 * style; otherwise the idle connect label.
	 */
	private void updateDeviceConnectButtonState() {
		if (mBleManager.isBleConnected()) {
			tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.riding_finish_delete_bg));
			tv_ble_connect_disconnect.setText(getString(R.string.ble_disconnect_device));
		} else {
			if (BleManager.getInstance().getIsSearchingBle()) {
				startConnectingAnimation();
			} else {
				tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.qiyu_gray_dividor));
				tv_ble_connect_disconnect.setText(getString(R.string.ble_connect_device));
			}
		}
	}

	private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Missing extras default to BluetoothDevice.ERROR, which matches neither checked
				// transition.
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				final int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

				// Only BONDING to BONDED and BONDED to NONE produce a toast; every other
				// transition is ignored.
				if (state == BluetoothDevice.BOND_BONDED && previousState == BluetoothDevice.BOND_BONDING) {
					Toast.makeText(MyDeviceActivity.this, "BOND_BONDED", Toast.LENGTH_SHORT).show();
				} else if (state == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDED) {
					Toast.makeText(MyDeviceActivity.this, "Not BOND_BONDED", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Reverses the registrations from onCreate and onResume.
		super.onDestroy();
		mBleManager.removeBleListener(mBleListenerAdapter);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(mPairReceiver);
		mFunctionManager.unregisterCallback(this);
	}

	/**
	 * Asks the system to turn Bluetooth on; the answer returns to onActivityResult as
	 * REQUEST_ENABLE_BT.
	 */
	private void showBLEDialog() {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled enable request is swallowed; every other result, including
		// REQUESR_ADD_DEVICE, goes to the base class.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The GONE path first switches back to the info panel so the title and right button are reset,
	 * then hides that panel and shows the add prompt.
	 */
	private void setDeviceInfoLayoutVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			LogUtils.d("setDeviceInfoLayoutVisibility VISIBLE");
			r_device_info.setVisibility(View.VISIBLE);
			img_add_first.setVisibility(View.GONE);
		} else {
			LogUtils.d("setDeviceInfoLayoutVisibility GONE");
			switchLayout(R.id.r_device_info);
			r_device_info.setVisibility(View.GONE);
			img_add_first.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares the top activity of the most recent running task with this class name; BLE
	 * callbacks use it so that they act only while this screen is in front.
	 */
	public boolean isTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String fullPath = MyDeviceActivity.class.getName();
		LogUtils.d("TopActivity: " + cn.getClassName());
		LogUtils.d("Activity name: " + fullPath);
		return !TextUtils.isEmpty(fullPath) && !TextUtils.isEmpty(cn.getClassName()) && fullPath.equals(cn.getClassName());
	}

	/**
	 * The message comes from the server model description, but when isDefaultDfu is true the
	 * BleManager DFU config description replaces it. The dialog cannot be cancelled and has only a
	 * confirm button.
	 */
	private void showUpdateDialog(boolean isDefaultDfu) {
		String msg = "";
		EggModel4Json model4Json = BleManager.getInstance().getModel4Json();
		if (model4Json != null && !TextUtils.isEmpty(model4Json.description)) {
			msg = model4Json.description;
		}
		
		if (isDefaultDfu) {
			msg = mBleManager.getDfuConfigInfo().description;
		}
		
		final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(mContext);
		dialog.hideNegative();
		dialog.setCancelable(false);
		dialog.setTitleText(getString(R.string.ble_dfu_update_prompt)).setContentText(msg).setPositiveText("确定")
				.setOnPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
							mUpdateDialog.dismiss();
						}
						// Confirming drops the BLE connection, then opens DfuActivity in a new
						// task.
						mBleManager.disConnectBle();
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(getApplicationContext(), DfuActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * BLE callbacks; each acts only when this screen is on top and not finishing, and most post UI
	 * work with runOnUiThread.
	 */
	BleListener.BleListenerAdapter mBleListenerAdapter = new BleListener.BleListenerAdapter() {

		// After device configuration finishes, requests firmware info for the stored model and
		// hardware value if both are set; the reply goes to handleEvent.
		@Override
		public void onNBConfigFinishedReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				MyDeviceActivity.this.dismissProgressBar();
				LogUtils.e("onNBConfigFinishedReceived");
				String model = PrefFactory.getBlePref().getDeviceModel();
				int hard = PrefFactory.getBlePref().getDeviceHard();
				if (!StringUtil.isEmpty(model) && hard != 0) {
					mFunctionManager.getEggInfo(model, hard, MyDeviceActivity.class.getName());
				}
			}
		}
		
		
		@Override
		public void onInRidingStateReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIsInSyncing = false;
						MyDeviceActivity.this.dismissProgressBar();
						UIHelper.makeToast(mContext, R.string.ble_sync_forbid, true);
					}
				});
			}
		}

		@Override
		public void onSyncDataFinishedReceived(final boolean isRidingStatus) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				LogUtils.i("*******************onSyncDataFinishedReceived**********_isRidingStatus:" + isRidingStatus);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String time = PrefFactory.getBlePref().getDeviceSyncDate();
						tv_ble_last_sync_time.setText(time);
						if (isRidingStatus) {
							mIsInSyncing = false;
						}
						List<History4Db> historyList = mBleManager.getHistorys();
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("historyList",historyList);
						map.put("isSercet", isRidingStatus);
						mFunctionManager.upload_history_egg(map);
					}
				});
			}
		}

		@Override
		public void onConnectionStateChangeReceived(final int state) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == BluetoothProfile.STATE_DISCONNECTED) {
							UIHelper.makeToast(mContext, R.string.ble_device_disconnected, true);
							tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.qiyu_gray_dividor));
							tv_ble_connect_disconnect.setText(getString(R.string.ble_connect_device));
							mBleManager.setIsSearchingBle(false);
							LogUtils.d("mIsInSyncing false");
							mIsInSyncing = false;
						} else if (state == BluetoothProfile.STATE_CONNECTED) {
							UIHelper.makeToast(mContext, R.string.ble_device_connected, true);
							tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.riding_finish_delete_bg));
							tv_ble_connect_disconnect.setText(getString(R.string.ble_disconnect_device));
						}
					}
				});
			}
		}

		@Override
		public void onBatteryReceived(final int value) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_power.setText(value + "%");
						if(value<10){
							final QiyuBasePopupWindow popwindow = new QiyuBasePopupWindow(mContext,R.layout.dialog_egg_low_battery_success_view,UIHelper.dip2px(mContext, 234),UIHelper.dip2px(mContext, 140));
							popwindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);
							View view = popwindow.findViewById(R.id.dialog_ok);
							view.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
										popwindow.dismiss();
								}
							});
						}
					}
				});    
			}                                         
		}
	
		@Override
		public void onDeviceVersionReceived(final int soft_major, final int soft_minor, final boolean isUpdate,final boolean isDefaultDfu) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String version = soft_major + "." + soft_minor;
						tv_ble_version.setText(version);
						if (soft_major == 1 && soft_minor == 0) {
							final RidingSessionBoxAlertDialog builderInconsistent = new RidingSessionBoxAlertDialog(mContext);
							builderInconsistent.setNotNeedTitle().setContentText("您的鸟蛋为工程版，请微信联系support_example更换鸟蛋").setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									builderInconsistent.dismiss();
								}
							}).show();
						} else {
							if (isUpdate) {
								showUpdateDialog(isDefaultDfu);            
							} else {
								if (manual_device_upload) {
									MyDeviceActivity.this.showToast("鸟蛋固件已是最新版本", 2000);
									manual_device_upload = false;
								}

							}
						}
					}
				});

			}

		}

		@Override
		public void onDeviceInfoReceived(final String device_type, final String device_rev) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("onDeviceInfoReceived device_type: " + device_type + " device_rev: " + device_rev);
						if ("0xFFFF".equals(device_type) || "0xFFFF".equals(device_rev)) {
							final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
							builderNoBind.setNotNeedTitle().setContentText("您的鸟蛋存在质量隐患，请微信联系support_example更换鸟蛋")
									.setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											builderNoBind.dismiss();
										}
									}).show();
						}
					}
				});
			}
		}

		@Override
		public void onUnBindSuccessReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mQiyuPauseTimer.onDestory();
						setDeviceInfoLayoutVisibility(View.GONE);
						MyDeviceActivity.this.dismissProgressBar();
					}
				});
			}
		}

		@Override
		public void onRenameResultReceived(final boolean result) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyDeviceActivity.this.dismissProgressBar();
						if (result) {
							UIHelper.makeToast(mContext, "修改名字成功");
							PrefFactory.getBlePref().setDeviceName(mRenameName);
							tv_ble_device_name.setText(mRenameName);
							device_nickname.setText(mRenameName);
						} else {
							UIHelper.makeToast(mContext, "修改名字失败");
						}
					}
				});
			}
		}

		@Override
		public void onAuthenticateResultReceived(final PacketParser.AuthenticateErrorCode authenticateErrorCode) {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (authenticateErrorCode) {
						case AUTHENTICATE_INCONSISTENT:
							final RidingSessionBoxAlertDialog builderInconsistent = new RidingSessionBoxAlertDialog(mContext);
							builderInconsistent.setNotNeedTitle().setContentText(getResources().getString(R.string.ble_already_unbind)).setComfirmText("确定")
									.setOnConfirmListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mBleManager.disConnectBle();
											BleUtil.clearBlePre();
											setDeviceInfoLayoutVisibility(View.GONE);
											builderInconsistent.dismiss();
										}
									}).show();
							break;
						case AUTHENTICATE_NO_BIND:
							final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
							builderNoBind.setNotNeedTitle().setContentText(getResources().getString(R.string.ble_already_unbind)).setComfirmText("确定")
									.setOnConfirmListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mBleManager.disConnectBle();
											BleUtil.clearBlePre();
											setDeviceInfoLayoutVisibility(View.GONE);
											builderNoBind.dismiss();
										}
									}).show();
							break;
						default:
							break;
						}
					}
				});
			}
		}

		@Override
		public void onWriteWheelSuccessReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PrefFactory.getBlePref().getDeviceWheel();
					}
				});
			}
		}

		@Override
		public void onReadWheelSuccessReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PrefFactory.getBlePref().getDeviceWheel();
					}
				});
			}
		}

		@Override
		public void onBatteryLowLevelForbidBindUnbindReceived() {

			if (MyDeviceActivity.this.isTopActivity() && !MyDeviceActivity.this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyDeviceActivity.this.dismissProgressBar();
						final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
						builderNoBind.setNotNeedTitle().setContentText("鸟蛋电量过低，请更换电池").setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								builderNoBind.dismiss();
							}
						}).show();
					}
				});
			}
		}
	};

	@Override
	public void onDeviceScanned(BluetoothDevice device, String name) {
		mBleManager.setBluetoothDevice(device);
		mBleManager.setDeviceName(name);
		mBleManager.bindService();
	}
	
	
	@OnClick(R.id.device_upload)
	private void deviceUpload(View v){
		manual_device_upload = true;
		
		if (!BleManager.getInstance().isBleConnected()) {
			UIHelper.makeToast(mContext, R.string.ble_connect_device_first, true);
		}else{
			String model = PrefFactory.getBlePref().getDeviceModel();
			int hard = PrefFactory.getBlePref().getDeviceHard();
			if (!StringUtil.isEmpty(model) && hard != 0) {
				if (QiyuUtil.isNetWorkConnected(mContext)) {
					mFunctionManager.getEggInfo(model, hard, getClassName(), true);
				}else{
					UIHelper.makeToast(mContext,"请在有网情况下查询升级",true);
				}
			}
		}
	}
	
	
	
	@OnClick(R.id.egg_setting_layout)
	private void onEggSetting(View v){
		switchLayout(R.id.egg_setting_layout);
	}

	
	@OnClick(R.id.img_add_first)
	private void onAddFirstDevice(View v) {
		addNewDevice();
	}

	@OnClick(R.id.tv_ble_connect_disconnect)
	private void onConnectDisconnect(View v) {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			UIHelper.makeToast(mContext, R.string.ble_not_support, true);
		} else if (mBleManager.isBleEnabled()) {
			if (mBleManager.isFastClick()) {
				UIHelper.makeToast(mContext, R.string.ble_device_forbid_frequently_operation, true);
			} else {
				UIHelper.makeToast(mContext, "请转动车轮或晃动鸟蛋...", true);
				// With a known device: disconnect if the service needs it, cancel a search in
				// progress, or else start a direct connection.
				if (mBleManager.getBluetoothDevice() != null) {
					if (mBleManager.needDisConnectedService()) {
						mBleManager.disConnectBle();
					} else {
						if (mBleManager.getIsSearchingBle()) {
							mBleManager.setIsSearchingBle(false);
							stopConnectingAnimation();
							mBleManager.disConnectBle();
						} else {
							// 进行连接
							startConnectingAnimation();
							mBleManager.setIsSearchingBle(true);
							mBleManager.setIsFastConnect(true);
							mBleManager.connectBle();
						}
					}
				} else {
					// Without a device object but with a stored address, the tap toggles a scan;
					// found devices come back through onDeviceScanned. With no address, nothing is
					// bound.
					if (!TextUtils.isEmpty(PrefFactory.getBlePref().getDeviceAddress())) {
						if (mBleManager.getIsSearchingBle()) {
							mBleManager.setIsSearchingBle(false);
							stopConnectingAnimation();
							BleConnect.getInstance().stopScan();
						} else {
							startConnectingAnimation();
							mBleManager.setIsSearchingBle(true);
							mBleManager.setIsFastConnect(true);
							BleConnect.getInstance().startScan(this);
						}
					} else {
						UIHelper.makeToast(mContext, R.string.ble_no_device_binded, true);
					}
				}
			}
		} else {
			showBLEDialog();
		}
	}

	/**
	 * 开始蓝牙连接动画效果
	 * 
	 */
	private void startConnectingAnimation() {
		tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.text_black));
		tv_ble_connect_disconnect.setText(getString(R.string.ble_connecting_device));
	}

	/**
	 * 停止蓝牙连接动画效果
	 * 
	 */
	private void stopConnectingAnimation() {
		tv_ble_connect_disconnect.setBackgroundColor(getResources().getColor(R.color.qiyu_gray_dividor));
		tv_ble_connect_disconnect.setText(getString(R.string.ble_connect_device));
	}

	
	@OnClick(R.id.tv_device_riding_info)
	private void onDeviceRidingInfo(View v) {
		LogUtils.d("onDeviceRidingInfo");
		Bundle data = new Bundle();
		// The history screen receives the stored device address under the key "mac".
		data.putString("mac",PrefFactory.getBlePref().getDeviceAddress());
		jumpToPage(EggHistoryActivity.class,data);
	
	}
	
	
	@OnClick(R.id.tv_device_upload_data)
	private void onDeviceUploadData(View v) {
		LogUtils.d("onDeviceUploadData");
		if (!BleManager.getInstance().isBleConnected()) {
			UIHelper.makeToast(mContext, R.string.ble_connect_device_first, true);
		} else {
			if (!BleManager.getInstance().getIsEggInit()) {
				UIHelper.makeToast(mContext, "配置信息中，请稍后", true);
			} else {
				LogUtils.d("******************mIsInSyncing " + mIsInSyncing);
				showCantTouchDissmissProgressDialog(getResources().getString(R.string.ble_sync_data__prompt));
				BleManager.getInstance().syncRidingData();
				mIsInSyncing = true;
			}
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		dismissProgressBar();
		if (!analyzeAsyncResultCodeNoShow(resultCode, response)) {
			return;
		} else {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode(); // 响应的code
			int type = response.getResponseEvent();
			LogUtils.i(" - JsonResponse " + jr);
			LogUtils.i(" - responseCode " + responseCode);
			LogUtils.i(" -type " + type);
			if (response instanceof FunctionResponse) {
			switch (type) {
				/* 鸟蛋升级 */
				case FunctionResponse.FIRMWARE_UPDATE:
					// An empty result code means the firmware query succeeded.
					if (responseCode.equals("")) {
						// 成功查询固件
						EggModel4Json model4Json = null;
						Gson gson = new Gson();
						// The parsed model is kept on BleManager, where showUpdateDialog reads its
						// description.
						model4Json = gson.fromJson(response.getResponseContent().toString(), new TypeToken<EggModel4Json>() {}.getType());
						LogUtils.d("Model4Json: " + model4Json);

						mBleManager.setModel4Json(model4Json);
						int major = 0;
						int minor = 0;
						// If a stored version part is not numeric the parse throws and the
						// remaining parts stay 0; for example, an empty major and minor give 0 and
						// 0.
						try {
							major = Integer.parseInt(PrefFactory.getBlePref().getDeviceSoftMajor());
							minor = Integer.parseInt(PrefFactory.getBlePref().getDeviceSoftMinor());
						} catch (Exception e) {
							e.printStackTrace();
						}
						 mBleManager.updateDeviceVersion(major, minor);
					} else {// 查询升级失败
						showToast("查询升级失败，请重试");
					}
					break;
				}
			}
			
		}
		
	}
	
	
	@OnClick(R.id.un_bind_layout)
	private void unBindDevice(View v) {

		if (!mBleManager.isBleConnected()) {
			UIHelper.makeToast(mContext, getString(R.string.ble_connect_device_first));
		}else{
			final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(mContext);
			dialog.setNotNeedTitle().setContentText("是否解除绑定并清除鸟蛋数据").setPositiveText("确定").setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCantTouchDissmissProgressDialog("解绑中,请稍后...");
					mBleManager.unBind();
					dialog.dismiss();
				}
			}).setNegativeText("取消").setOnNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	
	@OnClick(R.id.egg_rename_layout)
	private void onChangeEggNickName(View v){
		if (!mBleManager.isBleConnected()) {
			UIHelper.makeToast(mContext, getString(R.string.ble_connect_device_first));
		}else{
			switchLayout(R.id.egg_rename_layout);
			
		}
	}
	
	
	@OnClick(R.id.circle_set)
	private void setCircle(View v ){
		if (!mBleManager.isBleConnected()) {
			UIHelper.makeToast(mContext, getString(R.string.ble_connect_device_first));
		}else{
			jumpToPage(SettingWheelDiameteActivity.class);
		}
	}
	
	
	/**
	 * Sets currentLayout, the title and the right button, and shows exactly one of the three
	 * panels. The settings path reloads values from prefs each time, and the rename path rebinds
	 * the right button to save. Unknown ids change nothing.
	 */
	private void switchLayout(int layout){
		switch (layout) {
		case R.id.r_device_info:
			currentLayout = R.id.r_device_info;
			mServiceTitle.setText(getString(R.string.ble_title_my_device));
			mXFunc2.setVisibility(View.VISIBLE);
			mXFunc2.setText(getString(R.string.ble_title_right_add_device));
			addWidgetEventListener(mXFunc2, onclickListner);
			r_device_info.setVisibility(View.VISIBLE);
			egg_setting_layout.setVisibility(View.GONE);
			egg_rename_layout.setVisibility(View.GONE);
			break;
		case R.id.egg_setting_layout:
			currentLayout = R.id.egg_setting_layout;
			mServiceTitle.setText(getString(R.string.setting));
			mXFunc2.setVisibility(View.GONE);
			r_device_info.setVisibility(View.GONE);
			egg_setting_layout.setVisibility(View.VISIBLE);
			egg_rename_layout.setVisibility(View.GONE);
			initEggParams();
			break;
		case R.id.egg_rename_layout:
			currentLayout = R.id.egg_rename_layout;
			mServiceTitle.setText(getString(R.string.egg_rename_nickname));
			mXFunc2.setVisibility(View.VISIBLE);
			mXFunc2.setText(getString(R.string.ble_rename_save));
			rename_et.requestFocus();
			r_device_info.setVisibility(View.GONE);
			egg_setting_layout.setVisibility(View.GONE);
			egg_rename_layout.setVisibility(View.VISIBLE);
			addWidgetEventListener(mXFunc2, saveEggNameListener);
			break;

		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Copies the stored model, serial, name, batch and wheel value into the settings panel.
	 */
	private void initEggParams(){
		LogUtils.i("***************initEggParams*********");
		String prefModel = PrefFactory.getBlePref().getDeviceModel();
		String prefSerial = PrefFactory.getBlePref().getDeviceSerial();
		String prefName = PrefFactory.getBlePref().getDeviceName();
		String prefutc = PrefFactory.getBlePref().getDeviceBatch();
		String deviceBatch = prefutc;
		int wheel = PrefFactory.getBlePref().getDeviceWheel();
		device_type.setText(prefModel);
		serial_number.setText(prefSerial);
		batch_number.setText(deviceBatch);
		device_nickname.setText(prefName);
		circle_value.setText(wheel+"");
	}
	
	
	/**
	 * Accepts a trimmed, non-empty name of only ASCII letters, digits and underscores, at most 10
	 * characters. For example, "egg_1" is sent, "road_bike_01" (12 characters) is rejected, and
	 * "my egg" fails the pattern.
	 */
	private  View.OnClickListener saveEggNameListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String ename = rename_et.getText().toString().trim();
			if (TextUtils.isEmpty(ename)) {
				UIHelper.makeToast(mContext, "输入内容不能为空");
			}else {
				Pattern pattern1 = Pattern.compile("^[0-9a-zA-Z_]+$");
				Matcher matcher1 = pattern1.matcher(ename);
				if (matcher1.matches()) {
					String nameUTF = "";
					try {
						// Because the pattern admits only ASCII, this re-encoding leaves the text
						// and its length unchanged.
						nameUTF = new String(ename.getBytes(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (nameUTF.length() > 10) {
						UIHelper.makeToast(mContext, "超过10个字符长度");
					} else {
						MyDeviceActivity.this.showCantTouchDissmissProgressDialog();
						BleManager.getInstance().renameDevice(nameUTF);
						// Remembered so onRenameResultReceived can store and show the name once
						// the device confirms.
						mRenameName = nameUTF;
					}
				} else {
					UIHelper.makeToast(mContext, "只支持字母数字下划线");
				}
						
			}
		}
	};
	
	
	/**
	 * Static with a weak reference so queued timer messages do not keep the activity alive. A
	 * message with what 1 is treated as a sync timeout: it dismisses the progress bar and asks the
	 * user to retry.
	 */
	private static class PauseDetectHandler extends Handler {
		WeakReference<MyDeviceActivity> mMyDeviceActivity;

		PauseDetectHandler(MyDeviceActivity myDeviceActivity) {
			mMyDeviceActivity = new WeakReference<MyDeviceActivity>(myDeviceActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyDeviceActivity theClass = mMyDeviceActivity.get();
			switch (msg.what) {
			case 1:
				LogUtils.e("_PauseDetectHandler()");
				theClass.dismissProgressBar();
				UIHelper.makeToast(theClass.mContext, "同步超时，请重试");
				break;
			default:
				break;
			}
		}
	}


}
