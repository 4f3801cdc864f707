/*
 * Gives travel-list fragments a shared list, adapter and manager. onCreate gets the manager and
 * builds a TravelJsonAdapter from BaseFragment's context, image loader and options. onCreateView
 * then attaches that adapter to the base class's list view and looks up the no-data view.
 */
package cn.evritor.qiyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelJsonAdapter;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.TravelMananer;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记列表 Fragment 基类
 */
public class TravelBaseFragment extends BaseFragment {

	protected List<Travel4Json> mList = new ArrayList<Travel4Json>();
	protected TravelJsonAdapter adapter;
	protected View mFramNoData;
	protected TravelMananer mTravelMananer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTravelMananer = TravelMananer.getInstance(mContext);
		// Made once per fragment, so it outlives view recreation and is simply attached again in
		// onCreateView.
		adapter = new TravelJsonAdapter(mContext, mImageLoader, options);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come first: mFramNoData is found inside this view, and mXListView is used only
		// after the base class has built it.
		mMainView = super.onCreateView(inflater, container, savedInstanceState);
		mFramNoData = mMainView.findViewById(R.id.l_no_data);
		mXListView.setAdapter(adapter);
		return mMainView;
	}
}
