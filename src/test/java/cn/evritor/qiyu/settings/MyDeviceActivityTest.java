package cn.evritor.qiyu.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.ble.BleService;
import cn.evritor.qiyu.ble.PacketParser;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.login.LoginActivity;
import cn.evritor.qiyu.pref.BleConnect;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.stubs.sensor.SpeedSensor;
import cn.evritor.qiyu.ui.history.EggHistoryActivity;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;
import cn.evritor.qiyu.widget.HorizontalListView;

/** The speed sensor from the user centre: add and bind, sync, rename, wheel, history, firmware, unbind. */
public class MyDeviceActivityTest extends QiyuTestCase {
	private final ActivityManager.RunningTaskInfo mTop = new ActivityManager.RunningTaskInfo();
	private SpeedSensor sensor;
	private MyDeviceActivity my;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { BleManager.class, PacketParser.class, BleConnect.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(mTop));
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { mTop.topActivity = a.getComponentName(); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		BleService service = Robolectric.buildService(BleService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));

		backend.registerUser("13800000012", "abc123", "骑友");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.e_phone)).setText("13800000012");
		((EditText) login.findViewById(R.id.e_password)).setText("abc123");
		login.findViewById(R.id.tv_login).performClick();
		waitUntil(() -> !PrefFactory.getUserPref().getQiyuAccessToken().isEmpty());

		sensor = new SpeedSensor("C0:FF:EE:00:00:12", "Egg_12");
		sensor.addRecord(seconds(2015, 6, 1, 8), 30, 5230f, 160f, 25f);
		sensor.addRecord(seconds(2015, 6, 1, 18), 45, 12345.5f, 390f, 32f);
		my = bindFromUserCentre();
	}

	@Test
	public void aNewUserAddsAndBindsTheSensor() {
		assertArrayEquals(hex(PrefFactory.getUserPref().getUserId()), sensor.boundUid);
		assertEquals("C0:FF:EE:00:00:12", PrefFactory.getBlePref().getDeviceAddress());
		assertEquals("Egg_12", text(my, R.id.tv_ble_device_name));
		assertEquals("2.0", text(my, R.id.tv_ble_version));
		assertEquals("80%", text(my, R.id.tv_power));
	}

	@Test
	public void syncedRecordsReachTheServerWithTheirDistances() throws Exception {
		click(my, R.id.tv_device_upload_data);
		waitUntil(() -> "成功同步2条骑行记录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sensor.records.isEmpty());
		String summary = get("speedometer/summary");
		assertTrue(summary, summary.contains("\"total_distance\":17575.5"));
	}

	@Test
	public void aNameWithASpaceIsRefusedAndAPlainOneIsWritten() {
		click(my, R.id.egg_rename_layout);
		((EditText) my.findViewById(R.id.rename_et)).setText("my egg");
		click(my, R.id.b_func2);
		assertEquals("只支持字母数字下划线", ShadowToast.getTextOfLatestToast());
		assertEquals("Egg_12", sensor.name);
		((EditText) my.findViewById(R.id.rename_et)).setText("Road_1");
		click(my, R.id.b_func2);
		waitUntil(() -> "Road_1".equals(text(my, R.id.tv_ble_device_name)));
		assertEquals("Road_1", sensor.name);
	}

	@Test
	public void theWheelSizeIsWrittenToTheSensor() {
		click(my, R.id.circle_set);
		Activity wheel = open(my, SettingWheelDiameteActivity.class);
		((EditText) wheel.findViewById(R.id.et_wheel_num)).setText("2100");
		click(wheel, R.id.b_func2);
		waitUntil(wheel::isFinishing);
		assertEquals(2100, sensor.wheelCircumference);
		assertEquals(2100, PrefFactory.getBlePref().getDeviceWheel());
	}

	@Test
	public void theHistoryShowsTheSyncedDay() {
		click(my, R.id.tv_device_upload_data);
		waitUntil(() -> "成功同步2条骑行记录".equals(ShadowToast.getTextOfLatestToast()));
		click(my, R.id.tv_device_riding_info);
		EggHistoryActivity history = open(my, EggHistoryActivity.class);
		waitUntil(() -> "17.6km".equals(text(history, R.id.total_distance_text)));
		HorizontalListView bars = (HorizontalListView) history.findViewById(R.id.hlist_records);
		waitUntil(() -> bars.getAdapter() != null);
		int day = 0;
		while (!"2015-06-01".equals(((cn.evritor.qiyu.entity.StatSport) bars.getAdapter().getItem(day)).date))
			day++;
		bars.performItemClick(null, day, day);
		assertEquals("17.58", text(history, R.id.tv_distance));
		click(history, R.id.btn_data_detail);
		Activity oneDay = open(history, cn.evritor.qiyu.ui.history.EggOneDayRecordActivity.class);
		ListView rides = (ListView) oneDay.findViewById(R.id.listview);
		waitUntil(() -> rides.getAdapter().getCount() == 2);
	}

	@Test
	public void theOfferedFirmwareIsSentToTheSensor() throws Exception {
		byte[] image = new byte[1000];
		new java.util.Random(12).nextBytes(image);
		backend.addFirmware(SpeedSensor.MODEL, 2, 2, 1, "修复了同步的问题", 0, image);
		click(my, R.id.device_upload);
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.r_positive).performClick();
		DfuActivity dfu = open(my, DfuActivity.class);
		waitUntil(() -> sensor.firmware != null);
		assertArrayEquals(image, sensor.firmware);
		assertEquals("升级完成，鸟蛋正在重启", text(dfu, R.id.textviewProgress));
	}

	@Test
	public void unbindingFreesTheSensor() {
		click(my, R.id.un_bind_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.r_positive).performClick();
		waitUntil(() -> sensor.boundUid == null);
		waitUntil(() -> my.findViewById(R.id.img_add_first).getVisibility() == View.VISIBLE);
		assertTrue(!PrefFactory.getBlePref().getIsBind());
	}

	/** User centre → my device → add: pick the advertised sensor and bind it, back on my device. */
	private MyDeviceActivity bindFromUserCentre() {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		click(centre, R.id.train_device);
		ActivityController<MyDeviceActivity> device = Robolectric.buildActivity(MyDeviceActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup();
		click(device.get(), R.id.b_func2);
		device.pause();
		Activity add = open(device.get(), cn.evritor.qiyu.ble.AddDeviceActivity.class);
		sensor.advertise();
		ListView devices = (ListView) add.findViewById(R.id.lv_ble_device_list);
		assertEquals(1, devices.getAdapter().getCount());
		devices.performItemClick(null, 0, 0);
		waitUntil(add::isFinishing);
		Activity bind = open(add, cn.evritor.qiyu.ble.BindDeviceActivity.class);
		click(bind, R.id.btn_bind_device);
		waitUntil(() -> BleManager.getInstance().getIsEggInit());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_ok).performClick();
		assertTrue(bind.isFinishing());
		return device.resume().get();
	}

	private <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private String get(String path) throws Exception {
		URL url = new URL(backend.baseUrl() + path + "?access_token=" + PrefFactory.getUserPref().getQiyuAccessToken());
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static long seconds(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return c.getTimeInMillis() / 1000;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
