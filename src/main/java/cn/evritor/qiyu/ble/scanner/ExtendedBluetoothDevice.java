package cn.evritor.qiyu.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device as the device list shows it. Two entries are the same device when their
 * addresses are equal.
 */
public class ExtendedBluetoothDevice {
	public BluetoothDevice device;
	public String name;
	public int rssi;
	public int deviceType;
	public String address;

	public ExtendedBluetoothDevice(BluetoothDevice device, String name, int rssi, boolean isBonded, int deviceType,
			String address) {
		this.device = device;
		this.name = name;
		this.rssi = rssi;
		this.deviceType = deviceType;
		this.address = address;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExtendedBluetoothDevice && address != null && address.equals(((ExtendedBluetoothDevice) o).address);
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}

	@Override
	public String toString() {
		return "ExtendedBluetoothDevice [name=" + name + ", address=" + address + ", rssi=" + rssi + ", deviceType="
				+ deviceType + "]";
	}
}
