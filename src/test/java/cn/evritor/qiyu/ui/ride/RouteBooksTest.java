/*
 * Route-book flows run through their screens: picking a point, importing by number, creating,
 * using on the riding map, renaming, applying to an event, deleting, and saving as the network
 * drops. Setup writes a new user's id and token straight into the prefs and makes the geocoder
 * answer with one Hangzhou address. It also points the static context of TravelMananer and
 * FunctionManager at this test's application. Every screen opened through show() is kept in
 * mScreens and destroyed in @After. drawRoute and createRoute work the creation screen with a
 * simulated location and map drags made by press(); open() taps the first list row and waits for
 * the book's polylines.
 */
package cn.evritor.qiyu.ui.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.JsonParser;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.gson.entity.RouteBook;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.function.CreatFunctionActivity;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.ui.function.SelectMapPointActivity;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;

/** Route books, as a signed-in user reaches them from the user centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteBooksTest extends QiyuTestCase {

	/**
	 * Every controller show() built, in order, for closeScreens to tear down.
	 */
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();

	@Before
	public void aUserSignsIn() throws Exception {
		// registerUser returns the new id; with the token stored as well, the user is signed in
		// through the prefs alone.
		PrefFactory.getUserPref().setUserId(backend.registerUser("13900000021", "abc123", "骑友丙"));
		PrefFactory.getUserPref().setQiyuAccessToken(token("13900000021"));
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("浙江省");
		place.setLocality("杭州市");
		place.setAddressLine(0, "浙江省杭州市西湖区北山街");
		// Every reverse geocode answers with this address; its line is what the screens show.
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(place));
		// The managers are singletons: their workers geocode with the context of the test that made them.
		for (Class<?> manager : new Class<?>[] { TravelMananer.class, FunctionManager.class })
			ReflectionHelpers.setStaticField(manager, "mContext", RuntimeEnvironment.getApplication());
	}

	@Test
	public void aPointPickedByLongPressGoesBackWithItsPlace() throws Exception {
		Bundle extras = new Bundle();
		// The picker is opened as for an end point.
		extras.putInt("from", SelectMapPointActivity.END);
		SelectMapPointActivity pick = show(SelectMapPointActivity.class, new Intent().putExtras(extras));
		// Confirming before any point is chosen only shows a toast.
		click(pick, R.id.b_func2);
		waitFor(() -> "请先在地图上选择地点".equals(toast()));
		// A finger held for 1000 ms without moving picks the point under it.
		press(pick.findViewById(R.id.map), 0, 0, 1000);
		waitFor(() -> "浙江省杭州市西湖区北山街".equals(text(pick, R.id.tv_location)));
		click(pick, R.id.b_func2);
		assertTrue(pick.isFinishing());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// One picked point; the city and province come from the geocoded address.
		assertEquals(1, ((Route) result.getSerializableExtra("location")).gpsPositions.size());
		assertEquals("杭州市", result.getStringExtra("city"));
		assertEquals("浙江省", result.getStringExtra("province"));
	}

	@Test
	public void myRoutesImportABookByItsNumberAndShowTheCopyOffline() throws Exception {
		backend.registerUser("13900000022", "abc123", "骑友丁");
		// A second user posts the book, and its number is the book_id of the reply.
		String id = JsonParser.parseString(call("POST", "route_book", token("13900000022"), "{\"title\":\"千岛湖\",\"distance\":\"52000\","
				+ "\"route\":{\"coordinates\":[[29.6,119.0],[29.7,119.1]]}}")).getAsJsonObject().get("book_id").getAsString();
		MyRouteActivity my = show(MyRouteActivity.class, null);
		waitFor(() -> my.findViewById(R.id.f_no_data).getVisibility() == View.VISIBLE);

		// Menu item 1 asks for a book number.
		menu(my, 1);
		Dialog number = ShadowDialog.getLatestDialog();
		((EditText) number.findViewById(R.id.et_input)).setText(id);
		number.findViewById(R.id.r_positive).performClick();
		waitFor(() -> rows(my) == 1 && "导入成功".equals(toast()));

		// With no network, a new screen still lists the imported copy.
		network(null);
		MyRouteActivity offline = show(MyRouteActivity.class, null);
		waitFor(() -> rows(offline) == 1);
		assertEquals("千岛湖", ((RouteBook) row(offline, 0)).title);
	}

	@Test
	public void aRouteCreatedOnChosenPointsOpensWithItsTrackIsUsedRenamedAppliedToAnEventAndDeleted() throws Exception {
		// The riding tab is opened first, so its map is there to draw the book used below.
		Activity riding = show(NavigateTabActivity.class, null);
		MyRouteActivity my = createRoute("西湖一圈");
		RouteBook book = (RouteBook) row(my, 0);
		assertEquals("西湖一圈", book.title);
		assertEquals(2, book.route.coordinates.length);
		String geojson = book.route.geojson;

		RoutePeruseActivity peruse = open(my);
		// Menu item 0, once confirmed, starts the main screen on tab 0 and has the riding map draw
		// the book's GeoJSON.
		menu(peruse, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.r_positive).performClick();
		assertEquals(0, waitStarted(MainTabActivity.class).getIntExtra(MainTabActivity.TAB_INDEX, -1));
		waitFor(() -> geojson.equals(QiyuApp.getInstance().getmNavigateGeoJson()) && tracks(riding, R.id.navigate_fragment_map) > 0);

		RoutePeruseActivity again = open(my);
		menu(again, 2);
		Dialog name = ShadowDialog.getLatestDialog();
		// An empty name is refused with a toast.
		name.findViewById(R.id.r_positive).performClick();
		assertEquals("请输入路书名称", ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.et_input)).setText("湖边新路线");
		name.findViewById(R.id.r_positive).performClick();
		waitFor(() -> rows(my) == 1 && "湖边新路线".equals(((RouteBook) row(my, 0)).title));
		RouteBook renamed = (RouteBook) row(my, 0);
		assertEquals(2, renamed.route.coordinates.length);
		// The renamed book keeps its two coordinates, and its route carries the book's id.
		assertEquals(renamed.id, renamed.route.id);

		CreatFunctionActivity event = show(CreatFunctionActivity.class, null);
		// The event screen's route choice opens my routes as a picker.
		click(event, R.id.l_my_line);
		MyRouteActivity mine = show(MyRouteActivity.class, waitStarted(MyRouteActivity.class));
		waitFor(() -> rows(mine) == 1);
		RoutePeruseActivity apply = open(mine);
		click(apply, R.id.tv_applicate);
		// Applying closes the book and fills the event with its title and the start's place, which
		// is the address line without its province and city.
		waitFor(() -> apply.isFinishing() && "湖边新路线".equals(text(event, R.id.tv_route_title)));
		assertEquals("西湖区北山街", text(event, R.id.tv_collection_postion));

		RoutePeruseActivity last = open(my);
		// Menu item 1 deletes the book once the alert is confirmed.
		menu(last, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> last.isFinishing() && rows(my) == 0);
	}

	@Test
	public void aRouteSavedAsTheNetworkDropsSaysSoAndFreesTheScreen() throws Exception {
		drawRoute(show(MyRouteActivity.class, null));
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.service_dialog_et)).setText("西湖一圈");
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The network is cut right after the save click, so it is the save request that fails.
		network(null);
		// Besides the error toast, the latest dialog must no longer be showing.
		waitFor(() -> "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** From my routes: 创建, a start where the phone is, a waypoint and an end dragged to, saved with a title. */
	private MyRouteActivity createRoute(String title) throws Exception {
		MyRouteActivity my = show(MyRouteActivity.class, null);
		CreatRouteActivity create = drawRoute(my);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) save.findViewById(R.id.service_dialog_et)).setText(title);
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> create.isFinishing() && rows(my) == 1);
		return my;
	}

	/** From my routes: 创建, a start where the phone is, a waypoint and an end dragged to, 保存; the title box is up. */
	private CreatRouteActivity drawRoute(MyRouteActivity my) throws Exception {
		// Menu item 0 opens the creation screen.
		menu(my, 0);
		CreatRouteActivity create = show(CreatRouteActivity.class, waitStarted(CreatRouteActivity.class));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.15);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// This fix puts the phone at the start point.
		shadowOf((LocationManager) create.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		View map = create.findViewById(R.id.map);
		// Start, waypoint, end and save are each tapped, and each tap is followed by a drag of
		// (200, 100) on the map.
		for (int id : new int[] { R.id.im_start, R.id.im_midway, R.id.im_end, R.id.b_func2 }) {
			// Lets the previous tap and drag finish their posted work before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
			click(create, id);
			press(map, 200, 100, 0);
		}
		return create;
	}

	/** A finger on the map: down, moved by (dx, dy), up after ms milliseconds. */
	private static void press(View map, float dx, float dy, long ms) {
		// All three events share one down time; ms 0 makes a quick drag, while zero offsets with a
		// long ms make a long press.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	/** Opens the first route book of the list and waits for its track. */
	private RoutePeruseActivity open(MyRouteActivity my) throws Exception {
		((ListView) my.findViewById(R.id.list_records)).performItemClick(null, 1, 1);
		RoutePeruseActivity peruse = show(RoutePeruseActivity.class, waitStarted(RoutePeruseActivity.class));
		// Waits until the book's track has been drawn on the map.
		waitFor(() -> tracks(peruse, R.id.map) > 0);
		return peruse;
	}

	private static int tracks(Activity a, int map) {
		// Counts the polylines the map has drawn, read by reflection.
		return ((List<?>) ReflectionHelpers.getField(((MapView) a.findViewById(map)).getMap(), "polylines")).size();
	}

	/** Starts a screen; @After closes it, so no screen of one test hears the managers of the next. */
	private <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> shown = Robolectric.buildActivity(screen, intent).setup();
		// Kept so that @After can close it.
		mScreens.add(shown);
		return shown.get();
	}

	@After
	public void closeScreens() {
		// Each controller is paused, stopped and destroyed in the order it was shown.
		for (ActivityController<?> shown : mScreens)
			shown.pause().stop().destroy();
	}

	private static int rows(Activity a) {
		return rows((ListView) a.findViewById(R.id.list_records)).getCount();
	}

	private static Object row(Activity a, int index) {
		return rows((ListView) a.findViewById(R.id.list_records)).getItem(index);
	}
}
