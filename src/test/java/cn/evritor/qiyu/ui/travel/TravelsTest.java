/*
 * Covers travels: the user's own list and the banner for rides not yet uploaded, a travel's detail
 * with its like, export and deletion, comments, another user's paged list with reporting, and
 * discover with and without a city. Setup registers one user and signs them in; other users are
 * registered inside tests. seedTravel uploads TRACK as a file under a fresh key, then posts a
 * travel pointing at it, so each seeded ride has its own file and its own day. openFirst,
 * pickCity, rows and row drive the lists and read from them.
 */
package cn.evritor.qiyu.ui.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;
import com.google.gson.JsonParser;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.base.SelectCityActivity;
import cn.evritor.qiyu.entity.City;
import cn.evritor.qiyu.fragment.TravelFragment;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.function.FindTravelActivity;
import cn.evritor.qiyu.ui.user.UserInfoActivity;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.view.XListView;

/** Travels, as a new user reaches them; rides are seeded through the backend's own calls. */
public class TravelsTest extends QiyuTestCase {

	/**
	 * A four-point LineString of [longitude, latitude, altitude]; its altitudes of 40 to 120 match
	 * the elevation min and max that seedTravel posts.
	 */
	private static final String TRACK = "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
			+ "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[120.10,30.20,40],[120.11,30.21,80],[120.12,30.22,120],[120.13,30.23,60]]}}]}";
	/**
	 * Counts the rides seeded in a test: ride n gets file trackn.geojson and day n of May, so
	 * later rides have later dates.
	 */
	private int mRides;

	@Before
	public void aUserSignsIn() throws Exception {
		backend.registerUser("13900000011", "abc123", "骑友甲");
		signIn("13900000011");
	}

	@Test
	public void myTravelsListTheRideAndTheBannerOpensTheRidesNotUploaded() throws Exception {
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "上班路上");
		Travel local = new Travel();
		local.user_id = PrefFactory.getUserPref().getUserId();
		local.title = "未上传的骑行";
		local.date_s = "2024-06-01 08:00:00";
		local.date_e = "2024-06-01 09:00:00";
		// This ride is saved only in the local database, so it counts toward the banner, not the
		// list.
		DbHelp.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdataeTravel(local);

		MyTravelActivity my = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		// The list holds only the uploaded ride, while the banner for local rides is visible.
		waitFor(() -> rows(my, R.id.list_records) == 1 && my.findViewById(R.id.r_un_upload).getVisibility() == View.VISIBLE);
		assertEquals("上班路上", ((Travel4Json) row(my, R.id.list_records, 0)).title);
		assertTrue(text(my, R.id.tv_un_upload_num).contains("共有1条未上传记录"));

