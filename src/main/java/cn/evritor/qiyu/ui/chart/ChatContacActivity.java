/*
 * Contacts screen with three tabs (friends, following and fans), each backed by its own fragment.
 * A top-bar add button opens SearchPersonActivity. supplyTabs fills the tab list handed in by
 * IndicatorFragmentActivity.
 */
package cn.evritor.qiyu.ui.chart;

import android.os.Bundle;
import android.view.View;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.fragment.ChatAttentionFragment;
import cn.evritor.qiyu.fragment.ChatFansFragment;
import cn.evritor.qiyu.fragment.ChatFriendsListFragment;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;

import java.util.List;

public class ChatContacActivity extends IndicatorFragmentActivity {
	
	public static final int LOAD_MORE = 1;
	public static final int REFRESH = 0;
	
	/**
	 * These ids tag the three tabs in supplyTabs, in the order friends, following, fans.
	 */
	public static final int FRIENDS = 1;
	public static final int ACTION = 2;
	public static final int FANS = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		mServiceTitle.setText("联系人");
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setBackgroundResource(R.drawable.icon_topbar_add_pressed);
		mXFunc2.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				jumpToPage(SearchPersonActivity.class);
			}
		});
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRIENDS, "好友", ChatFriendsListFragment.class));
		tabs.add(new TabInfo(ACTION, "关注", ChatAttentionFragment.class));
		tabs.add(new TabInfo(FANS, "粉丝", ChatFansFragment.class));
		return 0;
	}
}
