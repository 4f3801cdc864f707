/*
 * Shows a live riding dashboard with speed, elapsed time, distance, average and maximum speed,
 * calories, elevation, GPS satellite strength, start/pause/stop buttons and a Bluetooth device
 * connector. Data reaches the views by three paths: broadcasts handled by mBroadcastReceiver4UI,
 * BLE callbacks in mBleListenerAdapter that hop to the UI thread, and timer ticks delivered
 * through TimeHandler. The isbleData flag follows the BLE connection state and decides whether GPS
 * speed broadcasts may overwrite the speed readout. onResume and the button handlers read
 * mIService's record status and pass it to notifyUpdateView, which sets the button layout and the
 * timer state. onStart registers the receiver, and onDestroy removes it along with the GPS and
 * function-manager callbacks.
 */
package cn.evritor.qiyu.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.RidingBinder;
import cn.evritor.qiyu.ble.BleListener;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.ble.BleService;
import cn.evritor.qiyu.ble.BleUtil;
import cn.evritor.qiyu.ble.PacketParser;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.config.BroadcastCode;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.gson.entity.EggModel4Json;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.pref.BleConnect;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.map.NaviBaseFragment;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.OtherHelper;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.evritor.qiyu.view.SpeedCircle;
import cn.evritor.qiyu.widget.QiyuBasePopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Fragment that is its own click listener, GPS status listener, scan listener and function-manager
 * callback, so each of those entry points lands in a method of this class.
 */