		click(my, R.id.r_un_upload);
		Activity locals = Robolectric.buildActivity(MyLocalTravelActivity.class, waitStarted(MyLocalTravelActivity.class)).setup().get();
		waitFor(() -> rows(locals, R.id.list_records) == 1);
		assertEquals("未上传的骑行", ((Travel) row(locals, R.id.list_records, 0)).title);
	}

	@Test
	public void aTravelShowsItsTrackAndChartAndIsLikedExportedAndDeletedByItsOwner() throws Exception {
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "环湖");
		MyTravelActivity my = Robolectric.buildActivity(MyTravelActivity.class).setup().get();
		TravelDetailActivity detail = openFirst(my);
		// The seeded 12345 m show as 12.35.
		assertEquals("12.35", text(detail, R.id.tv_distance));
		waitFor(() -> !((List<?>) ReflectionHelpers.getField(((MapView) detail.findViewById(R.id.map_function_route_map)).getMap(), "polylines")).isEmpty());
		waitFor(() -> ReflectionHelpers.getField(detail.findViewById(R.id.line_chart), "mData") != null);

		// A like raises the count to 1.
		click(detail, R.id.r_support);
		waitFor(() -> "1".equals(text(detail, R.id.tv_support)));

		// Menu item 2 exports the travel as a route book under the name typed in the dialog.
		menu(detail, 2);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.et_input)).setText("环湖路书");
		name.findViewById(R.id.r_positive).performClick();
		waitFor(() -> "导入成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// Menu item 1 deletes the travel once confirmed, which closes the detail and empties the
		// list.
		menu(detail, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.isFinishing() && rows(my, R.id.list_records) == 0);
	}

	@Test
	public void commentsAreAddedAndDeletedAndTheCountGoesBackToTheDetail() throws Exception {
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "夜骑");
		TravelDetailActivity detail = openFirst(Robolectric.buildActivity(MyTravelActivity.class).setup().get());
		click(detail, R.id.r_comment);
		TravelCommentActivity comments = Robolectric.buildActivity(TravelCommentActivity.class, waitStarted(TravelCommentActivity.class)).setup().get();
		type(comments, R.id.e_commemt, "风景真好");
		click(comments, R.id.btn_send);
		// The sent comment is listed, and the detail's comment count follows it to 1.
		waitFor(() -> rows(comments, R.id.list_comments) == 1 && "1".equals(text(detail, R.id.tv_comment)));

		ListView list = (ListView) comments.findViewById(R.id.list_comments);
		// Delete on the row, confirmed in the alert, brings the list and the count back to 0.
		rows(list).getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(comments, R.id.list_comments) == 0 && "0".equals(text(detail, R.id.tv_comment)));
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		String id = seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "晨骑");
		// The comment screen gets only a Travel4Json that carries the seeded id.
		Travel4Json travel = new Travel4Json();
		travel.id = id;
		Bundle extras = new Bundle();
		extras.putSerializable("travel_entity", travel);
		TravelCommentActivity comments = Robolectric.buildActivity(TravelCommentActivity.class, new Intent().putExtras(extras)).setup().get();
		click(comments, R.id.btn_send);
		waitFor(() -> "评论内容不能为空".equals(toast()));
		// The backend holds no comment for the travel.
		assertEquals("[]", call("GET", "travels/" + id + "/comments", PrefFactory.getUserPref().getQiyuAccessToken(), null));
	}

	@Test
	public void anotherUsersPageListsAndPagesTheirTravelsWhichCanBeReported() throws Exception {
		String other = backend.registerUser("13900000012", "abc123", "骑友乙");
		String token = token("13900000012");
		// 21 rides by the other user, one more than the 20 the first page shows.
		for (int i = 0; i < 21; i++)
			seedTravel(token, "乙的骑行" + i);
		// The signed-in user's own ride must stay off the other user's page.
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "甲的骑行");

		Bundle extras = new Bundle();
		extras.putString("owner_uid", other);
		TravelByUidActivity page = Robolectric.buildActivity(TravelByUidActivity.class, new Intent().putExtras(extras)).setup().get();
		// After the first page of 20, a tap on the footer loads the 21st.
		waitFor(() -> rows(page, R.id.list_records) == 20);
		((XListView) page.findViewById(R.id.list_records)).getmFooterView().performClick();
		waitFor(() -> rows(page, R.id.list_records) == 21);
		// Ride 0 has the earliest day and comes last, so the page runs newest first.
		assertEquals("乙的骑行0", ((Travel4Json) row(page, R.id.list_records, 20)).title);

		TravelDetailActivity detail = openFirst(page);
		// On another user's travel, menu item 1 opens a report popup.
		menu(detail, 1);
		PopupWindow report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) report.getContentView().findViewById(R.id.e_commemt)).setText("内容不实");
		report.getContentView().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "举报成功".equals(toast()));
	}

	@Test
	public void discoverListsTheHotAndTheNewTravels() throws Exception {
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "周末长途");
		FindTravelActivity find = Robolectric.buildActivity(FindTravelActivity.class).setup().get();
		for (String tab : new String[] { "mHotTravelFragment", "mNewTravelFragment" }) {
			View list = ((TravelFragment) ReflectionHelpers.getField(find, tab)).getView().findViewById(R.id.yj_list_view);
			// One travel gives 3 adapter rows, with the travel at position 1.
			waitFor(() -> ((ListView) list).getAdapter().getCount() == 3);
			assertEquals("周末长途", ((Travel4Json) ((ListView) list).getAdapter().getItem(1)).title);
		}
	}

	@Test
	public void discoverByCityListsTheTravelsOfItsRiders() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		AMapLocation here = new AMapLocation("lbs");
		here.setProvince("浙江省");
		here.setCity("杭州市");
		info.onLocationChanged(here);	// the profile's city, as the phone's location gives it
		// Saving the profile stores the city that the location callback has just filled in.
		click(info, R.id.b_func2);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		seedTravel(PrefFactory.getUserPref().getQiyuAccessToken(), "西湖一圈");
		// The second user sets no city.
		backend.registerUser("13900000012", "abc123", "骑友乙");
		seedTravel(token("13900000012"), "乙的骑行");

		FindTravelActivity find = Robolectric.buildActivity(FindTravelActivity.class).setup().get();
		ListView hot = (ListView) ((TravelFragment) ReflectionHelpers.getField(find, "mHotTravelFragment")).getView().findViewById(R.id.yj_list_view);
		// Two travels give 4 rows; picking 杭州 should leave only the first user's ride (3 rows),
		// and 北京 none (2 rows).
		waitFor(() -> hot.getAdapter().getCount() == 4);
		pickCity(find, "杭州");
		waitFor(() -> hot.getAdapter().getCount() == 3);
		assertEquals("西湖一圈", ((Travel4Json) hot.getAdapter().getItem(1)).title);
		pickCity(find, "北京");
		waitFor(() -> hot.getAdapter().getCount() == 2);
	}

	/** Discover's city button, and the picker's row of that name. */
	private static void pickCity(FindTravelActivity find, String name) {
		// started() taps the button and returns the intent it started.
		Intent pick = started(find, R.id.b_func_right, SelectCityActivity.class);
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		AdapterView<?> cities = (AdapterView<?>) picker.findViewById(R.id.indexable_listview);
		// Waits for the city list to fill before scanning it.
		waitFor(() -> cities.getCount() > 30);
		int row = 2;	// past 全国 and the located city
		while (!name.equals(((City) cities.getItemAtPosition(row)).cityName))
			row++;
		cities.performItemClick(null, row, 0);
		// The picker's result is handed back to discover here, since the picker is a separately
		// built activity.
		shadowOf(find).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** Opens the first row of a travel list, as a tap does. */
	private TravelDetailActivity openFirst(Activity list) throws Exception {
		waitFor(() -> rows(list, R.id.list_records) > 0);
		ListView view = (ListView) list.findViewById(R.id.list_records);
		// The first record sits at position 1 of the list view.
		view.performItemClick(null, 1, 1);
		return Robolectric.buildActivity(TravelDetailActivity.class, waitStarted(TravelDetailActivity.class)).setup().get();
	}

	private static int rows(Activity a, int list) {
		return rows((ListView) a.findViewById(list)).getCount();
	}

	private static Object row(Activity a, int list, int index) {
		return rows((ListView) a.findViewById(list)).getItem(index);
	}

	/** A ride as the app uploads it (POST travels), its track stored as a file; returns its id. */
	private String seedTravel(String token, String title) throws IOException {
		String key = "track" + (++mRides) + ".geojson";
		// The file goes up first, so the travel posted next names a file that exists.
		call("PUT", "files/" + key, token, TRACK);
		String day = String.format("2024-05-%02d", mRides);
		String ride = "{\"title\":\"" + title + "\",\"date_s\":\"" + day + "T08:00:00Z\",\"date_e\":\"" + day + "T09:30:00Z\","
				+ "\"duration\":4800,\"calories\":300,\"distance\":{\"total\":12345,\"ascend\":300},\"speed\":{\"avg\":2.5,\"max\":8},"
				+ "\"elevation\":{\"ascend\":80,\"max\":120,\"min\":40},\"route\":{\"geojson\":\"" + key + "\","
				+ "\"coordinates\":[[30.20,120.10],[30.23,120.13]]}}";
		// The backend's reply carries the new travel's id.
		return JsonParser.parseString(call("POST", "travels", token, ride)).getAsJsonObject().get("id").getAsString();
	}
}
