/*
 * Runs the util helpers under Robolectric, builds each input by hand and checks concrete values
 * that come back. The token and day-total tests use backend, signIn, call and waitFor, which are
 * inherited from QiyuTestCase, together with the stored user prefs. The other tests need only the
 * application context or plain objects.
 */
package cn.evritor.qiyu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.os.Parcel;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.aidl.TravelDistance;
import cn.evritor.qiyu.aidl.TravelElevation;
import cn.evritor.qiyu.aidl.TravelSpeed;
import cn.evritor.qiyu.data.FunctionData;
import cn.evritor.qiyu.entity.Comment;
import cn.evritor.qiyu.entity.Entrants;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.entity.WheelDiameterGroup;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;

/**
 * The rules of util the jobs rest on: the wheel sizes that ship, tracks as GeoJSON, renewing a refused token,
 * the order of events and comments, a travel in a parcel, and each sensor's day totals.
 */
public class UtilTest extends QiyuTestCase {

	@Test
	public void readsTheWheelGroupsThatShipInTheAssets() {
		// Parses the wheel groups through the application context. The checks pin the second group
		// and its second node, so reordering either the groups or their nodes fails this test.
		List<WheelDiameterGroup> groups = XMLParseUtil.getWheelDiameter(RuntimeEnvironment.getApplication());
		assertEquals(6, groups.size());
		assertEquals("700C", groups.get(1).name);
		assertEquals("700x25C", groups.get(1).nodes.get(1).name);
		assertEquals("2105", groups.get(1).nodes.get(1).value);
	}

	@Test
	public void aTrackIsWrittenAsLongitudeLatitudeAltitudeTimeAndReadBack() throws Exception {
		GpsPosition a = new GpsPosition(), b = new GpsPosition();
		a.latitude = 30.25;
		a.longitude = 120.15;
		a.altitude = 12.5;
		a.time = 1700000000;
		b.latitude = 30.26;
		b.longitude = 120.16;
		// b keeps its default altitude and time, so only a's coordinate is checked in full.
		byte[] json = GeoJsonUtil.makeGeoJson(Arrays.asList(a, b), null);
		JSONObject line = new JSONObject(new String(json, "UTF-8")).getJSONArray("features").getJSONObject(0).getJSONObject("geometry");
		// Longitude comes first, then latitude, with altitude and time appended. The time is
		// expected as the whole number 1700000000, not in exponent form.
		assertEquals("[120.15,30.25,12.5,1700000000]", line.getJSONArray("coordinates").get(0).toString());
		// Reads the same bytes back, so the writer and reader must agree on coordinate order.
		List<GpsPosition> read = GeoJsonUtil.prarseLinStringFormGeoJson(new ByteArrayInputStream(json));
		assertEquals(2, read.size());
		// A delta of 0 demands an exact round trip for each value checked.
		assertEquals(1700000000, read.get(0).time, 0);
		assertEquals(30.26, read.get(1).latitude, 0);
		assertEquals(120.16, read.get(1).longitude, 0);
	}

	@Test
	public void aRefusedTokenIsRenewedForTheCallsAfterIt() throws Exception {
		// Registers and signs in a user, then overwrites the stored token so that the app's next
		// request is refused.
		String uid = backend.registerUser("13900000081", "abc123", "骑友八");
		signIn("13900000081");
		PrefFactory.getUserPref().setQiyuAccessToken("expired");
		Robolectric.buildActivity(UserCenterActivity.class).setup();	// its first call meets 401
		// Returns once the stored token is no longer the placeholder, which means the app replaced
		// it after the refusal.
		waitFor(() -> !"expired".equals(PrefFactory.getUserPref().getQiyuAccessToken()));
		// Uses the renewed token for a direct GET, which shows the backend accepts it and not
		// merely that it changed.
		assertTrue(call("GET", "users/" + uid, PrefFactory.getUserPref().getQiyuAccessToken(), null).contains("骑友八"));
	}

