/*
 * Shows the sensor records of one day for one device. The day and device come from the StatSport
 * extra, which must be present. A handler registered under a HandlerManager key receives the
 * records read from the local database and passes them to the adapter. The handler is unregistered
 * in onDestroy.
 */
package cn.evritor.qiyu.ui.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.EggOneDayRecordAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.StatSport;
import cn.evritor.qiyu.gson.entity.TravelHistory4Json;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * The sensor records of one day (the "StatSport" extra), read from the local database.
 */
public class EggOneDayRecordActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listview;

	private EggOneDayRecordAdapter mAdapter;
	private DataHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_egg_record_detail);
		super.onCreate(savedInstanceState);
		// The extra is required; its date and mac are used to select the records.
		StatSport statSport = (StatSport) getIntent().getSerializableExtra("StatSport");
		mAdapter = new EggOneDayRecordAdapter(mContext);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row only marks it as selected in the adapter.
				mAdapter.setSelectedPostion(position);
			}
		});
		mHandler = new DataHandler();
		// The handler is registered before the query is started, so the reply has a registered
		// receiver.
		HandlerManager.registerHandler(HandlerManager.TRAVEL_EGG_RECORDS_DETAIL_ACTIVITY, mHandler);
		mServiceTitle.setText(statSport.date);
		// date_s is "yyyy-MM-dd HH:mm:ss", so the day itself sorts before all of that day's starts
		// and the day followed by " 24" after them.
		TravelMananer.getInstance(mContext).getLocalEggRecordsByDate(HandlerManager.TRAVEL_EGG_RECORDS_DETAIL_ACTIVITY,
				PrefFactory.getUserPref().getUserId(), statSport.mac, statSport.date, statSport.date + " 24");
	}

	@Override
	protected void onDestroy() {
		// Uses the same key as the registration in onCreate.
		HandlerManager.unregisterHandler(HandlerManager.TRAVEL_EGG_RECORDS_DETAIL_ACTIVITY, mHandler);
		super.onDestroy();
	}

	/**
	 * Created on the main thread without a looper, so handleMessage runs on the UI thread and may
	 * touch the adapter.
	 */
	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only messages whose what is 325 and whose obj is non-null update the list; the obj
			// is taken as the record list.
			if (msg.what == 325 && msg.obj != null) {
				mAdapter.setList((List<TravelHistory4Json>) msg.obj);
			}
		}
	}
}
