/*
 * Covers the discover menu, city picking, riding events, fleets and rankings, with users signed in
 * as each test needs. Before each test the event bus and selected city are reset and the located
 * city is set to 杭州, so screens start from that city. Data is created either through screens or
 * through FunctionManager requests sent with send, which waits for a 200 answer. Results from
 * picker screens are delivered to their caller with receiveResult. The helpers build map-point
 * result intents, turn the date picker's year wheel and read ranking nicknames.
 */
package cn.evritor.qiyu.ui.function;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.base.SelectCityActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.gson.entity.Route4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.ranking.RankingActivity;
import cn.evritor.qiyu.ui.ranking.RankingOriginalActivity;
import cn.evritor.qiyu.ui.ride.MyRouteActivity;
import cn.evritor.qiyu.ui.ride.RoutePeruseActivity;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.view.wheel.WheelView;

import de.greenrobot.event.EventBus;

/** Discover, riding events, fleets and rankings, as signed-in users. */
public class EventsFleetsRankingTest extends QiyuTestCase {

	@Before
	public void freshBusAndCity() {
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// With no selected city, the menu falls back to the located city, 杭州.
		PrefFactory.getDefaultPref().setSelectedCityName("");
		QiyuApp.getInstance().setLocationCity("杭州");
	}

