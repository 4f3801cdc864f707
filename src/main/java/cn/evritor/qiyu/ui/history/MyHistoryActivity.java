/*
 * Shows the signed-in user's history in two modes picked from a popup menu: riding records,
 * fetched a page at a time as the list scrolls, and egg records with their summary totals.
 * Requests go out through TravelMananer tagged with this class name, and the replies come back to
 * handleEvent. Record JSON there is passed back to TravelMananer for parsing under the
 * TRAVEL_HISTORY_ACTIVITY key, and lists that arrive on DataHandler are appended to mList and
 * pushed to the adapter. The header totals come from the user's stored riding data, or from the
 * egg summary reply in egg mode. Callbacks and the handler are registered in onCreate and removed
 * in onDestroy.
 */
package cn.evritor.qiyu.ui.history;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelRecordsAdapter;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.data.TravelRecord4JsonData;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.gson.entity.EggDataSummary;
import cn.evritor.qiyu.gson.entity.History4Json;
import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.evritor.qiyu.view.XListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements QiyuListener to receive request results in handleEvent, and IXListViewListener so the
 * list's pull gestures reach onRefresh and onLoadMore.
 */
public class MyHistoryActivity extends BaseActivity implements QiyuListener,
		XListView.IXListViewListener {

	@ViewInject(R.id.b_back)
	private ImageButton b_back;
	
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.title1)
	private LinearLayout title1;
	
	@ViewInject(R.id.title2)
	private LinearLayout title2;
	
	@ViewInject(R.id.list_histoty)
	private XListView list_histoty;
	@ViewInject(R.id.tv_total_time)
	private TextView tv_total_time;
	@ViewInject(R.id.label_time_unit)
	private TextView label_time_unit;
	// 总里程
	@ViewInject(R.id.tv_total_distance)
	private TextView tv_total_distance;
	// 总卡路里
	@ViewInject(R.id.tv_total_calories)
	private TextView tv_total_calories;
	
	/**
	 * Mode menu holding title1 and title2; title_left toggles it, and picking a mode or pressing
	 * back hides it.
	 */
	@ViewInject(R.id.up_down_pop)
	private LinearLayout up_down_pop;

	private boolean first = false;

	private TravelMananer mTravelMananer;

	private Users mUser;

	private TravelRecordsAdapter mAdapter;

	/**
	 * Records shown so far, across every loaded page; its last entry is the paging cursor for
	 * onLoadMore, so each new query clears it first.
	 */
	private List<TravelRecord4Json> mList = new ArrayList<TravelRecord4Json>();

	/**
	 * Created in onCreate without a Looper argument, so it is bound to the main thread, and its
	 * handleMessage changes mList and the adapter on that thread.
	 */
	private DataHandler mHandler;
	private FunctionManager mFunctionManager;
	
	public static final int TRAVEL_DONE = 1;
	public static final int TRAVEL_UNDONE = 0;
	public static final int TRAVEL_UNUPOLOAD = 3;
	public static final int CREATE_ROUTE = 4;
	public static final int TRAVEL_FAVORITY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected views are first touched only
		// after that call.
		setContentView(R.layout.activity_my_history);
		mTravelMananer = TravelMananer.getInstance(this);
		mTravelMananer.registerCallback(this, MyHistoryActivity.class.getName());
		mHandler = new DataHandler();
		// TRAVEL_HISTORY_ACTIVITY is also passed to getRidingRecordsFromJson in handleEvent and to
		// unregisterHandler in onDestroy; keep all three in step.
		HandlerManager.registerHandler(HandlerManager.TRAVEL_HISTORY_ACTIVITY, mHandler);
		
		super.onCreate(savedInstanceState);
		
		// Pull-to-refresh is off and load-more is on, so further pages come through onLoadMore as
		// the user reaches the end of the list.
		list_histoty.setPullRefreshEnable(false);
		list_histoty.setPullLoadEnable(true);
		list_histoty.setXListViewListener(this);
		list_histoty.setFooterDividersEnabled(true);
		
		mUser = QiyuApp.getInstance().getUser_2();
		mAdapter = new TravelRecordsAdapter(this, 1);
		list_histoty.setAdapter(mAdapter);
		initData();
		mFunctionManager = FunctionManager.getInstance(this);
		mFunctionManager
				.registerCallback(this, MyHistoryActivity.class.getName());
		// First page of riding records, with an empty start argument where onLoadMore passes the
		// last record's time; the progress dialog stays up until handleEvent dismisses it.
		mTravelMananer.stat_riding_records("", "day",
				MyHistoryActivity.class.getName());
		
		showProgressDialog();
		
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
		mTravelMananer.unregisterCallback(this);
		HandlerManager
				.unregisterHandler(HandlerManager.TRAVEL_HISTORY_ACTIVITY, mHandler);
		mFunctionManager.unregisterCallback(this);
		super.onDestroy();
	}

	@OnClick(R.id.title_left)
	private void switchContent(View v){
		// Toggles the mode menu: hidden if it is visible, shown otherwise.
		if(up_down_pop.isShown()){
			up_down_pop.setVisibility(View.GONE);
		}else{
			up_down_pop.setVisibility(View.VISIBLE);
		}
	}
	
	@OnClick(R.id.b_back)
	private void back(View v){
		finish();
	}
	
	@OnClick(R.id.title1)
	private void setTitle1(View v){
		// Switching back to riding mode re-enables paging, drops the current records before asking
		// for the first page, and calls initData so totals overwritten by an egg summary show the
		// user's riding data again.
		title.setText("游记历史");
		up_down_pop.setVisibility(View.GONE);
		list_histoty.setPullLoadEnable(true);
		mList.clear();
		mTravelMananer.stat_riding_records("", "day",
				MyHistoryActivity.class.getName());
		showProgressDialog();
		initData();
	}
	
	@OnClick(R.id.title2)
	private void setTitle2(View v){
		title.setText("鸟蛋历史");
		up_down_pop.setVisibility(View.GONE);
		// The egg view requests both the records and the summary totals; initData is not called,
		// so the totals are filled in by the summary response. The egg records come in one reply,
		// so there is no page to load more.
		list_histoty.setPullLoadEnable(false);
		mList.clear();
		mTravelMananer.getEggRecords("", "", MyHistoryActivity.class.getName());
		mTravelMananer.getUserAllEggData(MyHistoryActivity.class.getName());
		showProgressDialog();
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}

	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener onclickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Syncing needs a live BLE link; without one only a toast is shown, otherwise a
			// progress dialog that cannot be dismissed by touch covers the screen while
			// syncRidingData runs.
			switch (v.getId()) {
			
			case R.id.b_func2:
				if (!BleManager.getInstance().isBleConnected()) {
					UIHelper.makeToast(mContext,
							R.string.ble_connect_device_first, true);
				} else {
					showCantTouchDissmissProgressDialog(getResources()
							.getString(R.string.ble_sync_data__prompt));
					BleManager.getInstance().syncRidingData();
				}
				break;
			default:
				break;
			}

		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Builds the tapped record's date as year, then two-digit month and day: month 3
			// becomes "03", day 12 stays "12", and a missing month or day is written as "01";
			// nothing is built when the date is null.
			TravelRecord4Json historyjson=mAdapter.getItem(position);
			StringBuffer date = new StringBuffer();
			if (historyjson.date != null) {
				date.append(historyjson.date.year);
				if (historyjson.date.month != null) {
					if (historyjson.date.month < 10) {
						date.append("0"+historyjson.date.month);
					} else {
						date.append(historyjson.date.month);
					}
				} else {
					date.append("01");
				}
				if (historyjson.date.day != null) {
					if (historyjson.date.day < 10) {
						date.append("0"+historyjson.date.day);
					} else {
						date.append(historyjson.date.day);
					}
				} else {
					date.append("01");
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Clears the records and asks again for the first page of riding records.
		mList.clear();
		mTravelMananer.stat_riding_records("", "day",
				MyHistoryActivity.class.getName());
	}

	@Override
	public void onLoadMore() {
		// With records loaded, the last one's UTC time is sent as the start of the next page; for
		// example, after 20 records the 20th record's time is the cursor. With none loaded, the
		// first page is requested.
		if (mList.size() > 0) {
			TravelRecord4Json travelHistory = mList.get(mList.size() - 1);
			mTravelMananer.stat_riding_records(
					TravelRecord4JsonData.getUTCTime(travelHistory), "day",
					MyHistoryActivity.class.getName());
		} else {
			mList.clear();
			mTravelMananer.stat_riding_records("", "day",
					MyHistoryActivity.class.getName());
		}
	}

	private class DataHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Message 312 carries a parsed record list; it is appended rather than replacing
			// mList, so a page from onLoadMore extends the list.
			case 312:
				List<TravelRecord4Json> list = (List<TravelRecord4Json>) msg.obj;
				mList.addAll(list);
				mAdapter.setList(mList);
				break;
			}

		}

	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress dialog and both list indicators are stopped for every reply, failed ones
		// included, so the list does not stay in its loading state.
		dismissProgressBar();
		list_histoty.stopLoadMore();
		list_histoty.stopRefresh();
		if (analyzeAsyncResultCode(resultCode, response)) {
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.STAT_RIDING_RECORDS:
					// Only a reply whose result code is empty is parsed; with any other code the
					// list is left as it is.
					if (responseCode.equals("")) {
						LogUtils.i("handlerDataJson-----" + jr);
						try {
							mTravelMananer.getRidingRecordsFromJson(response.getResponseJsonArray().toString(), HandlerManager.TRAVEL_HISTORY_ACTIVITY);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					break;
				case TravelResponse.GET_EGG_RECORDS:
					if (responseCode.equals("")) {
						
							
						try {
							// Egg records go through the same parser and handler key as riding
							// records, so they reach the list by way of message 312.
							mTravelMananer.getRidingRecordsFromJson(response.getResponseJsonArray().toString(), HandlerManager.TRAVEL_HISTORY_ACTIVITY);
						} catch (JSONException e) {
							e.printStackTrace();
						}
								
					}
					break;
				case TravelResponse.RIDING_RCDS_BY_DATE:
					if (responseCode.equals("")) {
						LogUtils.i("handlerDataJson-----" + jr);
						try {
							List<History4Json> list = new ArrayList<History4Json>();
							try {
								list = new Gson()
										.fromJson(
												response.getResponseJsonArray()
														.toString(),
												new TypeToken<List<History4Json>>() {
												}.getType());

							} catch (Exception e) {
								e.printStackTrace();
							}
							StringBuffer content = new StringBuffer();
							content.append("总共：" + list.size() + "条数据/n");
							for (History4Json item : list) {
								content.append(
										"卡路里 ：" + item.calories)
										.append("开始时间"
												+ item.date_s)
										.append("结束时间"
												+ item.date_e);
								if (item.distance != null) {
									content.append(
											"总里程 ：" + item.distance.total);

								}
								if (item.speed != null) {
									content.append(
											"平均速度：" + item.speed.avg);

								}
								
								content.append("/n");
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
					break;
				case TravelResponse.GET_EGG_RECORDS_SUMMARY:
					if (responseCode.equals("")) {
						LogUtils.i("handlerDataJson-----" + jr);
						EggDataSummary eggDataSummary = null;
						try {
							eggDataSummary = new Gson().fromJson(
									response.getResponseContent().toString(),
									new TypeToken<EggDataSummary>() {
									}.getType());

						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed parse leaves the totals as they were. Distance is divided by
						// 1000 and duration by 3600, so 12345 shows "12.3km" and 5400 shows
						// "1.5" beside the time unit label.
						if (eggDataSummary != null) {
							tv_total_distance.setText(String.format("%.1f",
									Arith.div(eggDataSummary.total_distance, 1000.0))+"km");
							tv_total_time.setText(String.format("%.1f",
									Arith.div(eggDataSummary.total_duration, 3600.0)));
							// Egg calories keep one decimal here, while initData shows the user's
							// calories as a whole number.
							tv_total_calories.setText(String.format("%.1f", eggDataSummary.total_calories));
						}
					}
					break;
				}
			}
		}
		
	}
	
	private void initData() {
		
		if(mUser!=null&&mUser.riding_data!=null){
			// Duration is taken in seconds and distance in metres: 7200 shows "2.0" hours and 2500
			// shows "2.5".
			long ridingTime = (long) mUser.riding_data.duration;
			label_time_unit.setText("h");
			tv_total_time.setText(String.format("%.1f", Arith.div(ridingTime, 3600.0)));
			tv_total_distance.setText(String.format("%.1f", Arith.div(mUser.riding_data.distance, 1000.0)));
			// The cast drops the fraction, so 123.9 calories shows "123".
			tv_total_calories.setText((int)mUser.riding_data.calories+"");
		}else{
			// Without riding data the time, distance and calories are reset to zero.
			tv_total_time.setText("0.0");
			tv_total_distance.setText("0.0");
			tv_total_calories.setText("0");
			label_time_unit.setText("h");
		}
		
	}

	public boolean isTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task and returns true only when its class name
		// matches this class's full name; an empty name on either side gives false.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String cName = MyHistoryActivity.class.getName();
		LogUtils.d("TopActivity: " + cn.getClassName());
		LogUtils.d("Activity name: " + cName);

		if (TextUtils.isEmpty(cName) || TextUtils.isEmpty(cn.getClassName()))
			return false;
		return cName.equals(cn.getClassName()) ? true : false;
	}

	private void showAlertDialog() {
		// Single-button notice: the negative button is hidden and the dialog cannot be cancelled,
		// so only the confirm button closes it.
		final RidingSessionBoxAlertDialog dialog = new RidingSessionBoxAlertDialog(
				mContext);
		dialog.hideNegative();
		dialog.setCancelable(false);
		dialog.setTitleText("").setContentText(getString(R.string.history_alert))
				.setPositiveText("确定").setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held back key are ignored. The first press closes an open mode menu and
		// consumes the event; otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(up_down_pop.isShown()){
				up_down_pop.setVisibility(View.GONE);
				return true;
			}
			finish();
		}
		return false;
	}

}
