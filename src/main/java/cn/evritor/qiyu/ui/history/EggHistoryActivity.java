/*
 * Shows a user's egg ride records as a horizontal strip, with one day's details and all-time
 * totals beneath it. onCreate registers this screen as a TravelMananer callback and a DataHandler
 * under TRAVEL_EGG_RECORDS_ACTIVITY, then issues the first requests. Server responses arrive in
 * handleEvent, which parses and saves fetched records or reads stored ones and fills the totals.
 * Handler messages carry the time range, the records and the adapter list from step to step,
 * ending with the strip filled. Scrolling, tapping and a delayed message keep one item
 * highlighted, its data shown and held in selectedStatSport for the detail button.
 */
package cn.evritor.qiyu.ui.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.EggRecordAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.gson.entity.EggDataSummary;
import cn.evritor.qiyu.gson.entity.TravelRecord4Json;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.util.Arith;
import cn.evritor.qiyu.util.DateUtil;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.widget.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EggHistoryActivity extends BaseActivity implements
		QiyuListener {

	@ViewInject(R.id.hlist_records)
	private HorizontalListView hlist_records;

	@ViewInject(R.id.tv_carl)
	private TextView tv_carl;

	@ViewInject(R.id.tv_speed)
	private TextView tv_speed;

	@ViewInject(R.id.tv_distance)
	private TextView tv_distance;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	@ViewInject(R.id.total_distance_text)
	private TextView total_distance_text;

	@ViewInject(R.id.total_time_ride)
	private TextView total_time_ride;
	
	@ViewInject(R.id.btn_data_detail)
	private Button btn_data_detail;

	private EggRecordAdapter mAdapter;
	private TravelMananer mTravelMananer;
	private String mUserId;
	private String mMac;
	private String minDate;
	private String maxDate;
	/**
	 * Set by showDetailData to the record on display; while it is still null the detail button
	 * does nothing.
	 */
	private StatSport selectedStatSport;
	private DataHandler mHandler;
	/**
	 * The strip child currently drawn white; it is reset to base_yellow before another child is
	 * highlighted, so the earlier mark is cleared.
	 */
	private View lastView;

	/**
	 * Sent by the handler to itself, so it must differ from the message codes 320 to 323 handled
	 * in the same switch.
	 */
	private final int SHOW_MIDDE_DATA = 1;

	/**
	 * mList backs the adapter and is replaced whole by message 323; dataList holds the records
	 * from message 321 that are handed to createEggAdapterData.
	 */
	private List<StatSport> mList = new ArrayList<StatSport>();
	private List<StatSport> dataList = new ArrayList<StatSport>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_egg_records_by_day);
		super.onCreate(savedInstanceState);

		mTravelMananer = TravelMananer.getInstance(mContext);
		// Registered under this class's name, the same key passed to getUserAllEggData and to the
		// network getEggRecords calls; it is unregistered in onDestroy.
		mTravelMananer.registerCallback(this, EggHistoryActivity.class.getName());
		// Created here on the main thread, so handleMessage runs on the main thread and may update
		// views.
		mHandler = new DataHandler();
		mUserId = PrefFactory.getUserPref().getUserId();
		// TRAVEL_EGG_RECORDS_ACTIVITY is both the key this handler is registered under and the
		// first argument to the manager calls below. Changing one means changing them all,
		// including the unregister in onDestroy.
		HandlerManager.registerHandler(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mHandler);
		hlist_records.setOnScrollStateChangedListener(mScrollStateChangedListener);
		// The BLE preference address is the default; if the intent has any extras, the "mac" extra
		// replaces it, and mMac becomes null when that extra is absent.
		mMac = PrefFactory.getBlePref().getDeviceAddress();
		
		if(getIntent() != null && getIntent().getExtras() != null){
			mMac = getIntent().getExtras().getString("mac");
		}
		// Colons are stripped before any record request uses the address, so AA:BB:CC becomes
		// AABBCC.
		if (!StringUtil.isEmpty(mMac)) {
			mMac = mMac.replace(":", "");
		}
		mTravelMananer.getUserAllEggData(EggHistoryActivity.class.getName());
		mTravelMananer.getEggRecordsTimes(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId,
				mMac);
	}

	@Override
	protected void onDestroy() {
		mTravelMananer.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mHandler);
		super.onDestroy();
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("鸟蛋记录");
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	
	@OnClick(R.id.btn_data_detail)
	private void go2Detial(View v){
		if(selectedStatSport!=null){
			Bundle data = new Bundle();
			data.putSerializable("StatSport", selectedStatSport);
			jumpToPage(EggOneDayRecordActivity.class, data);
		}
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The progress indicator is closed first, whatever the outcome.
		dismissProgressBar();
		if (!analyzeAsyncResultCode(resultCode, response)) {
			// In the failure branch a null response is ignored.
			if(response!=null){
				int type = response.getResponseEvent();
				switch (type) {
				// A failed GET_EGG_RECORDS falls back to reading the records through the
				// TRAVEL_EGG_RECORDS_ACTIVITY path.
				case TravelResponse.GET_EGG_RECORDS:
					mTravelMananer.getEggRecords(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId, mMac);
					break;
				}
			}
		} else {
			JsonResponse jr = response.getResponseContent();
			String resultCode2 = jr.getResultCode();
			int type = response.getResponseEvent();
			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.GET_EGG_RECORDS:
					// Only an empty result code parses and saves the downloaded list; any other
					// code reads the stored records instead, as the failure branch does.
					if (resultCode2.equals("")) {
						LogUtils.i("handlerDataJson-----" + jr);
						Gson gson = new Gson();
						List<TravelRecord4Json> list = new ArrayList<TravelRecord4Json>();
						// If parsing throws, list stays the empty ArrayList created above, so
						// saveEggRecords receives an empty list rather than null.
						try {
							list = gson.fromJson(
									(response.getResponseJsonArray().toString()),
									new TypeToken<List<TravelRecord4Json>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}

						mTravelMananer.saveEggRecords(
								HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId, mMac,
								list);
					} else {
						mTravelMananer.getEggRecords(
								HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId, mMac);
					}
					
					break;
					
				case TravelResponse.GET_EGG_RECORDS_SUMMARY:
					if (resultCode2.equals("")) {
						LogUtils.i("handlerDataJson-----" + jr);
						EggDataSummary eggDataSummary = null;
						// A parse failure leaves eggDataSummary null, and the totals keep their
						// previous text.
						try {
							Gson gson = new Gson();
							eggDataSummary = gson.fromJson(
									(response.getResponseContent().toString()),
									new TypeToken<EggDataSummary>() {
									}.getType());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						
						if(eggDataSummary!=null){
							// Distance is divided by 1000 and time by 3600, each shown to one
							// decimal: 12345 and 5400 give 12.3km and 1.5h.
							total_distance_text.setText(String.format(
									"%.1f",
									Arith.div(eggDataSummary.total_distance,
											1000.0))
									+ "km");
							total_time_ride.setText(String.format("%.1f",
									Arith.div(eggDataSummary.total_duration,
											3600.0))
									+ "h");
						}
					}
					break;
				}
			}
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Tapping moves the highlight from the previous child to the tapped one and then shows
			// that record, the same steps onScroll takes for the middle item.
			if(lastView != null){
				lastView.findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.base_yellow));
			}
			if(hlist_records.getChild(position) != null){
				hlist_records.getChild(position).findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.white));
				lastView = hlist_records.getChild(position);
			}
			showDetailData(position);
		}
	};

	public void showDetailData(int position) {
		// Positions outside mList are ignored, leaving the shown values and selectedStatSport
		// unchanged.
		if(mList != null && position < mList.size() && position >= 0){
			StatSport data = mList.get(position);
			selectedStatSport=mList.get(position);
			tv_date.setText((data.date!=null?data.date.replace("-", "/"):null) + "的数据");
			// Calories are cut to an int; distance is divided by 1000 and printed with two
			// decimals, so 2500 becomes 2.50.
			tv_carl.setText((int) data.calories + "");
			tv_distance.setText((String.format("%.2f", Arith.div(data.distance, 1000.0)))+ "");
			// Speed is distance over duration times 3.6: 1000 over 400 gives 2.5, shown as 9.00; a
			// zero duration shows 0.0 instead of dividing by zero.
			if (data.duration != 0) {
				
				double speed = Arith.mul(Arith.div(data.distance,data.duration),3.6);
				tv_speed.setText((String.format("%.2f", speed))+ "");
			} else {
				tv_speed.setText("0.0");
			}
			tv_time.setText(DateUtil.diffDateFormatString3((long) data.duration));
		}
	}

	private HorizontalListView.OnScrollStateChangedListener mScrollStateChangedListener = new HorizontalListView.OnScrollStateChangedListener() {

		@Override
		public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
		}

		@Override
		public void onScroll(AdapterView<?> view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 取可见区域中间的条目作为选中项
			double d1 = (firstVisibleItem + firstVisibleItem + visibleItemCount - 1) / 2.0;
			// d1 is the midpoint of the first and last visible positions: 3 and 5 give 5.0, kept
			// as 5. Values strictly between 0 and 1 become 1.
			int seleted = 0;
			// First position 2 with 4 visible gives 3.5, rounded up to 4; that position is then
			// highlighted and shown, as a tapped one would be.
			if(d1 >0 && d1<1)
				seleted=1;
			else seleted =(int) Math.ceil(d1);
			if(lastView != null){
				lastView.findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.base_yellow));
			}
			if(hlist_records.getChild(seleted) != null ){
				hlist_records.getChild(seleted).findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.white));
				lastView = hlist_records.getChild(seleted);
			}
			showDetailData(seleted );
		}
	};

	/**
	 * Moves record loading along by message code and fills the strip; each case casts msg.obj to
	 * the type used for that code.
	 */
	class DataHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			switch (what) {
			case 320:
				// Stores the range sent in the message; case 321 later overwrites both values from
				// its own map.
				Map<String, Object> timeMap = (Map<String, Object>) msg.obj;
				minDate = (String) timeMap.get("startTime");
				maxDate = (String) timeMap.get("endTime");
				// With a network, records are fetched from maxDate onward, or without a start when
				// there is no end time. Offline, the TRAVEL_EGG_RECORDS_ACTIVITY path is read
				// instead.
				if (QiyuUtil.isNetWorkConnected(mContext)) {
					if (!StringUtil.isEmpty(maxDate)) {
						mTravelMananer.getEggRecords(maxDate, mMac,
								EggHistoryActivity.class.getName());
						// A progress dialog is shown only when fetching from maxDate.
						showProgressDialog();
					} else {
						mTravelMananer.getEggRecords(null, mMac,
								EggHistoryActivity.class.getName());
					}
				}else{
					mTravelMananer.getEggRecords(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId, mMac);
				}

				break;
			case 322:
				// Reads the records through the TRAVEL_EGG_RECORDS_ACTIVITY path, as the offline
				// branch of case 320 does.
				mTravelMananer.getEggRecords(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, mUserId, mMac);
				break;
			case 321:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				minDate = (String) map.get("startTime");
				maxDate = (String) map.get("endTime");
				dataList = (List<StatSport>) map.get("records");
				// The records and range from this message go to createEggAdapterData, keyed by the
				// same handler name.
				mTravelMananer.createEggAdapterData(HandlerManager.TRAVEL_EGG_RECORDS_ACTIVITY, minDate, maxDate, dataList);
				break;
			case 323:
				// 直接在数据库中获取数据 然后在adpter中显示
				mList = (List<StatSport>) msg.obj;
				mAdapter = new EggRecordAdapter(mContext, mList);
				hlist_records.setAdapter(mAdapter);
				// With a non-empty list the strip moves to its last entry; an empty or null list
				// leaves the selection unchanged.
				if(mList != null && mList.size()>0){
					int seleted = mList.size() - 1;
					LogUtils.e( "CREATE_EGG_ADAPTER_DATA seleted:" + seleted );
					hlist_records.setSelection(seleted);
				}
				hlist_records.setOnItemClickListener(mItemClickListener);
				// The middle item is picked 100 ms later, from the visible positions read at that
				// moment rather than right after setAdapter.
				mHandler.sendEmptyMessageDelayed(SHOW_MIDDE_DATA, 100);
				break;
			case SHOW_MIDDE_DATA:
				if(lastView != null){
					lastView.findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.base_yellow));
				}
				// First plus last visible position equals the first + first + count - 1 sum in
				// onScroll, so both pick the same item: 6 and 11 give 8.5, rounded up to 9.
				int pos = hlist_records.getFirstVisiblePosition();
				int last = hlist_records.getLastVisiblePosition();
				if(mList != null && mList.size()>0){
					int seleted = last - 4;
					double d1 = (pos+last) / 2.0;
					seleted = 0;
					if(d1 >0 && d1<1)
						seleted=1;
					else seleted =(int) Math.ceil((pos + last) / 2.0);
					if(hlist_records.getChild(seleted) != null ){
						hlist_records.getChild(seleted).findViewById(R.id.v_view).setBackgroundColor(getResources().getColor(R.color.white));
						lastView = hlist_records.getChild(seleted);
					}
					// showDetailData skips positions outside mList, so a midpoint past the end
					// changes nothing shown.
					showDetailData(seleted );
				}
				
				break;
			}
		}
	}

}
