/*
 * Tests the speed sensor screens against a simulated sensor that talks to the app's BLE service.
 * setUp clears the app's static singletons and ride tables, reports BLE support, makes one fake
 * task the system's only running task, registers this test's BleService binder for bindService,
 * signs a new user in and binds the sensor through the user centre. Tests then tap through
 * renaming, wheel size, syncing, history, firmware, unbinding and the riding tab. Every time a
 * screen is built, mTop.topActivity is set to it, and @After sets it back to my device. Waits use
 * a 100 ms tick, so delayed work in the app gets to run.
 */
package cn.evritor.qiyu.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.AddDeviceActivity;
import cn.evritor.qiyu.ble.BindDeviceActivity;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.ble.BleService;
import cn.evritor.qiyu.ble.PacketParser;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.entity.History4Db;
import cn.evritor.qiyu.entity.HistoryDistance;
import cn.evritor.qiyu.entity.HistorySpeed;
import cn.evritor.qiyu.entity.Segs4Db;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.pref.BleConnect;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.stubs.sensor.SpeedSensor;
import cn.evritor.qiyu.ui.history.EggHistoryActivity;
import cn.evritor.qiyu.ui.history.EggOneDayRecordActivity;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.view.wheel.WheelView;
import cn.evritor.qiyu.widget.HorizontalListView;

/**
 * The speed sensor, from the user centre: a new user binds it first, then each job runs on it.
 * The sensor's steps take time: waits let the main looper's clock move on 100 ms a turn.
 */
public class MyDeviceActivityTest extends QiyuTestCase {
	/**
	 * Returned by ActivityManager as the running task; tests keep its topActivity naming the
	 * screen built last.
	 */
	private final ActivityManager.RunningTaskInfo mTop = new ActivityManager.RunningTaskInfo();	// the system's front task
	private SpeedSensor sensor;
	private MyDeviceActivity my;
	private ActivityController<EggHistoryActivity> mHistory;

	@Before
	public void setUp() throws Exception {
		// Each test starts without the BLE manager, parser or connection prefs that an earlier
		// test in the same JVM left behind.
		for (Class<?> single : new Class<?>[] { BleManager.class, PacketParser.class, BleConnect.class })
			ReflectionHelpers.setStaticField(single, "mInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		// The database and its helper are static and outlive a test: each test starts without rides.
		for (Class<?> table : new Class<?>[] { History4Db.class, HistoryDistance.class, HistorySpeed.class, Segs4Db.class, StatSport.class })
			DbHelp.getInstance(app).deletelAllTableData(table);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(mTop));
		// The service is created directly, and its binder is registered so that the app's
		// bindService gets this instance.
		BleService service = Robolectric.buildService(BleService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));

		backend.registerUser("13800000012", "abc123", "骑友");
		// Registered with abc123, the password that signIn types.
		signIn("13800000012");

