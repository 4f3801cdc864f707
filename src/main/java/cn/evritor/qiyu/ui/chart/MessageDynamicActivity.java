/*
 * Lists "dynamic" notifications of the comment and entrant kinds, fetched from ChartManager 20 at
 * a time. Replies come back to DataHandler as what 802, and each page is appended to mList before
 * the adapter is refreshed. Every resume clears the list and fetches again from offset 0. Reaching
 * the footer asks for the next page, starting at the current count. Tapping a row opens the
 * activity page or travel page it points to.
 */
package cn.evritor.qiyu.ui.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.MessageDynamicAdapter;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.ui.function.FunctionDetailActivity;
import cn.evritor.qiyu.ui.travel.TravelByUidActivity;
import cn.evritor.qiyu.view.XListView;

import java.util.List;

public class MessageDynamicActivity extends MessageBaseActivity implements XListView.IXListViewListener{
	
	private MessageDynamicAdapter mAdapter;
	
	private DataHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list_notice=(XListView) findViewById(R.id.list_notice);
		mHandler=new DataHandler();
		mAdapter=new MessageDynamicAdapter(mContext);
		list_notice.setAdapter(mAdapter);
		list_notice.setOnItemClickListener(onItemClickListener);
		list_notice.setOnItemLongClickListener(onItemLongClickListener);
		// Only loading more is enabled. onRefresh does nothing.
		list_notice.setPullLoadEnable(true);
		list_notice.setPullRefreshEnable(false);
		list_notice.setXListViewListener(this);
	}
	
	@Override protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("动态通知");
		 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first means that returning to this screen does not append a second copy of the
		// first page.
		mList.clear();
		mAdapter.setList(mList);
		// The handler is registered only between resume and stop. Replies under key
		// GET_MESSAGE_DYNAMIC that arrive after onStop reach no handler.
		HandlerManager.registerHandler(HandlerManager.GET_MESSAGE_DYNAMIC, mHandler);
		mChartManager.getMessageByType(HandlerManager.GET_MESSAGE_DYNAMIC, "dynamic", 0, 20,"comment","entrant");
	}
	
	@Override protected void onStop() {
		super.onStop();
		HandlerManager.unregisterHandler(HandlerManager.GET_MESSAGE_DYNAMIC, mHandler);
	}
	
	class DataHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 802:
				// The footer's loading state is stopped even when the reply carries no list.
				list_notice.stopLoadMore();
				if(msg.obj!=null){
					List<QiyuMessage> page = (List<QiyuMessage>) msg.obj;
					mList.addAll(page);
					// A page shorter than 20 items means there is no more data, so the
					// load-more footer is hidden.
					if(page.size()<20){
						list_notice.getmFooterView().setVisibility(View.GONE);;
					}
				}
				mAdapter.setList(mList);
				break;
			}
		}

	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The code takes position 1 as the first message, so position 0 is never a message row
			// here.
			QiyuMessage item = mList.get(position - 1);
			// Endpoint "activity" opens FunctionDetailActivity with a Funciton that has only its
			// id set. "travel" opens TravelByUidActivity with item_id as owner_uid. Any other
			// endpoint does nothing.
			if("activity".equals(item.endpoint)){
				Funciton function=new Funciton();
				Bundle data=new Bundle();
				function.id=item.item_id;
				data.putSerializable("function", function);
				jumpToPage(FunctionDetailActivity.class, data);
			}else if ("travel".equals(item.endpoint)){
				Bundle data=new Bundle();
				data.putSerializable("owner_uid", item.item_id);
				jumpToPage(TravelByUidActivity.class, data);
			}
			
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long press unconsumed.
			return false;
		}

	};

	@Override
	public void onRefresh() {
		
	};

	@Override
	public void onLoadMore() {
		// The offset is the number of items already held. For example, after a full first page of
		// 20, the request asks for 20 more from offset 20.
		mChartManager.getMessageByType(HandlerManager.GET_MESSAGE_DYNAMIC, "dynamic",mList.size(), 20,"comment","entrant");
	}

}
