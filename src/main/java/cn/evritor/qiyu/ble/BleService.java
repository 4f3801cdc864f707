/*
 * Runs an Android service that holds the one GATT connection to a cycling device and turns its
 * callbacks into events for registered BleListener objects. After a connection, services are
 * discovered, the battery is read, and indications are then enabled on the WeChat indicate
 * characteristic. From there a request/reply chain runs: each reply that arrives in
 * onCharacteristicChanged picks the next command for sendData2WeChat, covering authentication,
 * time, hardware, firmware, wheel and user info, binding, and riding-record sync. Separately, CSC
 * measurement notifications are decoded into speed, distance, cadence and gear ratio. All of this
 * shares one PacketParser, one BluetoothGatt and a set of connection flags, and every one of them
 * is reset by onDisConnected.
 */
package cn.evritor.qiyu.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.gson.entity.EggModel4Json;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.QiyuPauseTimer;
import cn.evritor.qiyu.settings.MyDeviceActivity;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.QiyuLogUtil;

import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Bound service whose GATT callbacks arrive on a Binder thread and whose write retries run on the
 * Handler created in onCreate. Both paths touch the same fields and the same PacketParser, so
 * there is only one packet exchange in flight at any time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {

    //----------------- crank mesurement flag  start--------------
    /**
     * If this bit of the Flags field is set to one, the Cumulative Crank Revolutions and Last Crank Event Time field shall be present.
     * If this bit of the Flags field is set to zero, the Cumulative Crank Revolutions and Last Crank Event Time fields shall not be present.
     */
    private final static byte CRANK_REVOLUTION_DATA_PRESENT = 0x02;

    /**
     * If this bit of the Flags field is set to one, the Cumulative Wheel Revolutions and Last Wheel Event Time field shall be present.
     * If this bit of the Flags field is set to zero, the Cumulative Wheel Revolutions and Last Wheel Event Time field shall not be present.
     */
    private final static byte WHEEL_REVOLUTIONS_DATA_PRESENT = 0x01;
    //======================crank mesurement end =============================

    private static final String TAG = BleService.class.getSimpleName();

    //----------------- unit settings  start --------------
	/* Unit config parameter names */
    public static final String SETTINGS_UNIT = "settings_csc_unit";
    /**
     * The default unit is the same value as SETTINGS_UNIT_KM_H.
     */
    public static final int SETTINGS_UNIT_DEFAULT = 1;
    public static final int SETTINGS_UNIT_M_S = 0;
    public static final int SETTINGS_UNIT_KM_H = 1;
    public static final int SETTINGS_UNIT_MPH = 2;


    //------------------ cicling speed service start ----------
    public final static UUID UUID_CYCLING_SPEED_AND_CADENCE_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Bluetooth SIG 16-bit UUIDs (the CSC service and its measurement characteristic)
     * written out on the SIG base UUID.
     */
    public final static UUID UUID_CSC_MEASUREMENT_CHARACTERISTIC = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Battery service. Its Battery Level characteristic holds one unsigned byte, read at
     * offset 0 in updateCharacteristicData.
     */
    private static final UUID UUID_BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");


    //------------------ dfu / wechat service --------------------
    private static final UUID UUID_DFU_SERVICE = new UUID(23296205844446L, 1523193452336828707L);
    private static final UUID UUID_DFU_VERSION_CHARACTERISTIC = new UUID(23313385713630L, 1523193452336828707L);
    /**
     * Device packets come in as indications on the indicate characteristic, and every reply or
     * command goes out through writes to the write characteristic, both under this service.
     */
    public static final UUID UUID_WECHAT_SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WECHAT_INDICATE_CHARACTERISTIC = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WECHAT_WRITE_CHARACTERISTIC = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");

    // configuration descriptor
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //connecte status
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Becomes true only once WRITE_USERINFO_DATA is confirmed, the last step of the setup chain,
     * and goes back to false in onDisConnected.
     */
    private boolean mIsWechatConfigFinished=false;

    /**
     * Copy-on-write set. Add and remove swap in a new HashSet, so each notify loop walks a
     * snapshot that no one mutates, and a listener can add or remove itself during a callback.
     */
    private volatile HashSet<BleListener> mBleListeners = new HashSet<BleListener>();

    private Context mContext;


    /**
     * The Handler is built here, on the thread that runs onCreate, so the retry Runnables posted
     * by writeDataToCharacteristic run on that thread.
     */
    @Override
	public void onCreate() {
		mHandler = new Handler();
        mContext = this;
        mFunctionManager = FunctionManager.getInstance(mContext);
        // The pause timer is built with 10000 and registered under this class name with
        // PauseDetectHandler. The same name key must be passed to unregistTimer in onDestroy.
        mQiyuPauseTimer = QiyuPauseTimer.getInStance(10000);
        mQiyuPauseTimer.registTimer(mPauseDetectHandler,this.getClass().getName());
	}

	/**
	 * Removes the handler registered in onCreate, so the timer stops delivering messages to this
	 * service once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        mQiyuPauseTimer.unregistTimer(this.getClass().getName());
	}

	private boolean isCSCCharacteristic(BluetoothGattDescriptor descriptor) {
		if (descriptor == null)
			return false;
		return UUID_CSC_MEASUREMENT_CHARACTERISTIC.equals(descriptor
				.getCharacteristic().getUuid());
	}

	private boolean isBatteryLevelCharacteristic(
			BluetoothGattDescriptor descriptor) {
		if (descriptor == null)
			return false;

		return UUID_BATTERY_LEVEL_CHARACTERISTIC.equals(descriptor
				.getCharacteristic().getUuid());
	}

	/**
	 * True when the stored device model is empty or the stored hard value is 0. After WRITE_TIME,
	 * this decides whether READ_DEVICE_HARD_INFO runs before the firmware read.
	 */
	protected boolean isDeviceHardInfoHasEmpty() {
		int mDeviceHard = PrefFactory.getBlePref().getDeviceHard();
		String mDeviceModel = PrefFactory.getBlePref().getDeviceModel();
		if (TextUtils.isEmpty(mDeviceModel) || mDeviceHard == 0) {
			LogUtils.d("isDeviceHardInfoHasEmpty true");
			return true;
		} else {
			LogUtils.d("isDeviceHardInfoHasEmpty false");
			return false;
		}

	}

	/**
	 * Promotes the pending address and name taken in connect to the bound device. It persists them
	 * together with the bind flag and the current user's id, so it must run after connect has
	 * recorded a non-empty address.
	 */
	private void saveBindDeviceInfo() {
		mDeviceAddress = mDeviceNotBindAddress;
		mDeviceName = mDeviceNotBindName;

		PrefFactory.getBlePref().setIsBind(true);
		PrefFactory.getBlePref().setDeviceAddress(mDeviceAddress);
		PrefFactory.getBlePref().setDeviceName(mDeviceName);
		PrefFactory.getBlePref().setDeviceBindUid(
				QiyuApp.getInstance().getUser_2().id);
	}

    /**
     * The only message code PauseDetectHandler acts on. Any other code is ignored.
     */
    private final static int MSG_QIYUS_PAUSED =0x01;

    private final PauseDetectHandler mPauseDetectHandler = new PauseDetectHandler(this);

    /**
     * Static class holding a weak reference, so a message still queued for this handler does not
     * keep the service object alive.
     */
    private static class PauseDetectHandler extends Handler{
        WeakReference<BleService> mBleService;

        PauseDetectHandler(BleService bleService){
            mBleService = new WeakReference<>(bleService);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the service has been collected. The cases below use the
            // result directly.
            BleService theClass = mBleService.get();
            switch (msg.what) {
                case MSG_QIYUS_PAUSED:
                    LogUtils.e("_PauseDetectHandler()");
                    // Ends a riding-data sync that stopped getting replies. It clears the read
                    // counter and timestamps the same way the normal end of READ_RIDING_DATA does,
                    // then reports the sync finished with isRidingStatus false.
                    theClass.mIsReadingData = false;
                    theClass.readNum = 0;
                    theClass.startTime = 0;
                    theClass.endTime = 0;
                    theClass.onSyncDataFinishedReceived(false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Timing of one riding-data sync. readNum counts READ_RIDING_DATA replies, and the first reply
     * stamps startTime. All three go back to zero when the sync ends or the pause handler fires.
     */
    private int readNum;
    private long startTime;
    private long endTime;

    // Implements callback methods for GATT events that the app cares about.
    // For example, connection change and services discovered.

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// The link-level connect is not reported to listeners. The CONNECTED state is sent only
		// after discovery succeeds in onServicesDiscovered, because no characteristic can be used
		// before that.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				LogUtils.d("onConnectionStateChange STATE_CONNECTED");
				// Clears any half-assembled packet left over from an earlier link before new
				// traffic arrives.
				mPacket.init();
				// Attempts to discover services after successful connection.
				mBluetoothGatt.discoverServices();
				// A new link always starts out as an automatic sync. syncRidingData sets this flag
				// again when a caller asks for one.
				mIsManulSyncData = false;
				QiyuLogUtil.saveDataLogByThread("onConnectionStateChange STATE_CONNECTED");

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Only the disconnected state is handled here; the connecting and disconnecting
				// states are ignored. onDisConnected resets the per-link flags and counters before
				// listeners receive the new state.
				mIsInit = false;
				LogUtils.d("onConnectionStateChange STATE_DISCONNECTED");
				onDisConnected();
				QiyuLogUtil
						.saveDataLogByThread("onConnectionStateChange STATE_DISCONNECTED");
				onConnectionStateChangeReceived(newState);

			}
		}

		// On success the connection counts as established. If a Battery service is present, the
		// battery is read; its result in onCharacteristicRead then starts the WeChat indication
		// setup. Without a Battery service that chain does not start from here.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.d("onServicesDiscovered GATT_SUCCESS");
				LogUtils.d("onConnectionStateChange STATE_CONNECTED");
				// mConnectionState changes to CONNECTED here and not in onConnectionStateChange,
				// so getConnectionState reports CONNECTED only once the services can be used.
				mConnectionState = BluetoothProfile.STATE_CONNECTED;
				onConnectionStateChangeReceived(mConnectionState);
				QiyuLogUtil
						.saveDataLogByThread("onServicesDiscovered GATT_SUCCESS");
				// getService returns null when the device does not offer the service. This guard
				// keeps readBattery from being called on such devices.
				if (gatt.getService(UUID_BATTERY_SERVICE) != null){
					readBattery();
				}
			} else {
				LogUtils.w("onServicesDiscovered received: " + status);
				QiyuLogUtil
						.saveDataLogByThread("onServicesDiscovered Error");
				onConnectionStateChangeReceived(BluetoothProfile.STATE_DISCONNECTED);
			}
		}

        // A battery read serves two callers. During an unbind request, the level decides between
        // sending UN_BIND_DEVICE and raising the low-battery event. Otherwise, this is the first
        // read after discovery, and it goes on to enable WeChat indications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Only battery reads are handled. A failed read has no value, so the last battery
            // level stands.
            if (isBatteryLevelCharacteristic(characteristic)) {
                if (status == BluetoothGatt.GATT_SUCCESS)
                    updateCharacteristicData(characteristic);

                // The flag is cleared before use, so only one read answers the unbind request made
                // in unBindDevice.
                if(mIsUnBindReadBattery){
                    mIsUnBindReadBattery = false;

                    // A level of 10 or more allows the unbind. For example, 10 sends
                    // UN_BIND_DEVICE, while 9 raises onBatteryLowLevelForbidBindUnbindReceived and
                    // leaves the binding in place.
                    if(mBatteryLevel >= 10){
                        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                                PacketParser.NBCmd.UN_BIND_DEVICE);
                    }else{
                        onBatteryLowLevelForbidBindUnbindReceived();
                    }
                }else{
                    // Battery first, then indications. The AUTHENTICATE_NO_BIND path checks
                    // mBatteryLevel, so the level is already known when the device protocol
                    // starts.
                    triggerWeChatIndicator();
                }
            }
        }

        // Characteristic notification
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Every notification goes through updateCharacteristicData first, so battery and CSC
            // notifications get decoded here as well. It does nothing for the WeChat
            // characteristic.
            updateCharacteristicData(characteristic);
            // WeChat packets can arrive split over several indications. Each piece is added to the
            // parser, and the packet is acted on only once the parser says it is complete.
            if (isWechatIndicateCharacteristic(characteristic)) {
                LogUtils.d("------WeChat onDataReceived-----");
                LogUtils.d("data length = " + characteristic.getValue().length);
                // Appends this chunk to the parser's receive buffer. getValue is also read for the
                // length log above, so the characteristic value must be non-null here.
                mPacket.addRecveData(characteristic.getValue());
                // Until this returns true, nothing is written back. The device keeps sending the
                // remaining chunks of the same packet.
                if(mPacket.isRecvDataFinished()){
                    switch (mPacket.getWechatCmd()) {
                        // AUTH and INIT break out of this switch into the reply write below.
                        // RECV_DATA_PUSH and all other commands return without sending that reply.
                        case AUTH:
                            break;
                        // INIT first notifies listeners and then falls through to send the INIT
                        // reply. After that reply's last chunk, onCharacteristicWrite may send
                        // READ_AUTHENTICATE.
                        case INIT:
                            mIsInit = false;
                            onWechatAuthInitFinishedReceived();
                            break;
                        case RECV_DATA_PUSH:
                            switch (mPacket.getNBCmd()) {
                                // Reached when the parser's NB command is WECHAT_SERVICE_READY,
                                // the value triggerWeChatIndicator sets. The parser then tells an
                                // auth packet, which raises onFirstVersionUpdateReceived, apart
                                // from a service-ready packet.
                                case WECHAT_SERVICE_READY:
                                    mIsInit = false;
                                    LogUtils.d("VERIFY_WECHAT_STATE_READY finish");
                                    QiyuLogUtil.saveDataLogByThread("VERIFY_WECHAT_STATE_READY");
                                    if(mPacket.isAuthCmd()){
                                        onFirstVersionUpdateReceived();
                                    }else if (mPacket.isWechatServiceReady()) {
                                        onWechatServiceReadyReceived();
                                        LogUtils.d("onCharacteristicWrite READ_AUTHENTICATE");
                                        // On a fast connect, authentication starts at once.
                                        // Otherwise no command follows here, and the next step is
                                        // left to listeners or to readAuthenticate.
                                        if(BleManager.getInstance().getIsFastConnect()){
                                            sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                    PacketParser.NBCmd.READ_AUTHENTICATE);
                                        }
                                    }
                                    break;
                                case RENAME_DEVICE:
                                    LogUtils.d("RENAME_DEVICE finish");
                                    QiyuLogUtil.saveDataLogByThread("RENAME_DEVICE finish");
                                    // An empty NB body counts as a successful rename, so true
                                    // means renamed.
                                    boolean result = mPacket.isNBBodyEmpty();
                                    onRenameResultReceived(result);
                                    break;
                                case READ_RIDING_DATA:

                                    // Each riding-data reply stops and restarts the pause timer.
                                    // If replies stop arriving, PauseDetectHandler ends the sync;
                                    // while they keep coming, that handler does not run.
                                    mQiyuPauseTimer.onDestory();
                                    mQiyuPauseTimer.onStart();

                                    // Counts replies in the current sync, so only the first one
                                    // sets startTime. For example, three records plus the final
                                    // empty reply make readNum 4 before it is reset.
                                    readNum++;
                                    if(readNum==1){
                                        startTime = System.currentTimeMillis();
                                        LogUtils.e("读取鸟蛋骑行记录开始: "+startTime);
                                    }
                                    LogUtils.d("READ_RIDING_DATA Start");
                                    // A device that is still riding ends the sync at once. The
                                    // timer is stopped so the pause handler cannot also report the
                                    // sync finished, and the finished event carries true.
                                    if (mPacket.isDeviceInRidingState()) {
                                        mQiyuPauseTimer.onDestory();
                                        mIsReadingData = false;
                                        LogUtils.d("Device In Riding State");
                                        QiyuLogUtil
                                                .saveDataLogByThread("Device In Riding State");
                                        onInRidingStateReceived();
                                        onSyncDataFinishedReceived(true);
                                    } else if(!mPacket.isNBBodyEmpty()){
                                        // A non-empty body means one record was returned. The flag
                                        // stays true through the delete/read loop until an empty
                                        // reply or the pause handler clears it.
                                        mIsReadingData = true;
                                        LogUtils.d("Delete riding data");
                                        QiyuLogUtil
                                                .saveDataLogByThread("Delete riding data");
                                        // 解析后删除骑行数据
                                        History4Db history = mPacket.getHistory();
                                        // A record that fails to parse is reported through
                                        // collect_abnormal and is not added to the list.
                                        // DELETE_RIDING_DATA is still sent, so the device moves on
                                        // to its next record either way.
                                        if(history!=null){
                                            mHistory4DbList.add(history);
                                        }else{
                                            mFunctionManager.collect_abnormal(mPacket.buildErrorData(),this.getClass().getName());
                                        }

                                        // The record is deleted on the device only after it is
                                        // held in mHistory4DbList. The DELETE confirmation then
                                        // asks for the next record, which forms the read/delete
                                        // loop.
                                        sendData2WeChat(
                                                PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                PacketParser.NBCmd.DELETE_RIDING_DATA);

                                    }else{

                                        // An empty body means no records are left. The timer is
                                        // stopped and the counters are reset before the finished
                                        // event carries false.
                                        mQiyuPauseTimer.onDestory();
                                        mIsReadingData = false;

                                        endTime = System.currentTimeMillis();
                                        LogUtils.e("读取鸟蛋骑行记录结束: "+endTime);
                                        LogUtils.e("读取鸟蛋骑行记录耗时: "+(endTime-startTime));
                                        readNum = 0;
                                        startTime = 0;
                                        endTime = 0;

                                        onSyncDataFinishedReceived(false);
                                        QiyuLogUtil
                                                .saveDataLogByThread("READ_RIDING_DATA Finished");
                                        LogUtils.d("READ_RIDING_DATA Finished");
                                    }
                                    break;
                                // Closes one turn of the loop by requesting the next record. This
                                // repeats until a READ_RIDING_DATA reply comes back empty.
                                case DELETE_RIDING_DATA:
                                    LogUtils.d("DELETE_RIDING_DATA finish");
                                    LogUtils.d("Read next riding data");
                                    QiyuLogUtil
                                            .saveDataLogByThread("Read next riding data");
                                    // 请求下一条骑行数据
                                    sendData2WeChat(
                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                            PacketParser.NBCmd.READ_RIDING_DATA);

                                    break;

                                // The statistical body is parsed only when it is non-empty. No
                                // follow-up command is sent.
                                case READ_STATISTICAL_DATA:
                                    LogUtils.d("READ_STATISTICAL_DATA finish");
                                    if (!mPacket.isNBBodyEmpty()) {
                                        mPacket.getStatisticalData();
                                    } else {
                                        LogUtils.d("READ_STATISTICAL_DATA empty");
                                    }
                                    break;
                                // Last step of the setup chain (READ_WHEEL, then
                                // WRITE_USERINFO_DATA). mIsInit goes to true here, and only here,
                                // before listeners hear that configuration is finished.
                                case WRITE_USERINFO_DATA:
                                    LogUtils.d("WRITE_USERINFO_DATA finish");
                                    mIsInit = true;
                                    // NB通信设置完成
                                    onNBConfigFinishedReceived();
                                    break;
                                // Parses the hardware info into the parser and then continues with
                                // the firmware read, the same next step the WRITE_TIME branch
                                // takes when no hard info is needed.
                                case READ_DEVICE_HARD_INFO:
                                    mIsInit = false;
                                    LogUtils.e("****************************READ_DEVICE_HARD_INFO finish*******************************");
                                    mPacket.getDeviceHardInfo();
                                    QiyuLogUtil
                                            .saveDataLogByThread("READ_DEVICE_HARD_INFO finish");

                                    LogUtils.d("READ_DEVICE_FIRMWARE_INFO");
                                    sendData2WeChat(
                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                            PacketParser.NBCmd.READ_DEVICE_FIRMWARE_INFO);

                                    break;
                                // After firmware info, the chain goes on to READ_WHEEL, whose
                                // reply leads to WRITE_USERINFO_DATA.
                                case READ_DEVICE_FIRMWARE_INFO:
                                    mIsInit = false;
                                    LogUtils.d("READ_DEVICE_FIRMWARE_INFO finish");
                                    QiyuLogUtil
                                            .saveDataLogByThread("READ_DEVICE_FIRMWARE_INFO finish");
                                    mPacket.getDeviceFirmwareInfo();
                                    sendData2WeChat(
                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                            PacketParser.NBCmd.READ_WHEEL);
                                    break;
                                // Reads the device clock and then always writes the app time,
                                // whatever the difference.
                                case READ_TIME:
                                    mIsInit = false;
                                    LogUtils.d("READ_TIME finish");
                                    // 设备时间戳
                                    long deviceTimeStamp = mPacket.getDeviceTimeStamp();
                                    // The device timestamp is taken as seconds, so it is
                                    // multiplied by 1000 to give milliseconds.
                                    ParserUtil.timeStamp2Date(deviceTimeStamp * 1000);
                                    // APP时间戳
                                    long appTimeStamp = System.currentTimeMillis();
                                    LogUtils.d("deviceTimeStamp: " + deviceTimeStamp);
                                    LogUtils.d("appTimeStamp: " + appTimeStamp);

                                    // 同步时间
                                    LogUtils.d("WRITE_TIME");
                                    sendData2WeChat(
                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                            PacketParser.NBCmd.WRITE_TIME);

                                    break;

                                // WRITE_TIME is the common step after a successful authenticate or
                                // bind. From here the chain splits on whether hardware info has to
                                // be read.
                                case WRITE_TIME:
                                    mIsInit = false;
                                    LogUtils.d("WRITE_TIME finish");
                                    QiyuLogUtil
                                            .saveDataLogByThread("WRITE_TIME finish");
                                    // A newly bound device, or one without stored model and hard
                                    // value, gets READ_DEVICE_HARD_INFO first. Otherwise the chain
                                    // skips straight to firmware info.
                                    if (isDeviceHardInfoHasEmpty() || mIsNewDevice) {
                                        sendData2WeChat(
                                                PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                PacketParser.NBCmd.READ_DEVICE_HARD_INFO);
                                    } else {
                                        LogUtils.d("READ_DEVICE_FIRMWARE_INFO");
                                        sendData2WeChat(
                                                PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                PacketParser.NBCmd.READ_DEVICE_FIRMWARE_INFO);
                                    }
                                    // Once time sync has completed, later connections count as
                                    // fast connects. That changes the INIT, service-ready and
                                    // AUTHENTICATE_NO_BIND handling above.
                                    BleManager.getInstance().setIsFastConnect(true);

                                    break;
                                // Reply to a bind request. A timeout only raises an event. Success
                                // marks the device as new, persists it, and continues into
                                // WRITE_TIME.
                                case BIND_DEVICE:
                                    LogUtils.d("BIND_DEVICE finish");
                                    // On timeout nothing more is sent, so the chain stops until a
                                    // caller binds again.
                                    if (mPacket.isBindTimeOut()) {
                                        LogUtils.d("BIND_DEVICE Time out");
                                        QiyuLogUtil
                                                .saveDataLogByThread("BIND_DEVICE Time out");
                                        // 绑定超时
                                        onBindStateReceived(PacketParser.BindState.BIND_STATE_TIME_OUT);

                                    } else {
                                        LogUtils.d("BIND_DEVICE OK");
                                        QiyuLogUtil
                                                .saveDataLogByThread("BIND_DEVICE OK");
                                        // 绑定成功
                                        mIsNewDevice = true;
                                        // Marks the device as new first, so the WRITE_TIME reply
                                        // that follows reads hardware info afresh.
                                        saveBindDeviceInfo();
                                        onBindStateReceived(PacketParser.BindState.BIND_STATE_STOP);

                                        LogUtils.d("WRITE_TIME");
                                        sendData2WeChat(
                                                PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                PacketParser.NBCmd.WRITE_TIME);
                                    }
                                    break;

                                // After the device confirms the unbind, local binding data is
                                // cleared in onUnBindSuccessReceived and the link is dropped.
                                case UN_BIND_DEVICE:
                                    LogUtils.d("UN_BIND_DEVICE finish");
                                    QiyuLogUtil
                                            .saveDataLogByThread("UN_BIND_DEVICE finish");
                                    onUnBindSuccessReceived();
                                    disconnect();

                                    break;
                                // Dispatches on the authenticate result the parser reports. Each
                                // known code notifies listeners, and only OK continues the setup
                                // chain.
                                case READ_AUTHENTICATE:
                                    mIsInit = false;
                                    LogUtils.d("READ_AUTHENTICATE finish");

                                    // AUTHENTICATE_EMPTY only notifies listeners. Unknown codes
                                    // fall through to the default case and do nothing.
                                    switch (mPacket.getAuthenticateErrorCode()) {
                                        case AUTHENTICATE_EMPTY:
                                            LogUtils.d("READ_AUTHENTICATE AUTHENTICATE_EMPTY");
                                            QiyuLogUtil
                                                    .saveDataLogByThread("READ_AUTHENTICATE AUTHENTICATE_EMPTY");
                                            onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode.AUTHENTICATE_EMPTY);

                                            break;
                                        case AUTHENTICATE_INCONSISTENT:
                                            LogUtils.d("READ_AUTHENTICATE AUTHENTICATE_INCONSISTENT");
                                            QiyuLogUtil
                                                    .saveDataLogByThread("READ_AUTHENTICATE AUTHENTICATE_INCONSISTENT");
                                            onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode.AUTHENTICATE_INCONSISTENT);
                                            // On an inconsistent result, the device is
                                            // disconnected right after listeners are told.
                                            disconnect();
                                            break;
                                        case AUTHENTICATE_OK:
                                            LogUtils.d("READ_AUTHENTICATE AUTHENTICATE_OK");
                                            QiyuLogUtil
                                                    .saveDataLogByThread("READ_AUTHENTICATE AUTHENTICATE_OK");

                                            // Marks the device as new only when both addresses are
                                            // known and differ, ignoring case. With a freshly
                                            // started service, mDeviceAddress is empty, so no flag
                                            // is set.
                                            if(!TextUtils.isEmpty(mDeviceNotBindAddress) && !TextUtils.isEmpty(mDeviceAddress) && !mDeviceNotBindAddress.equalsIgnoreCase(mDeviceAddress)){
                                                mIsNewDevice = true;
                                            }

                                            // Binds the pending address before WRITE_TIME, so the
                                            // bind data is saved by the time the rest of the chain
                                            // runs.
                                            saveBindDeviceInfo();
                                            onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode.AUTHENTICATE_OK);
                                            LogUtils.d("WRITE_TIME");
                                            sendData2WeChat(
                                                    PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                    PacketParser.NBCmd.WRITE_TIME);
                                            break;
                                        // Listeners are notified first. On a normal connection an
                                        // automatic bind follows if the battery allows it; on a
                                        // fast connect no bind is attempted.
                                        case AUTHENTICATE_NO_BIND:
                                            LogUtils.d("READ_AUTHENTICATE AUTHENTICATE_NO_BIND");
                                            QiyuLogUtil
                                                    .saveDataLogByThread("READ_AUTHENTICATE AUTHENTICATE_NO_BIND");
                                            onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode.AUTHENTICATE_NO_BIND);
                                            LogUtils.d("AUTHENTICATE_NO_BIND");

                                            //快连时不自动绑定
                                            if(!BleManager.getInstance().getIsFastConnect()){
                                                // Same 10-level floor as unbinding. For example, a
                                                // level of 12 sends BIND_DEVICE and raises
                                                // BIND_STATE_START, while 8 raises the low-battery
                                                // event.
                                                if(mBatteryLevel  >= 10){
                                                    sendData2WeChat(
                                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                                            PacketParser.NBCmd.BIND_DEVICE);
                                                    onBindStateReceived(PacketParser.BindState.BIND_STATE_START);
                                                }else{
                                                    onBatteryLowLevelForbidBindUnbindReceived();
                                                }
                                            }

                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                // The wheel size requested through setWheel is saved only after
                                // the device confirms it. After that, onWheelMeasurementReceived
                                // uses the new circumference.
                                case WRITE_WHEEL:
                                    mIsInit = false;
                                    LogUtils.d("WRITE_WHEEL finish");
                                    QiyuLogUtil
                                            .saveDataLogByThread("SET_WHEEL finish");
                                    // Persists mWheel, the value stored by the last setWheel call.
                                    PrefFactory.getBlePref().setDeviceWheel(mWheel);
                                    onWriteWheelSuccessReceived();
                                    break;
                                // Parses the wheel size, notifies listeners, and moves the setup
                                // chain on to WRITE_USERINFO_DATA.
                                case READ_WHEEL:
                                    mIsInit = false;
                                    LogUtils.d("READ_WHEEL finish");
                                    QiyuLogUtil
                                            .saveDataLogByThread("READ_WHEEL finish");
                                    mPacket.getDeviceWheel();
                                    onReadWheelSuccessReceived();
                                    // Continues the setup chain. The WRITE_USERINFO_DATA reply
                                    // sets mIsInit and finishes the configuration.
                                    sendData2WeChat(
                                            PacketParser.WechatCmd.RECV_DATA_PUSH,
                                            PacketParser.NBCmd.WRITE_USERINFO_DATA);
                                    break;
                                default:
                                    break;
                            }
                            // Data-push replies either trigger their own next command or none, so
                            // they must not reach the AUTH/INIT reply below.
                            return;

                        // Commands other than AUTH, INIT and RECV_DATA_PUSH are dropped with no
                        // reply.
                        default:
                            return;
                    }
                    // 回复AUTH / INIT请求
                    mIsInit = false;
                    // The reply to AUTH or INIT is built from the packet just received. If it
                    // needs several chunks, onCharacteristicWrite sends the rest one by one.
                    writeDataToCharacteristic(
                            getServiceCharacteristic(UUID_WECHAT_SERVICE,
                                    UUID_WECHAT_WRITE_CHARACTERISTIC),
                            mPacket.getResp(), mPacket.getNBCmd());
                }
            }
        }

        // Driven by write completions, because a GATT client can have only one write outstanding.
        // Each successful write sends the next chunk of the current reply. A failed status does
        // nothing, which halts the current reply.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            LogUtils.d("onCharacteristicWrite status: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Sends the next chunk while the parser still has reply data, one chunk per
                // completed write.
                if(!mPacket.isRespDataFinished()){
                    byte[] respData = mPacket.getNextResp();
                    writeDataToCharacteristic(
                            getServiceCharacteristic(UUID_WECHAT_SERVICE,
                                    UUID_WECHAT_WRITE_CHARACTERISTIC), respData,
                            mPacket.getNBCmd());
                }else {
                    // Once the whole INIT reply is sent on a fast connect, authentication is
                    // requested without waiting for a service-ready packet.
                    if(mPacket.getWechatCmd() == PacketParser.WechatCmd.INIT){
                        if(BleManager.getInstance().getIsFastConnect()){
                            LogUtils.d("onCharacteristicWrite READ_AUTHENTICATE");
                            sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                                    PacketParser.NBCmd.READ_AUTHENTICATE);
                        }
                    }
                }
            }
        }

        // Descriptor writes from setCharacteristicIndicator and setCharacteristicNotification end
        // here. Only the status is logged; no follow-up step waits on this callback.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int status) {
            LogUtils.d("onDescriptorWrite status: " + status);
        }
    };
    /**
     * Last battery level. It is set by updateCharacteristicData, reset to 0 in onDisConnected, and
     * read by the 10-level bind and unbind checks.
     */
    private int mBatteryLevel;

    // ------------------------------------------------------------------------------------------
    // binder for service

    private final IBinder mBinder = new LocalBinder();

    /**
     * Every bind gets the same LocalBinder, which hands out this service instance in-process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Closes the GATT client when the client unbinds. Once mBluetoothGatt is null, later GATT
     * calls return early.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Main-thread handler used only to post the delayed write retries.
     */
    private Handler mHandler;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * getService is package-private, so only code in this package can get the service from the
     * binder.
     */
    public class LocalBinder extends Binder {
        BleService getService() {
            return BleService.this;
        }
    }

    private BluetoothManager mBluetoothManager;
    private boolean mIsOpenUpdate = true;

    /**
     * Must return true before connect can work, because connect returns false while
     * mBluetoothAdapter is null. Calling it again reuses the cached BluetoothManager and fetches
     * the adapter again.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtils.e("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtils.e("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Opens a direct connection (autoConnect false) and returns true once the request is issued.
     * The result arrives in onConnectionStateChange. It returns false when initialize has not run
     * or the address is null.
     */
    public boolean connect(String address, String name) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtils.w("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            LogUtils.w("Device not found.  Unable to connect.");
            return false;
        }
        // The address and name are kept as pending. They become the bound device only through
        // saveBindDeviceInfo, after an authenticate or bind succeeds. An empty name leaves the
        // previous pending name in place.
        if(!TextUtils.isEmpty(address)){
            mDeviceNotBindAddress = address;
        }

        if(!TextUtils.isEmpty(name)){
            mDeviceNotBindName = name;
        }

        // Closes any earlier client before opening a new one, so only one BluetoothGatt is open
        // and callbacks from the old link stop.
        if(mBluetoothGatt != null){
            LogUtils.d("BluetoothGatt close()");
            mBluetoothGatt.close();
        }
        // mGattCallback receives every event for this connection. mBluetoothGatt is replaced
        // before the callbacks use it.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        LogUtils.d("Trying to create a new connection.");
        mConnectionState = BluetoothProfile.STATE_CONNECTING;

        // The parser must be in place before any callback runs, since both the connected branch
        // and onDisConnected call mPacket.init.
        mPacket = PacketParser.getInstance(BleService.this);
        return true;
    }

    /**
     * Asks the stack to disconnect and then resets local state at once, without waiting for the
     * STATE_DISCONNECTED callback. It does nothing before connect has created a client.
     */
    public void disconnect() {
        LogUtils.d("disconnect");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.w("BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
        QiyuLogUtil.saveDataLogByThread("disconnect");
        onDisConnected();
    }

    /**
     * Called from both disconnect and the STATE_DISCONNECTED callback. It returns every per-link
     * flag, the battery level and the pending address and name to their start values, then tells
     * listeners the state is 0, the value of BluetoothProfile.STATE_DISCONNECTED.
     */
    private void onDisConnected() {
        LogUtils.d("onDisConnected");
        QiyuLogUtil.saveDataLogByThread("onDisConnected");
        mIsStartCSC = false;
        mIsNewDevice = false;
        mIsUnBindReadBattery = false;
        mBatteryLevel = 0;
        mPacket.init();
        mIsWechatConfigFinished = false;
        mDeviceNotBindAddress = "";
        mDeviceNotBindName = "";

        // 0 is BluetoothProfile.STATE_DISCONNECTED.
        mConnectionState = 0;
        onConnectionStateChangeReceived(mConnectionState);
    }

    /**
     * Enables indications on the WeChat indicate characteristic. It then seeds the parser with
     * WECHAT_SERVICE_READY, so the first completed RECV_DATA_PUSH packet is dispatched to that
     * case.
     */
    private void triggerWeChatIndicator() {
        // Trigger indication
        final BluetoothGattCharacteristic chara = getServiceCharacteristic(
                UUID_WECHAT_SERVICE, UUID_WECHAT_INDICATE_CHARACTERISTIC);
        LogUtils.d("setCharacteristicIndicator UUID_WECHAT_INDICATE_CHARACTERISTIC");
        setCharacteristicIndicator(chara, true);

        // Set after the enable request, so the next complete data-push packet is handled as the
        // service-ready step.
        mPacket.setNBCmd(PacketParser.NBCmd.WECHAT_SERVICE_READY);
    }

    /**
     * The commands must be set in the parser before getResp, because getResp builds the outgoing
     * packet from them. If the packet needs several chunks, the rest follow through
     * onCharacteristicWrite.
     */
    public void sendData2WeChat(PacketParser.WechatCmd state, PacketParser.NBCmd cmd) {
        if(cmd == PacketParser.NBCmd.DELETE_RIDING_DATA){
            LogUtils.e("writeDataToCharacteristic");
        }
        mPacket.setWechatCmd(state);
        mPacket.setNBCmd(cmd);
        writeDataToCharacteristic(
                getServiceCharacteristic(UUID_WECHAT_SERVICE,
                        UUID_WECHAT_WRITE_CHARACTERISTIC), mPacket.getResp(),
                mPacket.getNBCmd());
    }

    /**
     * Acts only when the characteristic is non-null and supports the NOTIFY property. Otherwise
     * the call does nothing and gives no error.
     */
    public synchronized void setNotification(
            final BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (characteristic != null) {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                setCharacteristicNotification(characteristic, enabled);
            }
        }
    }

    /**
     * Listener notifiers like this one loop over the current snapshot of mBleListeners. With no
     * listeners registered, the event is dropped.
     */
    protected void onWriteWheelSuccessReceived() {
        LogUtils.d("onSetWheelSuccessReceived");
        for (BleListener listener : mBleListeners) {
            listener.onWriteWheelSuccessReceived();
        }
    }

    protected void onReadWheelSuccessReceived() {
        LogUtils.d("onReadWheelSuccessReceived");
        for (BleListener listener : mBleListeners) {
            listener.onReadWheelSuccessReceived();
        }
    }

    protected void onFirstVersionUpdateReceived() {
        LogUtils.d("onFirstVersionUpdateReceived");
        for (BleListener listener : mBleListeners) {
            listener.onFirstVersionUpdateReceived();
        }
    }

    /**
     * First marks the stored device record with status 2 and deletes it through QiyuManager, then
     * clears the BLE preferences and the pending address and name. Listeners are notified last, so
     * they see the binding already gone.
     */
    protected void onUnBindSuccessReceived() {
        //解绑完成之后将绑定信息清空

        Device4DB nDevice4DB = BleUtil.getDevice4DB();
        nDevice4DB.status = 2;
        QiyuManager.getInstance(this).deleteDevice(nDevice4DB, MyDeviceActivity.class.getName());

        clearBindInfo();
        for (BleListener listener : mBleListeners) {
            listener.onUnBindSuccessReceived();
        }
    }

    /**
     * Clears both the stored BLE preferences and the pending values from connect. The in-memory
     * mDeviceAddress and mDeviceName are not touched.
     */
    private void clearBindInfo() {
        LogUtils.d("clearBindInfo");
        BleUtil.clearBlePre();
        mDeviceNotBindAddress = "";
        mDeviceNotBindName = "";
    }

    /**
     * Compares the device firmware version with the model from BleManager. With no model, no
     * update is reported. isDfuUpdate is passed as false on every path.
     */
    protected void onDeviceVersionReceived(int soft_major, int soft_minor) {
        boolean isNeedUpdate = false;
        boolean isDfuUpdate = false;
        EggModel4Json model4Json = BleManager.getInstance().getModel4Json();
        if(model4Json != null) {
            // A force value of 1 requires an update whatever the version numbers are.
            if(model4Json.force==1){
                isNeedUpdate = true;
                isDfuUpdate = false;
            }else{
                // Major version first, then minor. For example, device 1.5 against model 1.7 gives
                // true; device 2.0 against model 1.9 gives false; equal versions give false.
                if(model4Json.soft_major>soft_major){
                    isNeedUpdate = true;
                    isDfuUpdate = false;
                }else if(soft_major == model4Json.soft_major && model4Json.soft_minor>soft_minor){
                    isNeedUpdate = true;
                    isDfuUpdate = false;
                }
            }
        }

        for (BleListener listener : mBleListeners) {
            listener.onDeviceVersionReceived(soft_major,soft_minor,isNeedUpdate,isDfuUpdate);
        }
    }

    private boolean isNeedUpdate(int deviceHard,String deviceModel, int currectVersionMajor,
                                 int currectVersionMinor) {

        mDfuConfigInfo = null;
        boolean isNeedUpdate = false;
        try {
            mDfuConfigInfo = parseDfuConfig();
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e("parseDfuConfig error: " + e.toString());
            e.printStackTrace();
        }
        if (mDfuConfigInfo != null) {
            if (Integer.parseInt(mDfuConfigInfo.soft_major) > currectVersionMajor) {
                isNeedUpdate = true;
            } else if (currectVersionMajor == Integer
                    .parseInt(mDfuConfigInfo.soft_major)
                    && Integer.parseInt(mDfuConfigInfo.soft_minor) > currectVersionMinor) {
                isNeedUpdate = true;
            }
        }

        return isNeedUpdate;
    }

    private DfuConfigInfo parseDfuConfig() throws XmlPullParserException,
            IOException {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("DfuConfig.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        DfuConfigInfo DfuConfigInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    DfuConfigInfo = new DfuConfigInfo();
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("model")) {
                        eventType = parser.next();
                        DfuConfigInfo.model = parser.getText();
                    } else if (parser.getName().equals("device_revision")) {
                        eventType = parser.next();
                        DfuConfigInfo.device_revision = parser.getText();
                    } else if (parser.getName().equals("soft_major")) {
                        eventType = parser.next();
                        DfuConfigInfo.soft_major = parser.getText();
                    } else if (parser.getName().equals("soft_minor")) {
                        eventType = parser.next();
                        DfuConfigInfo.soft_minor = parser.getText();
                    } else if (parser.getName().equals("description")) {
                        eventType = parser.next();
                        DfuConfigInfo.description = parser.getText().replace("\\n", "\n");
                    }
                    break;
                case XmlPullParser.END_TAG:

                    break;

                default:
                    break;
            }
            eventType = parser.next();
        }
        LogUtils.d(DfuConfigInfo.toString());
        return DfuConfigInfo;
    }

    protected void onWechatAuthInitFinishedReceived() {
        LogUtils.d("onWechatAuthInitFinishedReceived");
        for (BleListener listener : mBleListeners) {
            listener.onWechatAuthInitFinishedReceived();
        }
    }

    /**
     * true means the device returned an empty body for RENAME_DEVICE.
     */
    protected void onRenameResultReceived(boolean renameResult) {
        for (BleListener listener : mBleListeners) {
            listener.onRenameResultReceived(renameResult);
        }

    }

    /**
     * Raised with BIND_STATE_START when a bind is sent, BIND_STATE_STOP on success and
     * BIND_STATE_TIME_OUT on timeout.
     */
    protected void onBindStateReceived(PacketParser.BindState bindState) {
        for (BleListener listener : mBleListeners) {
            listener.onBindStateReceived(bindState);
        }
    }

    /**
     * Raised from both the bind and the unbind paths when mBatteryLevel is below 10.
     */
    protected void onBatteryLowLevelForbidBindUnbindReceived(){
        for (BleListener listener : mBleListeners) {
            listener.onBatteryLowLevelForbidBindUnbindReceived();
        }
    }

    /**
     * Raised for the EMPTY, INCONSISTENT, OK and NO_BIND results of READ_AUTHENTICATE.
     */
    protected void onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode errorCode) {

        for (BleListener listener : mBleListeners) {
            listener.onAuthenticateResultReceived(errorCode);
        }

    }

    /**
     * Raised just before onSyncDataFinishedReceived(true) when the device reports that it is
     * riding.
     */
    protected void onInRidingStateReceived() {
        for (BleListener listener : mBleListeners) {
            listener.onInRidingStateReceived();
        }
    }

    private boolean mIsStartCSC = false;

    /**
     * Public notifier for device info; nothing in the flow shown here calls it.
     */
    public void onDeviceInfoReceived(String deviceModel, String deviceEnumber) {
        for (BleListener listener : mBleListeners) {
            listener.onDeviceInfoReceived(deviceModel, deviceEnumber);
        }
    }

    /**
     * The sync time is stored whatever the outcome, covering a finished read, a device in riding
     * state, and a pause-timer stop.
     */
    public void onSyncDataFinishedReceived(boolean isRidingStatus) {
        PrefFactory.getBlePref().setDeviceSyncDate(DateUtil.getTime());
        for (BleListener listener : mBleListeners) {
            listener.onSyncDataFinishedReceived(isRidingStatus);
        }
    }

    /**
     * The flag is set before listeners run, so isWechatConfigFinished already returns true inside
     * their callbacks.
     */
    public void onNBConfigFinishedReceived() {
        LogUtils.d("onNBConfigFinishedReceived");
        mIsWechatConfigFinished = true;
        for (BleListener listener : mBleListeners) {
            listener.onNBConfigFinishedReceived();
        }
    }

    /**
     * Matches by characteristic UUID alone, without checking the service. A null characteristic
     * gives false.
     */
    protected boolean isWechatIndicateCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (characteristic == null)
            return false;
        return UUID_WECHAT_INDICATE_CHARACTERISTIC.equals(characteristic
                .getUuid());
    }

    protected boolean isDFUVersionCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (characteristic == null)
            return false;
        return UUID_DFU_VERSION_CHARACTERISTIC.equals(characteristic
                .getUuid());
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
     * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(BluetoothGatt, BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    protected final boolean readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        // Returns false without touching the GATT when there is no client or characteristic. In
        // that case no onCharacteristicRead will follow.
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        // Characteristics without the READ property are refused here instead of handing the
        // request to the stack.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;

        LogUtils.d("Reading characteristic " + characteristic.getUuid());
        LogUtils.d("gatt.readCharacteristic(" + characteristic.getUuid() + ")");

        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    // business method

    private BluetoothGattCharacteristic getServiceCharacteristic(
            UUID serviceUUID, UUID characteristicUUID) {
        // Returns null when there is no client, the service was not discovered, or the
        // characteristic is absent. The read and write helpers treat null as a silent no-op.
        if (mBluetoothGatt == null)
            return null;
        BluetoothGattService service = mBluetoothGatt
                .getService(serviceUUID);
        if (service == null)
            return null;

        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(characteristicUUID);
        if (characteristic == null)
            return null;

        return characteristic;

    }
    
    /**
     * First enables local delivery of the characteristic's updates, then asks the device itself to
     * send indications by writing the configuration descriptor. The result of that write arrives
     * in onDescriptorWrite.
     */
    public synchronized void setCharacteristicIndicator(final BluetoothGattCharacteristic characteristic,
                                                      final boolean enabled) {
        if(mBluetoothAdapter==null || mBluetoothGatt==null) {
            LogUtils.d("BluetoothAdapter not initialized");
            return;
        }
        // This only changes which updates the local stack passes to mGattCallback. The descriptor
        // write below is what the device acts on.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
        if(descriptor!=null) {  //兼容没有配置该描述符的设备
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public synchronized void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic,
                                                              final boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.w("BluetoothAdapter not initialized");
            return;
        }
        // Same two steps as setCharacteristicIndicator, but with the notification value and with
        // no null check on the descriptor.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * Used by onCharacteristicRead and updateCharacteristicData to pick out battery values by
     * UUID.
     */
    private boolean isBatteryLevelCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (characteristic == null)
            return false;
        return UUID_BATTERY_LEVEL_CHARACTERISTIC.equals(characteristic
                .getUuid());
    }

    private boolean isCSCMeasurementCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        if (characteristic == null)
            return false;
        return UUID_CSC_MEASUREMENT_CHARACTERISTIC.equals(characteristic
                .getUuid());
    }

    /**
     * Decodes a battery level or a CSC measurement. Any other characteristic is ignored. The CSC
     * parse walks pos through the fields the flags mark as present.
     */
    private void updateCharacteristicData(
            BluetoothGattCharacteristic characteristic) {
        if (isBatteryLevelCharacteristic(characteristic)) {
            // One unsigned byte at offset 0, kept both in mBatteryLevel and in preferences before
            // listeners hear it.
            int batteryLevel = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            mBatteryLevel = batteryLevel;
            PrefFactory.getBlePref().setBatteryValue(batteryLevel);
            LogUtils.d("Battery level received: " + batteryLevel + "%");
            onBatteryValueReceived(batteryLevel);
        } else if (isCSCMeasurementCharacteristic(characteristic)) {
            // Contains CSC data
            int pos = 0;

            // Receive Flags (present = 1, not present = 0)
            byte flags = characteristic.getValue()[pos];

            // Bit 0x01 marks the wheel fields, and bit 0x02 marks the crank fields.
            boolean wheelRevDataPresent = (flags & WHEEL_REVOLUTIONS_DATA_PRESENT) > 0 ?
                    true : false;

            boolean crankRevDataPresent = (flags & CRANK_REVOLUTION_DATA_PRESENT) > 0 ?
                    true : false;

            // Fields start after the one flags byte. For flags 0x03, the wheel revolutions take
            // offsets 1 to 4, the wheel time 5 to 6, the crank revolutions 7 to 8 and the crank
            // time 9 to 10.
            pos += 1;

            // With the wheel bit clear, pos stays at 1, so the crank fields are read from offset
            // 1.
            if (wheelRevDataPresent) {
                // Received Cumulative Wheel Revolutions (32bit)
                long cumulativeWheelRevolutions = characteristic
                        .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,
                                pos);
                pos += 4;

                // Received Last Wheel Event Time (16 bit)
                int lastWheelEventTime = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, pos);
                pos += 2;

                // The 32-bit count is cast to int for the wheel calculation.
                onWheelMeasurementReceived((int) cumulativeWheelRevolutions, lastWheelEventTime);
            }

            // Crank revolutions and crank event time are both 16-bit values, read one after the
            // other.
            if (crankRevDataPresent) {
                // Received Cumulative Crank Revolutions (16 bit)
                int cumulativeCrankRevolutions = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, pos);
                pos += 2;

                // Both event times count in 1/1024 s and wrap at 65536. The handlers below correct
                // for that wrap.
                long lastCrankEventTime = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, pos);

                onCrankMeasurementReceived(cumulativeCrankRevolutions, (int)lastCrankEventTime);
            }

        }
    }

    /**
     * Baselines for the CSC calculations. -1 means no sample yet. clearBleData4Start puts all of
     * them back, so the next sample only seeds them.
     */
    private int mFirstWheelRevolutions = -1;
    private int mLastWheelRevolutions = -1;
    private int mLastWheelEventTime = -1;
    /**
     * Wheel revolutions per minute from the last wheel interval, used as the numerator of the gear
     * ratio. It stays -1 until a wheel interval has been measured.
     */
    private float mWheelCadence = -1;
    private int mLastCrankRevolutions = -1;
    private int mLastCrankEventTime = -1;
    /**
     * True only after WRITE_USERINFO_DATA is confirmed. Most later replies and every disconnect
     * set it back to false. Exposed through getIsEggInit and setIsEggInit.
     */
    private boolean mIsInit = false;

    private void onWechatServiceReadyReceived() {
        for (BleListener bleListener : mBleListeners) {
            bleListener.onWechatServiceReadyReceived();
        }
    }

    /**
     * Receives STATE_CONNECTED after discovery, and STATE_DISCONNECTED on a failed discovery, a
     * dropped link or onDisConnected.
     */
    private void onConnectionStateChangeReceived(int connectionState) {
        LogUtils.d("onConnectionStateChangeReceived newState: " + connectionState);
        for (BleListener bleListener : mBleListeners) {
            bleListener.onConnectionStateChangeReceived(connectionState);
        }
    }

    /**
     * Called for both read and notified battery values, after mBatteryLevel and preferences are
     * updated.
     */
    public void onBatteryValueReceived(int value) {
        LogUtils.d("onBatteryValueReceived value: " + value);
        for (BleListener bleListener : mBleListeners) {
            bleListener.onBatteryReceived(value);
        }
    }

    /**
     * Counts consecutive wheel samples with an unchanged event time, the sign that the wheel has
     * stopped.
     */
    private int mWheelSameCount = 0;

    /**
     * Gets speed from the change in revolutions over the change in event time. It also reports the
     * distance since the first sample after start and the total distance from the device counter.
     * The first sample after start only seeds the baselines.
     */
    public void onWheelMeasurementReceived(int cumulativeWheelRevolutions,
                                           int lastWheelEventTime) {
        LogUtils.d("Wheel rev: " + cumulativeWheelRevolutions
                + "\nLast wheel event time: " + lastWheelEventTime + " ms");

        // Wheel circumference, in milimeter
        int wheel = PrefFactory.getBlePref().getDeviceWheel();
        // Circumference in millimetres: the stored wheel size when it is positive, otherwise 2050.
        int wheelCircumference = 2050;
        if (wheel > 0) {
            wheelCircumference = wheel;
        }
        // Set once per start, so distance4 measures from the first sample after startCSC.
        if (mFirstWheelRevolutions < 0)
            mFirstWheelRevolutions = cumulativeWheelRevolutions;

        // Repeated event times mean no new wheel event. On the fourth one in a row, listeners get
        // onStopRidingReceived, the count goes back to zero, and the baselines stay as they were.
        if(mLastWheelEventTime == lastWheelEventTime){
                mWheelSameCount++;
                // For example, samples whose times run 5000, 5000, 5000, 5000, 5000 give four
                // repeats after the first, so the stop event fires once.
                if(mWheelSameCount == 4) {
                    LogUtils.d("WheelEventTime is same 4 times, onStopRidingReceived");
                    mWheelSameCount = 0;
                    for (BleListener bleListener : mBleListeners) {
                        bleListener.onStopRidingReceived();
                    }
                    return;
                }
        }else{
            mWheelSameCount = 0;
            // Speed needs a previous sample. The first sample after a start only stores the
            // revolutions and time below.
            if (mLastWheelRevolutions >= 0) {

                // Calculate wheel revolutions
                float timeDifference;
                // The event time is a 16-bit counter, so a new value below the previous one means
                // it wrapped. The code adds 65536 in that case. For example, previous 65000 and
                // new 500 give 65536 + 500 - 65000 = 1036 ticks.
                if(lastWheelEventTime<mLastWheelEventTime){
                    timeDifference = 65536 + lastWheelEventTime - mLastWheelEventTime;
                }else{
                    timeDifference = lastWheelEventTime - mLastWheelEventTime;
                }
                // Event times count in 1/1024 s, so this turns ticks into seconds. For example,
                // 1024 ticks is 1.0 s and 1036 ticks is about 1.01 s.
                timeDifference /= 1024.0f;

                // Metres covered since the last sample. For example, 102 revolutions after 100
                // with the default 2050 mm gives 2 × 2050 / 1000 = 4.1 m.
                float distance = cumulativeWheelRevolutions - mLastWheelRevolutions;
                distance = (distance * wheelCircumference) / 1000.0f;

                // Distance from the device's whole revolution counter, not from this session.
                float totalDistance = ((float) cumulativeWheelRevolutions * wheelCircumference)/1000.0f;

                // Distance since this session started. For example, a first count of 100 and a
                // current count of 150 at 2050 mm give 102.5 m.
                float distance4 = cumulativeWheelRevolutions - mFirstWheelRevolutions;
                distance4 = (distance4 * wheelCircumference)/1000.0f;

                // Speed is in m/s
                float speed = distance / timeDifference;

                // Wheel revolutions per minute. For example, 2 revolutions in 1.0 s give 60 × 2 /
                // 1.0 = 120 rpm, and speed is 4.1 / 1.0 = 4.1 m/s.
                mWheelCadence = (60.0f * (cumulativeWheelRevolutions - mLastWheelRevolutions))
                        / timeDifference;

                LogUtils.d("onWheelMeasurementReceived speed: "+speed+" distance: "+distance4+" totalDistance: "+totalDistance);
                // A counter that went backwards would give a negative speed or distance, so both
                // are clamped to 0 before listeners see them.
                if(speed<0){
                    speed = 0;
                }

                if (distance4 < 0) {
                    distance4 = 0;
                }
                for (BleListener bleListener : mBleListeners) {
                    bleListener.onWheelMeasurementReceived(speed, distance4, totalDistance);
                }
            }

            mLastWheelRevolutions = cumulativeWheelRevolutions;
            mLastWheelEventTime = lastWheelEventTime;
        }

    }

    /**
     * Gets cadence from crank revolutions over the wrapped 1/1024 s event time, and a gear ratio
     * from wheel cadence over crank cadence. Samples with a repeated event time are ignored.
     */
    public void onCrankMeasurementReceived(int cumulativeCrankRevolutions,
                                           int lastCrankEventTime) {
        LogUtils.d("Crank rev: " + cumulativeCrankRevolutions
                + "\nLast crank event time: " + lastCrankEventTime + " ms");

        // An unchanged event time means no new crank event. Unlike the wheel handler, repeats here
        // do nothing and raise no stop event.
        if (mLastCrankEventTime != lastCrankEventTime) {
            // The first sample after a start only stores the revolutions and time below.
            if (mLastCrankRevolutions >= 0) {
                // Calculate crank revolutions
                float timeDifference = lastCrankEventTime - mLastCrankEventTime;
                if(lastCrankEventTime<mLastCrankEventTime){
                    // Corrects a wrapped 16-bit time. For example, previous 65400 and new 200 give
                    // 65536 + 200 - 65400 = 336 ticks, about 0.33 s.
                    timeDifference = 65536 + lastCrankEventTime - mLastCrankEventTime;
                }
                timeDifference /= 1024.0f;

                // Crank revolutions per minute. For example, 1 revolution in 1024 ticks (1.0 s)
                // gives 60 rpm.
                float cadence = (60.0f * (cumulativeCrankRevolutions - mLastCrankRevolutions))
                        / timeDifference;
                // Only a positive cadence is reported, so a zero or negative change in crank count
                // never leads to a division by zero below.
                if (cadence > 0) {

                    // Wheel rpm over crank rpm. For example, 120 / 60 gives 2.0. The cadence is
                    // sent truncated to int.
                    float gearRatio = mWheelCadence / cadence;
                    for (BleListener bleListener : mBleListeners) {
                        bleListener.onGearRatioReceived(gearRatio, (int) cadence);
                    }
                }
            }

            // Baselines move forward only when the event time changed.
            mLastCrankRevolutions = cumulativeCrankRevolutions;
            mLastCrankEventTime = lastCrankEventTime;
        }

    }

    /**
     * Request a write of a given {@code BluetoothGattCharacteristic}. The write result is reported
     * asynchronously through {@code BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)}.
     * A failed write is retried twice, 200 ms apart.
     *
     * @param ch The characteristic to write to.
     */

    private synchronized void writeDataToCharacteristic(
            final BluetoothGattCharacteristic ch, final byte[] dataToWrite, final PacketParser.NBCmd cmd) {
        LogUtils.d("writeDataToCharacteristic");
        LogUtils.e("  -cmd" + cmd.toString());
        // Returns silently when there is no adapter, no client, or the characteristic was not
        // found. In that case no onCharacteristicWrite follows, and the command chain stops.
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
            return;
        }
        ch.setValue(dataToWrite);
        // writeCharacteristic returns false when the stack cannot accept the request, for example
        // while another GATT operation is still pending. That is why a failure here leads to
        // delayed retries.
        boolean issusess1 = mBluetoothGatt.writeCharacteristic(ch);
        LogUtils.e("writeDataToCharacteristic()  times is :1");

        // The retries resend the value already set on ch, through mHandler. Each one checks
        // mBluetoothGatt again in case close ran in the meantime.
        if (!issusess1) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 尝试重新发送
                    if (mBluetoothGatt == null) return;
                    boolean issusess2 = mBluetoothGatt.writeCharacteristic(ch);
                    LogUtils.e("writeDataToCharacteristic()  times is :2");
                    if (!issusess2) {
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mBluetoothGatt == null) return;
                                boolean issusess3 = mBluetoothGatt.writeCharacteristic(ch);
                                LogUtils.e("writeDataToCharacteristic()  times is :3");

                                // If the last retry also fails, the failure and the command are
                                // reported through MobclickAgent, and nothing more is tried.
                                if (!issusess3){
                                    MobclickAgent.reportError(mContext,"蓝牙命令发送失败，类型： "+ cmd.toString());
                                }
                            }
                        }, 200);
                    }
                }
            }, 200);
        }
    }


    private void writeDataToCharacteristic(
            final BluetoothGattCharacteristic ch, final byte[] dataToWrite, boolean isIn) {
        LogUtils.d("writeDataToCharacteristic");
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null) {
            return;
        }
        ch.setValue(dataToWrite);
        boolean issusess0 = mBluetoothGatt.writeCharacteristic(ch);
        LogUtils.e("writeDataToCharacteristic()  times is :1");

        if (!issusess0) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    boolean issusess1 = mBluetoothGatt.writeCharacteristic(ch);
                    LogUtils.e("writeDataToCharacteristic()  times is :2");
                    if (!issusess1){
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                boolean issusess2 = mBluetoothGatt.writeCharacteristic(ch);
                                LogUtils.e("writeDataToCharacteristic()  times is :3");
                                if (!issusess2){
                                    mHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            boolean issusess3 = mBluetoothGatt.writeCharacteristic(ch);
                                            LogUtils.e("writeDataToCharacteristic()  times is :4");
                                            if (!issusess3){
                                                mHandler.postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        mBluetoothGatt.writeCharacteristic(ch);
                                                        LogUtils.e("writeDataToCharacteristic()  times is :5");
                                                    }
                                                }, 200);
                                            }
                                        }
                                    }, 200);
                                }
                            }
                        }, 200);
                    }
                }
            }, 200);
        }
    }

    /**
     * After using a given device, you should make sure that
     * {@code BluetoothGatt#close()} is called such that resources are cleaned
     * up properly.
     */
    public void close() {
        // The reference is nulled after close, so later calls that check mBluetoothGatt do nothing
        // until connect opens a new client.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null, not an empty list, when no client is open.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Synchronized copy-and-swap. Adding a listener that is already present leaves the set as it
     * was.
     */
    public synchronized void addBleListener(BleListener listener) {
        HashSet<BleListener> listeners = new HashSet<BleListener>(mBleListeners);
        listeners.add(listener);
        mBleListeners = listeners;
    }

    /**
     * Removing a listener that is absent just installs an unchanged copy.
     */
    public synchronized void removeBleListener(BleListener listener) {
        HashSet<BleListener> listeners = new HashSet<BleListener>(mBleListeners);
        listeners.remove(listener);
        mBleListeners = listeners;
    }

    /**
     * Resets the CSC baselines, so the next wheel and crank samples only seed them, and the
     * session distance starts over.
     */
    public void clearBleData4Start() {
        LogUtils.d("clearBleData4start");
        mFirstWheelRevolutions = -1;
        mLastWheelRevolutions = -1;
        mLastWheelEventTime = -1;
        mWheelCadence = -1;
        mLastCrankRevolutions = -1;
        mLastCrankEventTime = -1;
    }

    /**
     * The value arrives in onCharacteristicRead. If the characteristic is missing or not readable,
     * nothing arrives, and the pending unbind or indication setup does not go on.
     */
    public void readBattery() {
        LogUtils.d("readBattery");
        readCharacteristic(getServiceCharacteristic(UUID_BATTERY_SERVICE,
                UUID_BATTERY_LEVEL_CHARACTERISTIC));
    }

    // --------------------------管理蓝牙连接状态----------------------------

    public int getConnectionState() {
        // CONNECTING after connect, CONNECTED only after discovery succeeds, and 0 after a
        // disconnect.
        return mConnectionState;
    }

    /**
     * True between the WRITE_USERINFO_DATA confirmation and the next disconnect.
     */
    public boolean isWechatConfigFinished() {
        return mIsWechatConfigFinished;
    }

    /**
     * Resets the baselines before enabling notifications, so values from an earlier session are
     * never mixed with the first new sample.
     */
    public void startCSC() {
        LogUtils.e("startCSC");
        mIsStartCSC = true;
        // Must come before setNotification. Otherwise the first notification could be measured
        // against old baselines.
        clearBleData4Start();
        setNotification(
                getServiceCharacteristic(UUID_CYCLING_SPEED_AND_CADENCE_SERVICE,
                        UUID_CSC_MEASUREMENT_CHARACTERISTIC), true);
    }

    /**
     * Asks to stop CSC notifications. The baselines are left as they are until the next startCSC.
     */
    public void stopCSC() {
        LogUtils.d("stopCSC");
        mIsStartCSC = false;
        setNotification(
                getServiceCharacteristic(UUID_CYCLING_SPEED_AND_CADENCE_SERVICE,
                        UUID_CSC_MEASUREMENT_CHARACTERISTIC), false);
    }

    /**
     * Starts the read/delete loop handled in the READ_RIDING_DATA and DELETE_RIDING_DATA cases.
     * Records collect in mHistory4DbList until resetHistorys clears it.
     */
    public void syncRidingData(boolean isManulSyncData) {
        mIsManulSyncData = isManulSyncData;
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                PacketParser.NBCmd.READ_RIDING_DATA);
    }

    /**
     * The reply is handled in READ_TIME, which always goes on to WRITE_TIME.
     */
    public void readTime() {
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                PacketParser.NBCmd.READ_TIME);
    }

    /**
     * Sends a bind request without the battery check that the AUTHENTICATE_NO_BIND path applies.
     */
    public void bindDevice() {
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                PacketParser.NBCmd.BIND_DEVICE);
    }

    /**
     * True once a bind succeeds, or once an authenticate succeeds for an address other than the
     * bound one. It forces hardware info to be read after WRITE_TIME and is cleared in
     * onDisConnected.
     */
    private boolean mIsNewDevice = false;
    /**
     * Set by unBindDevice so that the next battery read decides the unbind, not the indication
     * setup.
     */
    private boolean mIsUnBindReadBattery = false;

    /**
     * Unbinding is a two-step request. The battery is read first, and onCharacteristicRead then
     * sends UN_BIND_DEVICE only if the level is at least 10.
     */
    public void unBindDevice() {
        mIsUnBindReadBattery = true;
        readBattery();
    }

    /**
     * Records gathered during riding-data sync. The list is never cleared automatically; only
     * resetHistorys empties it.
     */
    private List<History4Db> mHistory4DbList = new ArrayList<>();

    /**
     * Returns the live list, not a copy. Changes made through it affect what later syncs add to.
     */
    public List<History4Db> getHistorys() {
        return mHistory4DbList;
    }

    /**
     * Call after the records have been consumed, so the next sync does not return them again.
     */
    public void resetHistorys() {
        mHistory4DbList.clear();
    }

    /**
     * Changes only the in-memory name. The next saveBindDeviceInfo overwrites it with the pending
     * name.
     */
    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setIsOpenUpdate(boolean isOpenUdpate) {
        mIsOpenUpdate = isOpenUdpate;
    }

    public boolean getIsOpenUpdate() {
        return mIsOpenUpdate;
    }

    /**
     * False when initialize has not obtained an adapter.
     */
    public boolean isBleEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * The reply is handled in the READ_AUTHENTICATE case, which may lead on to WRITE_TIME or a
     * bind.
     */
    public void readAuthenticate() {
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                PacketParser.NBCmd.READ_AUTHENTICATE);
    }

    /**
     * Name for the next RENAME_DEVICE request, set by renameDevice before the command is sent.
     */
    public String mRenameDeviceName = "";

    /**
     * The field is set before the command is built. The result reaches listeners through
     * onRenameResultReceived.
     */
    public void renameDevice(String renameDeviceName) {
        this.mRenameDeviceName = renameDeviceName;
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH,
                PacketParser.NBCmd.RENAME_DEVICE);
    }

    /**
     * Only looks up the device object for the address and does not connect. It returns null when
     * the adapter is missing or the address is null.
     */
    public BluetoothDevice getBluetoothDevice(String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtils.w("BluetoothAdapter not initialized or unspecified address.");
            return null;
        }

        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        return device;
    }

    /**
     * The value is kept in mWheel but is written to preferences only when the WRITE_WHEEL reply
     * arrives.
     */
    public void setWheel(int wheel) {
        this.mWheel = wheel;
        sendData2WeChat(PacketParser.WechatCmd.RECV_DATA_PUSH, PacketParser.NBCmd.WRITE_WHEEL);
    }

    /**
     * Returns the last requested wheel size, which the device may not have confirmed yet.
     */
    public int getWheel() {
        return mWheel;
    }

    /**
     * Last wheel size passed to setWheel, persisted in the WRITE_WHEEL case.
     */
    private int mWheel;

    /**
     * Returns 0 after a disconnect until a new battery value arrives.
     */
    public int getBatteryLevel() {
        return mBatteryLevel;
    }



    /**
     * Parser shared by all receive and send paths. It holds the packet being assembled and the
     * reply being sent, so only one command can be in flight at a time.
     */
    private PacketParser mPacket;
    private FunctionManager mFunctionManager;
    private QiyuPauseTimer mQiyuPauseTimer;

    /**
     * True from the first non-empty riding-data reply until the sync ends, the device reports
     * riding, or the pause handler fires.
     */
    public boolean getIsReadingData() {
        return mIsReadingData;
    }

    private boolean mIsReadingData = false;
    private boolean mIsManulSyncData = false;

    /**
     * Returns mIsInit, which is true only after configuration has finished on the current link.
     */
    public boolean getIsEggInit() {
        return mIsInit;
    }

    /**
     * Overrides the flag that the reply handlers otherwise manage.
     */
    public void setIsEggInit(boolean isCut) {
        this.mIsInit = isCut;
    }

    /**
     * Address and name given to the last connect. They become the bound values through
     * saveBindDeviceInfo, and are cleared on disconnect and by clearBindInfo.
     */
    private String mDeviceNotBindAddress = "";
    private String mDeviceNotBindName = "";
    /**
     * Address and name of the bound device in memory, copied from the pending pair in
     * saveBindDeviceInfo. Both start empty for each new service instance.
     */
    private String mDeviceName = "";
    private String mDeviceAddress = "";

    private DfuConfigInfo mDfuConfigInfo;

    public DfuConfigInfo getDfuConfigInfo() {
        return mDfuConfigInfo;
    }

}
