/*
 * Fleet list screen. The fleet list is requested on create and again after a fleet is created
 * successfully; the reply arrives in handleEvent and replaces the list rows. The add button opens
 * the create screen for a result, passing the selected city or, if none is selected, the located
 * city.
 */
package cn.evritor.qiyu.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.gson.entity.FleetInfo;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.StringUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 车队列表; 标题栏的添加按钮创建车队
 */
public class FindFleetActivity extends FunctionBaseActivity {

	/**
	 * Request code that links the create screen's result to onActivityResult.
	 */
	private static final int CREAT_FLEET = 1;

	@ViewInject(R.id.fleet_list)
	private ListView fleet_list;

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_fleet);
		super.onCreate(savedInstanceState);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		fleet_list.setAdapter(adapter);
		// The reply comes back through handleEvent and is matched by this class name.
		mFunctionManager.fleets(FindFleetActivity.class.getName());
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("车队");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageResource(R.drawable.btn_add_wihte);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b_func) {
			String city = PrefFactory.getDefaultPref().getSelectedCityName();
			// Example: with no selected city saved, the city from the current location is passed
			// instead.
			if (StringUtil.isEmpty(city)) {
				city = QiyuApp.getInstance().getLocationCity();
			}
			Bundle bundle = new Bundle();
			bundle.putString("city", city);
			jumpToPage(CreatFleetActivity.class, bundle, true, CREAT_FLEET, false);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the result intent carries success true; resultCode is not
		// checked.
		if (requestCode == CREAT_FLEET && data != null && data.getBooleanExtra("success", false)) {
			mFunctionManager.fleets(FindFleetActivity.class.getName());
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		if (analyzeAsyncResultCode(resultCode, response) && response.getResponseEvent() == FunctionResponse.FLEET) {
			try {
				// Parsing happens before the adapter is cleared, so a JSONException here leaves
				// the old rows shown.
				List<FleetInfo> fleets = new Gson().fromJson(response.getResponseJsonArray().toString(),
						new TypeToken<List<FleetInfo>>() {
						}.getType());
				adapter.clear();
				for (FleetInfo item : fleets) {
					// Example: name "A" with position "B" gives "A  B" (two spaces); with an empty
					// position the row is just "A".
					adapter.add(StringUtil.isEmpty(item.position) ? item.name : item.name + "  " + item.position);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
