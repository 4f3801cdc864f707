/*
 * Records a ride from the riding tab through a recorder service built by Robolectric, then checks
 * what reaches the screens, the recorder and the backend. Setup signs a user in, keeps the intent
 * of the main screen's current tab, enables GPS, empties the local Travel table and opens the tab
 * with the service bound by hand. A test taps start and pauses the activity. While it is paused,
 * fix() feeds fixes 2 s apart and drains the recorder's serial task queue, and then the activity
 * is resumed and checked. status() reads the recorder's state through the app's binder, travels()
 * reads the user's uploaded travels, and step() gives the distance that totals are checked
 * against.
 */
package cn.evritor.qiyu.ui.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.service.RecorderService;
import cn.evritor.qiyu.ui.history.MyHistoryActivity;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;
import cn.evritor.qiyu.ui.travel.MyLocalTravelActivity;
import cn.evritor.qiyu.ui.travel.MyTravelActivity;
import cn.evritor.qiyu.ui.travel.TravelDetailActivity;
import cn.evritor.qiyu.util.DbHelp;

/**
 * Riding on the main screen's riding tab. The recorder reads the clock, so its package runs on
 * Robolectric's clock; fixes come every 2 s, 11.1 m apart (5.5 m/s).
 */
@Config(instrumentedPackages = "cn.evritor.qiyu.service")
public class RidingTest extends QiyuTestCase {

	/**
	 * Created anew by each openRidingTab; a test destroys it to end the service while a ride is
	 * unfinished.
	 */
	private ServiceController<RecorderService> mRecorder;
	/**
	 * The riding tab's activity, rebuilt from mTab each time openRidingTab runs.
	 */
	private ActivityController<NavigateTabActivity> mRiding;
	/**
	 * Kept from setup, so the riding screen can be reopened with the same intent the tab host gave
	 * it.
	 */
	private Intent mTab;

