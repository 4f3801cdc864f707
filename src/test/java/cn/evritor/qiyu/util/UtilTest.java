package cn.evritor.qiyu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.aidl.GpsPosition;
import cn.evritor.qiyu.entity.WheelDiameterGroup;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;

/** The rules of util the jobs rest on: the wheel sizes that ship, tracks as GeoJSON, and renewing a refused token. */
public class UtilTest extends QiyuTestCase {

	@Test
	public void readsTheWheelGroupsThatShipInTheAssets() {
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
		byte[] json = GeoJsonUtil.makeGeoJson(Arrays.asList(a, b), null);
		JSONObject line = new JSONObject(new String(json, "UTF-8")).getJSONArray("features").getJSONObject(0).getJSONObject("geometry");
		assertEquals("[120.15,30.25,12.5,1700000000]", line.getJSONArray("coordinates").get(0).toString());
		List<GpsPosition> read = GeoJsonUtil.prarseLinStringFormGeoJson(new ByteArrayInputStream(json));
		assertEquals(2, read.size());
		assertEquals(1700000000, read.get(0).time, 0);
		assertEquals(30.26, read.get(1).latitude, 0);
		assertEquals(120.16, read.get(1).longitude, 0);
	}

	@Test
	public void aRefusedTokenIsRenewedForTheCallsAfterIt() throws Exception {
		String uid = backend.registerUser("13900000081", "abc123", "骑友八");
		signIn("13900000081");
		PrefFactory.getUserPref().setQiyuAccessToken("expired");
		Robolectric.buildActivity(UserCenterActivity.class).setup();	// its first call meets 401
		waitFor(() -> !"expired".equals(PrefFactory.getUserPref().getQiyuAccessToken()));
		assertTrue(call("GET", "users/" + uid, PrefFactory.getUserPref().getQiyuAccessToken(), null).contains("骑友八"));
	}
}
