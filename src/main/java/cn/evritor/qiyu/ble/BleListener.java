/*
 * Declares the callbacks through which BLE events reach their consumers, covering connection
 * changes, riding and device data, and results for authentication, binding, unbinding, renaming,
 * wheel settings and first-version updates. BleListenerAdapter gives every method an empty body,
 * so a consumer such as BindDeviceActivity can extend it and override only the events it needs.
 */
package cn.evritor.qiyu.ble;

public interface BleListener {
	/**
	 * BindDeviceActivity compares this value with BluetoothProfile.STATE_DISCONNECTED.
	 */
	void onConnectionStateChangeReceived(int connectionState);	//连接状态改变
	void onBatteryReceived(int battery);	//电池电量
	void onWheelMeasurementReceived(float wheelSpeed, float wheelDistance, float totalDistance);	//车体状态数据
	void onGearRatioReceived(float forwardGearRatio, int gearCount);	//变速比和变速单元
	void onStopRidingReceived();	//停车
	void onDeviceVersionReceived(int softVersion, int hardVersion, boolean isForcedUpdate, boolean updateFromLocal);	//版本信息，强制升级在外
	void onDeviceInfoReceived(String model, String serial);	//设备信息，S/N可以当做UUID
	void onBondStateReceived(int bondState);     //GATT蓝牙配对状态
	void onSyncDataFinishedReceived(boolean isNeedPair);	//同步数据完毕，上位机对硬件回应
	void onNBConfigFinishedReceived(); //NB100通信连接完成
	void onInRidingStateReceived();		//收到骑行包时，表示硬件已在骑行状态
	/**
	 * BindDeviceActivity acts on AUTHENTICATE_OK, AUTHENTICATE_EMPTY, AUTHENTICATE_NO_BIND and
	 * AUTHENTICATE_INCONSISTENT from this enum.
	 */
	void onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode authenticateErrorCode);
	void onWechatAuthInitFinishedReceived();
	/**
	 * BindDeviceActivity treats BIND_STATE_STOP as a finished bind and BIND_STATE_TIME_OUT as a
	 * timeout.
	 */
	void onBindStateReceived(PacketParser.BindState bindState);
	void onWechatServiceReadyReceived();
	void onUnBindSuccessReceived();
	void onRenameResultReceived(boolean isSuccess);
	/**
	 * BindDeviceActivity answers by disconnecting and opening DfuActivity with isFirstVersion set.
	 */
	void onFirstVersionUpdateReceived();
	void onWriteWheelSuccessReceived();
	void onReadWheelSuccessReceived();
	void onWriteUserInfoReceived();
	/**
	 * BindDeviceActivity answers with a non-cancelable dialog whose button disconnects and closes
	 * the screen.
	 */
	void onBatteryLowLevelForbidBindUnbindReceived();

	/**
	 * Any event a subclass does not override is silently ignored.
	 */
	class BleListenerAdapter implements BleListener{

		@Override
		public void onConnectionStateChangeReceived(int connectionState) {

		}

		@Override
		public void onBatteryReceived(int battery) {

		}

		@Override
		public void onWheelMeasurementReceived(float wheelSpeed, float wheelDistance, float totalDistance) {

		}

		@Override
		public void onGearRatioReceived(float forwardGearRatio, int gearCount) {

		}

		@Override
		public void onStopRidingReceived() {

		}

		@Override
		public void onDeviceVersionReceived(int softVersion, int hardVersion, boolean isForcedUpdate, boolean updateFromLocal) {

		}

		@Override
		public void onBondStateReceived(int bondState) {

		}

		@Override
		public void onDeviceInfoReceived(String model, String serial) {

		}

		@Override
		public void onSyncDataFinishedReceived(boolean isNeedPair) {

		}

		@Override
		public void onNBConfigFinishedReceived() {

		}

		@Override
		public void onInRidingStateReceived() {

		}

		@Override
		public void onAuthenticateResultReceived(PacketParser.AuthenticateErrorCode authenticateErrorCode) {

		}

		@Override
		public void onWechatAuthInitFinishedReceived() {

		}

		@Override
		public void onBindStateReceived(PacketParser.BindState bindState) {

		}

		@Override
		public void onWechatServiceReadyReceived() {

		}

		@Override
		public void onUnBindSuccessReceived() {

		}

		@Override
		public void onRenameResultReceived(boolean isSuccess) {

		}

		@Override
		public void onFirstVersionUpdateReceived() {

		}

		@Override
		public void onWriteWheelSuccessReceived() {

		}

		@Override
		public void onReadWheelSuccessReceived() {

		}

		@Override
		public void onWriteUserInfoReceived() {

		}

        @Override
        public void onBatteryLowLevelForbidBindUnbindReceived() {

        }
    }
}
