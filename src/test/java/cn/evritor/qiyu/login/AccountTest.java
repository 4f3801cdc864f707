/*
 * Drives the account screens end to end against the test backend: each test types into the forms,
 * taps, and then waits for a toast or for the next screen that the app starts. The stored user in
 * PrefFactory is both what the tests check and, in one test, what they edit to steer which screen
 * opens. codeForm asks the backend for the SMS code that the app's request produced, so it must
 * run on a screen that has the code button. The WeChat test switches WXAPIFactory on and off
 * around its body.
 */
package cn.evritor.qiyu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.settings.SettingsActivity;
import cn.evritor.qiyu.wxapi.WXEntryActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Account jobs: phone login, register, first profile, reset password, WeChat sign-in and log out. */
public class AccountTest extends QiyuTestCase {

	@Test
	public void phoneLoginTellsAnEmptyPasswordThenLogsIn() throws Exception {
		// Seeds the account on the backend, so the login that follows is answered with this
		// nickname.
		backend.registerUser("13800000001", "abc123", "老王");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.e_phone, "13800000001");
		// Tapped with no password, so the app must refuse the login locally.
		click(login, R.id.tv_login);
		// toast() reads the app's own popup toast, not ShadowToast, because the message is shown
		// through ToastView.
		waitFor(() -> login.getString(R.string.tips_login_accountpwd_null).equals(toast()));
		// Nothing started means the login request was not sent.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.e_password, "abc123");
		click(login, R.id.tv_login);
		waitStarted(MainTabActivity.class);
		// Both values are read from the stored user, which the app fills from the backend's login
		// reply.
		assertEquals("老王", PrefFactory.getUserPref().getUserNickName());
		assertEquals("13800000001", PrefFactory.getUserPref().getUserTel());
	}

	@Test
	public void registerThenFirstProfile() throws Exception {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// A new number has no profile yet, so after registering the app opens the first-profile
		// form instead of the main screen.
		codeForm(register, "13800000002", "abc123", R.id.btn_register);
		Intent first = waitStarted(LoginUserInfoActivity.class);
		JsonObject stored = JsonParser.parseString(PrefFactory.getUserPref().getJson()).getAsJsonObject();
		stored.remove("profile");	// a stored user without a profile opens the form too
		PrefFactory.getUserPref().setJson(stored.toString());
		// Built from the intent the app started, so the form gets the same extras it would on a
		// phone.
		LoginUserInfoActivity info = Robolectric.buildActivity(LoginUserInfoActivity.class, first).setup().get();
		assertEquals("13800000002", PrefFactory.getUserPref().getUserTel());
		type(info, R.id.et_nickname, "小骑");
		click(info, R.id.btn_start);
		waitStarted(MainTabActivity.class);
		assertEquals("小骑", PrefFactory.getUserPref().getUserNickName());

		// Registering the same number a second time must be refused; the test waits for that
		// toast.
		UserRegisterActivity again = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		codeForm(again, "13800000002", "abc123", R.id.btn_register);
		waitFor(() -> "该账号已存在".equals(toast()));
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		// The old password differs from the new one, so the login below can only pass with the
		// reset password.
		backend.registerUser("13800000003", "old111", "老李");
		UserResetPasswordActivity reset = Robolectric.buildActivity(UserResetPasswordActivity.class).setup().get();
		codeForm(reset, "13800000003", "new222", R.id.btn_register);
		waitFor(() -> {
			// An assertion inside the supplier ends the test as soon as the network-error toast
			// shows, instead of waiting out the 30 s timeout.
			assertNotEquals("网络不给力，请稍后再试", toast());
			return "找回密码成功，请重新登录".equals(toast());
		});
		// Moves the main looper's clock 2 s so that work posted with a delay after the success
		// toast runs and starts the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, waitStarted(LoginActivity.class)).setup().get();
		type(login, R.id.e_phone, "13800000003");
		type(login, R.id.e_password, "new222");
		click(login, R.id.tv_login);
		waitStarted(MainTabActivity.class);
	}

	@Test
	public void weChatSignInBindsAPhoneAndWorksAgainAfterLogOut() throws Exception {
		// Makes WXAPIFactory report WeChat as installed for the body; the finally passes null, so
		// later tests in the same JVM run without it.
		WXAPIFactory.setWXAppInstalled("wx-auth-code");
		try {
			weChatSignIn();
			// An unknown WeChat account is sent to bind a phone before it can go on.
			LoginBindingActivity bind = Robolectric.buildActivity(LoginBindingActivity.class, waitStarted(LoginBindingActivity.class)).setup().get();
			codeForm(bind, "13800000004", "abc123", R.id.btn_binding);
			// The bound account has no profile yet, so the profile form is opened next.
			waitStarted(LoginUserInfoActivity.class);

			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			click(settings, R.id.b_quit_account);
			// The first tap only opens a confirming popup; its own quit button does the log out.
			PopupWindow quit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			quit.getContentView().findViewById(R.id.b_quit_account).performClick();
			waitStarted(StartActivity.class);
			// Logging out leaves the stored token as an empty string, not null.
			assertEquals("", PrefFactory.getUserPref().getQiyuAccessToken());

			// The same WeChat account is now bound to a phone, so this sign-in goes straight to
			// the main screen.
			weChatSignIn();
			waitStarted(MainTabActivity.class);
			assertEquals("13800000004", PrefFactory.getUserPref().getUserTel());
			Thread.sleep(1000);	// a second wx_login's reply would be in by now
			ShadowLooper.idleMainLooper();
			// No further screen may start, so a second answer to the sign-in must not open another
			// one.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			WXAPIFactory.setWXAppInstalled(null);
		}
	}

	/** From the start screen's WeChat button to the app's handling of WeChat's answer. */
	private void weChatSignIn() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(start, R.id.wx_login);
		// Two starts of WXEntryActivity are expected on this path; each waitStarted consumes one
		// intent, and with only one start the second wait times out.
		Robolectric.buildActivity(WXEntryActivity.class, waitStarted(WXEntryActivity.class)).setup();
		Robolectric.buildActivity(WXEntryActivity.class, waitStarted(WXEntryActivity.class)).setup();
	}

	/** The SMS-code form of register, reset and binding: phone, code from the backend, password. */
	private void codeForm(Activity a, String tel, String pwd, int submit) throws Exception {
		type(a, R.id.e_phone, tel);
		// The code is requested before it is read: waitFor polls the backend until it has recorded
		// a code for this number.
		click(a, R.id.btn_get_code);
		waitFor(() -> backend.lastCode(tel) != null);
		type(a, R.id.e_password, pwd);
		type(a, R.id.e_message, backend.lastCode(tel));
		click(a, submit);
	}
}

