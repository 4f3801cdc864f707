/*
 * Shows the weekly ranking list. On creation it registers itself for mTravelMananer callbacks,
 * registers DataHandler under the RANK key plus the "week" offset, and registers a receiver for
 * "rank_data_change"; it then asks for the first page. Replies come into handleEvent, which hands
 * the RANK_NEW JSON array, mList and that same handler key to mTravelMananer.showList. DataHandler
 * binds any list it gets in a what-130 message to mAdapter. Refresh, load-more and the broadcast
 * all send the same rankByType request with different offsets and flags, and onDestroy undoes all
 * three registrations.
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

/** 排行榜 Fragment 类 */
public class WeekRankFragment extends RankFragment {
    /**
     * Built by the no-argument Handler constructor in a field initializer, so it is bound to the
     * Looper of the thread that creates the fragment, and messages are handled there.
     */
    private final DataHandler mHandler = new DataHandler();
    /**
     * Reloads the first page whenever a "rank_data_change" broadcast arrives; it receives only
     * between onCreate and onDestroy.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                if ("rank_data_change".equals(action)) {
                    // Same request as the initial load: offset "0", period "week", flag 8, tagged
                    // with the same class-name string used in registerCallback.
                    mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "week"), 8,
                            WeekRankFragment.class.getName());
                    showProgressDialog();
                }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback and handler registered here are undone in onDestroy; the handler key RANK +
        // getOffset("week") must match there exactly.
        mTravelMananer.registerCallback(this, WeekRankFragment.class.getName());
        HandlerManager.registerHandler(HandlerManager.RANK + getOffset("week"), mHandler);
        
        // The filter admits only "rank_data_change", and onReceive checks the action again before
        // acting.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("rank_data_change");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        
        // The first load starts at offset "0"; handleEvent calls dismissProgressBar when a reply
        // arrives.
        mTravelMananer.rankByType(mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "week"), 8,
                WeekRankFragment.class.getName());
        showProgressDialog();
    }
    
    @Override
    public void handleEvent(int resultCode, QiyuResponse response) {
        // Loading indicators are stopped before the result is checked, so a failed or unrelated
        // response still ends a pending refresh or load-more.
        tv_xlist_view.stopLoadMore();
        tv_xlist_view.stopRefresh();
        dismissProgressBar();

        // When analyzeAsyncResultCode returns false, nothing else happens for this response.
        if (analyzeAsyncResultCode(resultCode, response)) {
            JsonResponse jr = response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            LogUtils.i("***********************" + type);

            if (response instanceof TravelResponse) {
                switch (type) {
                    case TravelResponse.RANK_NEW:
                        // Only RANK_NEW with an empty result code fills the list; any other event
                        // or code leaves mList as it is.
                        if (responseCode.equals("")) {
                            try {
                                CallBackValues value = response.getCallBackValue();
                                // Falls back to 7 when the callback has no values or no "type"
                                // entry; otherwise the Integer stored under "type" is unboxed and
                                // used.
                                int typeLoad = 7;
                                if (value != null) {
                                    Object object = value.get("type");
                                    if (object != null) {
                                        typeLoad = (Integer) object;
                                    }
                                }
                                LogUtils.i(response.getResponseJsonArray().toString());
                                // The handler key passed here is the one DataHandler is registered
                                // under in onCreate.
                                mTravelMananer.showList(response.getResponseJsonArray().toString(), mList, typeLoad,
                                        HandlerManager.RANK + getOffset("week"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }

        }
    }

	@Override
	public void onRefresh() {
		LogUtil.i("***************************refresh*************");
		// Refresh sends the initial-load request again (offset "0", flag 8) but does not show the
		// progress dialog.
		mTravelMananer.rankByType(
				mTravelMananer.getRankParameter("", "0", RankingOriginalActivity.type, "week"),
				8, WeekRankFragment.class.getName());
		
	}

	@Override
	public void onLoadMore() {
		LogUtils.i("*********onLoadMore************");
		// Load-more asks for the next page starting at the current list size with flag 7; with 20
		// entries shown, the offset sent is "20".
		mTravelMananer.rankByType(
				mTravelMananer.getRankParameter("", mList.size() + "", RankingOriginalActivity.type, "week"),
				7,
				WeekRankFragment.class.getName());
	}
	
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    };

    
    /**
     * Messages other than what 130 go straight to the base Handler.
     */
    private class DataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.i("*******************************handleMessage****************"+msg.what);
            switch (msg.what) {
                case 130: {
                    List<RankJson> list = (List<RankJson>) msg.obj;
                    // A null list keeps the current mList, but the adapter is still reset with it,
                    // so the display is refreshed either way.
                    if (list != null) {
                        mList=list;
                    }
                    mAdapter.setAdapter(mList);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it must stay paired with the registerReceiver call in onCreate.
        mContext.unregisterReceiver(mBroadcastReceiver);
        mTravelMananer.unregisterCallback(this);
        HandlerManager.unregisterHandler(HandlerManager.RANK + getOffset("week"), mHandler);
    };
	  
}
