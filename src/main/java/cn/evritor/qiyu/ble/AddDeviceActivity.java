/*
 * Lists nearby Bluetooth LE devices that pass an advertisement filter and connects to the one the
 * user taps, then reacts to the connection, bind and authentication events that follow. Scanning
 * runs for up to 30 seconds, started from onResume or the search icon and stopped in onPause; scan
 * results are filtered on the UI thread and merged into LeDeviceListAdapter. A tap hands the
 * chosen device to the shared BleManager singleton, starts a pause timer whose handler reports a
 * connection timeout, and shows a progress dialog the user cannot dismiss. The BleListenerAdapter
 * callbacks, registered only between onResume and onPause, end in a bind-success popup, a move to
 * BindDeviceActivity or DfuActivity, or closing the screen.
 */
package cn.evritor.qiyu.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.ble.scanner.ExtendedBluetoothDevice;
import cn.evritor.qiyu.ble.scanner.ScannerServiceParser;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuPauseTimer;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.evritor.qiyu.widget.QiyuBasePopupWindow;

import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AddDeviceActivity extends BaseActivity {

    /**
     * Shared timer instance built with a 30000 ms period; it is started on a device tap, and its
     * handler is registered in onResume and unregistered in onPause under this class's name.
     */
    private QiyuPauseTimer mQiyuPauseTimer;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True while a scan is running; the search icon uses it to decide whether a click stops or
     * starts scanning.
     */
    private boolean mScanning;
    /**
     * Used only to post the delayed stop of a scan, so scanLeDevice can clear every pending
     * message on it without touching anything else.
     */
    private Handler mHandler;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Scan length in milliseconds: 30 seconds after each start the posted runnable stops the scan.
     */
    private static final long SCAN_PERIOD = 30000;

    private ListView mListView;
    private LinearLayout mNoDeviceAvaiableLayout;
    private ImageView mSearchImage;

    /**
     * Passed with mUuid to ScannerServiceParser.decodeDeviceAdvData for every scanned packet.
     */
    private boolean mDiscoverableRequired = true;
    private UUID mUuid;
    private LeDeviceListAdapter mLeDeviceListAdapter;

    /**
     * Set once the user taps a device; from then on onLeScan drops every result, so the list stays
     * fixed while the connection is attempted.
     */
    private boolean mIsStopScan = false;
    /**
     * Set only when a STATE_CONNECTED event arrives; onWechatServiceReadyReceived moves on to
     * BindDeviceActivity only if it is true.
     */
    private boolean mIsConnected = false;

    private boolean mIsBind = false;    //是否已经绑定
    private boolean mIsNewBind = false;    //新添加的设备是否已绑定

    /**
     * Set when authentication says the device belongs to another account, so a later disconnect
     * event only dismisses the progress dialog instead of showing the disconnect alert.
     */
    private boolean mIsBindInconsistent;//绑定不一致

    /**
     * Set when the user confirms the low-battery dialog; like mIsBindInconsistent, it silences the
     * disconnect alert for the disconnect that follows.
     */
    private boolean mIsLowBatteryForbidBind = false;//电量过低禁止绑定

    private final static boolean DEVICE_IS_BONDED = true;
    /**
     * Every scanned device is added with this value as its bonded flag.
     */
    private final static boolean DEVICE_NOT_BONDED = false;

    private BleManager mBleManager;

    private ExtendedBluetoothDevice mExtendedBluetoothDevice;

    /**
     * Receives the pause timer's messages; message 1 is treated as a connection timeout.
     */
    private final PauseDetectHandler mPauseDetectHandler = new PauseDetectHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_egg);
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        mQiyuPauseTimer = QiyuPauseTimer.getInStance(30000L);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mBleManager = BleManager.getInstance();

        initView();
         mLeDeviceListAdapter = new LeDeviceListAdapter();
         mListView.setAdapter(mLeDeviceListAdapter);
         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The adapter position maps directly to the index in its backing list, because
                 // getItemId returns the position itself.
                 ExtendedBluetoothDevice extendedBluetoothDevice = mLeDeviceListAdapter.getDevice(position);
                 if (extendedBluetoothDevice == null)
                     return;
                 mExtendedBluetoothDevice = extendedBluetoothDevice;
                 mIsStopScan = true;
				// BleManager needs both the device and its advertised name set before a connection
				// is requested.
				BleManager.getInstance().setBluetoothDevice(extendedBluetoothDevice.device);
                BleManager.getInstance().setDeviceName(extendedBluetoothDevice.name);
                mBleManager.setIsFastConnect(false);
                // With the service already bound the connection starts at once; otherwise only
                // bindService is called here.
                if (BleManager.getInstance().isServiceConnected()) {
                    BleManager.getInstance().connectBle(extendedBluetoothDevice.name);

                } else {
                    BleManager.getInstance().bindService();
                }

                // Starting the timer after the connect request arms the timeout that
                // PauseDetectHandler reports as a failed connection.
                mQiyuPauseTimer.onStart();
                showCantTouchDissmissProgressDialog("连接中,请稍后...");
			}
		});
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.lv_ble_device_list);
        mNoDeviceAvaiableLayout = (LinearLayout) findViewById(R.id.f_no_device_avaiable);
        mSearchImage = (ImageView) findViewById(R.id.iv_search);
        mSearchImage.setVisibility(View.VISIBLE);
        mSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while Bluetooth is off asks the user to enable it instead of scanning.
                if (mBluetoothAdapter.isEnabled()) {
                    if (mScanning) {
                        scanLeDevice(false);
                    } else {
                        scanLeDevice(true);
                    }
                } else {
                    showBLEDialog();
                }
            }
        });
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        mServiceTitle.setText("添加设备");
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Registration happens on every resume and is undone in onPause, so timeout messages reach
        // this screen only while it is in front.
        mQiyuPauseTimer.registTimer(mPauseDetectHandler, getClass().getName());
        // ensures Bluetooth is enabled on the device
        if (!mBluetoothAdapter.isEnabled()) {
            showBLEDialog();
        }

        // Each resume starts a fresh 30 second scan; the listener is added only for the visible
        // period and removed again in onPause.
        scanLeDevice(true);
        mBleManager.addBleListener(mBleListenerAdapter);
    }

    private void showBLEDialog(){
        // The system shows its own enable-Bluetooth prompt; the answer comes back in
        // onActivityResult under REQUEST_ENABLE_BT.
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    public boolean isTopActivity() {
        //noinspection deprecation
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Compares the class name of the top activity in the most recent running task with this
        // class; for example, if BindDeviceActivity is already on top the result is false and the
        // listener callbacks below do nothing.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String topActivity = AddDeviceActivity.class.getName();  // 获取类名
        LogUtils.d("TopActivity: " + cn.getClassName());
        LogUtils.d("Activity name: " + topActivity);
        // If either name is empty the answer is false rather than a match.
        if(!TextUtils.isEmpty(topActivity) && !TextUtils.isEmpty(cn.getClassName()))
            return topActivity.equals(cn.getClassName());
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Refusing to enable Bluetooth closes the screen, since scanning cannot work without it;
        // every other result is passed to the superclass.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the scan here also cancels the pending 30 second stop and marks every listed
        // device as having no signal reading.
        scanLeDevice(false);
        mBleManager.removeBleListener(mBleListenerAdapter);
        mQiyuPauseTimer.unregistTimer(getClass().getName());
    }

    private void scanLeDevice(final boolean enable) {
        // Clearing all pending messages cancels the stop posted by an earlier start, so each start
        // gets a full SCAN_PERIOD and a manual stop leaves no stale runnable behind.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timed stop does the same cleanup as a manual stop but does not reveal
                    // the no-device layout.
                    mScanning = false;
                    stopSearchAnim();
                    stopLeScan();
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            startSearchAnim();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            // The no-device layout is shown only on a manual or lifecycle stop with an empty list;
            // onLeScan hides it again as soon as a device is accepted.
            if(mLeDeviceListAdapter.getCount() == 0){
                mNoDeviceAvaiableLayout.setVisibility(View.VISIBLE);
            }
            stopSearchAnim();
            stopLeScan();
        }
        invalidateOptionsMenu();
    }

    private void startSearchAnim(){
        // The rotation animation with a linear interpolator turns the search icon at a steady
        // speed for as long as scanning lasts.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.imageview_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mSearchImage.startAnimation(operatingAnim);
    }

    private void stopSearchAnim(){
        mSearchImage.clearAnimation();
    }

    private void stopLeScan() {
        LogUtils.d("stopLeScan");
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Once scanning ends the stored signal values are no longer fresh, so they are cleared to
        // NO_RSSI.
        updateNoRssiDeviceState();
    }

    private void updateNoRssiDeviceState() {
        // getLeDeviceList returns the adapter's own list, so setting rssi here changes the entries
        // the list view draws.
        ArrayList<ExtendedBluetoothDevice> deviceList = mLeDeviceListAdapter.getLeDeviceList();

        Iterator<ExtendedBluetoothDevice> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            // With NO_RSSI every row's signal icon is drawn at level 0 until a new scan reports
            // the device again.
            iterator.next().rssi = NO_RSSI;
        }
        mLeDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

        /**
         * Holds the devices accepted by the scan filter, in discovery order, and draws each one
         * with an icon, name, address and signal level.
         */
        private class LeDeviceListAdapter extends BaseAdapter {
            private ArrayList<ExtendedBluetoothDevice> mLeDevices;
            private LayoutInflater mInflator;

            public LeDeviceListAdapter() {
                super();
                mLeDevices = new ArrayList<>();
                mInflator = getLayoutInflater();
            }

            public void addDevice(ExtendedBluetoothDevice device) {
                // A repeat report is found with indexOf, so matching relies on
                // ExtendedBluetoothDevice.equals; a match keeps its place in the list and only
                // takes the newer rssi.
                int indexInNotBonded = mLeDevices.indexOf(device);
                if (indexInNotBonded >= 0) {
                    ExtendedBluetoothDevice previousDevice = mLeDevices.get(indexInNotBonded);
                    previousDevice.rssi = device.rssi;
                    notifyDataSetChanged();
                } else {
                    // A device not seen before goes to the end of the list, so rows never reorder
                    // by signal strength.
                    mLeDevices.add(device);
                    notifyDataSetChanged();
                }
            }

            public ExtendedBluetoothDevice getDevice(int position) {
                return mLeDevices.get(position);
            }

            public void clear() {
                mLeDevices.clear();
            }

            @Override
            public int getCount() {
                return mLeDevices.size();
            }

            @Override
            public Object getItem(int i) {
                return mLeDevices.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                // General ListView optimization code.
                if (view == null) {
                    view = mInflator.inflate(R.layout.item_ble_device, null);
                    viewHolder = new ViewHolder();
                    viewHolder.deviceIcon = (ImageView) view.findViewById(R.id.img_ble_device_icon);
                    viewHolder.deviceName = (TextView) view.findViewById(R.id.tv_ble_device_name);
                    viewHolder.deviceArrow = (ImageView)view.findViewById(R.id.img_ble_device_arrow);
                    viewHolder.deviceAddress = (TextView)view.findViewById(R.id.tv_ble_device_address);
                    viewHolder.deviceRssi = (ImageView) view.findViewById(R.id.tv_ble_rssi);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                ExtendedBluetoothDevice extendedBluetoothDevice = mLeDevices.get(i);
                LogUtils.d("extendedBluetoothDevice: " + extendedBluetoothDevice.toString());
                // Both branches set the same drawable, so deviceType currently has no visible
                // effect on the icon.
                switch (extendedBluetoothDevice.deviceType){
                    case 1:
                        viewHolder.deviceIcon.setImageResource(R.drawable.ble_egg_disconnect);
                        break;
                    default:
                        viewHolder.deviceIcon.setImageResource(R.drawable.ble_egg_disconnect);
                        break;
                }

                // The name comes from the BluetoothDevice rather than from the name decoded from
                // the advertisement; a null or empty name shows the "unknown device" text.
                final String deviceName = extendedBluetoothDevice.device.getName();
                if (deviceName != null && deviceName.length() > 0) {
                    viewHolder.deviceName.setText(deviceName);
                }
                else {
                    viewHolder.deviceName.setText("未知设备");
                }
                final String deviceAddress = extendedBluetoothDevice.address;
                if(deviceAddress != null && deviceAddress.length() > 0){
                    viewHolder.deviceAddress.setText(deviceAddress);
                }


                if (extendedBluetoothDevice.rssi != NO_RSSI) {
                    int rssi = extendedBluetoothDevice.rssi;
                    // Maps rssi from the range -127 to 20 onto an image level from 0 to 100; for
                    // example, rssi -60 gives 100 * 67 / 147 = 45.58, truncated to level 45, and
                    // -127 gives level 0.
                    rssi = (int)(100F * (127F + rssi) / 147F);
                    viewHolder.deviceRssi.setImageLevel(rssi);

                } else {
                    // NO_RSSI rows, which is every row after a scan stops, show the lowest signal
                    // level.
                    viewHolder.deviceRssi.setImageLevel(0);
                }
                return view;
            }

            public ArrayList<ExtendedBluetoothDevice> getLeDeviceList() {
                return mLeDevices;
            }
        }

    /**
     * Callbacks from BleManager for the selected device; each one that changes the UI posts its
     * work with runOnUiThread.
     */
    BleListener.BleListenerAdapter mBleListenerAdapter = new BleListener.BleListenerAdapter() {

        @Override
        public void onConnectionStateChangeReceived(final int status) {
            // Events are ignored when another activity is on top or this one is closing, so a
            // connection made from here does not drive dialogs on a different screen.
            if (isTopActivity() == false || isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("蓝牙意外断开连接，请重新搜索并绑定设备");
                    // Bind-inconsistent and low-battery paths have already told the user and
                    // closed the screen, so the disconnect they cause needs no second alert.
                    if (mIsBindInconsistent || mIsLowBatteryForbidBind) {
                        dismissProgressBar();
                        return;
                    }

                    if (status == BluetoothProfile.STATE_DISCONNECTED) {
                        dismissProgressBar();
                        // The connection attempt has an outcome at this point, so the pause timer
                        // set up on the tap is shut down before the alert is shown.
                        mQiyuPauseTimer.onDestory();
                        final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
                        // The alert's confirm button closes the screen; the user must come back
                        // and scan again to retry.
                        builderNoBind.setNotNeedTitle().setContentText("蓝牙意外断开连接，请重新搜索并绑定设备").setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builderNoBind.dismiss();
                                finish();
                            }
                        }).show();
                    } else if (status == BluetoothProfile.STATE_CONNECTED) {
                        mIsConnected = true;
                        // Marks the connection so the wechat-ready callback can proceed, and tells
                        // BleManager that searching is over.
                        BleManager.getInstance().setIsSearchingBle(false);
                        LogUtils.e("  BluetoothProfile.STATE_CONNECTED ");
                    }
                }
            });
        }

        @Override
        public void onBindStateReceived(final PacketParser.BindState bindState) {
            if (isTopActivity() == false || isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                 switch(bindState){
                     case BIND_STATE_STOP:
                         // A finished bind shows the success popup, whose OK button closes this
                         // screen.
                         mIsNewBind = true;
                         dismissProgressBar();
                         showBindSuccess();
                         break;
                     case BIND_STATE_TIME_OUT:
                         // On timeout only the progress dialog goes away and a toast asks the user
                         // to retry; the screen stays open.
                         dismissProgressBar();
                         UIHelper.makeToast(mContext, "绑定超时，请重试", false);
                     default:
                         break;
                 }
              }
            });
        }


        @Override
        public void onWechatServiceReadyReceived() {
            if (isTopActivity() == false || isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {

                   @Override
                   public void run() {
                       // Both the pause timer and the progress dialog are ended whether or not a
                       // connection was recorded.
                       mQiyuPauseTimer.onDestory();
                       dismissProgressBar();
                       if (mIsConnected) {
                           // The device name from the tapped list entry is passed on under the
                           // "deviceName" extra, and this screen finishes so Back does not return
                           // to the scan list.
                           Intent intent = new Intent(mContext, BindDeviceActivity.class);
                           intent.putExtra("deviceName", mExtendedBluetoothDevice.name);
                           startActivity(intent);
                           finish();
                       }
                   }
                 });
               }


        @Override
        public void onAuthenticateResultReceived(final PacketParser.AuthenticateErrorCode authenticateErrorCode) {
            if (isTopActivity() == false || isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                switch(authenticateErrorCode){
                    case AUTHENTICATE_OK:
                        dismissProgressBar();
                        // An already bound device shows the same success popup as a new bind.
                        mIsBind = true;
                        showBindSuccess();
                        LogUtils.d("AUTHENTICATE_OK");
                        break;
                    case AUTHENTICATE_INCONSISTENT:
                        // The flag is set before finish so the disconnect that follows skips its
                        // alert.
                        mIsBindInconsistent = true;
                        LogUtils.d("AUTHENTICATE_INCONSISTENT");
                        // Passing 2000 as the duration is handled by the Toast class itself, not
                        // as a literal millisecond count.
                        Toast.makeText(getBaseContext(), "鸟蛋已经绑定其他账户", 2000).show();
                        finish();
                        break;
                    case AUTHENTICATE_EMPTY:
                        // Empty and no-bind results are only logged; the connection flow continues
                        // through the other callbacks.
                        LogUtils.d("AUTHENTICATE_EMPTY");
                        break;
                    case AUTHENTICATE_NO_BIND:
                        LogUtils.d("AUTHENTICATE_NO_BIND");
                        break;
                    default:
                        break;
                    }
                }
            });
        }

        private void showBindSuccess(){
            // A 234 by 168 dp popup, converted to pixels for the current screen, is centred on the
            // window; its OK button dismisses it and closes the screen.
            final QiyuBasePopupWindow popwindow = new QiyuBasePopupWindow(mContext, R.layout.dialog_egg_bund_success_view, UIHelper.dip2px(mContext, 234), UIHelper.dip2px(mContext, 168));
            popwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL, 0, 0);
            popwindow.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popwindow.dismiss();
                    finish();
                }
            });
        }
        @Override
        public void onFirstVersionUpdateReceived() {
            // Unlike the callbacks above, this one and the low-battery one check only isFinishing,
            // not whether this activity is on top.
            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The link is dropped before opening DfuActivity with isFirstVersion set to
                    // true, and this screen finishes.
                    mBleManager.disConnectBle();
                    Intent intent = new Intent();
                    intent.setClass(mContext, DfuActivity.class);
                    intent.putExtra("isFirstVersion", true);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onBatteryLowLevelForbidBindUnbindReceived() {
            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressBar();
                    final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
                    // The dialog cannot be cancelled, so the only way out is the confirm button,
                    // which disconnects and closes the screen.
                    builderNoBind.setCancelable(false);
                    builderNoBind.setNotNeedTitle().setContentText("鸟蛋电量过低，请更换电池").setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before disconnecting so the disconnect callback that follows
                            // only dismisses the progress dialog.
                            mIsLowBatteryForbidBind = true;
                            mBleManager.disConnectBle();
                            builderNoBind.dismiss();
                            finish();
                        }
                    }).show();
                }
            });
        }
    };

    /**
     * Lite Scan
     *
     * @see BluetoothAdapter.LeScanCallback#onLeScan(android.bluetooth.BluetoothDevice, int, byte[])
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // After a tap, results are dropped here without stopping the scan itself; the scan
            // ends at the timeout or in onPause.
            if (mIsStopScan) {
                return;
            }

            // Results are handled with runOnUiThread because they touch the adapter, the list and
            // the no-device layout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice scannedDevice = device;
                    try {
                        if (scannedDevice != null) {
                            final String address = device.getAddress();
                            // The stored address and bind flag come from the app's BLE
                            // preferences, read again for every packet.
                            final String bindAddress = PrefFactory.getBlePref().getDeviceAddress();
                            final boolean isBind = PrefFactory.getBlePref().getIsBind();

                            //地址已经绑定，则不再显示
                            if (!TextUtils.isEmpty(address)
                                    && !TextUtils.isEmpty(bindAddress)
                                    && address.equalsIgnoreCase(bindAddress)
                                    && isBind) {

                                // Skips the device the user already owns: its address matches the
                                // stored one ignoring case and the stored bind flag is true.
                                LogUtils.d("Address : " + address + " has bind.");
                                return;
                            }

                            final String companyInfo = ScannerServiceParser.getCompanyInfo(scanRecord);
                            final String name = ScannerServiceParser.decodeDeviceName(scanRecord);
                            final int type;
                            // Only devices that pass isAvaiableDevice are listed; anything else,
                            // including one with a different name and no matching company info, is
                            // silently ignored.
                            if (isAvaiableDevice(scanRecord, companyInfo, name)) {
                                if (isFirstVersionDeviceName(name)) {
                                    // A device advertising the name "Egg One" is given type 1
                                    // without consulting the company info.
                                    type = 1;
                                } else {
                                    type = ScannerServiceParser.getDeviceType(companyInfo);
                                }
                                final ExtendedBluetoothDevice extendedBluetoothDevice =
                                        new ExtendedBluetoothDevice(device, name, rssi, DEVICE_NOT_BONDED, type, address);

                                // addDevice already notifies the list, and a known device only has
                                // its rssi updated.
                                mLeDeviceListAdapter.addDevice(extendedBluetoothDevice);
                                mLeDeviceListAdapter.notifyDataSetChanged();
                                mNoDeviceAvaiableLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }catch (Exception e){
                        // Any exception while parsing one advertisement is logged and only that
                        // packet is dropped; scanning carries on.
                        LogUtils.e("Invalid data in Advertisement packet " + e.toString());
                    }
                }

                private boolean isAvaiableDevice(byte[] scanRecord, String companyInfo, String name){
                    // Requires the advertisement data check to pass and then either company info
                    // accepted by isNBDevice or the "Egg One" name.
                    return ScannerServiceParser.decodeDeviceAdvData(scanRecord, mUuid, mDiscoverableRequired)
                            && (ScannerServiceParser.isNBDevice(companyInfo) || isFirstVersionDeviceName(name));
                }

                private boolean isFirstVersionDeviceName(String name){
                    // Compares the name ignoring case, so "EGG ONE" also counts; a null or empty
                    // name is never a match.
                    return TextUtils.isEmpty(name) ? false : "Egg One".equalsIgnoreCase(name);
                }
            });
        }
        //end onLeScan

    };

    /**
     * Static and holding only a weak reference, so a message pending in the timer does not keep a
     * closed activity alive.
     */
    private static class PauseDetectHandler extends Handler {

        WeakReference<AddDeviceActivity> mAddDeviceActivity;

        PauseDetectHandler(AddDeviceActivity addDeviceActivity) {
            mAddDeviceActivity = new WeakReference<AddDeviceActivity>(addDeviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddDeviceActivity addDeviceActivity = mAddDeviceActivity.get();
            switch (msg.what) {
                // Message 1 from the pause timer means the connection did not finish in time: the
                // progress dialog is dismissed and a "connection timed out, please retry" toast is
                // shown.
                case 1:
                    LogUtils.e("_PauseDetectHandler()");
                    addDeviceActivity.dismissProgressBar();
                    UIHelper.makeToast(addDeviceActivity.mContext, "连接超时，请重试");
                    break;
                default:
                    break;
            }
        }
    }

    static class ViewHolder {
        TextView deviceName;
        ImageView deviceArrow;
        TextView deviceAddress;
        ImageView deviceRssi;
        ImageView deviceIcon;
    }

    /**
     * Sentinel rssi far below any real reading; rows holding it are drawn at signal level 0.
     */
    static final int NO_RSSI = -1000;
}
