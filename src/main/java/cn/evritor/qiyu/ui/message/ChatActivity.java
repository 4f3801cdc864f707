/*
 * Shows the message list screen: initViews fills an XListView with three fixed MessagePeople
 * entries through MessagePeopleAdapter. Pull-to-refresh only shows a toast and ends the refresh,
 * and loading more is switched off. Pressing Back opens the home screen instead of closing this
 * activity.
 */
package cn.evritor.qiyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.MessagePeopleAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.MessagePeople;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements XListView.IXListViewListener {

	private MessagePeopleAdapter adapter;
	@ViewInject(R.id.list_message)
	private XListView list_message;
	private List<MessagePeople> list = new ArrayList<MessagePeople>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat);
		super.onCreate(savedInstanceState);

		// initViews runs after super.onCreate because it uses mServiceTitle, mBack and
		// list_message, none of which it assigns itself.
		initViews();
	}

	@Override
	protected void initViews() {
		mServiceTitle.setText("消息");
		mBack.setVisibility(View.GONE);
		list.add(new MessagePeople(R.drawable.defualt_head_picture,"路飞",
				"有时间吗","09:10"));
		list.add(new MessagePeople(R.drawable.ic_newbie,"风一样的男人",
				"头，什么时候有时间","5月05日"));
		list.add(new MessagePeople(R.drawable.defualt_head_picture,"骑行@路人甲",
				"Hello！","5月04日"));
		adapter = new MessagePeopleAdapter(this, list);
		list_message.setAdapter(adapter);
		// Refresh is on and load-more is off, so onRefresh is the only list callback this screen
		// acts on.
		list_message.setPullRefreshEnable(true);
		list_message.setPullLoadEnable(false);
		list_message.setXListViewListener(this);
		list_message.setFooterDividersEnabled(false);
	}

	@Override
	public void onRefresh() {
		showToast("没有新数据");
		// Ends the refresh the list started; without this call the header would not leave its
		// refreshing state.
		list_message.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with repeat count 0, starts the home screen as a new task,
		// which leaves this activity in place instead of finishing it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent home = new Intent(Intent.ACTION_MAIN);  
	        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        home.addCategory(Intent.CATEGORY_HOME);  
	        startActivity(home);  
		}
		// Returns false for every key without calling super.onKeyDown, so the superclass's key
		// handling is skipped and the event counts as not consumed.
		return false;
	}

}
