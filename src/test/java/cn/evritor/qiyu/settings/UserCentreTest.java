/*
 * Drives the profile, another user's page, the user centre and settings screens through
 * Robolectric against the test backend, with one registered user signed in at the start of each
 * test. Each test builds activities, taps their views, then polls with waitFor until a toast, a
 * view or the stored user JSON shows the backend's answer. Some steps change state shared across
 * the app, such as the web service URL, the app's user profile or the saved last location, and
 * later steps in the same test depend on those changes.
 */
package cn.evritor.qiyu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.ServerInfo;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.stubs.backend.BackendServer;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.ui.user.GoldWebView;
import cn.evritor.qiyu.ui.user.UserInfoActivity;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.geocoder.GeocodeSearch;

/** Profile, another user, user centre and settings, each as a signed-in user reaches it. */
public class UserCentreTest extends QiyuTestCase {

	/**
	 * Runs before each test, so every test begins with 骑友甲 registered and signed in.
	 */
	@Before
	public void aUserSignsIn() throws Exception {
		backend.registerUser("13900000001", "abc123", "骑友甲");
		signIn("13900000001");
	}

	@Test
	public void editProfileSavesTheNickname() throws Exception {
		// The screen is expected to be filled with the signed-in user's nickname by the time
		// setup() returns.
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("骑友甲", text(info, R.id.et_nickname));
		type(info, R.id.et_nickname, "骑友乙");
		// b_func2 saves the profile. The test waits for the success toast instead of asserting at
		// once, because the answer comes back later.
		click(info, R.id.b_func2);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new nickname has to reach the user JSON kept in preferences, not only the screen.
		assertTrue(PrefFactory.getUserPref().getJson().contains("骑友乙"));

		// Clearing the toast stops the next wait from being met by the first save's toast.
		ShadowToast.reset();
		QiyuApp.getInstance().getUser_2().profile = null;	// a user with no profile yet saves one
		// The screen is rebuilt so that it reads the user whose profile was just removed.
		info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(info, R.id.et_nickname, "骑友丁");
		click(info, R.id.b_func2);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PrefFactory.getUserPref().getJson().contains("骑友丁"));
	}

	@Test
	public void anAvatarSetInTheProfileShowsAfterANewSignIn() throws Exception {
		setAvatar();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Quitting opens a popup window. Its own b_quit_account button is what signs the user out,
		// so the popup's button is clicked as a second step.
		click(settings, R.id.b_quit_account);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.b_quit_account).performClick();

		// After a fresh sign-in, the settings photo becomes a BitmapDrawable only once the avatar
		// has been fetched again.
		signIn("13900000001");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ImageView photo = (ImageView) settings.findViewById(R.id.img_user_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// Setting up the user centre is followed by a wait for the app's cached user bitmap to be
		// set.
		Robolectric.buildActivity(UserCenterActivity.class).setup();
		waitFor(() -> QiyuApp.getInstance().getUserBitmap() != null);
	}

	@Test
	public void theProfileSavesAgainAfterAnAvatarUpload() throws Exception {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// r_head_photo starts the photo choice, pickPhoto supplies a picture, and saving then
		// sends it along with the profile.
		click(info, R.id.r_head_photo);
		pickPhoto(info);
		click(info, R.id.b_func2);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		type(info, R.id.et_nickname, "骑友乙");
		click(info, R.id.b_func2);
		// The test waits for any toast and then asserts that it is the success toast. If the save
		// after the upload fails, the test reports the wrong text instead of timing out.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(PrefFactory.getUserPref().getJson().contains("骑友乙"));
	}

	@Test
	public void anotherUserCanBeFollowed() throws Exception {
		// CheckUserInfoActivity takes the user to show from a Travel4Json extra. Here that extra
		// carries only the owner id that registerUser returned.
		Travel4Json travel = new Travel4Json();
		travel.owner = new Travel4Json.Owner();
		travel.owner.id = backend.registerUser("13900000002", "abc123", "骑友丙");
		Bundle extras = new Bundle();
		extras.putSerializable(CheckUserInfoActivity.USER_TRAVEL_DATA, travel);
		// Only create and start run at first. The rest of the lifecycle runs after the early tap
		// below.
		ActivityController<CheckUserInfoActivity> page = Robolectric.buildActivity(CheckUserInfoActivity.class, new Intent().putExtras(extras)).create().start();
		page.get().findViewById(R.id.last_travel_info).performClick();	// before his details arrive: nothing to open
		CheckUserInfoActivity other = page.postCreate(null).resume().visible().get();
		waitFor(() -> "骑友丙".equals(text(other, R.id.user_name)));
		assertEquals("关注", text(other, R.id.care_text));
		ServerInfo.WEB_SERVICE_URL = "http://127.0.0.1:1/";	// no server there: a follow that fails can be tried again
		click(other, R.id.btn_care);
		// After the failed follow, the button becomes clickable again, and that is what allows the
		// second try.
		waitFor(() -> other.findViewById(R.id.btn_care).isClickable());
		// The app is pointed back at the backend, so the second follow succeeds.
		BackendServer.pointAppAt(backend);
		click(other, R.id.btn_care);
		waitFor(() -> "取消关注".equals(text(other, R.id.care_text)));
		// The count shows one fan, so the failed attempt added none.
		assertEquals("粉丝  1", text(other, R.id.fans_follows));
	}

	@Test
	public void userCentreShowsTheAccountAndOpensItsPages() throws Exception {
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		// A fresh account shows 0 coins. Waiting for that text means the account data has loaded
		// before the name is checked.
		waitFor(() -> "0".equals(text(centre, R.id.tv_total_cion)));
		assertEquals("骑友甲", text(centre, R.id.tv_name));
		started(centre, R.id.gold, GoldWebView.class);
		started(centre, R.id.img_settings, SettingsActivity.class);
	}

	@Test
	public void settingsOpenTheAboutPageAndDownloadTheCityMap() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("骑友甲", text(settings, R.id.tv_user_name));
		// Each screen is built from the intent that the previous screen's tap started: settings,
		// then about, then about-us.
		AboutQiyuActivity about = Robolectric.buildActivity(AboutQiyuActivity.class, started(settings, R.id.ll_about, AboutQiyuActivity.class)).setup().get();
		AboutUsActivity us = Robolectric.buildActivity(AboutUsActivity.class, started(about, R.id.tv_about_us, AboutUsActivity.class)).setup().get();
		// The about page is loaded from the backend's base URL plus web/about.html.
		assertEquals(backend.baseUrl() + "web/about.html", shadowOf((WebView) us.findViewById(R.id.web_view)).getLastLoadedUrl());

		// The offline map screen is given a city: a saved last location in 深圳市 with code 0755, and
		// a geocoder shadow that returns the same city.
		AMapLocation here = new AMapLocation("lbs");
		here.setCity("深圳市");
		here.setCityCode("0755");
		QiyuApp.getInstance().saveLastLocation(here);
		Address city = new Address(Locale.CHINA);
		city.setLocality("深圳市");
		city.setPostalCode("0755");
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(city));
		OfflineMapActivity maps = Robolectric.buildActivity(OfflineMapActivity.class, started(settings, R.id.ll_map, OfflineMapActivity.class)).setup().get();
		// b_func2 starts the download. The test then waits until the map manager lists exactly one
		// downloaded city.
		click(maps, R.id.b_func2);
		ListView list = (ListView) maps.findViewById(R.id.listview);
		waitFor(() -> QiyuManager.amapManager.getDownloadOfflineMapCityList().size() == 1);
		// Idling the main looper for a second lets delayed posts run before the list is counted
		// and read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, list.getCount());
		assertEquals("深圳市", list.getAdapter().getItem(0));
	}
}
