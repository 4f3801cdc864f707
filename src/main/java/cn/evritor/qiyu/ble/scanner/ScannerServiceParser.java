package cn.evritor.qiyu.ble.scanner;

import cn.evritor.qiyu.ble.BleConstants;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Reads an LE advertisement: a run of structures, each a length byte, a type byte and
 * (length - 1) bytes of data.
 */
public class ScannerServiceParser {
	private static final int FLAGS = 0x01;
	private static final int SERVICES_MORE_16_BIT = 0x02;
	private static final int SERVICES_COMPLETE_16_BIT = 0x03;
	private static final int SERVICES_MORE_128_BIT = 0x06;
	private static final int SERVICES_COMPLETE_128_BIT = 0x07;
	private static final int SHORTENED_LOCAL_NAME = 0x08;
	private static final int COMPLETE_LOCAL_NAME = 0x09;
	private static final int MANUFACTURER_SPECIFIC_DATA = 0xFF;
	private static final int LE_LIMITED_OR_GENERAL_DISCOVERABLE = 0x03;

	/**
	 * True when the device is discoverable (when that is required) and advertises the service
	 * uuid (when one is given).
	 */
	public static boolean decodeDeviceAdvData(byte[] data, UUID requiredUUID, boolean discoverableRequired) {
		boolean discoverable = false;
		boolean uuidFound = requiredUUID == null;
		for (int i = 0; data != null && i + 1 < data.length && data[i] != 0; i += (data[i] & 0xff) + 1) {
			int length = data[i] & 0xff;
			int type = data[i + 1] & 0xff;
			if (type == FLAGS) {
				discoverable = (data[i + 2] & LE_LIMITED_OR_GENERAL_DISCOVERABLE) != 0;
			} else if (type == SERVICES_MORE_16_BIT || type == SERVICES_COMPLETE_16_BIT) {
				for (int j = i + 2; j + 1 < i + length + 1; j += 2) {
					uuidFound |= requiredUUID != null && new UUID(((long) ((data[j] & 0xff) | (data[j + 1] & 0xff) << 8) << 32) | 0x1000L,
							0x800000805f9b34fbL).equals(requiredUUID);
				}
			} else if (type == SERVICES_MORE_128_BIT || type == SERVICES_COMPLETE_128_BIT) {
				for (int j = i + 2; j + 15 < i + length + 1; j += 16) {
					uuidFound |= requiredUUID != null && new UUID(littleEndianLong(data, j + 8), littleEndianLong(data, j)).equals(requiredUUID);
				}
			}
		}
		return uuidFound && (discoverable || !discoverableRequired);
	}

	/** The complete or shortened local name, or null. */
	public static String decodeDeviceName(byte[] data) {
		byte[] name = field(data, COMPLETE_LOCAL_NAME);
		if (name == null) {
			name = field(data, SHORTENED_LOCAL_NAME);
		}
		return name == null ? null : new String(name, Charset.forName("UTF-8"));
	}

	/** The manufacturer data after its 2-byte company identifier, as text; null without it. */
	public static String getCompanyInfo(byte[] data) {
		byte[] info = field(data, MANUFACTURER_SPECIFIC_DATA);
		return info == null || info.length < 2 ? null : new String(info, 2, info.length - 2, Charset.forName("US-ASCII"));
	}

	/** A device of the product line carries its model name first in the company info. */
	public static boolean isNBDevice(String companyInfo) {
		return companyInfo != null && companyInfo.startsWith(BleConstants.BLE_PRODUCT_MODEL_NAME);
	}

	public static int getDeviceType(String companyInfo) {
		return isNBDevice(companyInfo) ? BleConstants.DEVICE_TYPE_EGG : 0;
	}

	private static byte[] field(byte[] data, int wantedType) {
		for (int i = 0; data != null && i + 1 < data.length && data[i] != 0; i += (data[i] & 0xff) + 1) {
			int length = Math.min(data[i] & 0xff, data.length - i - 1);
			if ((data[i + 1] & 0xff) == wantedType) {
				byte[] value = new byte[length - 1];
				System.arraycopy(data, i + 2, value, 0, value.length);
				return value;
			}
		}
		return null;
	}

	private static long littleEndianLong(byte[] data, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = value << 8 | (data[offset + i] & 0xff);
		}
		return value;
	}
}
