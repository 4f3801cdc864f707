/*
 * Runs a firmware update from this screen in two stages. onCreate downloads the image into the
 * cache directory; the download callback checks it and opens a GATT connection, and from then on
 * each GATT callback starts the next step when the previous write or response completes. mImage
 * holds the firmware and mSent the position in it, shared between sendNextPacket and the write
 * callbacks. show moves every status text onto the UI thread because GATT callbacks run on a
 * binder thread.
 */
package cn.evritor.qiyu.ble.nrftoolbox.dfu;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.gson.entity.EggModel4Json;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 固件升级: downloads the firmware file of the model the server offered (BleManager's
 * EggModel4Json url, checked against its md5) and sends it to the sensor over the DFU service:
 * START_DFU with the image size, RECEIVE_FIRMWARE_IMAGE in 20-byte packets, VALIDATE, then
 * ACTIVATE_AND_RESET. Each step waits for the sensor's response on the control point.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DfuActivity extends BaseActivity {
	private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int OP_START_DFU = 0x01;
	private static final int OP_RECEIVE_FIRMWARE_IMAGE = 0x03;
	private static final int OP_VALIDATE = 0x04;
	private static final int OP_ACTIVATE_AND_RESET = 0x05;
	private static final int OP_RESPONSE = 0x10;
	private static final int TYPE_APPLICATION = 0x04;
	private static final int PACKET_SIZE = 20;

	@ViewInject(R.id.textviewProgress)
	private TextView textviewProgress;

	private BluetoothGatt mGatt;
	private byte[] mImage;
	private int mSent = -1;	// bytes of the image sent, -1 until the sensor asks for the image
	/**
	 * Set once validation succeeds, so the disconnect caused by the sensor resetting is not
	 * reported as a failure.
	 */
	private boolean mFinished = false;
	/**
	 * Set in onDestroy so a download that finishes after the screen closed does not connect.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so BaseActivity can find the title views and
		// inject textviewProgress.
		setContentView(R.layout.activity_feature_dfu);
		super.onCreate(savedInstanceState);
		EggModel4Json model = BleManager.getInstance().getModel4Json();
		final BluetoothDevice device = BleManager.getInstance().getBluetoothDevice();
		if (model == null || StringUtil.isEmpty(model.url) || device == null) {
			textviewProgress.setText("没有可升级的固件");
			return;
		}
		final String md5 = model.md5;
		final File file = new File(getCacheDir(), "firmware.bin");
		textviewProgress.setText("正在下载固件…");
		new HttpUtils().download(model.url, file.getPath(), false, false, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (mDestroyed) {
					return;
				}
				mImage = readFile(file);
				// An empty md5 from the server skips the check; otherwise the hex digests must
				// match, ignoring case.
				if (mImage == null || (!StringUtil.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(mImage)))) {
					textviewProgress.setText("固件文件有误，请重试");
					return;
				}
				textviewProgress.setText("正在连接鸟蛋…");
				// autoConnect false connects directly now rather than waiting for the device to
				// appear.
				mGatt = device.connectGatt(DfuActivity.this, false, mGattCallback);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				textviewProgress.setText("固件下载失败，请重试");
			}
		});
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText(getString(R.string.ble_dfu_update_prompt));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		if (mGatt != null) {
			mGatt.close();
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && !mFinished) {
				show("升级失败，鸟蛋断开了连接");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic controlPoint = characteristic(DFU_CONTROL_POINT);
			if (status != BluetoothGatt.GATT_SUCCESS || controlPoint == null) {
				show("鸟蛋不支持升级");
				return;
			}
			// Notifications on the control point carry the sensor's responses; enabling them takes
			// both the local flag and writing the descriptor on the device.
			gatt.setCharacteristicNotification(controlPoint, true);
			BluetoothGattDescriptor descriptor = controlPoint.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The descriptor write completing is the cue to begin: START_DFU with the application
			// image type.
			write(DFU_CONTROL_POINT, new byte[] { OP_START_DFU, TYPE_APPLICATION });
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue();
			// Control point writes are told apart by their first byte, the opcode just written.
			if (DFU_CONTROL_POINT.equals(characteristic.getUuid()) && value[0] == OP_START_DFU) {
				// Image sizes: soft device, bootloader, application, each uint32 LE.
				int size = mImage.length;
				// Example: a 40000-byte image is 0x9C40, so the last four bytes are 0x40, 0x9C,
				// 0x00, 0x00 and the other two sizes are 0.
				write(DFU_PACKET, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
			} else if (DFU_CONTROL_POINT.equals(characteristic.getUuid()) && value[0] == OP_RECEIVE_FIRMWARE_IMAGE) {
				// Once the RECEIVE_FIRMWARE_IMAGE write is done, sending starts at offset 0; each
				// packet write completing then sends the next one.
				mSent = 0;
				sendNextPacket();
			} else if (DFU_PACKET.equals(characteristic.getUuid()) && mSent >= 0) {
				sendNextPacket();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// A response is 0x10, the opcode it answers, then a status where 1 means success; any
			// other status or a shorter value ends the update with an error text.
			if (value.length < 3 || value[0] != OP_RESPONSE || value[2] != 1) {
				show("升级失败，请重试");
				return;
			}
			// Each success answer triggers the next step; answers to other opcodes are ignored.
			switch (value[1]) {
			case OP_START_DFU:
				write(DFU_CONTROL_POINT, new byte[] { OP_RECEIVE_FIRMWARE_IMAGE });
				break;
			case OP_RECEIVE_FIRMWARE_IMAGE:
				write(DFU_CONTROL_POINT, new byte[] { OP_VALIDATE });
				break;
			case OP_VALIDATE:
				// mFinished is set before ACTIVATE_AND_RESET is written, since the sensor may drop
				// the link as it restarts.
				mFinished = true;
				write(DFU_CONTROL_POINT, new byte[] { OP_ACTIVATE_AND_RESET });
				show("升级完成，鸟蛋正在重启");
				break;
			}
		}
	};

	private void sendNextPacket() {
		// After the last packet mSent returns to -1, so a later packet write callback sends
		// nothing more.
		if (mSent >= mImage.length) {
			mSent = -1;
			return;
		}
		// Example: a 45-byte image goes out as 20, 20 and 5 bytes, showing 44%, 88% and 100%.
		int length = Math.min(PACKET_SIZE, mImage.length - mSent);
		byte[] packet = new byte[length];
		System.arraycopy(mImage, mSent, packet, 0, length);
		mSent += length;
		show("正在升级 " + (mSent * 100 / mImage.length) + "%");
		write(DFU_PACKET, packet);
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		// Null when the DFU service is absent or lacks the characteristic.
		return mGatt.getService(DFU_SERVICE) == null ? null : mGatt.getService(DFU_SERVICE).getCharacteristic(uuid);
	}

	private void write(UUID uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = characteristic(uuid);
		characteristic.setValue(value);
		mGatt.writeCharacteristic(characteristic);
	}

	private void show(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textviewProgress.setText(text);
			}
		});
	}

	private static byte[] readFile(File file) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// The whole file is read into one array sized by its length; any I/O error gives
				// null.
				byte[] data = new byte[(int) file.length()];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String md5Of(byte[] data) {
		try {
			// Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
			// drops, giving 32 hex digits.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			// An empty result never equals a non-empty md5, so the file is rejected.
			return "";
		}
	}
}
