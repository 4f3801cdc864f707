/*
 * Shows the activity list screen: it requests travel listings for the city saved in preferences,
 * starting at record offset 0, and the title-bar button opens SelectCityActivity for a result.
 * When a city comes back with RESULT_OK, the same TravelParameters object gets the new city and
 * the request is sent again; responses go to the superclass handleEvent.
 */
package cn.evritor.qiyu.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.SelectCityActivity;
import cn.evritor.qiyu.entity.TravelParameters;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TopicActivity extends FunctionBaseActivity {

	@ViewInject(R.id.l_function_xList)
	private XListView mXListView;
	
	// 列表请求的起始记录位置
	private int offset = 0;
	public static final int SELECT_CITY = 0;
	private TravelParameters mTravelParameters;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the superclass setup already runs against
		// this screen's views.
		setContentView(R.layout.activity_find_function);
		super.onCreate(savedInstanceState);
		
		initViews();
		mTravelParameters = new TravelParameters();
		mTravelParameters.city = PrefFactory.getDefaultPref().getSelectedCityName();
		mTravelParameters.offset = offset + "";
		mFunctionManager.travels(mTravelParameters, this);
	}

	@Override
	protected void initViews() {
		mServiceTitle.setText("活动");
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText("刷选");
	}
	
	@OnClick(R.id.b_func2)
	private void onSelect(View v){
		jumpToPage(SelectCityActivity.class, null, true, SELECT_CITY, false);
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			switch (requstCode) {
			case SELECT_CITY:
				mTravelParameters.city = data.getStringExtra("cityName");
				// The stored offset is reused, so a city change requests from the same offset as
				// before.
				mFunctionManager.travels(mTravelParameters, this);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		super.handleEvent(resultCode, response);
	}
}
