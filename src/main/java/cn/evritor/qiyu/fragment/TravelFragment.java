/*
 * Lists travel notes from one of two feeds chosen by the "flag" argument ("new" or "hot"), with
 * pull-to-refresh and load-more. Requests go through the shared TravelMananer tagged with the
 * class name plus flag, so instances with different flags keep separate callbacks; each reply
 * reaches handleEvent, which passes the JSON and mList to getTravelFromJson2Show. The parsed list
 * comes back as message 612 to DataHandler, registered under FIND_TRAVEL plus the flag's offset,
 * which replaces mList and rebinds the adapter. EventBus travel events edit mList in place and
 * post message 614 to redraw, and everything registered in onCreate is unregistered in onDestroy.
 */
package cn.evritor.qiyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelJasonAdapter2;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.eventbus.TravelEvent;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.travel.TravelDetailActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.LogUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * travel fragment
 * 
 * 
 */

public class TravelFragment extends BaseFragment {

	// 上拉更多
	public final static int LOAD_MOAR = 7;
	// 下拉刷新
	public final static int REFLASH = 8;
	/**
	 * Manager instance for this context; every request and the callback registration go through
	 * it.
	 */
	public TravelMananer mTravelMananer;
	private XListView tv_xlist_view;
	private TravelJasonAdapter2 mAdapter;
	/**
	 * Backs mAdapter; DataHandler replaces it with each parsed list and onRefresh empties it.
	 */
	private List<Travel4Json>  mList = new ArrayList<Travel4Json>();
	/**
	 * Chooses the feed, the callback tag and the handler id.
	 */
	private String flag;
	/**
	 * The same instance must be passed to the register call in onCreate and the unregister call in
	 * onDestroy.
	 */
	private final DataHandler mHandler = new DataHandler();
	private int width;
	private int height;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "flag" entry is expected in the arguments; if it is absent, getString gives null and
		// getOffset falls back to 1.
		flag = getArguments().getString("flag");
		mTravelMananer = TravelMananer.getInstance(mContext);
		// Adding flag to the tag keeps a "new" instance and a "hot" instance from sharing one
		// callback.
		mTravelMananer.registerCallback(this,TravelFragment.class.getName()+flag);
		// Handler id is FIND_TRAVEL plus the offset: "new" gives FIND_TRAVEL_NEW and "hot" gives
		// FIND_TRAVEL_HOT.
		HandlerManager.registerHandler(HandlerManager.FIND_TRAVEL
				+ getOffset(flag), mHandler);