public class RidingDataFragement extends NaviBaseFragment implements View.OnClickListener, GpsStatus.Listener,
        BleConnect.OnDeviceScannedListener, QiyuListener {

    /**
     * Plain Handler tied to the looper of the thread that built the fragment; used to delay the
     * CSC restart after a device connects.
     */
    private Handler mHandler = new Handler();
    private LocationManager mLocationManager;
    private ImageView im_start;
    private ImageView im_pause;
    private ImageView im_stop;
    /**
     * Request code sent with the enable-Bluetooth intent in showBLEDialog.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private TextView tv_speed_type;
    private TextView tv_all_road;
    private TextView tv_all_time;
    private TextView tv_speed_interger;
    private TextView tv_speed_decimal;
    private ImageView im_gps_status;
    private SpeedCircle speedCircle;
    private AnimationDrawable recordingTransition;
    private TextView tv_avg_speed;
    private TextView tv_max_speed;
    private TextView tv_elevation;
    private TextView tv_cal;
    private ImageView img_draging;
    private View mMainView;
    private LinearLayout ly_ble_device;
    private ImageView img_ble_device;
    /**
     * Time of the last accepted stop click, read and written only by isFastClick; it starts at 0,
     * so the first click is never treated as a repeat.
     */
    private long mLastClickTime;
    private FunctionManager mFunctionManager;
    /**
     * Prevents a second registration, because onStart runs every time the fragment becomes
     * visible; onDestroy resets it.
     */
    private boolean mReceiverRegistered = false;
    /**
     * True while a BLE device is connected; while it is true, GPS speed broadcasts and pause
     * states leave the speed readout alone so the device's wheel speed stays on screen.
     */
    private boolean isbleData = false;
    /**
     * Registered with mQiyuTimer in onResume and unregistered in onPause, so time ticks only
     * arrive while the fragment is resumed.
     */
    private final TimeHandler mTimeHandler = new TimeHandler(this);

    /**
     * Dispatches on the intent action; the actions it can receive are the ones added to the filter
     * in onStart.
     */
    private final BroadcastReceiver mBroadcastReceiver4UI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Resets the buttons to the start-only layout and wipes every value, including the
            // timer, through clearData.
            if ("finish_record".equals(action)) {
                LogUtils.i(" -get mBroadcastReceiver4UI( )");
                im_start.setVisibility(View.VISIBLE);
                im_pause.setVisibility(View.GONE);
                im_stop.setVisibility(View.GONE);
                clearData();
            } else if ("riding_no_finish_broadcast".equals(action)) {
                showRidingSessionBoxAlertDialog();
            } else if (BroadcastCode.REFRESH_RIDING_STATUS.equals(action)) {
                notifyUpdateView();
            } else if (BroadcastCode.REFRESH_RIDING_SPEED.equals(action)) {
                // Speed extra defaults to 0.0 when absent; the readout changes only when no BLE
                // device is supplying speed.
                float speed = intent.getFloatExtra("riding_speed", 0.0f);
                if (!isbleData) {
                    // Pads the integer text from StringUtil.floatToInt to two characters, e.g. "7"
                    // becomes "07" while "12" is kept; empty text becomes "00".
                    String speed_interger = StringUtil.floatToInt(speed);
                    if (!StringUtil.isEmpty(speed_interger)) {
                        if (speed_interger.length() > 1) {
                            tv_speed_interger.setText(speed_interger);
                        } else {
                            tv_speed_interger.setText("0" + speed_interger);
                        }
                    } else {
                        tv_speed_interger.setText("00");
                    }
                    String speed_decimal = StringUtil.floatToDecimal(speed);
                    if (!StringUtil.isEmpty(speed_decimal)) {
                        // Keeps only the first character of the decimal text, so "45" shows as
                        // "4"; empty text shows "0".
                        tv_speed_decimal.setText(speed_decimal.substring(0, 1));
                    } else {
                        tv_speed_decimal.setText("0");
                    }
                    speedCircle.setSpeed(speed);
                }
            } else if (BroadcastCode.FIRST_RINGIND_BINDER.equals(action)) {
                // The binder's timeMil is multiplied by 1000 for the timer but formatted unscaled
                // for the label, e.g. 90 gives timer value 90000 and label text built from "90".
                RidingBinder ridingBinder = (RidingBinder) intent.getParcelableExtra("riding_binder");
                if (ridingBinder != null) {
                    mQiyuTimer.setmTime(ridingBinder.timeMil * 1000L);
                    updateDataView(ridingBinder);
                    tv_all_time.setText(StringUtil.getTimeFormateFromString(String.valueOf(ridingBinder.timeMil)));
                }
            } else if (BroadcastCode.AUTO_PAUSE.equals(action)) {
                // Re-reads the record status for the buttons and zeroes the speed unless the BLE
                // device is providing it.
                notifyUpdateView();
                if (!isbleData) {
                    clearSpeed();
                }
            } else if (EventBusCode.LISTER_RINGIND_BINDER.equals(action)) {
                RidingBinder ridingBinder = (RidingBinder) intent.getParcelableExtra("riding_binder");
                if (ridingBinder != null) {
                    updateDataView(ridingBinder);
                }
            }
        }
    };

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it reachable.
     * Message what 0 carries elapsed milliseconds in obj; other codes are ignored.
     */
    private static class TimeHandler extends Handler {
        WeakReference<RidingDataFragement> ridingDataFragment;

        TimeHandler(RidingDataFragement fragment) {
            this.ridingDataFragment = new WeakReference<RidingDataFragement>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RidingDataFragement theClass = ridingDataFragment.get();
            switch (msg.what) {
                case 0:
                    // obj must be a Long, or the cast throws; the value is divided by 1000 before
                    // formatting, e.g. 125000 becomes "125".
                    long time = (Long) msg.obj;
                    theClass.tv_all_time.setText(StringUtil.getTimeFormateFromString(String.valueOf(time / 1000)));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for GPS status events as early as onCreate; removal happens in onDestroy, so
        // the listener outlives onPause.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.addGpsStatusListener(this);

        // Registers under the class name; the same name is passed to getEggInfo so the reply is
        // routed back to handleEvent.
        mFunctionManager = FunctionManager.getInstance(mContext);
        mFunctionManager.registerCallback(this, RidingDataFragement.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("onResume()");
        // Listener is added here and removed in onPause, so BLE callbacks reach this fragment only
        // while it is resumed.
        mBleManager.addBleListener(mBleListenerAdapter);
        // 开始轮询计时
        mQiyuTimer.registTimer(mTimeHandler, getClass().getName());
        // Starts CSC reading only when it is not already running, so repeated resumes do not start
        // it twice.
        if (!mBleManager.isReadingData()) {
            mBleManager.startCSC();
        }
        // With a bound service, restores the elapsed time and statistics from the service snapshot
        // before the buttons are refreshed.
        if (mIService != null) {
            RidingBinder mBinder = null;
            try {
                mBinder = mIService.getRingBinder();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (mBinder != null) {

                tv_all_time.setText(StringUtil.getTimeFormateFromString(String.valueOf(mBinder.timeMil)));
                mQiyuTimer.setmTime(mBinder.timeMil * 1000L);
                updateDataView(mBinder);
            }

            try {
                // Status 11 restarts timer ticking; GPS mode 11 is set here and mode 22 in
                // onPause, bracketing the time the fragment is in the foreground.
                if (mIService.getRecordStatus() == 11) {
                    mQiyuTimer.onStart();
                }
                mIService.setGpsModle(11);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // Runs after the restore so the buttons and the device icon match the restored state.
        notifyUpdateView();
        updateDeviceConnectState();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i("onStart()");
        //接收信息
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_record");
        intentFilter.addAction("riding_no_finish_broadcast");
        intentFilter.addAction(BroadcastCode.REFRESH_RIDING_SPEED);
        intentFilter.addAction(BroadcastCode.REFRESH_RIDING_STATUS);
        intentFilter.addAction(BroadcastCode.AUTO_PAUSE);
        intentFilter.addAction(BroadcastCode.FIRST_RINGIND_BINDER);
        intentFilter.addAction(BroadcastCode.LISTER_RINGIND_BINDER);
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mBroadcastReceiver4UI, intentFilter);
            mReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e("onPause()");
        // Undoes onResume: stops timer ticks, GPS mode back to 22, BLE listener and CSC reading
        // off, and the speed is cleared so no stale value shows on return.
        mQiyuTimer.unregistTimer(getClass().getName());
        if (mIService != null) {
            try {
                mIService.setGpsModle(22);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mBleManager.removeBleListener(mBleListenerAdapter);
        mBleManager.stopCSC();
        clearSpeed();
    }

    // 初始化界面控件，注册监听器
    private void initViews(View v) {
        im_start = (ImageView) v.findViewById(R.id.im_start);
        im_start.setOnClickListener(this);

        im_pause = (ImageView) v.findViewById(R.id.im_pause);
        im_pause.setOnClickListener(this);

        im_stop = (ImageView) v.findViewById(R.id.im_stop);
        im_stop.setOnClickListener(this);
        tv_speed_type = (TextView) v.findViewById(R.id.tv_speed_type);
        tv_all_road = (TextView) v.findViewById(R.id.tv_all_road);
        tv_all_time = (TextView) v.findViewById(R.id.tv_all_time);
        tv_speed_interger = (TextView) v.findViewById(R.id.tv_speed_interger);
        tv_speed_decimal = (TextView) v.findViewById(R.id.tv_speed_decimal);
        im_gps_status = (ImageView) v.findViewById(R.id.im_gps_status);
        speedCircle = (SpeedCircle) v.findViewById(R.id.s_speed_circle);

        tv_avg_speed = (TextView) v.findViewById(R.id.tv_avg_speed);
        tv_max_speed = (TextView) v.findViewById(R.id.tv_max_speed);
        tv_elevation = (TextView) v.findViewById(R.id.tv_elevation);
        tv_cal = (TextView) v.findViewById(R.id.tv_cal);
        img_draging = (ImageView) v.findViewById(R.id.img_draging);
        img_draging.setOnClickListener(this);
        ly_ble_device = (LinearLayout) v.findViewById(R.id.ly_ble_device);
        ly_ble_device.setOnClickListener(this);
        img_ble_device = (ImageView) v.findViewById(R.id.img_ble_device);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates before calling super and then binds the views; the view fields stay null until
        // initViews runs here.
        mMainView = inflater.inflate(R.layout.fragment_main_data, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        initViews(mMainView);
        return mMainView;
    }

    /**
     * 更新Btn的状态
     */
    private void notifyUpdateView() {
        // If getRecordStatus throws, status stays 0 and the default case leaves the views
        // unchanged.
        if (mIService == null) {
            LogUtils.i("ServiceBinder is not available ");
        } else {
            int status = 0;
            try {
                status = mIService.getRecordStatus();
            } catch (RemoteException e) {
            }
            // Each status picks which buttons are visible and whether the timer runs: 11 shows
            // pause and stop and starts the animation and timer; 22 shows start only; 33 shows
            // start and stop; 44 and 55 show pause and stop, stop the animation and show a
            // persistent toast.
            switch (status) {
                case 11:
                    im_start.setVisibility(View.GONE);
                    im_pause.setVisibility(View.VISIBLE);
                    im_stop.setVisibility(View.VISIBLE);
                    // The pause button's drawable must be an AnimationDrawable, or this cast
                    // throws.
                    recordingTransition = (AnimationDrawable) im_pause.getDrawable();
                    recordingTransition.start();
                    mQiyuTimer.onStart();
                    dismissToastView();
                    break;
                case 22:
                    im_start.setVisibility(View.VISIBLE);
                    im_pause.setVisibility(View.GONE);
                    im_stop.setVisibility(View.GONE);
                    mQiyuTimer.onPause();
                    break;
                case 33:
                    im_start.setVisibility(View.VISIBLE);
                    im_pause.setVisibility(View.GONE);
                    im_stop.setVisibility(View.VISIBLE);
                    mQiyuTimer.onPause();
                    if (!isbleData) {
                        clearSpeed();
                    }
                    dismissToastView();
                    break;
                // Status 44 zeroes the speed unless a BLE device supplies it and shows the
                // auto-pause toast, which stays up until a later 11 or 33 dismisses it.
                case 44:
                    im_start.setVisibility(View.GONE);
                    im_pause.setVisibility(View.VISIBLE);
                    recordingTransition = (AnimationDrawable) im_pause.getDrawable();
                    recordingTransition.stop();
                    if (!isbleData) {
                        clearSpeed();

                    }
                    showUnDissMissToast("自动暂停中");
                    im_stop.setVisibility(View.VISIBLE);
                    mQiyuTimer.onPause();
                    break;
                // Status 55 keeps the speed as it is and shows the locating toast while the timer
                // is paused.
                case 55:
                    im_start.setVisibility(View.GONE);
                    im_pause.setVisibility(View.VISIBLE);
                    im_stop.setVisibility(View.VISIBLE);
                    recordingTransition = (AnimationDrawable) im_pause.getDrawable();
                    recordingTransition.stop();
                    showUnDissMissToast("定位中");
                    mQiyuTimer.onPause();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the broadcast "qiyu_switch_tab_broadcast" with the tab in "POSITION"; stop sends 0 and
     * the drag icon sends 1.
     */
    private void switchTab(int Position) {
        Intent intent = new Intent();
        intent.putExtra("POSITION", Position);
        intent.setAction("qiyu_switch_tab_broadcast");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Releases the receiver and the GPS and function-manager registrations made in onStart and
        // onCreate.
        mContext.unregisterReceiver(mBroadcastReceiver4UI);
        mReceiverRegistered = false;
        mLocationManager.removeGpsStatusListener(this);
        mFunctionManager.unregisterCallback(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_start:
                if (mIService != null) {

                    // Recording starts only with the GPS provider on; otherwise the dialog offers
                    // location settings. With a device connected its battery is read first, so
                    // onBatteryReceived can warn about a low level.
                    if (OtherHelper.isGPSProvided(mContext)) {
                        if (BleManager.getInstance().isBleConnected()) {
                            BleManager.getInstance().readBattery();
                        }
                        try {
                            // Start code 1 is used here; the unfinished-session dialog uses 2 and
                            // 3.
                            mIService.startRecord(1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        LogUtils.i(" - onClick(START_RECORD)");
                        sendBroadCast("regist_gps_onchange");
                    } else {
                        showAlertDialog();
                    }

                }
                break;
            // Checks run in order: BLE hardware, a stored device address, record status, same
            // user, Bluetooth enabled, bind flag, click rate; then the tap toggles scanning or
            // connecting.
            case R.id.ly_ble_device:
                // 点击连接设备，如果手机没开蓝牙，提示去开蓝牙，并判断当前uid绑定的设备
                // 正在记录时不允许连接；正在连接时再次点击则断开连接

                boolean isExit = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                if (!isExit) {
                    UIHelper.makeToast(mContext, R.string.ble_not_support, true);
                    return;
                }
                // Without a stored device address nothing is attempted and the not-bound toast is
                // shown.
                String address = PrefFactory.getBlePref().getDeviceAddress();
                if (TextUtils.isEmpty(address)) {
                    UIHelper.makeToast(mContext, R.string.ble_no_device_binded, true);
                    return;
                }
                if (mIService != null) {
                    // Connecting is refused during status 11 or 44; when a device already supplies
                    // data this check is skipped, so a tap can still act on the connection
                    // mid-ride.
                    if (!isbleData) {
                        int status = 0;
                        try {
                            status = mIService.getRecordStatus();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (status == 11 || status == 44) {
                            showToast("请在骑行结束或者暂停状态下连接鸟蛋");

                            return;
                        }
                    }
                    // When the stored binding belongs to a different user, the BLE preferences are
                    // cleared and the not-bound toast is shown.
                    if (!BleUtil.isSameUid()) {
                        BleUtil.clearBlePre();
                        UIHelper.makeToast(mContext, R.string.ble_no_device_binded, true);
                        return;
                    }

                    // With Bluetooth off the system enable request is shown instead of connecting.
                    if (mBleManager.isBleEnabled()) {

                        boolean isBind = PrefFactory.getBlePref().getIsBind();
                        if (!isBind) {

                            UIHelper.makeToast(mContext, R.string.ble_no_device_binded, true);
                            return;
                        }
                        // Uses BleManager's own rate check, separate from this class's
                        // isFastClick.
                        if (mBleManager.isFastClick()) {
                            UIHelper.makeToast(mContext, R.string.ble_device_forbid_frequently_operation, true);
                            return;
                        }
                        // With no device object yet, a tap toggles scanning: a second tap while
                        // searching stops the scan and the animation; results arrive in
                        // onDeviceScanned.
                        if (mBleManager.getBluetoothDevice() == null) {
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
                        } else {
                            // With a device object, a disconnect is done when
                            // needDisConnectedService asks for it; otherwise the tap toggles
                            // between a new connection attempt and cancelling the search.
                            if (mBleManager.needDisConnectedService()) {
                                mBleManager.disConnectBle();
                            } else {
                                if (mBleManager.getIsSearchingBle()) {
                                    mBleManager.setIsSearchingBle(false);
                                    stopConnectingAnimation();

                                    mBleManager.disConnectBle();
                                } else {
                                    startConnectingAnimation();
                                    mBleManager.setIsSearchingBle(true);
                                    mBleManager.setIsFastConnect(true);
                                    mBleManager.connectBle();

                                }
                            }
                        }

                    } else {
                        showBLEDialog();
                    }
                }

                break;
            case R.id.im_pause:
                // Pausing only calls the service; the button layout changes when a status
                // broadcast triggers notifyUpdateView.
                if (mIService != null) {
                    try {
                        mIService.pauseRecord();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.im_stop:
                if (mIService != null) {
                    // Repeat taps within 3 seconds get a toast; otherwise the timer is paused
                    // before the service commits the ride, and tab 0 is then requested.
                    if (isFastClick()) {
                        showToast("请勿重复点击");
                        return;
                    }
                    mQiyuTimer.onPause();
                    try {
                        mIService.pauseToCommit();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    switchTab(0);
                }
                break;
            case R.id.img_draging:
                switchTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * 正常能链接更新鸟蛋状态
     */
    private void updateConnectState(long time) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!BleManager.getInstance().isBleConnected()) {
                    UIHelper.makeToast(mContext, R.string.ble_connect_device_failed, true);
                    img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ble_egg_disconnect));
                }
            }
        }, time);
    }

    /**
     * 打开蓝牙
     */
    private void showBLEDialog() {
        // Asks the system to enable Bluetooth using the REQUEST_ENABLE_BT request code.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * 防止重复提交
     */
    public boolean isFastClick() {
        // Reports a repeat when less than 3000 ms have passed since the last accepted click.
        // Example: stamp 10000, now 11500, gap 1500, so true and the stamp is kept; at 14000 the
        // gap is 4000, so false and the stamp becomes 14000. A gap of zero or less, such as after
        // a clock change, counts as accepted.
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        long lastClickTime = mLastClickTime;
        if (0 < (currentClickTime - lastClickTime) && (currentClickTime - lastClickTime) < 3 * 1000) {
            flag = true;
        } else {
            mLastClickTime = currentClickTime;
            flag = false;
        }
        return flag;
    }

    /**
     * bleListener Callback
     */
    BleListener.BleListenerAdapter mBleListenerAdapter = new BleListener.BleListenerAdapter() {
        @Override
        public void onWheelMeasurementReceived(final float speed, final float distance, final float totalDistance) {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unit conversion and formatting happen in onMeasurementReceived; GPS
                        // broadcasts stop touching the speed readout only once isbleData is true.
                        onMeasurementReceived(speed, distance, totalDistance);
                    }
                });
            }
        }

        @Override
        public void onStopRidingReceived() {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Device reports that riding stopped, so the speed readout and the circle
                        // are zeroed.
                        tv_speed_interger.setText("00");
                        tv_speed_decimal.setText("0");
                        speedCircle.setSpeed(0);

                    }
                });
            }
        }

        @Override
        public void onConnectionStateChangeReceived(final int state) {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Disconnection hands the speed readout back to GPS broadcasts and
                        // relabels it as GPS speed.
                        if (state == BluetoothProfile.STATE_DISCONNECTED) {
                            isbleData = false;
                            LogUtils.e("  BluetoothProfile.STATE_DISCONNECTED ");
                            tv_speed_type.setText("速度(GPS)");
                            img_ble_device.setImageDrawable(mContext.getResources().getDrawable(
                                    R.drawable.ble_egg_disconnect));
                            UIHelper.makeToast(mContext, R.string.ble_device_disconnected, true);
                            clearSpeed();
                        } else if (state == BluetoothProfile.STATE_CONNECTING) {
                            LogUtils.e("  BluetoothProfile.STATE_CONNECTING ");

                        } else if (state == BluetoothProfile.STATE_CONNECTED) {
                            // Connection makes the device the speed source, ends the searching
                            // state, and starts CSC reading 5000 ms later if it is not already
                            // reading.
                            isbleData = true;
                            BleManager.getInstance().setIsSearchingBle(false);
                            LogUtils.e("  BluetoothProfile.STATE_CONNECTED ");
                            tv_speed_type.setText("速度(鸟蛋)");
                            img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ble_egg_connect));
                            UIHelper.makeToast(mContext, R.string.ble_device_connected, true);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mBleManager.isReadingData()) {
                                        mBleManager.startCSC();
                                    }
                                }
                            }, 5000);
                        }
                    }
                });
            }
        }


        @Override
        public void onNBConfigFinishedReceived() {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                LogUtils.e(" _ onNBConfigFinishedReceived()");
                String model = PrefFactory.getBlePref().getDeviceModel();
                int hardVersion = PrefFactory.getBlePref().getDeviceHard();
                if (!StringUtil.isEmpty(model) && hardVersion != 0) {
                    mFunctionManager.getEggInfo(model, hardVersion, RidingDataFragement.class.getName());
                }
            }
        }

        @Override
        public void onDeviceVersionReceived(int softMajor, int softMinor, final boolean isUpdate, final boolean isUpdateFromLocal) {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only when the device reports that an update exists.
                        if (isUpdate) {
                            showUpdateDialog(isUpdateFromLocal);
                        }
                    }
                });
            }
        }

        @Override
        public void onInRidingStateReceived() {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.makeToast(mContext, R.string.ble_sync_finished, true);
                        dismissProgressBar();
                    }
                });
            }
        }

        @Override
        public void onAuthenticateResultReceived(final PacketParser.AuthenticateErrorCode authenticateErrorCode) {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inconsistent and no-bind results show the same dialog, whose confirm
                        // disconnects and clears the stored binding; an OK result does nothing.
                        switch (authenticateErrorCode) {
                            case AUTHENTICATE_OK:
                                break;
                            case AUTHENTICATE_INCONSISTENT:
                                final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(getActivity());
                                dialog.setNotNeedTitle()
                                        .setContentText(RidingDataFragement.this.getResources().getString(R.string.ble_already_unbind))
                                        .setComfirmText("确定")
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BleManager.getInstance().disConnectBle();
                                                BleUtil.clearBlePre();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            case AUTHENTICATE_NO_BIND:
                                final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(getActivity());
                                builderNoBind.setNotNeedTitle()
                                        .setContentText(RidingDataFragement.this.getResources().getString(R.string.ble_already_unbind))
                                        .setComfirmText("确定")
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BleManager.getInstance().disConnectBle();
                                                BleUtil.clearBlePre();
                                                builderNoBind.dismiss();
                                            }
                                        })
                                        .show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }

        @Override
        public void onBatteryReceived(final int value) {
            if (getActivity() != null && isTopActivity() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Values below 10 open a centred 234 by 140 dp popup, e.g. 9 shows it and
                        // 10 does not; its OK button only dismisses it.
                        if (value < 10) {
                            final QiyuBasePopupWindow popwindow = new QiyuBasePopupWindow(mContext,
                                    R.layout.dialog_egg_low_battery_success_view, UIHelper.dip2px(mContext, 234),
                                    UIHelper.dip2px(mContext, 140));
                            popwindow.showAtLocation(getActivity().getWindow().getDecorView(),
                                    Gravity.CENTER, 0, 0);
                            popwindow.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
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
    };


    /**
     * 根据车轮测量数据更新速度显示
     */
    private void onMeasurementReceived(float speed, float distance, float totalDistance) {
        LogUtils.d("speed :" + speed + " distance: " + distance + " totalDistance:" + totalDistance);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The unit setting is stored as a string and parsed, falling back to the service default;
        // text that is not a number makes parseInt throw.
        int unit = Integer.parseInt(preferences.getString(BleService.SETTINGS_UNIT, String.valueOf(BleService.SETTINGS_UNIT_DEFAULT)));
        switch (unit) {
            case BleService.SETTINGS_UNIT_KM_H:
                // Multiplies by 3.6, the metres-per-second to kilometres-per-hour factor, e.g. 5
                // becomes 18; any other unit leaves the value unchanged.
                speed = speed * 3.6f;
                LogUtils.i("SETTINGS_UNIT_KM_H speed:" + speed);
                break;
            default:
                break;
        }
        // The integer and first decimal digit are formatted separately and the circle receives the
        // converted speed.
        tv_speed_interger.setText(StringUtil.getDoubleString(StringUtil.doubleToInt((double) speed)
                + ""));
        tv_speed_decimal.setText(StringUtil.doubleToDecimal1((double) speed) + "");
        speedCircle.setSpeed(speed);
    }

    /**
     * 更新界面
     */
    private void updateDataView(RidingBinder ridingBinder) {
        if (ridingBinder != null) {
            String curr = ridingBinder.toString();
            LogUtils.i(" - updateDataView() ridingbinder :" + curr);

            // Distance is divided by 1000 and shown with two decimals, e.g. 12340 becomes "12.34".
            tv_all_road.setText(String.format("%.2f", Arith.div(ridingBinder.distance, 1000.0)));
            // Average and maximum speed are scaled by 3.6 before display, e.g. 5.0 shows as
            // "18.00".
            double speed_avg = Arith.mul(ridingBinder.avg, 3.6);
            double speed_max = Arith.mul(ridingBinder.speed_max, 3.6);

            tv_avg_speed.setText(String.format("%.2f", speed_avg));
            tv_max_speed.setText(String.format("%.2f", speed_max));
            tv_cal.setText(String.format("%.2f", ridingBinder.kcal));
            tv_elevation.setText(String.format("%.2f", ridingBinder.altitude));

        }
    }

    /**
     * 恢复UI默认值
     */
    private void clearData() {
        // Resets every label, sets the timer to zero and pauses it; used when a ride finishes or a
        // new one is started from the session dialog.
        tv_speed_interger.setText("00");
        tv_speed_decimal.setText("0");
        tv_all_time.setText("00:00:00");
        tv_all_road.setText("0.00");
        tv_avg_speed.setText("0.0");
        tv_max_speed.setText("0.00");
        tv_cal.setText("0.00");
        tv_elevation.setText("0");
        mQiyuTimer.setmTime(0L);
        mQiyuTimer.onPause();
        speedCircle.setSpeed(0);
    }

    /**
     * 只清空速度
     */
    private void clearSpeed() {
        // Zeroes only the speed digits and the circle, leaving time and ride totals intact.
        tv_speed_interger.setText("00");
        tv_speed_decimal.setText("0");
        speedCircle.setSpeed(0);
    }

    private void showAlertDialog() {
        // The negative button carries the enable action: it opens location settings and falls back
        // to general settings when no activity handles that; a second failure is ignored. The
        // positive button only dismisses.
        final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(getActivity());
        dialog.setTitleText("GPS未开启")
                .setContentText("请开启GPS，获取精确的记录")
                .setNegativeText("开启")
                .setPositiveText("取消")
                .setImageView(R.drawable.gps_white_icomn)
                .setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                            intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                            try {
                                getActivity().startActivity(intent);
                            } catch (Exception ignored2) {
                            }
                        }
                        dialog.dismiss();
                    }
                }).setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    public void showRidingSessionBoxAlertDialog() {
        // Asks how to handle an unfinished ride: the negative button continues with start code 3,
        // the positive button restarts with code 2, broadcasts "riding_start_new_broadcast" and
        // clears the screen.
        final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(getActivity());
        dialog.setTitleText("上次骑行未结束")
                .setNegativeText("继续骑行")
                .setPositiveText("重新开始")
                .setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mIService.startRecord(3);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        notifyUpdateView();
                        dialog.dismiss();
                    }
                })
                .setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mIService.startRecord(2);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        sendBroadCast("riding_start_new_broadcast");
                        clearData();
                        notifyUpdateView();
                        dialog.dismiss();
                    }

                })
                .show();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Counts satellites by walking the iterator, then picks an icon: 0 gives zero, 1–2 one,
        // 3–5 two, 6–9 three, 10 or more four; e.g. 7 selects the three icon.
        GpsStatus status = mLocationManager.getGpsStatus(null);
        int maxSatellites = 0;
        Iterable<GpsSatellite> allSatellites = status.getSatellites();
        Iterator<GpsSatellite> it = allSatellites.iterator();

        // 通过遍历统计卫星数量

        while (it.hasNext()) {
            it.next();
            maxSatellites++;
        }

        if (mContext != null) {
            if (maxSatellites <= 0) {
                im_gps_status.setImageDrawable((mContext.getResources().getDrawable(R.drawable.ic_gps_zero)));
            } else if (maxSatellites < 3) {
                im_gps_status.setImageDrawable((mContext.getResources().getDrawable(R.drawable.ic_gps_one)));
            } else if (3 <= maxSatellites && maxSatellites < 6) {
                im_gps_status.setImageDrawable((mContext.getResources().getDrawable(R.drawable.ic_gps_two)));
            } else if (6 <= maxSatellites && maxSatellites < 10) {
                im_gps_status.setImageDrawable((mContext.getResources().getDrawable(R.drawable.ic_gps_three)));
            } else if (maxSatellites >= 10) {
                im_gps_status.setImageDrawable((mContext.getResources().getDrawable(R.drawable.ic_gps_four)));
            }
        }
    }

    /**
     * 升级到最新的固件
     */
    private void showUpdateDialog(boolean isUpdateFromLocal) {
        // Uses the firmware description from the model info stored in handleEvent, or empty text
        // when it is missing.
        EggModel4Json model4Json = BleManager.getInstance().getModel4Json();
        String str = "";
        if (model4Json != null && !TextUtils.isEmpty(model4Json.description)) {
            str = model4Json.description;
        }

        final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(mContext);
        // The dialog cannot be cancelled and has only the confirm button; confirm disconnects the
        // device and opens DfuActivity in a new task.
        dialog.hideNegative();
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.ble_dfu_update_prompt)).setContentText(str)
                .setPositiveText("确定").setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BleManager.getInstance().disConnectBle();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(mContext, DfuActivity.class);
                RidingDataFragement.this.startActivity(intent);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * bg_egg_icon must be an AnimationDrawable for this cast; the animation plays while scanning
     * or connecting.
     */
    private void startConnectingAnimation() {
        LogUtils.d("startConnectingAnimation");
        img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_egg_icon));
        AnimationDrawable eggTransition = (AnimationDrawable) img_ble_device.getDrawable();
        eggTransition.start();
    }

    /**
     * Swapping in the disconnected icon takes the animation off screen.
     */
    private void stopConnectingAnimation() {
        LogUtils.d("stopConnectingAnimation");
        img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ble_egg_disconnect));

    }

    /**
     * 更新设备连接的状态
     */
    private void updateDeviceConnectState() {
        // Connected sets device speed and the connected icon; searching only restarts the
        // animation and leaves isbleData and the label unchanged; otherwise it falls back to GPS
        // speed.
        if (BleManager.getInstance().isBleConnected()) {
            img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ble_egg_connect));
            tv_speed_type.setText("速度(鸟蛋)");
            isbleData = true;
        } else if (BleManager.getInstance().getIsSearchingBle()) {
            startConnectingAnimation();
        } else {
            img_ble_device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ble_egg_disconnect));
            tv_speed_type.setText("速度(GPS)");
            isbleData = false;
        }


    }

    /**
     * 设备扫描到，就开始绑定设备
     */
    @Override
    public void onDeviceScanned(BluetoothDevice device, String deviceName) {
        // Stores the found device in BleManager and binds the service, so the next tap on the
        // device row takes the branch that has a device object.
        BleManager.getInstance().setBluetoothDevice(device);
        BleManager.getInstance().setDeviceName(deviceName);
        BleManager.getInstance().bindService();
    }


    @Override
    public void handleEvent(int count, QiyuResponse res) {
        // Continues only when analyzeAsyncResultCodeNoShow accepts the response; only
        // FIRMWARE_UPDATE replies from FunctionResponse are handled.
        if (analyzeAsyncResultCodeNoShow(count, res)) {
            JsonResponse jr = res.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = res.getResponseEvent();
            LogUtils.i(" - JsonResponse " + jr);
            LogUtils.i(" - responseCode " + responseCode);
            LogUtils.i(" -type " + type);

            if (res instanceof FunctionResponse) {
                switch (type) {
                    //设备型号信息
                    case FunctionResponse.FIRMWARE_UPDATE:
                        // Parses the response into EggModel4Json and stores it only when the
                        // result code equals the empty string.
                        if (responseCode.equals("")) {
                            EggModel4Json model4Json = new Gson().fromJson(res.getResponseContent().toString(), new TypeToken<EggModel4Json>() {
                            }.getType());
                            LogUtils.d("Model4Json: " + model4Json);
                            mBleManager.setModel4Json(model4Json);

                            // If parsing a stored version throws, the parse that failed and any
                            // after it keep 0, e.g. a bad minor keeps the parsed major and sends
                            // minor 0.
                            int softMajor = 0;
                            int softMinor = 0;
                            try {
                                softMajor = Integer.parseInt(PrefFactory.getBlePref().getDeviceSoftMajor());
                                softMinor = Integer.parseInt(PrefFactory.getBlePref().getDeviceSoftMinor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mBleManager.updateDeviceVersion(softMajor, softMinor);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
