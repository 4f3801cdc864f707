/*
 * Shows one conversation between the signed-in user and the recipients named in the intent, read
 * from ImClient into mList. The list is read again on each resume, on each MessageEvent from the
 * default EventBus, and after each send. The adapter then redraws from the new list. The activity
 * stays registered with EventBus from onCreate until onDestroy.
 */
package cn.evritor.qiyu.ytx.ui.chatting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.eventbus.MessageEvent;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.stubs.im.ImClient;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊: 与 recipients 的对话, 标题为 contact_user; 输入框的文字经即时通讯发送
 */
public class ChattingActivity extends BaseActivity {

	@ViewInject(R.id.main_chatting_lv)
	private ListView main_chatting_lv;

	@ViewInject(R.id.et_chatting_text)
	private EditText et_chatting_text;

	private String mRecipients;
	private String mUserId;
	private List<ImClient.ImMessage> mList = new ArrayList<ImClient.ImMessage>();
	private ChattingAdapter mAdapter = new ChattingAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chatting_activity);
		// The content view is set before BaseActivity.onCreate runs; the injected fields and
		// mServiceTitle are used only after it.
		super.onCreate(savedInstanceState);
		mRecipients = getIntent().getStringExtra("recipients");
		mUserId = PrefFactory.getUserPref().getUserId();
		mServiceTitle.setText(getIntent().getStringExtra("contact_user"));
		main_chatting_lv.setAdapter(mAdapter);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** A message has come (the push receiver's event, as the notice list hears it): the conversation is read again. */
	public void onEvent(MessageEvent event) {
		// EventBus calls this through its onEvent naming rule, on the thread that posted the
		// event.
		loadConversation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadConversation();
	}

	@OnClick(R.id.btn_send)
	private void send(View v) {
		String text = et_chatting_text.getText().toString();
		// Text that StringUtil.isEmpty rejects sends nothing and stays in the field.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		Users user = QiyuApp.getInstance().getUser_2();
		ImClient.send(mUserId, user.profile.nickname, user.profile.avatar, mRecipients, text);
		et_chatting_text.setText("");
		loadConversation();
	}

	private void loadConversation() {
		// mList is replaced rather than filled in place. The adapter reads the outer field, so
		// notifying is enough for it to see the new list.
		mList = ImClient.conversation(mUserId, mRecipients);
		mAdapter.notifyDataSetChanged();
	}

	private class ChattingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ImClient.ImMessage getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		// 0: 自己发的, 1: 对方发的
		@Override
		public int getItemViewType(int position) {
			// Messages whose sender equals the signed-in user's id are type 0 and use
			// chatting_item_to; all others use chatting_item_from.
			return mUserId.equals(mList.get(position).from) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With two view types, ListView only hands back a recycled view of the same type.
			// Inflating only when convertView is null therefore keeps each row's layout right.
			if (convertView == null) {
				int layout = getItemViewType(position) == 0 ? R.layout.chatting_item_to : R.layout.chatting_item_from;
				convertView = getLayoutInflater().inflate(layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chart_context)).setText(mList.get(position).text);
			return convertView;
		}
	}
}
