/*
 * Offline map screen: it lists the cities whose maps have been downloaded and starts a download
 * for the city of the last location fix. The list is rebuilt from the map manager on every resume
 * and one second after a download starts. The delayed refresh is removed in onDestroy.
 */
package cn.evritor.qiyu.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.util.StringUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 离线地图: 列出已下载的城市地图, 下载当前所在城市的地图
 */
public class OfflineMapActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listview;

	private ArrayAdapter<String> mAdapter;
	private QiyuManager mQiyuManager;

	/**
	 * Kept in a field so the same instance can be removed in onDestroy.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.offlinemap_activity);
		super.onCreate(savedInstanceState);
		mQiyuManager = QiyuManager.getInstance(this);
		// The adapter starts empty; refresh fills it.
		mAdapter = new ArrayAdapter<String>(this, R.layout.offlinemap_child, R.id.tv_city);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("离线地图");
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText("下载当前城市");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on each resume shows downloads that finished while the screen was hidden.
		refresh();
	}

	/** 已下载的城市 */
	private void refresh() {
		// The list is cleared first, so repeated refreshes do not add duplicate cities.
		mAdapter.clear();
		for (OfflineMapCity city : QiyuManager.amapManager.getDownloadOfflineMapCityList()) {
			mAdapter.add(city.getCity());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b_func2) {
			AMapLocation location = QiyuApp.getInstance().getLastAMapLocation();
			// A download needs a city code, so a missing fix and a fix without a code are treated
			// alike.
			if (location == null || StringUtil.isEmpty(location.getCityCode())) {
				showToast("还没有定位到当前城市");
			} else {
				mQiyuManager.downLoadMap(location.getCityCode());
				showToast("开始下载离线地图: " + location.getCity());
				// 下载在 QiyuManager 的工作线程上进行, 稍后刷新列表
				listview.postDelayed(refreshRunnable, 1000);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a refresh that is still pending, so it does not run after the screen is gone.
		listview.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}
}
