/*
 * Hosts five pages as embedded activities under a bottom tab bar, building each tab from the same
 * index in TAB_NAMES and TAB_PAGES. The first tab shown comes from the TAB_INDEX extra of the
 * starting intent, and a later intent delivered to this same instance switches tabs the same way.
 */
package cn.evritor.qiyu.common;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ui.chart.MessageNoticeActivity;
import cn.evritor.qiyu.ui.function.FunctionMenuActivity;
import cn.evritor.qiyu.ui.map.NavigateTabActivity;
import cn.evritor.qiyu.ui.ranking.RankingActivity;
import cn.evritor.qiyu.ui.usercenter.UserCenterActivity;

/**
 * 主界面: 底部标签, 每个标签内嵌一个页面; 标签 0 为骑行页
 */
public class MainTabActivity extends ActivityGroup {

	public static final String TAB_INDEX = "tab_index";

	/**
	 * TAB_NAMES[i] is both the label and the tag of the tab that shows TAB_PAGES[i], so both
	 * arrays must keep the same length and order; onCreate loops over TAB_PAGES.length and indexes
	 * TAB_NAMES with the same i.
	 */
	private static final String[] TAB_NAMES = { "骑行", "发现", "排行榜", "聊天", "我的" };

	private static final Class<?>[] TAB_PAGES = { NavigateTabActivity.class, FunctionMenuActivity.class,
			RankingActivity.class, MessageNoticeActivity.class, UserCenterActivity.class };

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// TabHost needs the LocalActivityManager before any tab whose content is an Intent is
		// added, so this must come before the loop.
		mTabHost.setup(getLocalActivityManager());
		for (int i = 0; i < TAB_PAGES.length; i++) {
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.tab_item_view, mTabHost.getTabWidget(), false);
			item.setText(TAB_NAMES[i]);
			mTabHost.addTab(mTabHost.newTabSpec(TAB_NAMES[i]).setIndicator(item)
					.setContent(new Intent(this, TAB_PAGES[i])));
		}
		mTabHost.setCurrentTab(getIntent().getIntExtra(TAB_INDEX, 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls read the newest extras rather than those of the
		// first launch.
		setIntent(intent);
		// An intent without TAB_INDEX falls back to the current tab, so the page stays where it
		// was.
		mTabHost.setCurrentTab(intent.getIntExtra(TAB_INDEX, mTabHost.getCurrentTab()));
	}
}
