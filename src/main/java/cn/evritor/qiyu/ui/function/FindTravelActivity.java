/*
 * Shows travel guides in two tabs, hot and new, each a TravelFragment in the same container. The
 * tabs are switched by show and hide rather than replace, so each fragment stays alive. The radio
 * group drives the switch and also swaps the text colours and backgrounds of the two buttons. A
 * city picked on SelectCityActivity comes back through onActivityResult, which updates the city
 * button and asks both fragments to refresh.
 */
package cn.evritor.qiyu.ui.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.base.SelectCityActivity;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.fragment.TravelFragment;
import cn.evritor.qiyu.util.LogUtil;
import cn.evritor.qiyu.util.StringUtil;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** 
* 攻略
*/
@SuppressLint("ResourceAsColor")
public class FindTravelActivity extends BaseActivity {

	@ViewInject(R.id.b_func_right)
	private TextView b_func_right;
	@ViewInject(R.id.img_back)
	protected ImageView img_back;

	@ViewInject(R.id.radio_hot)
	protected RadioButton radio_hot;

	@ViewInject(R.id.radio_new)
	protected RadioButton radio_new; // 最新

	@ViewInject(R.id.rd_group)
	protected RadioGroup rd_group;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private TravelFragment mHotTravelFragment; // 热门的攻略
	private TravelFragment mNewTravelFragment; // 最新的攻略
	private String selectedCityName; // 城市名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_travel);
		super.onCreate(savedInstanceState);
			
		fragmentManager = getSupportFragmentManager();

		Bundle newBundle = new Bundle();
		newBundle.putString("flag", "new");
		Bundle hotBundle = new Bundle();
		hotBundle.putString("flag", "hot");

		// Fragments are looked up by tag first, so after the activity is recreated the fragments
		// the manager restored are reused instead of duplicated. The "flag" argument is set only
		// on new instances.
		mHotTravelFragment = (TravelFragment) fragmentManager.findFragmentByTag("hot");
		if (mHotTravelFragment == null) {
			mHotTravelFragment = new TravelFragment();
			mHotTravelFragment.setArguments(hotBundle);
		}

		mNewTravelFragment = (TravelFragment) fragmentManager.findFragmentByTag("new");
		if (mNewTravelFragment == null) {
			mNewTravelFragment = new TravelFragment();
			mNewTravelFragment.setArguments(newBundle);
		}
		
		// Starts as the nationwide label until a city is chosen; this value is not passed to the
		// fragments here.
		selectedCityName = "全国";
		
		initView();
	}

	private void initView() {

		rd_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						LogUtils.i("****************************" + checkedId);
						// Each branch recolours both buttons: the checked one gets dark text on a
						// yellow background and the other gets white text on black. It then shows
						// its own fragment and hides the other in a single transaction.
						switch (checkedId) {
						case R.id.radio_new:
							radio_new
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.qiyu_basic_black_2));
							radio_hot
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.white));
							
							radio_hot.setBackgroundResource(R.drawable.corner_right_black_bg);
							radio_new.setBackgroundResource(R.drawable.corner_left_yellow_normal);
							
							fragmentTransaction = fragmentManager
									.beginTransaction();
							fragmentTransaction.show(mNewTravelFragment);
							fragmentTransaction.hide(mHotTravelFragment);
							fragmentTransaction.commit();
							break;
						case R.id.radio_hot:
							radio_new
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.white));
							radio_hot
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.qiyu_basic_black_2));
							radio_hot.setBackgroundResource(R.drawable.corner_right_yellow_normal);
							radio_new.setBackgroundResource(R.drawable.corner_left_black_bg);
							fragmentTransaction = fragmentManager
									.beginTransaction();
							fragmentTransaction.show(mHotTravelFragment);
							fragmentTransaction.hide(mNewTravelFragment);
							fragmentTransaction.commit();
							break;
						}
					}
				});
		
		// The initial button styling matches the hot tab, which is the one shown first.
		radio_hot.setTextColor(mContext.getResources()
				.getColor(
						R.color.qiyu_basic_black_2));
		radio_hot.setBackgroundResource(R.drawable.corner_right_yellow_normal);
		radio_new.setBackgroundResource(R.drawable.corner_left_black_bg);
		radio_new
		.setTextColor(mContext.getResources()
				.getColor(
						R.color.white));
		
		// Both fragments are added once, with hot visible and new hidden. When the hot fragment is
		// already attached, for example after a restore, no second add is made.
		if (!mHotTravelFragment.isAdded()) {
			fragmentTransaction = fragmentManager
					.beginTransaction();

			fragmentTransaction.add(R.id.fl_content, mHotTravelFragment, "hot");
			fragmentTransaction.add(R.id.fl_content, mNewTravelFragment, "new").hide(
					mNewTravelFragment);
			fragmentTransaction.commit();
		}
	}

	// 选择城市
	@OnClick(R.id.b_func_right)
	private void selectCity(View view) {
		LogUtil.i("*****************************");
		// Opens the city picker; onActivityResult handles the reply under request code 1.
		jumpToPage(SelectCityActivity.class,null,true,1,false);
	}
	
	@Override
	protected void onActivityResult(int requstCode , int resultCode , Intent data){
		// Only request code 1 with data is handled, and an empty city name leaves the label and
		// both lists unchanged.
		if(requstCode == 1 && data != null){
			selectedCityName = data.getExtras().getString("cityName");
			if(!StringUtil.isEmpty(selectedCityName)){
				b_func_right.setText(selectedCityName);
				
				// Both tabs are refreshed, not only the one that is visible.
				mHotTravelFragment.onRefresh();
				mNewTravelFragment.onRefresh();
			}
		}
		super.onActivityResult(requstCode, resultCode, data);
	}

	// 返回上一个页面
	@OnClick(R.id.img_back)
	private void goBack(View view) {
		finish();
	}
}