	@Before
	public void signInOnTheRidingTab() throws Exception {
		backend.registerUser("13900000071", "abc123", "骑友七");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, signIn("13900000071")).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		// The current tab's content intent is read through the tab host's shadows; openRidingTab
		// starts NavigateTabActivity with it.
		mTab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec())).getContentAsIntent();
		// The simulated fixes come on the GPS provider, which is enabled before the service is
		// created.
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DbHelp.getInstance(main).deletelAllTableData(Travel.class);	// the app's database outlives a test
		openRidingTab();
	}

	@Test
	public void aRideRecordedOnTheRidingTabEndsAsATravelWithTheDistanceAndTimeOfItsFixes() throws Exception {
		// Eight fixes make seven gaps of one step each, about 7 × 11.1 = 77.8 m, which the finish
		// screen shows as 0.08.
		FinishRidingActivity finish = ride(8);
		assertEquals("0.08", text(finish, R.id.tv_distance));
		click(finish, R.id.bt_finish);
		// The wait also covers the upload reaching the backend, not just the recorder's status
		// turning 22.
		waitFor(() -> status() == 22 && travels().size() == 1);
		JsonObject travel = travels().get(0).getAsJsonObject();
		// The duration counts the seven gaps: 7 × 2 = 14 s.
		assertEquals(14, travel.get("duration").getAsLong());
		assertEquals(7 * step(), travel.getAsJsonObject("distance").get("total").getAsDouble(), 0.01);
		assertEquals(8, travel.getAsJsonObject("route").getAsJsonArray("coordinates").size());
		// After the upload the local copy goes, so the database has no last travel.
		waitFor(() -> DbHelp.getInstance(finish).getLastTravel() == null);
	}

	@Test
	public void anUploadedRideShowsItsSpeedAlongTheTrackInItsDetail() throws Exception {
		click(ride(4), R.id.bt_finish);
		waitFor(() -> travels().size() == 1);
		MyTravelActivity my = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.list_records);
		waitFor(() -> rows(list).getCount() == 1);
		// The first record sits at position 1 of the list view.
		list.performItemClick(null, 1, 1);
		TravelDetailActivity detail = Robolectric.buildActivity(TravelDetailActivity.class, waitStarted(TravelDetailActivity.class)).setup().get();
		LineChart chart = (LineChart) detail.findViewById(R.id.line_chart);
		// The chart's data field stays null until the detail screen has loaded the travel.
		waitFor(() -> ReflectionHelpers.getField(chart, "mData") != null);
		List<Entry> speeds = ((LineData) ReflectionHelpers.getField(chart, "mData")).getDataSets().get(1).getYVals();
		assertEquals(4, speeds.size());
		// Each fix moves one step in 2 s, about 5.55 m/s, so the last speed point reads about 5.55
		// × 3.6 ≈ 20 km/h, within 0.5.
		assertEquals(step() / 2 * 3.6, speeds.get(3).getVal(), 0.5);
	}

	@Test
	public void slowOrManualPausesStopTheClockAndAnUnfinishedRideCanGoOn() throws Exception {
		click(mRiding.get(), R.id.im_start);
		waitFor(() -> status() == 55);
		// The activity is paused while fixes arrive, as when the phone is put away.
		mRiding.pause();
		fix(0, 5.5f);
		fix(1, 5.5f);
		// A fix at 0.5 m/s, well below the others' 5.5, turns the status to 44.
		fix(2, 0.5f);
		assertEquals(44, status());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));	// 32 s stopped until fix 3, 22 m on: not riding time
		fix(3, 5.5f);
		assertEquals(11, status());
		// The riding time holds only the two gaps before the slow fix, 2 + 2 = 4; the 32 s spent
		// stopped are left out.
		assertEquals(4, QiyuApp.getInstance().mIService.getRingBinder().timeMil);
		mRiding.resume();
		// A manual pause reads 33, and start brings it back to 11.
		click(mRiding.get(), R.id.im_pause);
		assertEquals(33, status());
		click(mRiding.get(), R.id.im_start);
		assertEquals(11, status());
		// The distance on screen, kept to compare with the ride once it is restored.
		String distance = text(mRiding.get(), R.id.tv_all_road);

		// Screen and service are torn down mid-ride, then reopened with a new service while the
		// ride is still unfinished.
		mRiding.pause().stop().destroy();
		mRecorder.destroy();
		openRidingTab();
		click(mRiding.get(), R.id.im_start);
		// On the new service, start first shows a dialog; its negative button is expected to go on
		// with the old ride.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.r_negtive).performClick();
		// Going on gives status 55 and the same distance as before the teardown.
		waitFor(() -> status() == 55 && distance.equals(text(mRiding.get(), R.id.tv_all_road)));
	}

	@Test
	public void theMapTabDrawsTheTrackAndARouteBookSentToIt() throws Exception {
		click(mRiding.get(), R.id.im_start);
		waitFor(() -> status() == 55);
		mRiding.pause();
		for (int i = 0; i < 3; i++) {
			fix(i, 5.5f);
		}
		mRiding.resume();
		// The route book's GeoJSON is stored on the backend as files/book.geojson, the file name
		// the broadcast's URL ends with.
		call("POST", "files/book.geojson", PrefFactory.getUserPref().getQiyuAccessToken(), "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
				+ "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[120.1,30.2,0.0],[120.2,30.3,0.0]]}}]}");
		Intent draw = new Intent("draw_track").putExtra("draw_route", "http://route.example/book.geojson");
		RuntimeEnvironment.getApplication().sendBroadcast(draw);
		// The polyline list is read once, so the wait relies on the map adding lines to this same
		// list.
		List<Polyline> lines = ReflectionHelpers.getField(((MapView) mRiding.get().findViewById(R.id.navigate_fragment_map)).getMap(), "polylines");
		waitFor(() -> lines.size() == 2);
		assertEquals(3, lines.get(0).getPoints().size());
		assertEquals(30.3, lines.get(1).getPoints().get(1).latitude, 1e-9);
	}

	@Test
	public void aRideFinishedWithoutNetworkStaysLocalAndUploadsLater() throws Exception {
		FinishRidingActivity finish = ride(4);
		// The network is cut only once the finish screen is up, so only the upload meets no
		// connection.
		network(null);
		click(finish, R.id.bt_finish);
		waitFor(() -> "网络状况不佳，已保存至本地游记".equals(toast()) && status() == 22);
		// One more second lets the finish screen close after its toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(finish.isFinishing());
		assertEquals(0, travels().size());

		network(ConnectivityManager.TYPE_MOBILE);
		MyLocalTravelActivity local = Robolectric.buildActivity(MyLocalTravelActivity.class).setup().get();
		ListView list = (ListView) local.findViewById(R.id.list_records);
		// The single stored ride gives an adapter count of 3.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// b_func uploads the local rides; afterwards the database holds no last travel.
		click(local, R.id.b_func);
		waitFor(() -> travels().size() == 1 && DbHelp.getInstance(local).getLastTravel() == null);
		JsonObject travel = travels().get(0).getAsJsonObject();
		// Three gaps of 2 s and three steps, as recorded before the network was cut.
		assertEquals(6, travel.get("duration").getAsLong());
		assertEquals(3 * step(), travel.getAsJsonObject("distance").get("total").getAsDouble(), 0.01);
	}

	@Test
	public void theHistoryShowsTheDaysOfMyTravelsAndTheSensorTotals() throws Exception {
		String token = PrefFactory.getUserPref().getQiyuAccessToken();
		// A travel and a sensor riding record are posted straight to the backend, on two different
		// days.
		call("POST", "travels", token, "{\"title\":\"早骑\",\"date_s\":\"2024-05-01T01:00:00Z\",\"duration\":3600,\"calories\":100,"
				+ "\"distance\":{\"total\":12345},\"route\":{}}");
		call("POST", "riding_rcds", token, "{\"mac\":\"A1\",\"date_s\":\"2024-05-02T01:00:00Z\",\"duration\":5400,\"calories\":50,"
				+ "\"distance\":{\"total\":20000}}");
		MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.list_histoty);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Row 1 is the travel: its 12345 m show as 12.35, rounded to two places.
		assertEquals("12.35", text(list.getAdapter().getView(1, null, list), R.id.tv_distance));

		click(history, R.id.title_left);
		click(history, R.id.title2);
		// After the two taps the totals are those of the sensor record: 20000 m shows as 20.0km
		// and 5400 s as 1.5 (hours).
		waitFor(() -> "20.0km".equals(text(history, R.id.tv_total_distance)));
		assertEquals("1.5", text(history, R.id.tv_total_time));
		assertFalse("the sensor's days come in one reply: no more to load", list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).isClickable());
	}

	@Test
	public void onWifiTheFirstFixOfTheMapTabDownloadsTheCitysOfflineMap() throws Exception {
		// Every reverse geocode answers with this one city and its postal code.
		Address city = new Address(Locale.CHINA);
		city.setLocality("杭州市");
		city.setPostalCode("0571");
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(city));
		network(ConnectivityManager.TYPE_WIFI);
		// Switches to the map tab, so the fix below is the first one it sees.
		mRiding.get().navigate(1);
		fix(0, 0f);
		waitFor(() -> QiyuManager.amapManager.getDownloadOfflineMapCityList().size() == 1);
		// The offline city is the geocoded one, matched by the code set on the Address, and the
		// app keeps its name as the location city.
		assertEquals("0571", QiyuManager.amapManager.getDownloadOfflineMapCityList().get(0).getCode());
		assertEquals("杭州市", QiyuApp.getInstance().getLocationCity());
	}

	/** Starts a ride, puts the phone away for fixes 0..n-1, looks, stops: the finish screen. */
	private FinishRidingActivity ride(int fixes) throws Exception {
		click(mRiding.get(), R.id.im_start);
		waitFor(() -> status() == 55);
		mRiding.pause();
		for (int i = 0; i < fixes; i++) {
			fix(i, 5.5f);
		}
		mRiding.resume();
		// The clock should show the last fix's time, (fixes − 1) × 2 s, so 8 fixes give
		// "00:00:14"; the format only fits runs under a minute.
		waitFor(() -> String.format("00:00:%02d", (fixes - 1) * 2).equals(text(mRiding.get(), R.id.tv_all_time)));
		mRiding.get().findViewById(R.id.im_stop).performClick();
		// The stop tap only records an intent; the finish screen is built from it here.
		return Robolectric.buildActivity(FinishRidingActivity.class, waitStarted(FinishRidingActivity.class)).setup().get();
	}

	/** Robolectric starts no bound service: it is created here and its binder handed to the app's connection. */
	private void openRidingTab() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, RecorderService.class);
		// The service is only created, so it lives as long as its controller does.
		mRecorder = Robolectric.buildService(RecorderService.class, intent).create();
		// Binding this intent now hands back the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), mRecorder.get().onBind(intent));
		// The app's own private connection receives the binder that status() and the screens go
		// through.
		app.bindService(intent, (ServiceConnection) ReflectionHelpers.getField(QiyuApp.getInstance(), "mRecordConnection"), Context.BIND_AUTO_CREATE);
		// Delivers the connection callback before the screen is built.
		shadowOf(Looper.getMainLooper()).idle();
		mRiding = Robolectric.buildActivity(NavigateTabActivity.class, mTab).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fix i of a ride due north, 2 s after fix i - 1; the recorder's task for it ends before the clock goes on. */
	private static void fix(int i, float speed) throws InterruptedException {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Each fix is 0.0001° further north at the same longitude, one step() from the one before.
		l.setLatitude(30.25 + i * 0.0001);
		l.setLongitude(120.15);
		l.setAltitude(10);
		l.setSpeed(speed);
		l.setAccuracy(5);
		l.setTime(1_700_000_000_000L + i * 2000);
		// The recorder's package runs on Robolectric's clock, so the main looper moves the same 2
		// s as the fix times; fix 0 does not move it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i > 0 ? 2 : 0));
		shadowOf(lm()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch recorded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(recorded::countDown);	// after the tasks queued before it
		// Fails the test if the serial queue has not reached the latch within 10 s.
		assertTrue(recorded.await(10, TimeUnit.SECONDS));
		// Runs what the recorder's tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static double step() {
		float[] d = new float[1];
		// Measured with Location itself, so expected totals need no fixed constant.
		Location.distanceBetween(30.25, 120.15, 30.2501, 120.15, d);
		return d[0];
	}

	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static int status() {
		try {
			// The binder call throws a checked exception; wrapping it lets status() run inside
			// waitFor's lambdas.
			return QiyuApp.getInstance().mIService.getRecordStatus();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private JsonArray travels() {
		try {
			// The backend's travels of the signed-in user, as a JSON array; failures become
			// unchecked for use in lambdas.
			return JsonParser.parseString(call("GET", "travels?owner_uid=" + PrefFactory.getUserPref().getUserId(), PrefFactory.getUserPref().getQiyuAccessToken(), null)).getAsJsonArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
