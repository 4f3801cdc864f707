/*
 * Lists travel records kept on the device that have not been uploaded yet, and lets the title-bar
 * button start an upload. Each page request to mTravelMananer names the MY_LOCAL_TRAVEL_ACTIVIRY
 * key, and the replies arrive as messages on DataHandler. Message 216 carries a page of Travel
 * items that is appended to mList, and message 317 carries the pending count. When an upload posts
 * HTTP_UPLOAD_TRAVELS_END, the list is emptied and the count asked for again. A positive count
 * reloads the list from offset 0, and zero closes the screen. The handler and EventBus
 * registrations made in onCreate are removed in onDestroy.
 */
package cn.evritor.qiyu.ui.travel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelAdapter;
import cn.evritor.qiyu.aidl.Travel;
import cn.evritor.qiyu.config.AppConfig;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.data.TravelData;
import cn.evritor.qiyu.eventbus.HttpEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.util.UpLoadTravelUtil;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 未上传的游记
 */
public class MyLocalTravelActivity extends TravelBaseActivity implements
		XListView.IXListViewListener {

	public final static int TRAVEL_UNDONE = 0; // 等待完成
	public final static int TRAVEL_DONE = 1; // 完成
	public final static int TRAVEL_FAVORITY = 2; // 收藏
	public final static int TRAVEL_UNUPOLOAD = 3; // 未上传
	public final static int CREATE_ROUTE = 3; // 创建路线

	@ViewInject(R.id.list_records)
	private XListView list_records;

	private TravelAdapter mAdapter;
	
	private List<Travel> mList = new ArrayList<Travel>();
	
	@ViewInject(R.id.tv_un_upload_num)
	private TextView tv_un_upload_num;

	@ViewInject(R.id.r_un_upload)
	private RelativeLayout r_un_upload;
	
	private DataHandler mHandler;

	public MyLocalTravelActivity() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view work the base class does in
		// onCreate already finds this layout; the injected views are first used in initOncreate,
		// which runs after it.
		setContentView(R.layout.activity_my_travel);
		super.onCreate(savedInstanceState);
		
		initOncreate();
		
		// First page request: the offset is mList.size(), which is 0 at this point, and the reply
		// is handled by DataHandler.
		mTravelMananer
				.getUnuploadRidingDatas(mList.size(), AppConfig.PAGE_SIZE, HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY);
	}
	
	private void initOncreate(){
		mHandler = new DataHandler();
		EventBus.getDefault().register(this);
		// Registered under the same key MY_LOCAL_TRAVEL_ACTIVIRY that the requests name, and
		// removed with that key in onDestroy.
		HandlerManager.registerHandler(HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY, mHandler);
		mAdapter = new TravelAdapter(mContext, this.mImageLoader, this.mOptions);
		mAdapter.setLocal(true);
		// The adapter is bound to mList here, and setAdapter is called again after every change to
		// the list.
		mAdapter.setAdapter(mList);
		list_records.setAdapter(mAdapter);
		list_records.setOnItemClickListener(onItemClickListener);
		list_records.setPullLoadEnable(true);
		list_records.setXListViewListener(this);
		// Pull-to-refresh is off, which is why onRefresh is empty; only load-more paging is used
		// on this screen.
		list_records.setPullRefreshEnable(false);
		list_records.setFooterDividersEnabled(true);

		r_un_upload.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(
				HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY, mHandler);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("本地游记");
		mXFunc.setVisibility(View.VISIBLE);
		mXFunc.setImageDrawable(mContext.getResources().getDrawable(R.drawable.un_upload_icon_big_red));
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		mXFunc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A getAPNType result of -1 is treated as no connection and only shows a toast;
				// otherwise an upload starts unless the shared UpLoadTravelUtil instance reports
				// that one is already running.
				if(QiyuUtil.getAPNType(mContext) != -1){
					UpLoadTravelUtil upload = UpLoadTravelUtil.getInstance();
					if(!upload.isUploading)
						upload.uploadData();
					else
					{
						UIHelper.makeToast(mContext, "正在上传中");
					}	
				}else{
					UIHelper.makeToast(mContext, "网络不给力");
				}
			}
		});
	}
	
	public void onEvent(HttpEvent event){
		if(event!=null && EventBusCode.HTTP_UPLOAD_TRAVELS_START.equals(event.mOption))
		{
			runOnUiThread(new Runnable() {
				public void run() {
					showProgressDialog();		
				}
			});
			
		}
		if(event!=null && EventBusCode.HTTP_UPLOAD_TRAVELS_END.equals(event.mOption))
		{
			runOnUiThread(new Runnable() {
				public void run() {
					dismissProgressBar();
					// The list is cleared before the count is requested, so the 317 reply pages
					// again from an empty list instead of appending to rows that may already be
					// uploaded.
					mList.clear();
					mAdapter.setAdapter(mList);
					mTravelMananer.getUnuploadRidingDatasCount(HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY);
				}
			});
		}
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		 // The offset is the number of rows already loaded, so after two full pages it is 2 ×
		 // PAGE_SIZE and the next page continues from there.
		 mTravelMananer.getUnuploadRidingDatas(mList.size(), AppConfig.PAGE_SIZE, HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
	}
	
	private final int SEND_GET_LOCALDATA = 1;
	
	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func:
				Bundle bundle = new Bundle();
				bundle.putString("ACITIVITY", MyLocalTravelActivity.class.getName());
				jumpToPage(CreatRouteActivity.class, bundle, true, CREATE_ROUTE, false);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 of the list view is skipped and the other rows shift by one, so list position
			// 1 opens mList item 0.
			if (position > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("travel", TravelData
						.getTravel4Json(mList.get(position-1)));

				// 显示层，透明效果
				bundle.putInt("show_mode",
						IndicatorFragmentActivity.TOP_TRANSLUCENCE_INDICATOR);
				bundle.putInt("nav", 10);
				bundle.putInt("travel_local_data", mList.get(position-1).id);
				bundle.putBoolean("isLocalTravel", true);

				jumpToPage(TravelDetailActivity.class,
						bundle, false);
			}
		}
	};
	class DataHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 216: // 本地游记数据
				list_records.stopLoadMore();
				list_records.stopRefresh();
			    // Pages are appended in the order they arrive; a null page still stops the footer
			    // spinners and rebinds the adapter.
			    List<Travel> list = (List<Travel>) msg.obj;   
            	if(list!=null)
            	{
            		mList.addAll(list);
            	}
            	mAdapter.setAdapter(mList);
				break;
			case 317: // 未上传记录数
			    long unUploadcount = (Long) msg.obj;
			    // For a positive count, mList is swapped for a new empty list and the first page
			    // is fetched at offset 0, and the 216 reply then rebinds the adapter; a count of
			    // zero means nothing is left to upload, so the screen closes.
			    if(unUploadcount>0)
			    {
                	mList = new ArrayList<Travel>();
                	mTravelMananer
					.getUnuploadRidingDatas(0, AppConfig.PAGE_SIZE, HandlerManager.MY_LOCAL_TRAVEL_ACTIVIRY);
			    }
			    else
			    {
			    	finish();
			    }
			    break;
			}
			super.handleMessage(msg);
		}
	}

}
