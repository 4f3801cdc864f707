/*
 * Shows the signed-in user's favorite travel notes in a list with refresh and load-more. onResume
 * registers this fragment with the shared travel manager under its class name and asks for
 * favorites, and the manager answers through handleEvent, which hands each favorites response to
 * JsonParseTask. The task parses the JSON array off the main thread, merges the new items into a
 * copy of mList and sorts that copy, then onPostExecute swaps the copy in as mList and rebinds the
 * adapter. Refresh and load-more send the same request with a different offset, and the callback
 * is removed again in onPause and onDetach.
 */
package cn.evritor.qiyu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.data.BaseData;
import cn.evritor.qiyu.data.Travel4JsonData;
import cn.evritor.qiyu.entity.TravelParameters;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.travel.TravelDetailActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.view.XListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收藏的游记
 * 
 */
public class TravelFavorityFragment extends TravelBaseFragment {

	public TravelFavorityFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base fragment builds the layout; the list view is looked up here only to attach the
		// item click listener.
		mMainView = super.onCreateView(inflater, container, savedInstanceState);
		mXListView = (XListView)mMainView.findViewById(R.id.list_records);
		mXListView.setOnItemClickListener(onItemClickListener);
		return mMainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is repeated on every resume because onPause removes it.
		mTravelMananer.registerCallback(this, TravelFavorityFragment.class.getName());
		// An offset of -1 makes getTravelParams send offset "0", so each resume reloads from the
		// start.
		mTravelMananer.favorites_travels(getTravelParams(-1), TravelFavorityFragment.class.getName());
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mTravelMananer.unregisterCallback(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mTravelMananer.unregisterCallback(this);
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		super.handleEvent(resultCode, response);
		// Both indicators stop before the result check, so they also stop when the request fails.
		mXListView.stopLoadMore();
		mXListView.stopRefresh();
		if (!analyzeAsyncResultCode(resultCode, response))
			return;
		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();
		int type = response.getResponseEvent();
		if (response instanceof TravelResponse) {
			switch (type) {
			case TravelResponse.FAVORITES:
				if (responseCode.equals("")) {
					// Parsing runs off the main thread, and the task merges into a copy of mList
					// that replaces it on the main thread.
					new JsonParseTask(new ArrayList<Travel4Json>(mList)).execute((TravelResponse)response);
				}
				break;
			default:
				break;
			}
		}
		dismissProgressBar();
	}

	/**
	 * Appends addList after the existing items when getAddType returns 4, and otherwise puts it in
	 * front of them.
	 */
	private void addMore(List<Travel4Json> addList) {
		int type = Travel4JsonData.getAddType(addList, mList);
		if (type == 4) {
			mList.addAll(mList.size(), addList);
		} else {
			mList.addAll(0, addList);
		}
	}

	/**
	 * Sorts ascending only when mode is 9; any other mode leaves the list unchanged.
	 */
	private void sort(List<Travel4Json> list, int mode) {
		if (mode == 9) {
			Travel4JsonData.sortTravel(list, BaseData.ORDER_ASC);
		}
	}

	private TravelParameters getTravelParams(int offset) {
		TravelParameters parameters = new TravelParameters();
		parameters.owner_uid = PrefFactory.getUserPref().getUserId();
		if (offset == -1)
			parameters.offset = "0";
		else
			parameters.offset = offset+"";
		
		// The limit covers everything already held plus one page: with a PAGE_SIZE of 10 and 20
		// items in mList, limit is "30".
		parameters.limit = (AppConfig.PAGE_SIZE + mList.size()) + "";
		return parameters;
	}
	
	@Override
	public void onRefresh() {
		// Refresh restarts at offset 0 but asks for as many items as are held plus a page.
		mTravelMananer.favorites_travels(getTravelParams(-1), TravelFavorityFragment.class.getName());
	}

	@Override
	public void onLoadMore() {
		// Load-more uses the number of items already held as its offset.
		mTravelMananer.favorites_travels(getTravelParams(mList.size()), TravelFavorityFragment.class.getName());
	}

	/**
	 * Works only on its own list, the copy of mList made by the caller, so the background steps
	 * never touch mList.
	 */
	class JsonParseTask extends AsyncTask<TravelResponse, Void, List<Travel4Json>> {

		private List<Travel4Json> list;

		private JsonParseTask(List<Travel4Json> list) {
			this.list = list;
		}

		@Override
		protected List<Travel4Json> doInBackground(TravelResponse... params) {
			JSONArray array = null;
			try {
				// If the array can't be read, the exception is only printed and the parse yields
				// an empty list.
				array = params[0].getResponseJsonArray();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			List<Travel4Json> resultList = new ArrayList<Travel4Json>();
			if (array != null) {
				resultList = new Gson().fromJson(array.toString(), new TypeToken<List<Travel4Json>>(){}.getType());
			}

			// resultList is narrowed against the held list before merging; the return value is
			// what remains, so an empty return means nothing was added.
			resultList = Travel4JsonData.deleteTravelItem(list, resultList);

			addMore(resultList);


			LogUtils.e("resultList size :"+resultList.size());

			// The merged list, not resultList, is sorted ascending before it goes back to the main
			// thread.
			Travel4JsonData.sortTravel(list, BaseData.ORDER_ASC);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<Travel4Json> result) {
			// The toast depends on the new items only, so a reply that adds nothing shows it even
			// when mList is not empty.
			if ((result == null) || (result.size() == 0)) {
				showToast("没有新数据了");
			}

			// The merged and sorted copy replaces mList here, on the main thread.
			mList = list;
			
			// Either the no-data frame or the list is visible, never both.
			if (mList.size() == 0) {
				mFramNoData.setVisibility(View.VISIBLE);
				mXListView.setVisibility(View.GONE);

			} else {
				mXListView.setVisibility(View.VISIBLE);
				mFramNoData.setVisibility(View.GONE);
			}
			
			LogUtils.e("mList size :"+mList.size());
			adapter.setAdapter(mList);
			
			mXListView.stopRefresh();
			mXListView.stopLoadMore();		
		}

		private void addMore(List<Travel4Json> addList) {
			int type = Travel4JsonData.getAddType(addList, list);
			if (type == 4) {
				list.addAll(list.size(), addList);
			} else {
				list.addAll(0, addList);
			}
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is skipped and each later position maps to mList index position-1; the
			// item travels in the bundle under "travel".
			if(position>0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("travel", mList.get(position-1));
				bundle.putInt("show_mode", IndicatorFragmentActivity.TOP_TRANSLUCENCE_INDICATOR);
				bundle.putInt("nav", 10);
				jumpToPage(TravelDetailActivity.class, bundle, false, 0);
			}
		}
	};
}
