/*
 * Exercises contacts, people search and the message-notice screens with two registered users, 阿飞
 * (mA) and 北风 (mB), with A signed in first. One user acts either through screens or straight
 * against the backend with call, then the other user signs in and reads the result from list
 * adapters. Notices come from pushed payloads or from messages sent by the IM stub, and each opens
 * its own screen through an intent the test checks. The helpers at the end set up screens, find a
 * contacts tab's fragment by its pager tag, and turn a ListView's positions into items or
 * nicknames, skipping positions whose item is null.
 */
package cn.evritor.qiyu.ui.chart;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.evritor.qiyu.QiyuTestCase;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.stubs.im.ImServer;
import cn.evritor.qiyu.stubs.push.PushServer;
import cn.evritor.qiyu.ui.function.FunctionDetailActivity;
import cn.evritor.qiyu.ui.travel.TravelByUidActivity;
import cn.evritor.qiyu.ui.travel.TravelCommentActivity;
import cn.evritor.qiyu.ui.travel.TravelDetailActivity;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.util.DbHelp;
import cn.evritor.qiyu.ytx.ui.chatting.ChattingActivity;

import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

/** Contacts, people search, and pushed likes, comments, joins and chat messages as notices, as a signed-in user. */
public class ContactsAndMessagesTest extends QiyuTestCase {

	/**
	 * User ids returned by registerUser. They are used as request paths, as recipients and as
	 * expected extras.
	 */
	private String mA, mB;

	/**
	 * The bus, the foreground flag and both notice tables are reset before the users are
	 * registered. Otherwise notices left by earlier tests could be counted here.
	 */
	@Before
	public void twoUsersFirstSignedIn() throws Exception {
		// screens of earlier tests stay subscribed and in front: a fresh bus, nothing in front
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		MessageNoticeActivity.isForeground = false;
		// the app's database outlives a test: each starts without notices
		for (Class<?> table : new Class<?>[] { MessageNotice.class, QiyuMessage.class })
			DbHelp.getInstance(RuntimeEnvironment.getApplication()).deletelAllTableData(table);
		mA = backend.registerUser("13900000011", "abc123", "阿飞");
		mB = backend.registerUser("13900000012", "abc123", "北风");
		signIn("13900000011");
	}

	@Test
	public void afterAFollowEachSeesTheOtherInTheRightTab() throws Exception {
		call("POST", "friends/" + mB, PrefFactory.getUserPref().getQiyuAccessToken(), "");	// A follows B as B's page does
		// next chains the screens: b_func2 on the notices screen opens contacts.
		ChatContacActivity contacts = next(open(MessageNoticeActivity.class).get(), R.id.b_func2, ChatContacActivity.class);
		// On A's side, B appears in tab 1, while tab 0 stays empty.
		waitFor(() -> nicknames(tab(contacts, 1, R.id.chat_friends_list_view)).equals(asList("北风")));
		assertEquals(0, nicknames(tab(contacts, 0, R.id.chat_friends_list_view)).size());

		signIn("13900000012");
		ChatContacActivity hers = next(open(MessageNoticeActivity.class).get(), R.id.b_func2, ChatContacActivity.class);
		// Switching to tab 2 first puts the fans fragment on screen before its list is looked up.
		hers.navigate(2);
		ListView fans = tab(hers, 2, R.id.chat_fans_list_view);
		waitFor(() -> nicknames(fans).equals(asList("阿飞")));
		// Clicking position 1 opens a chat, and A's id comes back as its recipients extra.
		fans.performItemClick(null, 1, 0);
		assertEquals(mA, shadowOf(hers).getNextStartedActivity().getStringExtra("recipients"));
	}

	@Test
	public void searchFindsAUserByNicknameAndOpensHisPage() throws Exception {
		ChatContacActivity contacts = next(open(MessageNoticeActivity.class).get(), R.id.b_func2, ChatContacActivity.class);
		SearchPersonActivity search = next(contacts, R.id.b_func2, SearchPersonActivity.class);
		// A single character of B's nickname is enough for the search to find B.
		type(search, R.id.et_keyword, "北");
		click(search, R.id.btn_search);
		ListView list = (ListView) search.findViewById(R.id.list_notice);
		waitFor(() -> nicknames(list).equals(asList("北风")));
		list.performItemClick(null, 1, 0);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(CheckUserInfoActivity.class.getName(), page.getComponent().getClassName());
		// The person's page receives a Travel4Json under userdata whose owner id is B.
		assertEquals(mB, ((Travel4Json) page.getSerializableExtra("userdata")).owner.id);
	}

	@Test
	public void anEmptySearchSendsNothing() throws Exception {
		SearchPersonActivity search = Robolectric.buildActivity(SearchPersonActivity.class).setup().get();
		// The latest dialog is saved before the tap. If it is the same after the looper idles and
		// the list is still empty, the empty keyword started no search.
		Dialog before = ShadowDialog.getLatestDialog();
		click(search, R.id.btn_search);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(0, items((ListView) search.findViewById(R.id.list_notice)).size());
	}

