/*
 * Lists message notices of four kinds and opens a different screen for each, marking the tapped
 * notice read. A long press asks for confirmation and then deletes the notice. Every ChartManager
 * call here passes the GET_MESSAGE_NOTICE key, and DataHandler swaps in each list that comes back.
 * Received-message events from EventBus take the same route after the message is saved. The
 * handler and the EventBus subscription both live from onCreate to onDestroy, so a hidden screen
 * still gets updates.
 */
package cn.evritor.qiyu.ui.chart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.MessageNoticeAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.MessageNotice;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.eventbus.MessageEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.listener.OnAlertDialogListener;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.ytx.ui.chatting.ChattingActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the conversation/notice list. Data comes back asynchronously through the handler
 * registered under key GET_MESSAGE_NOTICE, and the list is reloaded on every resume.
 */
public class MessageNoticeActivity extends BaseActivity {

	/**
	 * Static flag that other classes can read; it is true only between this screen's onResume and
	 * its next onPause or onDestroy.
	 */
	public static boolean isForeground = false;

	private MessageNoticeAdapter mAdapter;

	/**
	 * Rows are looked up here by their tapped position, so this must be the same list the adapter
	 * shows.
	 */
	private List<MessageNotice> mList = new ArrayList<MessageNotice>();

	private ChartManager mChartManager;
	private DataHandler mHandler;
	@ViewInject(R.id.list_notice)
	private ListView list_list_notice;

	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 801:
				// A null payload keeps the old list and leaves the adapter untouched.
				if (msg.obj != null) {
					// The reference is replaced, not filled in place, and the same instance goes
					// to the adapter, so click positions and visible rows stay aligned.
					mList = (List<MessageNotice>) msg.obj;
					mAdapter.setList(mList);
				}
				break;

			default:
				break;
			}
		}
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageNotice item = mList.get(position);
			// The type string picks the destination. A notice of any other type does nothing on
			// tap and is not marked read.
			if ("system".equals(item.type)) {
				jumpToPage(MessgeQiyuActivity.class);
				//更改当前状态为已读
				mChartManager.setMessageNoticeReaded(item, HandlerManager.GET_MESSAGE_NOTICE);
			} else if ("chart".equals(item.type)) {
				// 启动聊天界面
				Intent intent = new Intent();
				// The chat screen gets the notice's item_id as the recipient, plus its title and
				// icon for display.
				intent.putExtra("recipients", item.item_id);
				intent.putExtra("contact_user", item.title);
				intent.putExtra("contact_icon", item.icon);
				intent.setClass(MessageNoticeActivity.this.mContext, ChattingActivity.class);
				mContext.startActivity(intent);
				//更改当前状态为已读
				mChartManager.setMessageNoticeReaded(item, HandlerManager.GET_MESSAGE_NOTICE);
			} else if ("dynamic".equals(item.type)) {
				jumpToPage(MessageDynamicActivity.class);
				//更改当前状态为已读
				mChartManager.setMessageNoticeReaded(item, HandlerManager.GET_MESSAGE_NOTICE);
			} else if ("like".equals(item.type)) {
				jumpToPage(MessageLikeActivity.class);
				//更改当前状态为已读
				mChartManager.setMessageNoticeReaded(item, HandlerManager.GET_MESSAGE_NOTICE);
			}
		}
	};
	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final MessageNotice item = mList.get(position);
			UIHelper.showAlertDailog("确认删除", "删除此聊天记录", mContext, new OnAlertDialogListener() {

				@Override
				public void confirm() {
					// After deleting, the list is reloaded through key GET_MESSAGE_NOTICE so the
					// handler redraws it without the removed row.
					mChartManager.deleteMessageNotice(item, HandlerManager.GET_MESSAGE_NOTICE);
					mChartManager.getMessageNotices(HandlerManager.GET_MESSAGE_NOTICE);
				}

				@Override
				public void cancel() {

				}
			});
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// list_list_notice is never assigned in this class and is used right after super.onCreate,
		// so it depends on the ViewInject injection. The layout is set first so that the views
		// exist.
		setContentView(R.layout.activity_chart_notice);
		EventBus.getDefault().register(this);

		super.onCreate(savedInstanceState);

		mChartManager = ChartManager.getInstance(mContext);
		mHandler = new DataHandler();
		// The handler stays registered while the screen is paused, so results that arrive in the
		// background still update the list.
		HandlerManager.registerHandler(HandlerManager.GET_MESSAGE_NOTICE, mHandler);

		mAdapter = new MessageNoticeAdapter(mContext);
		list_list_notice.setAdapter(mAdapter);

		list_list_notice.setOnItemClickListener(onItemClickListener);
		list_list_notice.setOnItemLongClickListener(onItemLongClickListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// The list is requested on every resume, so read flags and deletions made elsewhere show
		// up on return.
		mChartManager.getMessageNotices(HandlerManager.GET_MESSAGE_NOTICE);

	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// The back button is hidden, and the second title-bar action becomes a Contacts entry.
		mBack.setVisibility(View.GONE);

		mServiceTitle.setText("聊天");
		mXFunc2.setText("联系人");
		mXFunc2.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		mXFunc2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.makeToast(mContext, "联系人");
				Intent i = new Intent();
				i.setClass(MessageNoticeActivity.this, ChatContacActivity.class);
				// The contacts screen is told which indicator style to use through the show_mode
				// extra.
				i.putExtra("show_mode", IndicatorFragmentActivity.TOP_TOPLINE_INDICATOR);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onDestroy() {
		isForeground = false;
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removes the GET_MESSAGE_NOTICE handler so later results are not delivered to this
		// destroyed screen.
		HandlerManager.unregisterHandler(HandlerManager.GET_MESSAGE_NOTICE, mHandler);
	}

	public void onEvent(MessageEvent event) {

		// Only received-message events are handled. The message is stored and the refreshed notice
		// list then arrives through key GET_MESSAGE_NOTICE.
		if (EventBusCode.MESSAGE_RECEIVE.equals(event.mOption)) {
			// The payload is read from valueMap under "data" with an unchecked cast. Any other
			// type there throws ClassCastException.
			QiyuMessage messageDB = (QiyuMessage) event.valueMap.get("data");
			mChartManager.saveMssageAndGetNotice(messageDB, HandlerManager.GET_MESSAGE_NOTICE);
		}
	}
}
