/*
 * Lists the user's own routes with the list and adapter helpers inherited from
 * FunctionBaseFragment. The route request goes out in onActivityCreated and again on
 * pull-to-refresh. The manager callback and the RouteHander under HANDLER_GET_MY_ROUTE are
 * registered only between onResume and onPause. Results arrive as message 213 and are passed to
 * refreshAdapter.
 */
package cn.evritor.qiyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evritor.qiyu.aidl.Route;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.QiyuResponse;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 
 * 我的路线
 *
 */
public class MyRouteFragment extends FunctionBaseFragment {

	private RouteHander mHandler;
	public MyRouteFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that it exists before onResume registers it.
		mHandler = new RouteHander();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mFunctionManger.getRoute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mFunctionManger.registerCallback(this,getActivity());
		HandlerManager.registerHandler(HandlerManager.HANDLER_GET_MY_ROUTE, mHandler);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mFunctionManger.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.HANDLER_GET_MY_ROUTE, mHandler);
	}
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		super.handleEvent(resultCode, response);
	}

	@Override
	public void onRefresh() {
		mFunctionManger.getRoute();
	}
	
	private class RouteHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the refresh indicator for every message, whatever its what value, before the
			// list is checked.
			mXListView.stopRefresh();
			int what = msg.what;
			@SuppressWarnings("unchecked")
			List<Route> list = (List<Route>)msg.obj;
			switch(what){
			case 213:
				// A null list leaves the current rows in place.
				if(list!=null){
					LogUtils.i(" Get my route " + list.toString());
					refreshAdapter(list);
				}
				break;
			}
		}
	}
}