	@Test
	public void aPushedLikeIsANoticeThatOpensTheLikes() throws Exception {
		ActivityController<MessageNoticeActivity> notices = open(MessageNoticeActivity.class);
		// The payload is a like on A's travel from B. openNotice then expects one notice titled
		// 有人赞了你 with an unread count of 1.
		PushServer.push(RuntimeEnvironment.getApplication(), "{\"endpoint\":\"travel\",\"action\":\"like\",\"item_id\":\"" + mA
				+ "\",\"title\":\"北风赞了你的游记\",\"created_at\":\"2015-06-01T08:30:00Z\",\"like\":{\"uid\":\"" + mB + "\",\"nickname\":\"北风\"}}");
		MessageLikeActivity likes = openNotice(notices, "有人赞了你", MessageLikeActivity.class);
		ListView rows = (ListView) likes.findViewById(R.id.list_notice);
		waitFor(() -> items(rows).size() == 1);
		// The likes screen lists the pushed message under its own title.
		assertEquals("北风赞了你的游记", ((QiyuMessage) items(rows).get(0)).title);

		notices.pause().resume();	// back on the notices the opened one reads 0; a long press and 确定 delete it
		ListView list = (ListView) notices.get().findViewById(R.id.list_notice);
		waitFor(() -> items(list).size() == 1 && ((MessageNotice) items(list).get(0)).count == 0);
		// The listener is called directly with a null view at position 0, the only notice.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(list).isEmpty());
	}

	@Test
	public void aChatMessageIsANoticeThatOpensTheChatWhereRepliesArrive() throws Exception {
		ImServer im = ImServer.start(RuntimeEnvironment.getApplication());
		ActivityController<MessageNoticeActivity> notices = open(MessageNoticeActivity.class);
		// The stub delivers a message from B to A, and its notice takes the sender's nickname as
		// its title.
		im.sendToApp(mB, "北风", "", mA, "明天一起骑车?");
		ChattingActivity chat = openNotice(notices, "北风", ChattingActivity.class);
		assertEquals("北风", text(chat, R.id.t_service));
		// One received line is shown. After sending there are two, and the stub records the reply
		// as the second entry of B and A's conversation.
		assertEquals(1, ((ListView) chat.findViewById(R.id.main_chatting_lv)).getCount());
		type(chat, R.id.et_chatting_text, "好的");
		click(chat, R.id.btn_send);
		assertEquals(2, ((ListView) chat.findViewById(R.id.main_chatting_lv)).getCount());
		assertEquals("好的", im.conversation(mB, mA).get(1).text);
		notices.pause();	// behind the open chat
		im.sendToApp(mB, "北风", "", mA, "七点断桥见");
		// The second message reaches the chat that is already open, so the test polls for the
		// third row.
		waitFor(() -> ((ListView) chat.findViewById(R.id.main_chatting_lv)).getCount() == 3);
	}

