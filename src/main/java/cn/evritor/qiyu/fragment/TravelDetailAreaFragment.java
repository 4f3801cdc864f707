/*
 * Shows calories and average speed for one travel and styles an elevation/speed toggle. Data
 * arrives in a "travel_data" broadcast. Its receiver is registered on the host activity in
 * onCreate and removed in onDestroy. Each broadcast replaces mTravel and redraws the two values
 * through initView. The RadioGroup listener only restyles the two buttons so that the checked one
 * looks pressed.
 */
package cn.evritor.qiyu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Travel;

public class TravelDetailAreaFragment extends TravelBaseFragment {
	private RadioGroup rg_data_view;
	private RadioButton rb_elevation, rb_speed;

	private Travel mTravel;

	private TextView tv_kal, tv_avg_speed;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if ("travel_data".equals(intent.getAction())) {
				Object data = intent.getSerializableExtra("travel_data");
				// An extra of another type is ignored and the old values stay. A missing extra
				// clears mTravel, so initView shows "0.0" for both fields.
				if (data != null && !(data instanceof Travel)) {
					return;
				}
				mTravel = (Travel)data;
				initView();
			}
		}
	}; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
	    filter.addAction("travel_data");
	    // From API 33 the receiver is registered as not exported, so broadcasts from other apps
	    // are not delivered to it.
	    if (Build.VERSION.SDK_INT >= 33) {
	        getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        getActivity().registerReceiver(receiver, filter);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_travel_data_area, container, false);
		rg_data_view = (RadioGroup)mMainView.findViewById(R.id.rg_data_view);
		rb_elevation = (RadioButton)mMainView.findViewById(R.id.rb_elevation);
		rb_speed = (RadioButton)mMainView.findViewById(R.id.rb_speed);
		tv_kal = (TextView)mMainView.findViewById(R.id.tv_kal);
		tv_avg_speed = (TextView)mMainView.findViewById(R.id.tv_avg_speed);
		
		rg_data_view.setOnCheckedChangeListener(onCheckedChangeListener );
		return mMainView;
	}
	
	private void initView(){
		if(mTravel != null){
			// Values are shown as string concatenation renders them, without rounding.
			tv_kal.setText(mTravel.calories+"");
			tv_avg_speed.setText(""+mTravel.speed.avg);
		}else{
			tv_kal.setText("0.0");
			tv_avg_speed.setText("0.0" );
		}
	}
	
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case gives the checked button black text with the pressed background and the
			// other button white text with the normal background; other ids change nothing.
			switch(checkedId){
			case R.id.rb_elevation:
				rb_elevation.setTextColor(mContext.getResources().getColor(R.color.black));
				rb_speed.setTextColor(mContext.getResources().getColor(R.color.white));
				rb_elevation.setBackgroundResource(R.drawable.corner_left_yellow_pressed);
				rb_speed.setBackgroundResource(R.drawable.corner_right_yellow_normal);
				break;
			case R.id.rb_speed:
				rb_elevation.setTextColor(mContext.getResources().getColor(R.color.white));
				rb_speed.setTextColor(mContext.getResources().getColor(R.color.black));
				rb_elevation.setBackgroundResource(R.drawable.corner_left_yellow_normal);
				rb_speed.setBackgroundResource(R.drawable.corner_right_yellow_pressed);
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Unregistered from the same activity used in onCreate, before super.onDestroy runs.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
}