		sensor = new SpeedSensor("C0:FF:EE:00:00:12", "Egg_12");
		// Two rides on 1 June 2015 of 5230 m and 12345.5 m, which add up to 17575.5 m: the summary
		// test checks that total, and the history shows it as 17.58 and 17.6km.
		sensor.addRecord(seconds(8), 30, 5230f, 160f, 25f);
		sensor.addRecord(seconds(18), 45, 12345.5f, 390f, 32f);
		my = bindFromUserCentre();
	}

	/** Back from the history screen to my device: while open, it takes the replies meant for a later one too. */
	@After
	public void leaveTheHistory() {
		if (mHistory != null)
			mHistory.pause().stop().destroy();
		mHistory = null;
		// Runs after leaveTheHistory is called inside a test as well, so the front screen is my
		// device again.
		mTop.topActivity = my.getComponentName();
	}

	@Test
	public void aNewUserAddsAndBindsTheSensor() {
		// The sensor holds the user id's hex string as raw bytes.
		assertArrayEquals(HexFormat.of().parseHex(PrefFactory.getUserPref().getUserId()), sensor.boundUid);
		assertEquals("C0:FF:EE:00:00:12", PrefFactory.getBlePref().getDeviceAddress());
		assertEquals("Egg_12", text(my, R.id.tv_ble_device_name));
		assertEquals("2.0", text(my, R.id.tv_ble_version));
		assertEquals("80%", text(my, R.id.tv_power));
	}

	@Test
	public void theSensorIsDisconnectedAndAfterARestartFoundAndConnectedAgain() {
		click(my, R.id.tv_ble_connect_disconnect);
		String connect = my.getString(R.string.ble_connect_device);
		// Disconnecting is asynchronous; the button's label switches to the connect text when it
		// is done.
		waitFor(100, () -> connect.equals(text(my, R.id.tv_ble_connect_disconnect)));
		ReflectionHelpers.setStaticField(BleManager.class, "mInstance", null);	// the app starts again
		MyDeviceActivity again = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		// The new screen must be in front before the sensor's replies arrive.
		mTop.topActivity = again.getComponentName();
		assertEquals(connect, text(again, R.id.tv_ble_connect_disconnect));
		click(again, R.id.tv_ble_connect_disconnect);
		// Advertising lets the scan that the tap started find the sensor and connect to it.
		sensor.advertise();
		waitFor(100, () -> BleManager.getInstance().getIsEggInit());
		assertEquals(my.getString(R.string.ble_disconnect_device), text(again, R.id.tv_ble_connect_disconnect));
	}

	@Test
	public void syncedRecordsReachTheServerWithTheirDistances() throws Exception {
		sync();
		// Synced records are taken off the sensor.
		assertTrue(sensor.records.isEmpty());
		assertFalse(text(my, R.id.tv_ble_last_sync_time).isEmpty());
		// Reads the summary from the backend as another client would, with the token the app
		// stored.
		String json = call("GET", "speedometer/summary", PrefFactory.getUserPref().getQiyuAccessToken(), null);
		assertTrue(json, json.contains("\"total_distance\":17575.5"));
	}

	@Test
	public void aRideOfALaterYearIsSyncedToo() {
		sensor.addRecord(LocalDateTime.of(2016, 3, 1, 9, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), 20, 3000f, 90f, 24f);
		// The 2016 ride is the third record, so the toast must count 3.
		sync(3);
		assertTrue(sensor.records.isEmpty());
	}

	@Test
	public void theSensorIsRenamed() {
		rename("Road_1");
		waitFor(100, () -> "Road_1".equals(text(my, R.id.tv_ble_device_name)));
		assertEquals("Road_1", sensor.name);
	}

	@Test
	public void aNameWithASpaceIsRefused() {
		rename("my egg");
		// The space fails the app's check before anything is sent, so the sensor keeps its name.
		assertEquals("只支持字母数字下划线", ShadowToast.getTextOfLatestToast());
		assertEquals("Egg_12", sensor.name);
	}

	@Test
	public void theWheelSizeIsWrittenToTheSensor() {
		click(my, R.id.circle_set);
		Activity wheel = open(my, SettingWheelDiameteActivity.class);
		type(wheel, R.id.et_wheel_num, "2100");
		click(wheel, R.id.b_func2);
		// The wheel screen finishes once the sensor has taken the new size, which is then checked
		// on both sides.
		waitFor(100, wheel::isFinishing);
		assertEquals(2100, sensor.wheelCircumference);
		assertEquals(2100, PrefFactory.getBlePref().getDeviceWheel());
	}

	@Test
	public void picking700CFillsTheGirthOfItsFirstTyre() {
		click(my, R.id.circle_set);
		Activity wheel = open(my, SettingWheelDiameteActivity.class);
		// The field is filled after setup; waiting first keeps the pick below from being
		// overwritten by that fill.
		waitFor(100, () -> !text(wheel, R.id.et_wheel_num).isEmpty());
		((WheelView) wheel.findViewById(R.id.whl_cart)).setCurrentItem(1);	// 700C, at 700x23C
		assertEquals("2096", text(wheel, R.id.et_wheel_num));
	}

	@Test
	public void theHistoryShowsTheSyncedDayAndItsRides() {
		sync();
		EggHistoryActivity history = history();
		// 17575.5 m is shown to one decimal as 17.6km; the day's field below shows two decimals,
		// 17.58.
		waitFor(100, () -> "17.6km".equals(text(history, R.id.total_distance_text)));
		assertEquals("17.58", text(history, R.id.tv_distance));
		click(history, R.id.btn_data_detail);
		ListView rides = (ListView) open(history, EggOneDayRecordActivity.class).findViewById(R.id.listview);
		// One row for each of the two rides of that day.
		waitFor(100, () -> rides.getAdapter().getCount() == 2);
	}

	@Test
	public void aSecondSyncAddsOnlyItsNewRideToTheDay() throws Exception {
		sync();
		assertEquals("17.58", text(history(), R.id.tv_distance));
		leaveTheHistory();
		Thread.sleep(1000);	// uploads are stamped to the second: the next one comes after the time the history stored
		sensor.addRecord(seconds(20), 10, 1000f, 30f, 20f);
		sync(1);
		// 17575.5 m plus the new 1000 m is 18575.5 m, shown as 18.58; a count of 1 in the sync
		// toast shows that the older rides were not sent again.
		assertEquals("18.58", text(history(), R.id.tv_distance));
	}

	@Test
	public void theOfferedFirmwareIsSentToTheSensor() throws Exception {
		byte[] image = new byte[1000];
		new Random(12).nextBytes(image);
		backend.addFirmware(SpeedSensor.MODEL, 2, 2, 1, "修复了同步的问题", 0, image);
		click(my, R.id.device_upload);
		waitFor(100, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Confirming the offer starts the DFU screen, which sends the image to the sensor.
		ShadowDialog.getLatestDialog().findViewById(R.id.r_positive).performClick();
		DfuActivity dfu = open(my, DfuActivity.class);
		waitFor(100, () -> sensor.firmware != null);
		assertArrayEquals(image, sensor.firmware);
		assertEquals("升级完成，鸟蛋正在重启", text(dfu, R.id.textviewProgress));
	}

	@Test
	public void unbindingFreesTheSensor() {
		sensor.batteryReadFails = true;	// unbinding then goes on with the level read on connecting
		click(my, R.id.un_bind_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.r_positive).performClick();
		// Done when the screen shows its add-sensor image again and the progress dialog has
		// closed.
		waitFor(100, () -> my.findViewById(R.id.img_add_first).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, sensor.boundUid);
		assertFalse(PrefFactory.getBlePref().getIsBind());
	}

	@Test
	public void theRidingTabShowsTheSensorsSpeed() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
		// The riding screen is built from the first tab's intent.
		Activity riding = Robolectric.buildActivity(NavigateTabActivity.class, tab.getContentAsIntent()).setup().get();
		mTop.topActivity = main.getComponentName();	// the tabs' screens run inside the main screen
		sensor.spin(4);	// 4 × 2096 mm a second: 30.18 km/h
		// 30.18 km/h is shown with its integer part, 30.
		waitFor(100, () -> "30".equals(text(riding, R.id.tv_speed_interger)));
		assertEquals("速度(鸟蛋)", text(riding, R.id.tv_speed_type));
	}

	/** User centre → my device → add: pick the advertised sensor and bind it; back on my device. */
	private MyDeviceActivity bindFromUserCentre() {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		ActivityController<MyDeviceActivity> device = Robolectric.buildActivity(MyDeviceActivity.class,
				started(centre, R.id.train_device, MyDeviceActivity.class)).setup();
		click(device.get(), R.id.b_func2);
		// My device is paused while the add screen is in front, as on a phone.
		Activity add = open(device.pause().get(), AddDeviceActivity.class);
		sensor.advertise();
		ListView found = (ListView) add.findViewById(R.id.lv_ble_device_list);
		// Exactly one sensor is advertising, so the list holds one row.
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		// Picking the row finishes the add screen and starts the bind screen.
		waitFor(100, add::isFinishing);
		Activity bind = open(add, BindDeviceActivity.class);
		click(bind, R.id.btn_bind_device);
		waitFor(100, () -> BleManager.getInstance().getIsEggInit());
		// Dismisses the popup that reports the bind; the bind screen has already finished.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_ok).performClick();
		assertTrue(bind.isFinishing());
		mTop.topActivity = device.get().getComponentName();
		// Resumed with my device in front, so it shows the bound sensor.
		return device.resume().get();
	}

	private void sync() {
		sync(2);
	}

	private void sync(int records) {
		click(my, R.id.tv_device_upload_data);
		// The app reports the number of rides it synced in a toast; the wait matches that exact
		// count.
		waitFor(100, () -> ("成功同步" + records + "条骑行记录").equals(ShadowToast.getTextOfLatestToast()));
	}

	/** My device → riding info, with the bar of 1 June 2015 picked. */
	private EggHistoryActivity history() {
		// The controller is kept in mHistory for teardown; the intent comes from tapping riding
		// info.
		mHistory = Robolectric.buildActivity(EggHistoryActivity.class, started(my, R.id.tv_device_riding_info, EggHistoryActivity.class)).setup();
		EggHistoryActivity history = mHistory.get();
		mTop.topActivity = history.getComponentName();
		HorizontalListView bars = (HorizontalListView) history.findViewById(R.id.hlist_records);
		waitFor(100, () -> bars.getAdapter() != null);
		int day = 0;
		// Looks for the 1 June 2015 bar by its date; if no bar has that date, getItem goes past
		// the end and the test fails.
		while (!"2015-06-01".equals(((StatSport) bars.getAdapter().getItem(day)).date))
			day++;
		bars.performItemClick(null, day, day);
		return history;
	}

	private void rename(String name) {
		click(my, R.id.egg_rename_layout);
		type(my, R.id.rename_et, name);
		click(my, R.id.b_func2);
	}

	private <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the intent that the app actually started, with its extras, and put in front
		// through mTop.
		T opened = Robolectric.buildActivity(screen, intent).setup().get();
		mTop.topActivity = opened.getComponentName();
		return opened;
	}

	/** 1 June 2015 at hour o'clock, in unix seconds: the sensor's records are from 2015. */
	private static long seconds(int hour) {
		// Uses the system time zone, as the app does when it turns the record's seconds into a
		// date.
		return LocalDateTime.of(2015, 6, 1, hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
	}
}
