/*
 * Checks how the start screen routes: with no stored token it offers login and register and
 * finishes once login is opened, and with a stored token and user it goes on to the main screen by
 * itself. The second test then walks all five tabs of the main screen, reading each tab's content
 * intent from Robolectric's TabHost shadow and building that screen by hand, since the tab host
 * does not launch it here.
 */
package cn.evritor.qiyu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.ui.chart.MessageNoticeActivity;
import cn.evritor.qiyu.ui.function.FunctionMenuActivity;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;
import cn.evritor.qiyu.ui.ranking.RankingActivity;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;

public class StartActivityTest extends QiyuTestCase {

	@Test
	public void aNewUserSeesLoginAndRegisterButNoWeChatRow() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.btn_register).getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.l_wx_login).getVisibility());

		// started() taps the button and asserts that the next started intent is for LoginActivity.
		started(start, R.id.btn_login, LoginActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aSavedTokenOpensTheMainScreenWhoseTabsOpenTheirScreens() {
		// The stored user carries a profile; without one the app opens the first-profile form
		// rather than the main screen.
		PrefFactory.getUserPref().setQiyuAccessToken("saved-token");
		PrefFactory.getUserPref().setJson("{\"id\":\"1\",\"profile\":{\"nickname\":\"骑友\",\"avatar\":\"\"}}");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The start screen starts the main screen during setup, with no tap.
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		TabHost host = (TabHost) tabs.findViewById(R.id.tabhost);
		// Listed in tab order, so index i matches setCurrentTab(i).
		Class<?>[] pages = { NavigateTabActivity.class, FunctionMenuActivity.class, RankingActivity.class,
				MessageNoticeActivity.class, UserCenterActivity.class };
		for (int i = 0; i < pages.length; i++) {
			host.setCurrentTab(i);
			// The content intent lives on the shadow of the current TabSpec, which is extracted
			// from the shadow of the TabHost.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getCurrentTabSpec());
			Intent page = spec.getContentAsIntent();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), page).setup().get();
			// A screen that did not finish at once has accepted the stored user.
			assertFalse(screen.isFinishing());
		}
	}
}
