/*
 * Base fragment that shows a list of Route records, one row each with distance, creation time,
 * route name and a thumbnail loaded from a local file. onAttach takes the context and the
 * FunctionManager instance, and onDetach unregisters this fragment from that manager. onCreateView
 * inflates the layout and calls refreshAdapter with the current mList. refreshAdapter is
 * protected, so subclasses can call it again with new data. The list view, main view, context and
 * image options are inherited fields that this class sets or reads.
 */
package cn.evritor.qiyu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.manager.FunctionManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 功能基类*/
@SuppressLint("ViewHolder")
public class FunctionBaseFragment extends BaseFragment implements XListView.IXListViewListener, QiyuListener{

	/** 控制器管理类*/
	protected FunctionManager mFunctionManger;
	/** 当前Fragment对应的功能*/
	protected Funciton mFunction;
	/** 数据源*/
	protected List<Route> mList;
	private RecordesAdapter adapter; 
	protected Message mMessage;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is set here because RecordesAdapter.getView uses it to get the LayoutInflater.
		mContext = getActivity();
		mFunctionManger = FunctionManager.getInstance(mContext);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i(" - onResume()");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Runs on detach, so no FunctionManager callback reaches this fragment once it has left
		// its activity.
		mFunctionManger.unregisterCallback(this);
		LogUtils.i(" - onDetach()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_my_route, container, false);
		mXListView = (XListView)mMainView.findViewById(R.id.l_fragment_base_xList);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
			
		});
		
		// mList may still be null here; getCount then returns 0, so the list shows no rows.
		refreshAdapter(mList);
		return mMainView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 刷新适配器 */
	protected void refreshAdapter(List<Route> listItems) {
		
		LogUtils.i(" -refreshAdapter() ");
		// The field now points at the caller's list, so later changes to that list show after the
		// next notify.
		mList = listItems;
		// The first call creates the adapter; it is attached whenever the list view has none.
		if(adapter == null || mXListView.getAdapter() == null){
			if(adapter == null) adapter = new RecordesAdapter(mList);
			mXListView.setAdapter(adapter);
		}
		else{
			// Once set, the list view returns a HeaderViewListAdapter wrapped around ours, so the
			// adapter is unwrapped before it is notified.
			HeaderViewListAdapter ha = (HeaderViewListAdapter)mXListView.getAdapter();
			((RecordesAdapter)ha.getWrappedAdapter()).notifyDataSetChanged();
		}
		// This runs on every path: it points the adapter at the new list and notifies it again.
		adapter.setAdapter(mList);
	}
	
	protected class RecordesAdapter extends BaseAdapter {

		private List<Route> routeList;
		protected ImageLoader mImageLoader = ImageLoader.getInstance();
		
 		public RecordesAdapter(List<Route> list)
		{
			routeList = list;	
		}
 		
		public void setAdapter(List<Route> mListItems) {
			routeList = mListItems;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//获得系统提供的LayoutInflater
			LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused, which is why
			// ViewHolder lint is suppressed on the class.
			View rowView = inflater.inflate(R.layout.records_row, parent, false);
			
			TextView mDescription = (TextView) rowView
					.findViewById(R.id.description);
			TextView mCostTime = (TextView) rowView
					.findViewById(R.id.cost_time);
			TextView mDistance = (TextView) rowView
					.findViewById(R.id.distance);
			ImageView mCamerShort = (ImageView) rowView
					.findViewById(R.id.im_camershort);
			
			mDistance.setText(routeList.get(position).distance);
			String costTime = routeList.get(position).creat_time;
			mCostTime.setText(costTime);
			String description = routeList.get(position).route_name;
			mDescription.setText(description);

			mImageLoader.displayImage("file://"+routeList.get(position).thumbnail, mCamerShort, options);
			
			return rowView;
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows; otherwise the count equals the list size.
			return routeList != null && routeList.size()>0 ? routeList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}

	public void setFunction(Funciton function){
	}
}
