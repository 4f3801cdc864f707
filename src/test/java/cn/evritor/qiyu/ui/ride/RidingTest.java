package cn.evritor.qiyu.ui.ride;

import static cn.evritor.qiyu.login.AccountTest.click;
import static cn.evritor.qiyu.login.AccountTest.waitFor;
import static cn.evritor.qiyu.login.AccountTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.login.LoginActivity;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;
import cn.evritor.qiyu.util.StopFastClickUtil;

/** Riding: a ride recorded on the main screen's riding tab, finished and uploaded. */
@Config(instrumentedPackages = "cn.evritor.qiyu.service")
public class RidingTest extends QiyuTestCase {

	private ActivityController<NavigateTabActivity> mRiding;

	@Before
	public void signIn() throws Exception {
		ReflectionHelpers.setStaticField(StopFastClickUtil.class, "lastClickTime", 0L);
		backend.registerUser("13900000071", "abc123", "骑友七");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.e_phone)).setText("13900000071");
		((EditText) login.findViewById(R.id.e_password)).setText("abc123");
		click(login, R.id.tv_login);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, waitStarted(MainTabActivity.class)).setup().get();
		TabHost host = (TabHost) main.findViewById(R.id.tabhost);
		ShadowTabHost.ShadowTabSpec tab = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		mRiding = Robolectric.buildActivity(NavigateTabActivity.class, tab.getContentAsIntent()).setup();
		waitFor(() -> QiyuApp.getInstance().mIService != null);
	}

	@Test
	public void aRideRecordedFromTheRidingTabEndsAsATravelOnTheServer() throws Exception {
		click(mRiding.get(), R.id.im_start);
		waitFor(() -> status() == 55);
		mRiding.pause();
		for (int i = 0; i < 8; i++) {
			fix(i);
		}
		mRiding.resume();
		System.out.println("dist " + ((TextView) mRiding.get().findViewById(R.id.tv_all_road)).getText()
				+ " time " + ((TextView) mRiding.get().findViewById(R.id.tv_all_time)).getText());
		mRiding.get().findViewById(R.id.im_stop).performClick();
		FinishRidingActivity finish = Robolectric.buildActivity(FinishRidingActivity.class, waitStarted(FinishRidingActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("finish " + ((TextView) finish.findViewById(R.id.tv_distance)).getText()
				+ " time " + ((TextView) finish.findViewById(R.id.tv_time)).getText());
		click(finish, R.id.bt_finish);
		waitFor(() -> status() == 22);
		JsonArray travels = travels();
		System.out.println(travels);
		JsonObject travel = travels.get(0).getAsJsonObject();
		assertEquals(14, travel.get("duration").getAsLong());
	}

	private static int status() {
		try {
			return QiyuApp.getInstance().mIService.getRecordStatus();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Fix i of a ride due north at 5.5 m/s, one every 2 s. */
	private static void fix(int i) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.25 + i * 0.0001);
		l.setLongitude(120.15);
		l.setAltitude(10 + i);
		l.setSpeed(5.5f);
		l.setAccuracy(5);
		l.setTime(1_700_000_000_000L + i * 2000);
		if (i > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		shadowOf(lm()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private JsonArray travels() throws Exception {
		String uid = PrefFactory.getUserPref().getUserId();
		URL url = new URL(backend.baseUrl() + "travels?owner_uid=" + uid + "&access_token=" + PrefFactory.getUserPref().getQiyuAccessToken());
		try (InputStream in = url.openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
		}
	}
}
