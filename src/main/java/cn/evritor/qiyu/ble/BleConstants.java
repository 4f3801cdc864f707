/*
 * Holds shared constants for the BLE code: scan time limits, a low-battery threshold, a default
 * wheel size, product model names, hardware and device type codes, and a broadcast action.
 */
package cn.evritor.qiyu.ble;

public class BleConstants {

    /**
     * The scan limits are longs written as seconds times 1000, so 5 * 1000 gives 5000.
     */
    public final static long SCAN_PREFERENCE_DEVICE_STOPED = 5 * 1000;	//扫描多久停止搜索记忆的蓝牙设备

    public final static long SCAN_MEMORY_DEVICE_STOP = 3 * 1000;	//扫描多久停止搜索记忆的蓝牙设备

    public final static long SCAN_DURATION = 5 * 1000;		    //扫描多久停止

    public final static int LOW_BATTERY_ALERT = 10;

    public static final int SETTINGS_WHEEL_SIZE_DEFAULT = 2050;; // 设置默认轮径

    public static final String BLE_PRODUCT_MODEL_NAME = "NB100"; //产品型号名称
    public static final String BLE_FIRST_PRODUCT_MODEL_NAME = "Egg One"; //第一代产品名称

    public static final int BLE_PRODUCT_HARD_NAME = 1;		//产品硬件型号, 1代表鸟蛋

    public static final String BLE_DFU_UPDATE_BROADCAST = "ble_dfu_update_broadcast";		//点击通知中的升级按钮广播

    public static final int DEVICE_TYPE_EGG = 1;		        // 设备类型 鸟蛋
}