		// Paired with the unregister in onDestroy, so onEvent receives travel events for the whole
		// life of the fragment.
		EventBus.getDefault().register(this);

		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);

	}

	/**
	 * get offset value
	 * 
	 * @param flag
	 * @return
	 */
	private int getOffset(String flag) {
		// Any flag other than "hot", null included, gives 1, the same as "new".
		int offset = 1;
		if ("new".equals(flag))
			offset = 1;
		else if ("hot".equals(flag))
			offset = 2;
		return offset;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_find_travel, container,false);
		tv_xlist_view = (XListView) mMainView.findViewById(R.id.yj_list_view);
		// The adapter starts bound to the still empty mList; the first data arrives through
		// message 612.
		mAdapter =new TravelJasonAdapter2(mContext, mImageLoader);
		tv_xlist_view.setAdapter(mAdapter);
		tv_xlist_view.setPullLoadEnable(true);
		tv_xlist_view.setXListViewListener(this);
		tv_xlist_view.setPullRefreshEnable(true);
		tv_xlist_view.setFooterDividersEnabled(true);
		tv_xlist_view.setOnItemClickListener(this);
		tv_xlist_view.setHeadTextColor(getResources().getColor(R.color.tab_text_origin_color));
		tv_xlist_view.setHeaderViewBackgroundColor(getResources().getColor(R.color.qiyu_basic_gray_1));
		
		mAdapter.setAdapter(mList);
		// 加载更多
		mTravelMananer.findTravels(mTravelMananer.getFindTravelParams(flag, "",0),LOAD_MOAR, TravelFragment.class.getName() + flag, "");
		showProgressDialog();
		// Clears the stored city, which onRefresh and onLoadMore read, until something else sets
		// it.
		PrefFactory.getDefaultPref().setSelectedCityName("");
		return mMainView;

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// Indicators and the progress bar are closed before the result check, so failures close
		// them too.
		tv_xlist_view.stopLoadMore();
		tv_xlist_view.stopRefresh();
		LogUtils.i("*******************************handleEvent****************");
		dismissProgressBar();
		if (!analyzeAsyncResultCode(resultCode, response))
		{
			LogUtils.i("************************analyzeasyncresultcode****************");
			return;
		}	
		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();
		int type = response.getResponseEvent();
		LogUtils.i("***********************"+type);
		if (response instanceof TravelResponse) {
			LogUtils.i("************************TravelResponse****************");
			switch (type) {
			case TravelResponse.FIND_TRAVELS:
				LogUtils.i("************************FindTravels****************");
				if (responseCode.equals("")) {
					LogUtils.i("************************FusionCode.Json_rsp_ok****************");
					
					try {
						CallBackValues value = response.getCallBackValue();
						// The load type comes from the callback value "type" and falls back to
						// LOAD_MOAR when no value or key is present.
						int typeLoad = LOAD_MOAR;
						if (value != null) {
							Object object = value.get("type");
							if (object != null)
								typeLoad = (Integer) object;
						}
						
						LogUtils.i(response.getResponseJsonArray().toString());
						LogUtils.i("*********getTravelFromJson2Show************");
						// The parsed list does not come back here; it arrives as message 612 on
						// the handler registered under FIND_TRAVEL + offset.
						mTravelMananer.getTravelFromJson2Show(response.getResponseJsonArray().toString(),mList, typeLoad,
								HandlerManager.FIND_TRAVEL+ getOffset(flag),540,303, REFLASH, 2,2);
					} catch (JSONException e) {
						// A JSON read failure is only printed; mList and the adapter stay as they
						// were.
						e.printStackTrace();
					}
				}	
				break;		
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		LogUtil.i("***************************refresh*************");
		// mList is emptied before the request, so the next handleEvent passes an empty list to the
		// parser.
		mList.clear();
		tv_xlist_view.setSelection(0);
		String cityName = PrefFactory.getDefaultPref().getSelectedCityName();
		// Refresh restarts at offset 0 with no cursor, marked REFLASH and filtered by the stored
		// city.
		mTravelMananer.findTravels(mTravelMananer.getFindTravelParams(flag,"", 0),REFLASH, TravelFragment.class.getName() + flag,cityName);
	}

	@Override
	public void onLoadMore() {
		LogUtils.i("*********onLoadMore************");
		String cityName = PrefFactory.getDefaultPref().getSelectedCityName();
		// The last item's created_at is the paging cursor, so there is nothing to page past when
		// mList is empty.
		if (mList.isEmpty()) {
			tv_xlist_view.stopLoadMore();
			return;
		}
		// With 15 items loaded, the request carries the last item's created_at as the cursor and
		// 15 as the offset.
		mTravelMananer.findTravels(mTravelMananer.getFindTravelParams(flag,mList.get(mList.size()-1).created_at, mList.size()),
						LOAD_MOAR, TravelFragment.class.getName() + flag,cityName);
	}

	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("*******************************handleMessage****************"+msg.what);
			switch (msg.what) {
			// parsed travel list delivered by the manager
			case 612: {
				// A null obj keeps the current list, but the adapter is rebound either way.
				List<Travel4Json> list = (List<Travel4Json>) msg.obj;
				if (list != null)
					mList = list;
				mAdapter.setAdapter(mList);
			}
				break;
			// list changed by an event
			case 614:
				// Only rebinds the adapter to mList after onEvent has changed items in it.
				mAdapter.setAdapter(mList);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mTravelMananer.unregisterCallback(this);
		// flag does not change after onCreate, so getOffset yields the same id that was
		// registered.
		HandlerManager.unregisterHandler(HandlerManager.FIND_TRAVEL
				+ getOffset(flag), mHandler);
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		LogUtils.i("view id is "+view.getId()+ "***********" + id);
		// Position 0 is ignored and each later position maps to mList index position-1.
		if (position < 1)
			return;
		Bundle bundle = new Bundle();
		bundle.putSerializable("travel", mList.get(position-1));
		jumpToPage(TravelDetailActivity.class, bundle, false, 0);
	}

	/**
	 * update view data accord to events
	 * 
	 * @param travelEvent
	 */
	public void onEvent(TravelEvent travelEvent) {
		// Events without an option are dropped before any lookup.
		if (travelEvent == null || StringUtil.isEmpty(travelEvent.mOption)) {
			return ;
		}
		// Each branch takes the first item whose id equals travelId and does nothing when no item
		// matches.
		if (EventBusCode.TRAVEL_DELETE.equals(travelEvent.mOption) && !StringUtil.isEmpty(travelEvent.travelId)) {
			Travel4Json travel = null;
			for (Travel4Json travelItem : mList) {
				if (travelEvent.travelId.equals(travelItem.id)) {
					travel = travelItem;
					break;
				}
			}

			if (travel != null) {
				// The redraw goes through mHandler because in EventBus's default mode onEvent runs
				// on the thread that posted the event.
				mList.remove(travel);
				mHandler.sendEmptyMessage(614);
			}
		}

		if (EventBusCode.TRAVEL_COMMENT.equals(travelEvent.mOption) && !StringUtil.isEmpty(travelEvent.travelId)) {
			Travel4Json travel = null;
			for (Travel4Json travelItem : mList) {
				if (travelEvent.travelId.equals(travelItem.id)) {
					travel = travelItem;
					break;
				}
			}

			if (travel != null) {
				LogUtils.i("****************travel messagecount changed**********");
				if (travel.comments == null) {
					// A missing comments holder is created so the new count has somewhere to go.
					travel.comments = new Comments();
				}
				// valueMap must hold an Integer under "commentCount"; any other type throws
				// ClassCastException here.
				travel.comments.total = (Integer) travelEvent.valueMap.get("commentCount");
				mHandler.sendEmptyMessage(614);
			}
		}

		if (EventBusCode.TRAVEL_SUPPORT.equals(travelEvent.mOption) && !StringUtil.isEmpty(travelEvent.travelId)) {
			Travel4Json travel = null;
			for (Travel4Json travelItem : mList) {
				if (travelEvent.travelId.equals(travelItem.id)) {
					travel = travelItem;
					break;
				}
			}

			// When no item matches, the handler ends without a redraw.
			if (travel == null) {
				return;
			} else {
				LogUtils.i("****************travel likecount changed**********"+travelEvent.valueMap.get("likeCount"));
				if (travel.like == null) {
					travel.like = new Travel4Json.Like();
				}
				// The same Integer rule applies to "likeCount".
				travel.like.count = (Integer) travelEvent.valueMap.get("likeCount");
				mHandler.sendEmptyMessage(614);
			}
		}
	}

}