	@Test
	public void whatBDoesOnAsTravelAndEventReachesAsNotices() throws Exception {
		// A creates a travel and an event straight through the backend, both with the same
		// one-hour date span.
		String token = PrefFactory.getUserPref().getQiyuAccessToken();
		String day = "\"date_s\":\"2024-06-01T08:00:00Z\",\"date_e\":\"2024-06-01T09:00:00Z\"";
		call("POST", "travels", token, "{\"title\":\"环湖\"," + day + "}");
		Funciton event = new Funciton();
		// The new event's id is read from the JSON response and put on a Funciton, so
		// FunctionDetailActivity can be opened on it later.
		event.id = JsonParser.parseString(call("POST", "activities", token, "{\"title\":\"西湖夜骑\"," + day + "}")).getAsJsonObject().get("id").getAsString();

		signIn("13900000012");	// B likes and comments on A's travel and joins A's event
		// B opens A's travels by passing A's id as owner_uid.
		Activity page = Robolectric.buildActivity(TravelByUidActivity.class, new Intent().putExtra("owner_uid", mA)).setup().get();
		ListView travels = (ListView) page.findViewById(R.id.list_records);
		waitFor(() -> rows(travels).getCount() == 1);
		// The single travel is clicked at position 1, and waitStarted returns the intent that tap
		// started.
		travels.performItemClick(null, 1, 1);
		TravelDetailActivity travel = Robolectric.buildActivity(TravelDetailActivity.class, waitStarted(TravelDetailActivity.class)).setup().get();
		click(travel, R.id.r_support);
		// The like and then the comment each raise their counter on the travel page to 1.
		waitFor(() -> "1".equals(text(travel, R.id.tv_support)));
		TravelCommentActivity comment = next(travel, R.id.r_comment, TravelCommentActivity.class);
		type(comment, R.id.e_commemt, "风景真好");
		click(comment, R.id.btn_send);
		waitFor(() -> "1".equals(text(travel, R.id.tv_comment)));
		Bundle extras = new Bundle();
		extras.putSerializable("function", event);
		FunctionDetailActivity join = Robolectric.buildActivity(FunctionDetailActivity.class, new Intent().putExtras(extras)).setup().get();
		// The join button shows once the event has loaded. Joining replaces it with the quit
		// button.
		waitFor(() -> join.findViewById(R.id.btn_join_function).getVisibility() == View.VISIBLE);
		click(join, R.id.btn_join_function);
		waitFor(() -> join.findViewById(R.id.btn_quit_function).getVisibility() == View.VISIBLE);

		signIn("13900000011");	// A: a like notice and a dynamic one of two, the comment's row with its text, the join's opening the event
		ActivityController<MessageNoticeActivity> notices = open(MessageNoticeActivity.class);
		ListView list = (ListView) notices.get().findViewById(R.id.list_notice);
		// Notices are split by type "like". The dynamic notice gathers the comment and the join,
		// so the test waits for its count to reach 2.
		Predicate<Object> isLike = n -> "like".equals(((MessageNotice) n).type);
		waitFor(() -> items(list).size() == 2 && ((MessageNotice) find(list, isLike.negate())).count == 2);
		MessageNotice like = find(list, isLike), dynamic = find(list, isLike.negate());
		assertEquals(asList("有人赞了你", 1, "动态通知"), asList(like.title, like.count, dynamic.title));
		// The notices list is clicked at the item's index as it is, unlike the messages list
		// below.
		list.performItemClick(null, items(list).indexOf(dynamic), 0);
		MessageDynamicActivity dynamics = Robolectric.buildActivity(MessageDynamicActivity.class, shadowOf(notices.get()).getNextStartedActivity()).setup().get();
		ListView messages = (ListView) dynamics.findViewById(R.id.list_notice);
		waitFor(() -> items(messages).size() == 2);
		QiyuMessage said = find(messages, m -> "comment".equals(((QiyuMessage) m).action)), joined = find(messages, m -> "entrant".equals(((QiyuMessage) m).action));
		// The comment's row is rendered through the adapter so its text can be read.
		assertEquals("风景真好", text(rows(messages).getView(items(messages).indexOf(said), null, messages), R.id.tv_content));
		// items() leaves out null positions, so on this list an item's click position is its index
		// plus one.
		messages.performItemClick(null, items(messages).indexOf(joined) + 1, 0);
		FunctionDetailActivity detail = Robolectric.buildActivity(FunctionDetailActivity.class, shadowOf(dynamics).getNextStartedActivity()).setup().get();
		// The delete button is visible because A, the event's owner, is the one viewing it.
		waitFor(() -> detail.findViewById(R.id.btn_delete_function).getVisibility() == View.VISIBLE);
	}

	/**
	 * The controller is returned rather than the activity, so tests can pause and resume the
	 * screen later.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup();
	}

	/** Taps the view and sets up the screen it starts. */
	private static <T extends Activity> T next(Activity from, int id, Class<T> screen) {
		return Robolectric.buildActivity(screen, started(from, id, screen)).setup().get();
	}

	/** Waits for the single notice with that title and unread count 1, and taps it. */
	private static <T extends Activity> T openNotice(ActivityController<MessageNoticeActivity> notices, String title, Class<T> screen)
			throws Exception {
		ListView list = (ListView) notices.get().findViewById(R.id.list_notice);
		// The test waits for exactly one notice with the expected title, then requires its unread
		// count to be 1 before tapping it.
		waitFor(() -> items(list).size() == 1 && title.equals(((MessageNotice) items(list).get(0)).title));
		assertEquals(1, ((MessageNotice) items(list).get(0)).count);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(notices.get()).getNextStartedActivity();
		// The tap has to start the expected screen class. That same intent is then used to build
		// the screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static ListView tab(ChatContacActivity contacts, int position, int listId) {
		// The tag has the form android:switcher:<pager id>:<position>, which is how
		// FragmentPagerAdapter tags its fragments. The fragment's view must already exist.
		Fragment tab = contacts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		return (ListView) tab.getView().findViewById(listId);
	}

	/**
	 * Walks every position from 0 to getCount() minus 1 and keeps the non-null items in order. An
	 * empty list gives an empty result.
	 */
	private static List<Object> items(ListView list) {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) != null) {
				l.add(list.getItemAtPosition(i));
			}
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(ListView list, Predicate<Object> which) {
		// Returns the first matching item, cast to whatever type the caller expects. get() throws
		// NoSuchElementException when nothing matches.
		return (T) items(list).stream().filter(which).findFirst().get();
	}

	private static List<String> nicknames(ListView list) {
		List<String> l = new ArrayList<String>();
		for (Object person : items(list)) {
			// Every item is expected to be a Person4Json with a profile.
			l.add(((Person4Json) person).profile.nickname);
		}
		return l;
	}
}
