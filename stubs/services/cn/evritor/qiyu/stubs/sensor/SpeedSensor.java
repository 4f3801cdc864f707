// Stand-in for the Bluetooth speed sensor ("egg"): a peripheral on Robolectric's Bluetooth shadows. It
// advertises, serves battery, cycling speed and cadence, the WeChat AirSync service (its frames carrying
// the sensor's own commands) and a DFU service, and keeps its riding records, bind, name and wheel.
package cn.evritor.qiyu.stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SpeedSensor {
	public static final String MODEL = "NB100";
	static final UUID CCCD = uuid16(0x2902);
	static final UUID BATTERY = uuid16(0x180F), BATTERY_LEVEL = uuid16(0x2A19);
	static final UUID CSC = uuid16(0x1816), CSC_MEASUREMENT = uuid16(0x2A5B);
	static final UUID WECHAT = uuid16(0xFEE7), WECHAT_WRITE = uuid16(0xFEC7), WECHAT_INDICATE = uuid16(0xFEC8);
	static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	/** What the sensor holds; tests read it. */
	public String name;
	public int wheelCircumference = 2096;
	/** The next battery read fails: no value and a failure status, as when the link drops a read. */
	public boolean batteryReadFails;
	public byte[] boundUid;	// 12 bytes, null while unbound
	public byte[] firmware;	// the last image received through DFU
	public final List<byte[]> records = new ArrayList<byte[]>();	// riding records, oldest first

	private final int mBatteryLevel = 80, mHardwareRevision = 2, mSoftMajor = 2, mSoftMinor = 0;
	private final BluetoothDevice mDevice;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final BluetoothGattCharacteristic mBattery, mCsc, mWrite, mIndicate, mControlPoint, mPacket;
	private final List<BluetoothGattService> mServices = new ArrayList<BluetoothGattService>();
	private BluetoothGatt mGatt;
	private BluetoothGattCallback mApp;
	private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();
	private ByteArrayOutputStream mImage;
	private int mImageSize = -1;
	private boolean mCscOn;
	private int mSpin, mRevolutions, mSeconds;

	/** Switches the phone's Bluetooth on and the sensor at address on. */
	public SpeedSensor(String address, String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		this.name = name;
		mDevice = adapter.getRemoteDevice(address);
		shadowOf(mDevice).setName(name);
		mBattery = add(BATTERY, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
		mCsc = add(CSC, CSC_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
		mWrite = add(WECHAT, WECHAT_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
		mIndicate = add(WECHAT, WECHAT_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE, true);
		mControlPoint = add(DFU, DFU_CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
		mPacket = add(DFU, DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false);
		shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
	}

	/** Sends one advertisement (flags, name, manufacturer data with the model) to every LE scan running. */
	public void advertise() {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII), m = MODEL.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer ad = ByteBuffer.allocate(3 + 2 + n.length + 4 + m.length);
		ad.put(new byte[] { 2, 0x01, 0x06 }).put((byte) (n.length + 1)).put((byte) 0x09).put(n);
		ad.put((byte) (m.length + 3)).put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put(m);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
			scan.onLeScan(mDevice, -60, ad.array());
	}

	/**
	 * Keeps a ride: minute segments (tens of metres, 255 = same as the one before), then seg_step,
	 * start, end (unix seconds), calories, distance (m), max and average speed (km/h), all LE.
	 */
	public void addRecord(long startSeconds, int minutes, float metres, float calories, float maxKmh) {
		ByteBuffer b = ByteBuffer.allocate(minutes + 30).order(ByteOrder.LITTLE_ENDIAN);
		int previous = -1;
		for (int i = 0; i < minutes; i++) {
			int seg = Math.min(254, Math.round(metres / minutes / 10));
			b.put((byte) (seg == previous ? 255 : seg));
			previous = seg;
		}
		b.putInt(60).putInt((int) startSeconds).putInt((int) startSeconds + minutes * 60).putFloat(calories).putFloat(metres)
				.putFloat(maxKmh).putFloat(metres / (minutes * 60) * 3.6f).putShort((short) 0);
		records.add(b.array());
	}

	/** Turns the wheel (0 stops): while it turns it notifies its revolutions every second and keeps its records to itself. */
	public void spin(int revolutionsPerSecond) {
		boolean start = mSpin == 0 && revolutionsPerSecond > 0;
		mSpin = revolutionsPerSecond;
		if (start)
			mHandler.postDelayed(this::tick, 1000);
	}

	private void tick() {
		if (mSpin == 0)
			return;
		mRevolutions += mSpin;
		mSeconds++;
		if (mCscOn)	// flags: wheel data; revolutions u32, last wheel event u16 in 1/1024 s
			notifyApp(mCsc, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putInt(mRevolutions)
					.putShort((short) (mSeconds * 1024)).array());
		mHandler.postDelayed(this::tick, 1000);
	}

	// ---------------------------------------------------------------- GATT

	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		for (BluetoothGattService s : mServices)
			shadow.addDiscoverableService(s);
		mGatt = gatt;
		mApp = shadow.getGattCallback();
		shadow.setGattCallback(new Link(mApp));
		mHandler.post(() -> shadow.notifyConnection(mDevice.getAddress()));
	}

	/** Sits between the phone's GATT and the app's callback: the sensor sees each write first. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED)
				mCscOn = false;
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mBattery.setValue(new byte[] { (byte) mBatteryLevel });
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
			if (c == mBattery && batteryReadFails) {
				batteryReadFails = false;
				c.setValue((byte[]) null);
				value = null;
				status = BluetoothGatt.GATT_FAILURE;
			}
			app.onCharacteristicRead(gatt, c, value, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			boolean on = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			if (d.getCharacteristic() == mCsc)
				mCscOn = on;
			if (d.getCharacteristic() == mIndicate && on)
				mHandler.post(() -> indicate(nb(0x00C0, 0, new byte[0])));	// service ready
			app.onDescriptorWrite(gatt, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			if (c == mWrite)
				receive(c.getValue());
			else if (c == mControlPoint || c == mPacket)
				dfu(c == mControlPoint, c.getValue());
			app.onCharacteristicWrite(gatt, c, status);
		}
	}

	@SuppressWarnings("deprecation")
	private void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
		c.setValue(value);
		mApp.onCharacteristicChanged(mGatt, c);
	}

	// ---------------------------------------------------------------- AirSync frames and commands

	/** Collects a phone frame (FE 01 len16 cmd16 seq16, then RecvDataPush) and answers its NB command. */
	private void receive(byte[] piece) {
		mFrame.write(piece, 0, piece.length);
		byte[] f = mFrame.toByteArray();
		if (f.length < 4 || f.length < ((f[2] & 0xff) << 8 | (f[3] & 0xff)))
			return;
		mFrame.reset();
		byte[] nb = protobufBytes(Arrays.copyOfRange(f, 8, f.length), 2);
		byte[] reply = command(nb);
		if (reply != null)
			mHandler.post(() -> indicate(reply));
	}

	/** NB request: FE FD 00 01 len16 cmd16 00 01 00 00, then the body. The reply is NB too. */
	private byte[] command(byte[] nb) {
		int cmd = (nb[6] & 0xff) << 8 | (nb[7] & 0xff);
		byte[] body = Arrays.copyOfRange(nb, 12, nb.length);
		ByteBuffer le = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		switch (cmd) {
		case 0x0092:	// authenticate
			return nb(cmd, boundUid == null ? 0x19 : Arrays.equals(boundUid, body) ? 0 : 0x17, new byte[0]);
		case 0x0090:	// bind
			if (boundUid != null && !Arrays.equals(boundUid, body))
				return nb(cmd, 0x17, new byte[0]);
			boundUid = body;
			return nb(cmd, 0, new byte[0]);
		case 0x0091:	// unbind
			boundUid = null;
			return nb(cmd, 0, new byte[0]);
		case 0x0070: {	// hardware info: batch, type, revision, model (12), serial (8)
			ByteBuffer b = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
			b.putShort((short) 0x0101).putShort((short) 1).putShort((short) mHardwareRevision).put(Arrays.copyOf(MODEL.getBytes(StandardCharsets.US_ASCII), 12));
			b.put(new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0 });
			return nb(cmd, 0, b.array());
		}
		case 0x0071:	// firmware version
			return nb(cmd, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) mSoftMajor).putShort((short) mSoftMinor).array());
		case 0x0030:	// wheel: size (inch), width, circumference
			return nb(cmd, 0, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put((byte) 26).put((byte) 20).putShort((short) wheelCircumference).array());
		case 0x0031:
			wheelCircumference = le.getShort(2) & 0xffff;
			return nb(cmd, 0, new byte[0]);
		case 0x0010:	// read the oldest record; refused while riding
			if (mSpin > 0)
				return nb(cmd, 0x1A, new byte[0]);
			return nb(cmd, 0, records.isEmpty() ? new byte[0] : records.get(0));
		case 0x0011:
			if (!records.isEmpty())
				records.remove(0);
			return nb(cmd, 0, new byte[0]);
		case 0x00B0:	// rename
			name = new String(body, StandardCharsets.US_ASCII);
			shadowOf(mDevice).setName(name);
			return nb(cmd, 0, new byte[0]);
		default:	// time and user info are taken as sent
			return nb(cmd, 0, new byte[0]);
		}
	}

	private static byte[] nb(int cmd, int error, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length);
		b.put((byte) 0xFE).put((byte) 0xFD).putShort((short) 1).putShort((short) (12 + body.length)).putShort((short) cmd)
				.putShort((short) 1).putShort((short) error).put(body);
		return b.array();
	}

	/** Wraps NB data as SendDataRequest {1: BaseRequest {}, 2: data, 3: type 0} in a frame, indicated in 20-byte pieces. */
	private void indicate(byte[] nb) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0x0A);
		p.write(0);
		p.write(0x12);
		for (int n = nb.length; ; n >>>= 7) {
			p.write(n > 0x7F ? (n & 0x7F) | 0x80 : n);
			if (n <= 0x7F)
				break;
		}
		p.write(nb, 0, nb.length);
		p.write(0x18);
		p.write(0);
		int length = 8 + p.size();
		ByteBuffer frame = ByteBuffer.allocate(length).put((byte) 0xFE).put((byte) 0x01).putShort((short) length)
				.putShort((short) 0x2712).putShort((short) 0).put(p.toByteArray());
		for (int i = 0; i < length; i += 20)
			notifyApp(mIndicate, Arrays.copyOfRange(frame.array(), i, Math.min(length, i + 20)));
	}

	/** The bytes of a length-delimited field of a protobuf message. */
	private static byte[] protobufBytes(byte[] m, int field) {
		int i = 0;
		while (i < m.length) {
			int tag = m[i++];
			long v = 0;
			for (int shift = 0; ; shift += 7) {
				v |= (long) (m[i] & 0x7F) << shift;
				if ((m[i++] & 0x80) == 0)
					break;
			}
			if ((tag & 7) == 2) {
				if (tag >>> 3 == field)
					return Arrays.copyOfRange(m, i, i + (int) v);
				i += v;
			}
		}
		return new byte[0];
	}

	// ---------------------------------------------------------------- DFU

	/** Start (with the image size on the packet), receive the image, validate, activate and reset. */
	private void dfu(boolean control, byte[] v) {
		if (control && v[0] == 0x01) {
			mImageSize = -1;
		} else if (!control && mImageSize < 0 && mImage == null) {
			mImageSize = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
			respond(0x01, 1);
		} else if (control && v[0] == 0x03) {
			mImage = new ByteArrayOutputStream();
		} else if (!control && mImage != null) {
			mImage.write(v, 0, v.length);
			if (mImage.size() == mImageSize)
				respond(0x03, 1);
		} else if (control && v[0] == 0x04) {
			respond(0x04, mImage != null && mImage.size() == mImageSize ? 1 : 5);
		} else if (control && v[0] == 0x05) {
			firmware = mImage.toByteArray();
			mImage = null;
			BluetoothGatt gatt = mGatt;
			mHandler.post(() -> shadowOf(gatt).notifyDisconnection(mDevice.getAddress()));
		}
	}

	private void respond(int op, int status) {
		mHandler.post(() -> notifyApp(mControlPoint, new byte[] { 0x10, (byte) op, (byte) status }));
	}

	private BluetoothGattCharacteristic add(UUID service, UUID uuid, int properties, boolean cccd) {
		BluetoothGattService s = null;
		for (BluetoothGattService known : mServices)
			if (known.getUuid().equals(service))
				s = known;
		if (s == null) {
			s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			mServices.add(s);
		}
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if (cccd)
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(c);
		return c;
	}

	private static UUID uuid16(int id) {
		return new UUID((long) id << 32 | 0x1000L, 0x800000805f9b34fbL);
	}
}
