package cn.evritor.qiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonParser;

import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.login.LoginActivity;
import cn.evritor.qiyu.stubs.backend.BackendServer;
import cn.evritor.qiyu.stubs.push.PushServer;
import cn.evritor.qiyu.ui.user.UserInfoActivity;
import cn.evritor.qiyu.util.StopFastClickUtil;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, with ServerInfo pointed at it,
 * and the steps the tests share. QiyuApp reads no URL at start-up, so pointing after the
 * application is created is in time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QiyuTestCase.GpsStatusShadow.class)
public abstract class QiyuTestCase {

	/** The GpsStatus listener the dashboard adds and removes is refused by Robolectric above API 30; the app targets older phones. */
	@Implements(LocationManager.class)
	public static class GpsStatusShadow extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	protected BackendServer backend;

	@Before
	public void startBackend() throws IOException {
		backend = BackendServer.start();
		BackendServer.pointAppAt(backend);
		PushServer.connect(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Logs in on the login screen with the password the tests register (abc123); the main screen's intent. */
	protected static Intent signIn(String tel) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.e_phone, tel);
		type(login, R.id.e_password, "abc123");
		click(login, R.id.tv_login);
		return waitStarted(MainTabActivity.class);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap, as after the app's fast-click guard (StopFastClickUtil) has passed, and what it posts at once. */
	protected static void click(Activity a, int id) {
		ReflectionHelpers.setStaticField(StopFastClickUtil.class, "lastClickTime", 0L);
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the view and returns the intent of the screen it starts. */
	protected static Intent started(Activity from, int id, Class<?> screen) {
		click(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps row position of the screen's menu (b_func). */
	protected static void menu(Activity a, int position) {
		click(a, R.id.b_func);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview);
		menu.performItemClick(null, position, position);
	}

	/** Picks a picture from the album in the app's photo popup (PhotoCapturePopup), cropped to a 120 px square. */
	protected static void pickPhoto(Activity a) {
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.btn_pick_photo).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
	}

	/** The signed-in user picks a picture as avatar in the profile (UserInfoActivity) and saves it. */
	protected static void setAvatar() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		click(info, R.id.r_head_photo);
		pickPhoto(info);
		click(info, R.id.b_func2);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	protected static ListAdapter rows(AdapterView<?> list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The text of the app's own toast (ToastView) shown last. */
	protected static String toast() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView t = p == null ? null : (TextView) p.getContentView().findViewById(R.id.t_message);
		return t == null ? null : t.getText().toString();
	}

	protected static void waitFor(BooleanSupplier done) {
		waitFor(0, done);
	}

	/**
	 * Runs the main looper a task at a time while replies come in on other threads, until done or
	 * for 30 s; while it is idle its clock moves on tick ms every 20 ms. done is asked once a turn.
	 */
	protected static void waitFor(long tick, BooleanSupplier done) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.nanoTime() + 30_000_000_000L;
		boolean ok;
		while (!(ok = done.getAsBoolean()) && System.nanoTime() < end) {
			if (main.isIdle()) {
				main.idleFor(Duration.ofMillis(tick));
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			} else {
				main.runOneTask();
			}
		}
		assertTrue("timed out", ok);
	}

	/** Waits for the app to start the given screen; screens started after it are passed over. */
	protected static Intent waitStarted(Class<?> screen) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** No network, or the phone on that one (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE). */
	protected static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(t, Integer.valueOf(t).equals(type)
					? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t, 0, true, NetworkInfo.State.CONNECTED) : null);
		}
	}

	/** A call to the backend as another client makes it: path may carry its own query; the reply's body. */
	protected String call(String method, String path, String token, String body) throws IOException {
		String url = backend.baseUrl() + path + (path.contains("?") ? "&" : "?") + "access_token=" + token;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The access token of a phone login with the tests' password, through the backend's own call. */
	protected String token(String tel) throws IOException {
		return JsonParser.parseString(call("POST", "phone_login", "", "{\"tel\":\"" + tel + "\",\"pwd\":\"abc123\"}"))
				.getAsJsonObject().getAsJsonObject("token").get("access_token").getAsString();
	}
}