	@Test
	public void discoverShowsTheLocatedCityAndPicksAnother() throws Exception {
		FunctionMenuActivity menu = Robolectric.buildActivity(FunctionMenuActivity.class).setup().get();
		TextView city = (TextView) menu.findViewById(R.id.b_func_left);
		assertEquals("杭州", city.getText().toString());
		Intent pick = started(menu, R.id.b_func_left, SelectCityActivity.class);
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.indexable_listview);
		// The city index fills in later, so more than 30 rows means it has loaded.
		waitFor(() -> cities.getCount() > 30);
		// The row at position 2 is expected to give 北京.
		cities.performItemClick(null, 2, 0);
		// receiveResult delivers the picker's result intent to the menu, just as if the picker had
		// finished.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("北京", city.getText().toString());
		assertEquals("北京", PrefFactory.getDefaultPref().getSelectedCityName());
	}

	@Test
	public void searchingTheCountryRowPicksTheWholeCountry() throws Exception {
		FunctionMenuActivity menu = Robolectric.buildActivity(FunctionMenuActivity.class).setup().get();
		TextView city = (TextView) menu.findViewById(R.id.b_func_left);
		Intent pick = started(menu, R.id.b_func_left, SelectCityActivity.class);
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.indexable_listview);
		waitFor(() -> cities.getCount() > 30);
		// Typing 查看 filters the list down to one row, the whole-country row.
		type(picker, R.id.e_search_condition, "查看");
		AdapterView<?> found = (AdapterView<?>) picker.findViewById(R.id.l_city_list);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("全国", city.getText().toString());
		// The whole country is stored as no selected city, the same empty value that @Before sets.
		assertEquals("", PrefFactory.getDefaultPref().getSelectedCityName());
	}

	@Test
	public void thePublishRowOpensTheEventForm() {
		FunctionMenuActivity menu = Robolectric.buildActivity(FunctionMenuActivity.class).setup().get();
		started(menu, R.id.r_release_function, CreatFunctionActivity.class);
	}

	@Test
	public void anEventIsCreatedFoundJoinedCommentedQuitAndDeleted() throws Exception {
		backend.registerUser("13700000001", "abc123", "阿骑");
		backend.registerUser("13700000002", "abc123", "北骑");
		signIn("13700000001");
		setAvatar();
		Route4Json line = new Route4Json();
		line.title = "环湖线";
		// Distance is given in metres. 12000 metres later shows as 12.00km on the event row, since
		// 12000 / 1000 = 12.00.
		line.distance = "12000";
		// The route book is saved through FunctionManager under the tag "test" before any screen
		// is opened.
		send(manager -> manager.routebook(line, "test"));
		// a route without points gives the event no city: the list then shows all cities
		QiyuApp.getInstance().setLocationCity("");
		FunctionMenuActivity menu = Robolectric.buildActivity(FunctionMenuActivity.class).setup().get();
		ActivityController<FindFunctionActivity> find = Robolectric.buildActivity(FindFunctionActivity.class,
				started(menu, R.id.r_find_function, FindFunctionActivity.class)).setup();
		AdapterView<?> list = (AdapterView<?>) find.get().findViewById(R.id.function_list);
		CreatFunctionActivity creat = Robolectric.buildActivity(CreatFunctionActivity.class,
				started(find.get(), R.id.img_create_function, CreatFunctionActivity.class)).setup().get();
		// The find list is paused while the form is in front. It is resumed only after add_fresh
		// is set, so that resuming reloads it.
		find.pause();
		type(creat, R.id.tv_title, "西湖夜骑");
		type(creat, R.id.tv_tel, "13700000001");
		point(creat, R.id.l_collect_address, "断桥", 30.26, 120.15);
		point(creat, R.id.l_complete_address, "灵隐寺", 30.24, 120.10);
		// The start time is one year ahead of the wheel's current year and the close time two
		// years ahead, so the close comes after the start.
		time(creat, R.id.l_start_time, 1);
		time(creat, R.id.l_close_time, 2);
		Intent routes = started(creat, R.id.l_my_line, MyRouteActivity.class);
		MyRouteActivity books = Robolectric.buildActivity(MyRouteActivity.class, routes).setup().get();
		AdapterView<?> bookList = (AdapterView<?>) books.findViewById(R.id.list_records);
		waitFor(() -> rows(bookList).getCount() == 1);
		// The only book is clicked at position 1. Applying it with tv_applicate sends the route
		// back to the form, which then shows its title.
		bookList.performItemClick(null, 1, 0);
		RoutePeruseActivity book = Robolectric.buildActivity(RoutePeruseActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
		click(book, R.id.tv_applicate);
		waitFor(() -> "环湖线".equals(text(creat, R.id.tv_route_title)));
		click(creat, R.id.btn_release);
		waitFor(creat::isFinishing);
		// add_fresh is read by reflection. It turns true once the new event has been published.
		waitFor(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(find.get(), "add_fresh")));
		find.resume();
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("西湖夜骑", text(rows(list).getView(0, null, list), R.id.tv_function_name));
		assertEquals("12.00km", text(rows(list).getView(0, null, list), R.id.tv_distance));
		list.performItemClick(null, 1, 0);
		// This intent for the event is reused, first by B and later by A.
		Intent open = shadowOf(find.get()).getNextStartedActivity();

		signIn("13700000002");
		setAvatar();
		ActivityController<FunctionDetailActivity> detail = Robolectric.buildActivity(FunctionDetailActivity.class, open).setup();
		AdapterView<?> entrants = (AdapterView<?>) detail.get().findViewById(R.id.g_function_entrants);
		AdapterView<?> comments = (AdapterView<?>) detail.get().findViewById(R.id.list_function_comments);
		// Before B joins, the creator is the only entrant.
		waitFor(() -> shown(detail.get(), R.id.btn_join_function) && entrants.getCount() == 1);
		click(detail.get(), R.id.btn_join_function);
		waitFor(() -> shown(detail.get(), R.id.btn_quit_function) && entrants.getCount() == 2);
		// each entrant's avatar is fetched from the file server, not left as the default head
		waitFor(() -> entrants.getChildCount() == 2 && avatar(entrants.getChildAt(0)) && avatar(entrants.getChildAt(1)));
		type(detail.get(), R.id.e_commemt, "算我一个");
		click(detail.get(), R.id.btn_send);
		waitFor(() -> rows(comments).getCount() == 2);
		assertEquals("算我一个", text(rows(comments).getView(1, null, comments), R.id.tv_content));
		// Idling for a second lets the comments list lay out its child views before one is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = comments.getChildAt(2);
		// The long press uses position 2 and child 2 for the adapter's row 1, because this list's
		// positions run one ahead of the adapter. It reveals the row's delete button, and
		// confirming the dialog removes the comment.
		comments.getOnItemLongClickListener().onItemLongClick(comments, row, 2, 0);
		row.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(comments).getCount() == 1);
		click(detail.get(), R.id.btn_quit_function);
		waitFor(() -> shown(detail.get(), R.id.btn_join_function) && entrants.getCount() == 1);
		// B's screen is torn down before switching back to A.
		detail.pause().stop().destroy();

		signIn("13700000001");
		FunctionDetailActivity mine = Robolectric.buildActivity(FunctionDetailActivity.class, open).setup().get();
		waitFor(() -> shown(mine, R.id.btn_delete_function));
		click(mine, R.id.img_zoom_in);	// the map full screen, and back
		assertTrue(shown(mine, R.id.img_zoom_out) && !shown(mine, R.id.img_zoom_in) && !shown(mine, R.id.l_content));
		click(mine, R.id.img_zoom_out);
		assertTrue(shown(mine, R.id.img_zoom_in) && shown(mine, R.id.l_content));
		// Deleting the event finishes A's screen and empties the find list built earlier.
		click(mine, R.id.btn_delete_function);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> mine.isFinishing() && rows(list).getCount() == 0);
	}

	@Test
	public void anEventWithoutATitleIsNotSent() throws Exception {
		backend.registerUser("13700000003", "abc123", "丙骑");
		signIn("13700000003");
		CreatFunctionActivity creat = Robolectric.buildActivity(CreatFunctionActivity.class).setup().get();
		type(creat, R.id.tv_tel, "13700000003");
		point(creat, R.id.l_collect_address, "断桥", 30.26, 120.15);
		click(creat, R.id.btn_release);
		// Without a title, the form shows 请添加标题 and stays open.
		waitFor(() -> "请添加标题".equals(toast()));
		assertFalse(creat.isFinishing());
	}

	@Test
	public void aFleetIsCreatedAndFound() throws Exception {
		backend.registerUser("13700000004", "abc123", "丁骑");
		signIn("13700000004");
		FunctionMenuActivity menu = Robolectric.buildActivity(FunctionMenuActivity.class).setup().get();
		FindFleetActivity fleets = Robolectric.buildActivity(FindFleetActivity.class,
				started(menu, R.id.r_my_funtion, FindFleetActivity.class)).setup().get();
		Intent create = started(fleets, R.id.b_func, CreatFleetActivity.class);
		// The create intent carries the located city.
		assertEquals("杭州", create.getStringExtra("city"));
		CreatFleetActivity creat = Robolectric.buildActivity(CreatFleetActivity.class, create).setup().get();
		// creat_tWo starts the photo choice, and pickPhoto supplies the fleet's picture.
		click(creat, R.id.creat_tWo);
		pickPhoto(creat);
		type(creat, R.id.fleet_name, "西湖车队");
		Intent place = started(creat, R.id.creat_rl, SelectMapPointActivity.class);
		// The place result adds the province 浙江. The list row later shows the name followed by the
		// province and the city.
		shadowOf(creat).receiveResult(place, Activity.RESULT_OK, pointResult("西湖", 30.25, 120.14).putExtra("province", "浙江"));
		click(creat, R.id.creat_button);
		waitFor(creat::isFinishing);
		// The form's result is delivered to the fleet list, which then shows the new fleet.
		shadowOf(fleets).receiveResult(create, Activity.RESULT_OK, shadowOf(creat).getResultIntent());
		AdapterView<?> list = (AdapterView<?>) fleets.findViewById(R.id.fleet_list);
		waitFor(() -> list.getCount() == 1);
		assertEquals("西湖车队  浙江 杭州", list.getItemAtPosition(0));
	}

	@Test
	public void theRankingsListUsersByTheirStoredDistance() throws Exception {
		backend.registerUser("13700000005", "abc123", "慢骑");
		String b = backend.registerUser("13700000006", "abc123", "快骑");
		backend.registerUser("13700000007", "abc123", "没骑");
		signIn("13700000006");
		// 快骑 rides 20000 metres and 慢骑 rides 8000, while 没骑 does not ride. The list orders them by
		// distance, and 20000 metres shows as 20.0 km.
		ride(20000);
		signIn("13700000005");
		ride(8000);
		RankingOriginalActivity rank = Robolectric.buildActivity(RankingOriginalActivity.class).setup().get();
		AdapterView<?> week = (AdapterView<?>) rank.findViewById(R.id.yj_list_view);
		waitFor(() -> nicknames(week).equals(asList("快骑", "慢骑", "没骑")));
		assertEquals("20.0 km", text(rows(week).getView(0, null, week), R.id.total_miles));
		// The signed-in 慢骑 is ranked second, with 8.0 as their distance.
		waitFor(() -> "2".equals(text(rank, R.id.tv_rank)));
		assertEquals("8.0", text(rank, R.id.tv_distance));
		// Position 1 opens the first row, 快骑, whose id is b.
		week.performItemClick(null, 1, 0);
		Intent page = shadowOf(rank).getNextStartedActivity();
		assertEquals(CheckUserInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(b, ((Travel4Json) page.getSerializableExtra("userdata")).owner.id);
	}

	@Test
	public void theRankingTabShowsTheRidersByDistance() throws Exception {
		backend.registerUser("13700000008", "abc123", "慢骑");
		backend.registerUser("13700000009", "abc123", "快骑");
		signIn("13700000008");
		ride(8000);
		// signIn returns an intent, which is used here to start the main tabs.
		Intent signedIn = signIn("13700000009");
		ride(20000);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, signedIn).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		host.setCurrentTab(2);
		// The ranking tab's content intent is taken from the tab spec shadow and used to build
		// RankingActivity.
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, tab.getContentAsIntent()).setup().get();
		String url = shadowOf((WebView) ranking.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(backend.baseUrl() + "web/rank.html"));
		// The test fetches the same page from the backend without a token and expects the riders
		// listed in order of distance.
		String page = call("GET", url.substring(backend.baseUrl().length()), "", null);
		assertTrue(page, page.contains("<ol><li>快骑 20.0 km</li><li>慢骑 8.0 km</li></ol>"));
	}

	/** Whether the entrant cell shows a fetched picture (the default head is a shape, not a bitmap). */
	private static boolean avatar(View cell) {
		return ((ImageView) cell.findViewById(R.id.img_photo)).getDrawable() instanceof BitmapDrawable;
	}

	/** A ride of that many metres, sent the way the app uploads a travel. */
	private void ride(float metres) throws Exception {
		Travel4Json travel = new Travel4Json();
		travel.title = "骑行";
		travel.distance = new Travel4Json.Distance4Json();
		// total holds the ride's distance in metres.
		travel.distance.total = metres;
		send(manager -> manager.travels(travel, "test"));
	}

	/** Sends a request through the app's FunctionManager and waits for its answer. */
	private static void send(java.util.function.Consumer<FunctionManager> request) throws Exception {
		List<Integer> done = new ArrayList<Integer>();
		FunctionManager manager = FunctionManager.getInstance(RuntimeEnvironment.getApplication());
		// The callback is registered under the tag "test", the same tag the requests pass. Every
		// code is recorded, but the wait ends only on a 200.
		manager.registerCallback((code, response) -> done.add(code), "test");
		request.accept(manager);
		waitFor(() -> done.contains(200));
	}

	/** Picks a place on the map screen: the result SelectMapPointActivity gives. */
	private static void point(Activity creat, int id, String name, double lat, double lng) {
		Intent map = started(creat, id, SelectMapPointActivity.class);
		shadowOf(creat).receiveResult(map, Activity.RESULT_OK, pointResult(name, lat, lng));
	}

	private static Intent pointResult(String name, double lat, double lng) {
		Route route = new Route();
		GpsPosition position = new GpsPosition();
		// The coordinates are narrowed to float. The result always carries a single position and
		// the city 杭州.
		position.latitude = (float) lat;
		position.longitude = (float) lng;
		route.gpsPositions.add(position);
		return new Intent().putExtra("location", route).putExtra("locationName", name).putExtra("city", "杭州");
	}

	/** Sets the picker that many years ahead and confirms. */
	private static void time(Activity creat, int id, int years) {
		// The tap opens the date picker dialog. Its year wheel is moved forward by years before
		// confirming.
		click(creat, id);
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.wheel_year);
		year.setCurrentItem(year.getCurrentItem() + years);
		picker.findViewById(R.id.b_confirm).performClick();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static List<String> nicknames(AdapterView<?> list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// Every item is expected to be a RankJson with a profile.
			l.add(((RankJson) rows(list).getItem(i)).profile.nickname);
		}
		return l;
	}
}
