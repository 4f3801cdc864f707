/*
 * Builds a screen with a strip of titles above a ViewPager. onCreate picks one of three layouts
 * and lets the subclass fill mTabs through supplyTabs. It turns each named tab into a clickable
 * title that calls navigate, and backs the pager with a FragmentPagerAdapter that instantiates
 * each tab's class. Whether a page change comes from a swipe or from navigate, it reaches
 * onPageSelected, which marks the title at that index selected. The intent extras "nav" and
 * "nav_height" set the strip's side padding and height in dp.
 */
package cn.evritor.qiyu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.ui.function.FunctionDetailActivity;
import cn.evritor.qiyu.ui.ranking.RankingOriginalActivity;
import cn.evritor.qiyu.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签 + ViewPager 的 Fragment 页面; 布局由 "show_mode" 决定, 子类不调用 setContentView
 */
public abstract class IndicatorFragmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final int TOP_INDICATOR = 0;
	/**
	 * Neither this value nor TOP_TRANSLUCENCE_INDICATOR is tested in onCreate, so both get the
	 * same default layout as TOP_INDICATOR.
	 */
	public static final int TOP_TOPLINE_INDICATOR = 1;
	public static final int TOP_TRANSLUCENCE_INDICATOR = 2;
	public static final int TOP_FUNCTION_DETAIL_INDICATOR = 3;

	protected List<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected ViewPager mPager;
	private LinearLayout mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int showMode = getIntent().getIntExtra("show_mode", TOP_INDICATOR);
		// The detail layout is chosen by either the extra or the subclass type.
		// RankingOriginalActivity gets its own layout only when show_mode is not
		// TOP_FUNCTION_DETAIL_INDICATOR.
		if (showMode == TOP_FUNCTION_DETAIL_INDICATOR || this instanceof FunctionDetailActivity) {
			setContentView(R.layout.activity_function_detial);
		} else if (this instanceof RankingOriginalActivity) {
			// 排行榜: 头部显示自己的排名
			setContentView(R.layout.activity_orignal_rank);
		} else {
			setContentView(R.layout.titled_fragment_tab_activity);
		}
		// The content view is set before super.onCreate, so BaseActivity's onCreate already runs
		// with the chosen layout in place.
		super.onCreate(savedInstanceState);

		// supplyTabs runs after the layout is set, so a subclass can look up views there. The
		// index it returns becomes the first page shown and the first title selected.
		int current = supplyTabs(mTabs);
		mIndicator = (LinearLayout) findViewById(R.id.pagerindicator);
		int nav = getIntent().getIntExtra("nav", 0);
		// Both sides get the same padding; with "nav" absent it is 0dp.
		mIndicator.setPadding(UIHelper.dip2px(this, nav), 0, UIHelper.dip2px(this, nav), 0);
		int navHeight = getIntent().getIntExtra("nav_height", 0);
		// A height of 0 or less keeps the layout's own height.
		if (navHeight > 0) {
			mIndicator.getLayoutParams().height = UIHelper.dip2px(this, navHeight);
		}
		for (int i = 0; i < mTabs.size(); i++) {
			// A tab without a name still gets a page in the adapter, but no title in the strip.
			if (mTabs.get(i).name == null) {
				continue;
			}
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.title_flow_indicator, mIndicator, false);
			tab.setText(mTabs.get(i).name);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigate(position);
				}
			});
			mIndicator.addView(tab);
		}
		// With no named tabs at all, the strip is hidden.
		if (mIndicator.getChildCount() == 0) {
			mIndicator.setVisibility(View.GONE);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				TabInfo tab = mTabs.get(position);
				// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment
				// for the position. tab.fragment then keeps the newest instance, which
				// Fragment.instantiate builds through the class's public no-argument constructor.
				tab.fragment = Fragment.instantiate(IndicatorFragmentActivity.this, tab.clss.getName());
				return tab.fragment;
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}
		});
		// The first page is set before the listener is attached, so onPageSelected does not fire
		// for it; selectIndicator is therefore called directly.
		mPager.setCurrentItem(current);
		selectIndicator(current);
		mPager.setOnPageChangeListener(this);
	}

	/**
	 * 添加标签, 返回默认显示的位置
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	public void navigate(int position) {
		mPager.setCurrentItem(position);
	}

	@Override
	public void onPageSelected(int position) {
		selectIndicator(position);
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			mIndicator.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * One page of the pager: an optional title, the Fragment class to create, and the instance the
	 * adapter made last.
	 */
	public static class TabInfo {
		public int id;
		public String name;
		public Class<?> clss;
		public Fragment fragment;

		public TabInfo(int id, String name, Class<?> clss) {
			this.id = id;
			this.name = name;
			this.clss = clss;
		}

		public TabInfo(int id, Class<?> clss) {
			this(id, null, clss);
		}
	}
}
