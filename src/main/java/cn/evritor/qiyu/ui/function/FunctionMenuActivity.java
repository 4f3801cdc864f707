/*
 * Shows the discovery menu, where each row opens one finder or creator activity through a click
 * handler bound by annotation. The title bar's left text shows a city: the saved selection, else
 * the app's located city, else a placeholder while the cached position is reverse-geocoded. A city
 * picked in SelectCityActivity comes back through onActivityResult with request code 1.
 */
package cn.evritor.qiyu.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.SelectCityActivity;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.AMapUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FunctionMenuActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener {
	@ViewInject(R.id.b_func_left)
	private TextView b_func_left;
	@ViewInject(R.id.r_find_function)
	private RelativeLayout r_find_function;
	@ViewInject(R.id.r_fleet_funtion)
	private RelativeLayout r_fleet_funtion;
	@ViewInject(R.id.r_my_funtion)
	private RelativeLayout r_my_function;
	@ViewInject(R.id.r_release_function)
	private RelativeLayout r_release_function;
	private String selectedCityName;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the base class's onCreate already sees
		// this layout.
		setContentView(R.layout.activity_funtion_menu_new);
		super.onCreate(savedInstanceState);
		// The geocoder must exist before initViews, which may call getAddress.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtils.i(" onDestroy() ");
		super.onDestroy();
	}

	/**
	 * 点击查看附近活动
	 * 
	 * @param v
	 */
	@OnClick(R.id.r_find_function)
	private void findFunction(View v) {
		jumpToPage(FindFunctionActivity.class);
	}

	/**
	 * 点击查看附近攻略
	 * 
	 * @param v
	 */
	@OnClick(R.id.r_find_travel)
	private void findTravel(View v) {
		jumpToPage(FindTravelActivity.class);
	}

	/**
	 * 点击发布活动
	 * 
	 * @param v
	 */
	@OnClick(R.id.r_release_function)
	private void releaseFunction(View v) {
		jumpToPage(CreatFunctionActivity.class);
	}

	/**
	 * 点击查看附近车队
	 * 
	 * @param v
	 */
	@OnClick(R.id.r_my_funtion)
	private void findFleet(View v) {
		// The r_my_funtion row opens FindFleetActivity.
		jumpToPage(FindFleetActivity.class);
	}

	@Override
	protected void initViews() {
		mServiceTitle.setText("发现");
		mBack.setVisibility(View.GONE);
		mXFunc3Left.setVisibility(View.VISIBLE);
		// When neither a saved nor a located city exists, the placeholder shows until
		// onRegeocodeSearched replaces it.
		selectedCityName = PrefFactory.getDefaultPref().getSelectedCityName();
		if (!StringUtil.isEmpty(selectedCityName)) {
			mXFunc3Left.setText(selectedCityName);
		} else {
			String city = QiyuApp.getInstance().getLocationCity();
			if (!StringUtil.isEmpty(city)) {
				mXFunc3Left.setText(city);
			} else {
				AMapLocation location = AMapUtil.getCachePositon();
				if (location != null) {
					this.getAddress(AMapUtil
							.aMapLocationConvertToLatLonPoint(location));
				}
				mXFunc3Left.setText("城市");
			}

		}

		mXFunc.setVisibility(View.GONE);
		mXFunc.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.btn_add_wihte));
		// The shared listener switches on view id: b_func_left opens the city picker for a result
		// with request code 1, and b_func opens CreatFunctionActivity.
		addWidgetEventListener(mXFunc, onClickListener);
		addWidgetEventListener(mXFunc3Left, onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func_left:
				jumpToPage(SelectCityActivity.class, null, true, 1, false);
				break;
			case R.id.b_func:
				jumpToPage(CreatFunctionActivity.class);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		// Null data leaves the text unchanged, and an empty name is ignored. The picked name is
		// only shown, not written to prefs here.
		if (requstCode == 1) {
			if (data != null) {
				selectedCityName = data.getExtras().getString("cityName");
				if (!StringUtil.isEmpty(selectedCityName)) {
					mXFunc3Left.setText(selectedCityName);
				}
			}
		}
	}

	// 把经纬度变成地址
	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		// The answer arrives asynchronously in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is treated as success. 27 shows the network toast, 32 is only logged, and
		// any other code is shown with the code appended.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				if (null != result.getRegeocodeAddress()) {
					String cityName = result.getRegeocodeAddress().getCity();
					String provinceName = result.getRegeocodeAddress()
							.getProvince();
					// When the city name is empty, the province name is used if there is one.
					if (StringUtil.isEmpty(cityName)) {
						if (null != provinceName) {
							cityName = provinceName;
						}
					}
					LogUtils.d("*************************" + cityName
							+ "*****************************");
					QiyuApp.getInstance().setLocationCity(cityName);
					// Saving the name to prefs means the next initViews shows it without geocoding
					// again.
					PrefFactory.getDefaultPref().setSelectedCityName(cityName);
					mXFunc3Left.setText(cityName);
				}
			} else {
				showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			showToast(R.string.network_error);
		} else if (rCode == 32) {
			LogUtils.e("key验证无效！");
		} else {
			showToast(getString(R.string.error_other) + rCode);
		}
	}
}
