/*
 * Base for the period ranking fragments. onCreate fetches the shared TravelMananer, onCreateView
 * builds an XListView bound to a RankAdapter over mList, and item clicks open the chosen user's
 * profile. Subclasses send the requests and fill mList; getOffset turns a period name into the
 * number they add to HandlerManager.RANK.
 */
package cn.evritor.qiyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.RankAdapter;
import cn.evritor.qiyu.gson.entity.RankJson;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.TravelMananer;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment{
	
	/**
	 * Load-type codes that subclasses pass with rank requests and read back from the response
	 * callback values.
	 */
	public static final int LOAD_MOAR = 7;
	public static final int REFLASH = 8;
	public XListView tv_xlist_view;
	public RankAdapter mAdapter;
	public TravelMananer mTravelMananer;
	/**
	 * Starts as an empty list so the adapter has a non-null list to bind before the first
	 * response.
	 */
	public List<RankJson> mList = new ArrayList<RankJson>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTravelMananer = TravelMananer.getInstance(mContext);
	}

	public int getOffset(String flag){
		// Unknown or null flags fall back to 1, the same as "week".
		int offset = 1;
		if("week".equals(flag)){
			offset = 1;
		}else if("month".equals(flag)){
			offset = 2;
		}else if("all".equals(flag)){
			offset = 3;
		}
		return offset;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_rank_base, container, false);
		tv_xlist_view = (XListView)mMainView.findViewById(R.id.yj_list_view);
		mAdapter = new RankAdapter(mContext, mImageLoader);
		tv_xlist_view.setAdapter(mAdapter);
		// Pull-up loading is enabled, so the list can ask for further pages as well as refreshes.
		tv_xlist_view.setPullLoadEnable(true);
		tv_xlist_view.setXListViewListener(this);
		tv_xlist_view.setOnItemClickListener(this);
		tv_xlist_view.setFooterDividersEnabled(true);
		tv_xlist_view.setHeadTextColor(getResources().getColor(R.color.tab_text_origin_color));
		tv_xlist_view.setHeaderViewBackgroundColor(getResources().getColor(R.color.qiyu_basic_gray_1));
		mAdapter.setAdapter(mList);
		return mMainView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Travel4Json travel = new Travel4Json();
		Travel4Json.Owner owner = new Travel4Json.Owner();
		travel.owner = owner;
		// Positions above 0 are shifted down by one, so position 3 reads mList index 2, and
		// positions 0 and 1 both read index 0.
		if(position ==0){
			owner.id = mList.get(position).id;
		}else{
			owner.id = mList.get(position - 1).id;
		}
		Bundle bundle = new Bundle();
		// Only the owner id is filled in; CheckUserInfoActivity receives the object under the
		// "userdata" key.
		bundle.putSerializable("userdata", travel);
		jumpToPage(CheckUserInfoActivity.class, bundle, false, 0);
	}
}
