/*
 * Shows "system" messages in an XListView that loads 20 rows at a time through pull-to-load, with
 * pull-to-refresh turned off. Each resume empties mList, registers DataHandler under
 * GET_MESSAGE_QIYU and requests the first page. Each load-more request starts at the number of
 * rows already held. DataHandler appends every page that arrives and hands the whole list to the
 * adapter. Taps and long presses on rows do nothing.
 */
package cn.evritor.qiyu.ui.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.MessageQiyuAdapter;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.view.XListView;

import java.util.List;

public class MessgeQiyuActivity extends MessageBaseActivity implements XListView.IXListViewListener {

	protected XListView list_notice;

	private MessageQiyuAdapter mAdapter;

	private DataHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list_notice = (XListView) findViewById(R.id.list_notice);
		mHandler = new DataHandler();
		mAdapter = new MessageQiyuAdapter(mContext);
		list_notice.setAdapter(mAdapter);

		list_notice.setDivider(mContext.getResources().getDrawable(R.color.transparent));
		list_notice.setDividerHeight(0);
		list_notice.setOnItemClickListener(onItemClickListener);
		list_notice.setOnItemLongClickListener(onItemLongClickListener);

		list_notice.setPullLoadEnable(true);
		list_notice.setPullRefreshEnable(false);
		list_notice.setXListViewListener(this);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
	protected void onResume() {
		super.onResume();
		// Clearing first means returning to this screen reloads from offset 0 instead of appending
		// the same rows again.
		mList.clear();
		HandlerManager.registerHandler(HandlerManager.GET_MESSAGE_QIYU, mHandler);
		mChartManager.getMessageByType(HandlerManager.GET_MESSAGE_QIYU, null, 0, 20, "system");

	}

	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 802:
				// Loading is stopped before the null check, so the footer leaves its loading state
				// even when nothing came back.
				list_notice.stopLoadMore();
				if (msg.obj != null) {
					mList.addAll((List) msg.obj);
					// The check uses the size of the page just received. Any page shorter than
					// 20, e.g. 8 on the first or 5 on the second, hides the footer.
					if (((List) msg.obj).size() < 20) {
						list_notice.getmFooterView().setVisibility(View.GONE);
					}
				}
				mAdapter.setList(mList);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(HandlerManager.GET_MESSAGE_QIYU, mHandler);

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The offset is the count already loaded. With two full pages held (40 rows), the next
		// request asks for 20 rows starting at 40.
		mChartManager.getMessageByType(HandlerManager.GET_MESSAGE_QIYU, null, mList.size(), 20, "system");
	}
}
