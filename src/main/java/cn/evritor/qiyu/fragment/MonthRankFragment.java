/*
 * Shows the monthly ranking list using the list, adapter and TravelMananer that RankFragment
 * prepares. onCreate registers this fragment as a manager callback, registers a DataHandler under
 * the month key and registers a receiver for "rank_data_change", then requests the first page;
 * onDestroy undoes all three. Responses come back through handleEvent, which hands the JSON array
 * to showList along with mList and the same handler key. DataHandler then takes message 130, swaps
 * in the new list and rebinds the adapter. Refresh, the broadcast and load-more all send the same
 * month request and differ only in start offset and load type.
 */
package cn.evritor.qiyu.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.ranking.RankingOriginalActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.LogUtil;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONException;

/**
 * Ranking list for the "month" period. It reuses the list, adapter and manager set up in
 * RankFragment and registers everything under handler key 208 (getOffset("month") = 2, plus RANK).
 */
public class MonthRankFragment extends RankFragment {
	/**
	 * Final, so onCreate and onDestroy pass the same instance to HandlerManager.
	 */
	private final DataHandler mHandler = new DataHandler();

	public MonthRankFragment() {
		super();
	}

	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("*******************************handleMessage****************" + msg.what);
			List<RankJson> list;
			switch (msg.what) {
			case 130:
				// The list is kept only when non-null; a null payload just rebinds the adapter to
				// whatever mList already held.
				list = (List<RankJson>)msg.obj;
				if(list != null){
					mList = list;
				}
				mAdapter.setAdapter(mList);
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback tag is this class name, the same tag sent with every rankByType call in
		// this class.
		mTravelMananer.registerCallback(this, MonthRankFragment.class.getName());
		HandlerManager.registerHandler(getOffset("month") + HandlerManager.RANK, mHandler);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("rank_data_change");
		mContext.registerReceiver(mBroadcastReceiver, intentFilter);

		// First page: offset "0" with REFLASH; the progress dialog shown next is closed again in
		// handleEvent.
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "month"), REFLASH,
				MonthRankFragment.class.getName());
		showProgressDialog();
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		JsonResponse jr;
		String responseCode;
		int type;
		// Loading indicators and the progress bar are reset before the result is checked, so they
		// stop even when analyzeAsyncResultCode rejects the response.
		tv_xlist_view.stopLoadMore();
		tv_xlist_view.stopRefresh();
		dismissProgressBar();
		if (analyzeAsyncResultCode(resultCode, response)) {
			jr = response.getResponseContent();
			responseCode = jr.getResultCode();
			type = response.getResponseEvent();
			LogUtils.i("***********************" + type);
			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.RANK_NEW:
					if (responseCode.equals("")) {
						try {
							CallBackValues value = response.getCallBackValue();
							// Falls back to LOAD_MOAR when the callback values are null or hold no
							// "type" entry.
							int typeLoad = LOAD_MOAR;
							if (value != null) {
								Object object = value.get("type");
								if (object != null) {
									typeLoad = (Integer) object;
								}
							}
							LogUtils.i(response.getResponseJsonArray().toString());
							// Passes the same key that onCreate registered mHandler under,
							// getOffset("month") plus HandlerManager.RANK.
							mTravelMananer.showList(response.getResponseJsonArray().toString(), mList, typeLoad, getOffset("month") + HandlerManager.RANK);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Requests the first page again with REFLASH, as onRefresh does, but also shows the
			// progress dialog.
			if ("rank_data_change".equals(action)) {
				mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "month"), REFLASH,
						MonthRankFragment.class.getName());
				showProgressDialog();
			}
		}
	};

	@Override
	public void onRefresh() {
		LogUtil.i("***************************refresh*************");
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "month"), REFLASH,
				MonthRankFragment.class.getName());
	}

	@Override
	public void onLoadMore() {
		LogUtils.i("*********onLoadMore************");
		// The start offset is the number of rows already held; for example, 20 loaded rows request
		// from "20".
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", new StringBuilder(String.valueOf(mList.size())).toString(), RankingOriginalActivity.type, "month"),
				LOAD_MOAR, MonthRankFragment.class.getName());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate: the receiver, callback and handler registrations are all removed here.
		mContext.unregisterReceiver(mBroadcastReceiver);
		mTravelMananer.unregisterCallback(this);
		HandlerManager.unregisterHandler(getOffset("month") + HandlerManager.RANK, mHandler);
	}
}
