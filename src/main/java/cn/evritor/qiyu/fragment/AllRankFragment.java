/*
 * Shows the "all" ranking list for RankingOriginalActivity.type and keeps it current. onCreate
 * registers this fragment with the travel manager, registers a keyed handler and a
 * "rank_data_change" receiver, and then requests the first page with a progress dialog.
 * handleEvent stops the list's loading indicators, checks the result and passes the returned JSON
 * array to showList under the same handler key. DataHandler then takes the parsed list and rebinds
 * the adapter. onDestroy undoes all three registrations, and pull-to-refresh and load-more send
 * further rankByType requests.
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

public class AllRankFragment extends RankFragment {

	private final DataHandler mHandler = new DataHandler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The callback is registered under this class's name, the same tag every rankByType call
		// here passes.
		mTravelMananer.registerCallback(this, AllRankFragment.class.getName());
		
		// The handler key is getOffset("all") plus RANK; showList posts to the same key, and
		// onDestroy must unregister with the same sum.
		HandlerManager.registerHandler(getOffset("all")+ HandlerManager.RANK, mHandler);
		// The receiver lives from onCreate to onDestroy, so another screen can force a reload by
		// broadcasting "rank_data_change", for example through BaseFragment.sendBroadCast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("rank_data_change");
		mContext.registerReceiver(mBroadcastReceiver, intentFilter);
		// The first page uses offset "0" and type 8, the same request onRefresh makes.
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "all"),8,AllRankFragment.class.getName());
		showProgressDialog();

	}

	/**
	 * A "rank_data_change" broadcast repeats the first-page request and shows the progress dialog,
	 * so the list is rebuilt from offset 0.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("rank_data_change".equals(action)){
				mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "all"),8,AllRankFragment.class.getName());
				showProgressDialog();
			}
		}
	};
	
	/**
	 * Runs on the thread that created it and applies ranking results to the shared mList and
	 * mAdapter.
	 */
	private class DataHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("*******************************handleMessage****************"+msg.what);
			switch (msg.what) {
			// msg.obj must be a List<RankJson> or null. A null list keeps the current mList, but
			// the adapter is still rebound.
			case 130:
				List<RankJson> list = (List<RankJson>)msg.obj;
				if(list!=null)
					mList = list;
				mAdapter.setAdapter(mList);
				break;
		 
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Both indicators are stopped before the result is checked, so a failed request still ends
		// the pull or load-more animation.
		tv_xlist_view.stopLoadMore();
		tv_xlist_view.stopRefresh();
		dismissProgressBar();
		// analyzeAsyncResultCode returns false for a null response, event 1001, a -2 code or any
		// code outside 200-299, so only 2xx responses reach the parsing.
		if(analyzeAsyncResultCode(resultCode, response)){
			JsonResponse jr = response.getResponseContent();
			String responseCode=jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("***********************"+type);
			if (response instanceof TravelResponse) {
				switch (type) {
				case TravelResponse.RANK_NEW:
					// Only an empty result code is handled as success.
					if(responseCode.equals("")){
						try {
							CallBackValues value = response.getCallBackValue();
							// typeLoad falls back to 7 when the response has no callback values or
							// no "type" entry; otherwise it uses the stored Integer.
							int typeLoad = 7;
							if(value!=null){
								Object object = value.get("type");
								if(object!=null)
									 typeLoad = (Integer)object;
							}
							LogUtils.i(response.getResponseJsonArray().toString());
							mTravelMananer.showList(response.getResponseJsonArray().toString(), mList,typeLoad ,getOffset("all")+HandlerManager.RANK);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}


	@Override
	public void onRefresh() {
		LogUtil.i("***************************refresh*************");
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "all"),8,AllRankFragment.class.getName());
	}


	@Override
	public void onLoadMore() {
		LogUtils.i("*********onLoadMore************");
		// The offset is the number of rows already loaded, so with 20 rows the request asks from
		// "20" and uses type 7.
		mTravelMananer.rankByType(mTravelMananer.getRankParameter("", mList.size()+"", RankingOriginalActivity.type, "all"),7,AllRankFragment.class.getName());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public void onDestroy() {
		// Unregistering needs the same handler key as registration; unregisterReceiver throws if
		// the receiver was never registered, which onCreate guarantees here.
		super.onDestroy();
		mTravelMananer.unregisterCallback(this);
		mContext.unregisterReceiver(mBroadcastReceiver);
		HandlerManager.unregisterHandler(getOffset("all")+ HandlerManager.RANK, mHandler);
	}
	
	

}