	@Test
	public void eventsSortByTheValueOfTheirCountsAndANewerBatchGoesOnTop() {
		// Entrant counts are text. Sorting by value puts "10" above "9" when descending, where a
		// text comparison would put "9" first because '9' > '1'.
		Funciton nine = event("9", "2024-05-01T08:00:00Z"), ten = event("10", "2024-05-02T08:00:00Z");
		List<Funciton> events = new ArrayList<Funciton>(Arrays.asList(nine, ten));
		FunctionData.sortFunction(events, FunctionData.FUNCTION_HOT, FunctionData.ORDER_DESC);
		assertEquals(ten, events.get(0));
		// DataUtil gets the same inputs as FunctionData, so the two helpers must keep matching
		// results. Ascending order here reverses the list, putting nine first.
		DataUtil.sortFunction(events, DataUtil.FUNCTION_HOT, DataUtil.ORDER_ASC);
		assertEquals(nine, events.get(0));
		// The first list holds the later-starting event ten and the second holds the earlier nine.
		// With FUNCTION_TIME, this pairing must give ADD_TYPE_TOP.
		assertEquals(FunctionData.ADD_TYPE_TOP, FunctionData.getAddType(new ArrayList<Funciton>(Arrays.asList(ten)), Arrays.asList(nine), FunctionData.FUNCTION_TIME));
		assertEquals(DataUtil.ADD_TYPE_TOP, DataUtil.getAddType(new ArrayList<Funciton>(Arrays.asList(ten)), Arrays.asList(nine), DataUtil.FUNCTION_TIME));
		Comment older = new Comment(), newer = new Comment();
		// The comments reuse the events' start strings, so newer is later than older, and the same
		// later-first pairing must give ADD_TYPE_TOP.
		older.commented_at = nine.date_s;
		newer.commented_at = ten.date_s;
		assertEquals(DataUtil.ADD_TYPE_TOP, DataUtil.getAddTypeComment(new ArrayList<Comment>(Arrays.asList(newer)), Arrays.asList(older)));
	}

	/**
	 * Sets only the entrant total and the start time; every other field keeps its default.
	 */
	private static Funciton event(String entrants, String start) {
		Funciton f = new Funciton();
		f.entrants = new Entrants();
		f.entrants.total = entrants;
		f.date_s = start;
		return f;
	}

	@Test
	public void aTravelWhosePartsPointBackToItGoesThroughAParcel() {
		Travel travel = new Travel();
		travel.title = "早骑";
		travel.distance = new TravelDistance();
		travel.distance.total = 12345;
		// Each part points back to the travel, which makes a cycle. If writeToParcel wrote those
		// links as nested travels, it would recurse without end.
		travel.distance.parent_travel = travel;
		travel.speed = new TravelSpeed();
		travel.speed.parent_travel = travel;
		travel.elevation = new TravelElevation();
		travel.elevation.parent = travel;
		Parcel parcel = Parcel.obtain();
		travel.writeToParcel(parcel, 0);
		// Rewinds the parcel so that the creator reads from where writing began.
		parcel.setDataPosition(0);
		Travel back = Travel.CREATOR.createFromParcel(parcel);
		assertEquals("早骑", back.title);
		assertEquals(12345, back.distance.total, 0);
	}

	@Test
	public void eachSensorKeepsItsOwnTotalsForADay() {
		DbHelp db = DbHelp.getInstance(RuntimeEnvironment.getApplication());
		String uid = PrefFactory.getUserPref().getUserId();
		// Both rows share the user and the day and differ only in the second argument. Each total
		// must stay with its own key, 1000 with A1 and 500 with B2, instead of one overwriting or
		// adding to the other.
		db.saveOrUpload(Arrays.asList(day(uid, 1000)), "A1");
		db.saveOrUpload(Arrays.asList(day(uid, 500)), "B2");
		assertEquals(1000, db.getStatSportsByUserAndDate(uid, "2024-05-01", "A1").distance, 0);
		assertEquals(500, db.getStatSportsByUserAndDate(uid, "2024-05-01", "B2").distance, 0);
	}

	private static StatSport day(String uid, float distance) {
		StatSport s = new StatSport();
		s.user_id = uid;
		s.date = "2024-05-01";
		s.distance = distance;
		return s;
	}
}
