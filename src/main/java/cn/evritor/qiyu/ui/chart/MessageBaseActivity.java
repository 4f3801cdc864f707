/*
 * Base for the message-list screens. It sets the shared list layout and gets the ChartManager.
 * Subclasses look up list_notice themselves and fill mList from the replies they receive.
 */
package cn.evritor.qiyu.ui.chart;

import android.os.Bundle;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.QiyuMessage;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MessageBaseActivity extends BaseActivity{
	/**
	 * Left null here. Each subclass assigns it after calling super.onCreate.
	 */
	protected XListView	list_notice;

	protected List<QiyuMessage> mList = new ArrayList<QiyuMessage>();
	
	protected ChartManager	mChartManager;
	
	@Override protected void onCreate( Bundle savedInstanceState ) {
		setContentView( R.layout.activity_message_notice_list_view );
		super.onCreate( savedInstanceState );
		mChartManager = ChartManager.getInstance( mContext );
	}
	
}
