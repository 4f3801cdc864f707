/*
 * Shows this user's travel list fetched from the server, with a banner for records that are still
 * waiting to upload. When a connection is present, onCreate requests the first page, and the reply
 * reaches handleEvent, which passes the JSON to mTravelMananer.getTravelFromJson2Show and caches
 * it. When there is no connection, the cached JSON is shown instead. The resulting list and the
 * pending-record count come back as DataHandler messages 612 and 317, which rebuild the list,
 * switch the empty view and may start an automatic upload. Upload start and end, deletion, comment
 * and like events arrive over EventBus and are applied on the main thread.
 */
package cn.evritor.qiyu.ui.travel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.TravelJsonAdapter;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.entity.Comments;
import cn.evritor.qiyu.eventbus.HttpEvent;
import cn.evritor.qiyu.eventbus.TravelEvent;
import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.response.TravelResponse;
import cn.evritor.qiyu.ui.function.CreatRouteActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UpLoadTravelUtil;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 我的游记
 */
public class MyTravelActivity extends TravelBaseActivity implements
		XListView.IXListViewListener {
	public final static int TRAVEL_UNDONE = 0; // 等待完成
	public final static int TRAVEL_DONE = 1; // 完成
	public final static int TRAVEL_FAVORITY = 2; // 收藏
	public final static int TRAVEL_UNUPOLOAD = 3; // 未上传
	public final static int CREATE_ROUTE = 4; // 创建路线
	/**
	 * STRAT_UPLOAD and END_UPLOAD also serve as DataHandler message codes, sent from
	 * onEvent(HttpEvent).
	 */
	public final static int STRAT_UPLOAD = 5;
	public final static int END_UPLOAD = 6;
	/**
	 * LOAD_MOAR and REFLASH are the load type sent with each travels request and read back as
	 * "type" in handleEvent.
	 */
	public final static int LOAD_MOAR = 7;
	public final static int REFLASH = 8;

	@ViewInject(R.id.list_records)
	private XListView list_records;
	@ViewInject(R.id.f_no_data)
	private FrameLayout fr_no_date;
	
    @ViewInject(R.id.img_upload)
    private ImageView  img_upload;
	
	@ViewInject(R.id.img_add_first)
    private ImageView  img_add_first;

	private TravelJsonAdapter mAdapter;
	private List<Travel4Json> mList = new ArrayList<Travel4Json>();
	
	@ViewInject(R.id.tv_un_upload_num)
	private TextView tv_un_upload_num;

	@ViewInject(R.id.r_un_upload)
	private RelativeLayout r_un_upload;
	
	/**
	 * Holds the last pending count from message 317, so the STRAT_UPLOAD banner can repeat it.
	 */
	private long unUploadcount;
	/**
	 * Counts the automatic uploads still allowed. onStart resets it to 1, and each automatic start
	 * in message 317 lowers it, so at most one automatic upload happens per start of the screen.
	 */
	private int uploadMaxCount = 1;
	public MyTravelActivity() {
	    
	}

	/**
	 * The handler is built at field initialisation and holds this activity only through a
	 * WeakReference.
	 */
	private final DataHandler mHandler = new DataHandler(this);
	/**
	 * Index into mList of the last row opened, or -1 before any tap; the comment and like events
	 * write their counts into this row.
	 */
	private int selectedPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_travel);
		super.onCreate(savedInstanceState);

		initOncreate();
		// A getAPNType result of -1 is treated as offline, and the last cached server JSON is
		// shown with REFLASH instead of sending a request.
		if(QiyuUtil.getAPNType(mContext) != -1)
		{
		
	     // The request is tagged with this class name, which is the same name passed to
	     // registerCallback, so the reply comes to handleEvent, and handleEvent also dismisses
	     // this dialog.
	     mTravelMananer.travels(mTravelMananer.getTravelParams(""),LOAD_MOAR, MyTravelActivity.class.getName());	
	     showProgressDialog();
		}
		else
		  mTravelMananer.getTravelFromJson2Show(PrefFactory.getGpsPref().getTravelCache(), mList, REFLASH, HandlerManager.MY_TRAVEL_ACTIVIRY, 216, 135, END_UPLOAD, TRAVEL_FAVORITY, TRAVEL_DONE);
	}

	private void initOncreate() {
		mTravelMananer.registerCallback(this, MyTravelActivity.class.getName());
		HandlerManager.registerHandler(HandlerManager.MY_TRAVEL_ACTIVIRY, mHandler);
		EventBus.getDefault().register(this);
		mAdapter = new TravelJsonAdapter(mContext, mImageLoader, mOptions);
		mAdapter.setAdapter(mList);
		list_records.setAdapter(mAdapter);
		list_records.setOnItemClickListener(onItemClickListener);
		list_records.setPullLoadEnable(true);
		list_records.setXListViewListener(this);
		list_records.setPullRefreshEnable(true);
		list_records.setFooterDividersEnabled(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resetting here, before the count request in onResume, lets each return to the front try
		// one automatic upload again.
		uploadMaxCount = 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The count is requested on every resume, so the banner and the automatic upload are
		// checked again each time; the answer is message 317.
		mTravelMananer.getUnuploadRidingDatasCount(HandlerManager.MY_TRAVEL_ACTIVIRY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTravelMananer.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.MY_TRAVEL_ACTIVIRY, mHandler);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("我的游记");

	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
	}
	@OnClick(R.id.r_un_upload)
	private void go2UnUpload(View v){
	    UpLoadTravelUtil upload = UpLoadTravelUtil.getInstance();
	    // While an upload is running, a tap on the banner does nothing.
	    if(!upload.isUploading){
	        jumpToPage(MyLocalTravelActivity.class);
	    }
	}

	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func:
				Bundle bundle = new Bundle();
				bundle.putString("ACITIVITY", MyTravelActivity.class.getName());
				jumpToPage(CreatRouteActivity.class, bundle, true, CREATE_ROUTE, false);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position > 0) {
				// The shift by one matches the skipped row 0, and the stored index is later used
				// by the comment and like events.
				selectedPostion = position - 1;

				Bundle bundle = new Bundle();
				bundle.putSerializable("travel",
						  (Serializable) mList.get(position - 1));

				// 显示层，透明效果
				bundle.putInt("show_mode",
						IndicatorFragmentActivity.TOP_TRANSLUCENCE_INDICATOR);
				bundle.putInt("nav", 10);

				jumpToPage(TravelDetailActivity.class,
						bundle, false);
			}
		}
	};

    @Override
	public void onRefresh() {
     mTravelMananer.travels(mTravelMananer.getTravelParams(""),REFLASH, MyTravelActivity.class.getName());	
	}

	@Override
	public void onLoadMore() {
		 // The cursor is date_s of the last loaded item. With an empty list it stays "", which is
		 // the same request as a refresh but tagged LOAD_MOAR.
		 String date = "";
		 if(mList!=null&&mList.size()>0)
			 date = mList.get(mList.size()-1).date_s;
		 mTravelMananer.travels(mTravelMananer.getTravelParams(date),LOAD_MOAR, MyTravelActivity.class.getName());	
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
	    // The spinners and the dialog are stopped before the result is checked, so they also stop
	    // when the request fails.
	    list_records.stopLoadMore();
        list_records.stopRefresh();
        dismissProgressBar();
	    if (analyzeAsyncResultCode(resultCode, response)) {

            // 确保数据正常
            JsonResponse jr = response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            if (response instanceof TravelResponse) {

                switch (type) {

                case TravelResponse.TRAVEL: // 我的游记

                    // Only an empty result code is treated as success; any other code leaves the
                    // list unchanged.
                    if (responseCode.equals("")) {
                        try {                      
                          
                          CallBackValues value = response.getCallBackValue();
                           
                          // LOAD_MOAR is the default when the callback values carry no "type", so
                          // such a reply is handled as a next page.
                          int typeLoad = LOAD_MOAR;
                          if (value != null) {
                              Object  object= value.get("type");
                              if(object!=null)
                              {
                                  typeLoad =(Integer) object;
                               }
                          }
                          LogUtils.e("typeLoad ："+typeLoad );
                     mTravelMananer.getTravelFromJson2Show(response.getResponseJsonArray().toString(), mList, typeLoad, HandlerManager.MY_TRAVEL_ACTIVIRY, 216, 135, END_UPLOAD, TRAVEL_FAVORITY, TRAVEL_DONE); //mList，type对应位于列表最前面或者最后面，
                     // The cache that onCreate reads when offline is overwritten only by a
                     // non-empty array, so an empty reply keeps the last list.
                     if(response.getResponseJsonArray()!=null&&response.getResponseJsonArray().length()>0)
                	 mTravelMananer.refreshRidingDataCache(response.getResponseJsonArray().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                   
                    break;
                }
            }
        }
	}

	private class DataHandler extends Handler {
	    WeakReference<MyTravelActivity> myTravelActivity;
	    DataHandler(MyTravelActivity activity){
	        myTravelActivity = new WeakReference<MyTravelActivity>(activity);
	    }
		@Override
		public void handleMessage(Message msg) {
		    // theClass is taken once per message, and every case below goes through it to reach
		    // the activity's fields.
		    MyTravelActivity theClass = myTravelActivity.get();
			switch (msg.what) {
			case 612: // 游记列表数据
				List<Travel4Json> list = (List<Travel4Json>) msg.obj;
				if(list!=null)
				{
					// The list in msg.obj replaces mList completely and is rebound; a null payload
					// keeps the current list, and the empty-view check below runs either way.
					theClass.mList = list;
					theClass.mAdapter.setAdapter(theClass.mList);
				}
				LogUtils.i("****************************************************");
				if(theClass.mList==null||theClass.mList.size()==0)
				{
				    theClass.img_add_first.setImageResource(R.drawable.btn_null_travel);
					theClass.fr_no_date.setVisibility(View.VISIBLE);
					theClass.list_records.setVisibility(View.GONE);
				}
				else
				{
					theClass.fr_no_date.setVisibility(View.GONE);
					theClass.list_records.setVisibility(View.VISIBLE);	
				}
				break;
			case 317: // 未上传记录数
				theClass.unUploadcount = (Long) msg.obj;
			    if(theClass.unUploadcount>0)
			    {
			    	
			    	// Any positive count shows the banner with the number; a count of zero hides
			    	// it in the else branch.
			    	theClass.r_un_upload.setVisibility(View.VISIBLE);
					String text = "共有<font color='#ffcc33'>"+theClass.unUploadcount+"</font>条未上传记录，点击上传";
					theClass.tv_un_upload_num.setText(Html.fromHtml(text));
			    	 // 自动上传
	                if(QiyuUtil.getAPNType(theClass.mContext) == 1)
	                {
	                	// An automatic upload starts only when getAPNType returns 1, no upload is
	                	// running and uploadMaxCount is above zero. If an upload is already
	                	// running, the banner switches to the uploading text and the animation.
	                	if(!UpLoadTravelUtil.getInstance().isUploading)
	                	{
	                		// After onStart sets it to 1, the first 317 reply starts an upload and
	                		// lowers it to 0; a later 317 before the next onStart only updates the
	                		// banner.
	                		if(theClass.uploadMaxCount>0)
	                		{
	                			UpLoadTravelUtil.getInstance().uploadData();	
	                			theClass.uploadMaxCount--;
	                		}
	                			
	                	}
	                	else{
                			String text1 = "正在上传<font color='#ffcc33'>"+theClass.unUploadcount+"</font>条未上传记录，请稍后";
							theClass.tv_un_upload_num.setText(Html.fromHtml(text1));
							theClass.r_un_upload.setVisibility(View.VISIBLE);
							theClass.img_upload.setImageResource(R.drawable.bg_uploading_icon);
							// This cast needs bg_uploading_icon to load as an AnimationDrawable;
							// STRAT_UPLOAD relies on the same thing.
							AnimationDrawable recordingTransition = (AnimationDrawable) theClass.img_upload.getDrawable();
							recordingTransition.start();	
                		}	
	                	
	                }
			    
			    }
			    else
			    {
			    	theClass.r_un_upload.setVisibility(View.GONE);
			    }
			    break;
			// Sent on HTTP_UPLOAD_TRAVELS_START.
			case STRAT_UPLOAD:
				String text1 = "正在上传<font color='#ffcc33'>"+theClass.unUploadcount+"</font>条未上传记录，请稍后";
				theClass.tv_un_upload_num.setText(Html.fromHtml(text1));
				theClass.r_un_upload.setVisibility(View.VISIBLE);
				theClass.img_upload.setImageResource(R.drawable.bg_uploading_icon);
				theClass.r_un_upload.setVisibility(View.VISIBLE);
				theClass.img_upload.setImageResource(R.drawable.bg_uploading_icon);
				AnimationDrawable recordingTransition = (AnimationDrawable) theClass.img_upload.getDrawable();
				recordingTransition.start();
				break;
			// Sent on HTTP_UPLOAD_TRAVELS_END. It recounts pending records and reloads the list.
			case END_UPLOAD:
			    theClass.mTravelMananer.getUnuploadRidingDatasCount(HandlerManager.MY_TRAVEL_ACTIVIRY);
			    theClass.mTravelMananer.travels(theClass.mTravelMananer.getTravelParams(""),REFLASH, MyTravelActivity.class.getName());	
				// Replacing the drawable removes the animation that STRAT_UPLOAD started.
				theClass.img_upload.setImageResource(R.drawable.qiyu_uploading_01);
				
				break;
			case 614: // 删除后刷新列表
				// The delete handler has already removed the item from mList; this case only
				// rebinds the adapter and switches the empty view.
				theClass.mAdapter.setAdapter(theClass.mList);
				LogUtils.i("****************************************************refresh*********************");
				if(theClass.mList==null||theClass.mList.size()==0)
				{
					theClass.img_add_first.setImageResource(R.drawable.btn_null_travel);
					theClass.fr_no_date.setVisibility(View.VISIBLE);
					theClass.list_records.setVisibility(View.GONE);
				}
				else
				{
					theClass.fr_no_date.setVisibility(View.GONE);
					theClass.list_records.setVisibility(View.VISIBLE);	
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void onEventAsync(final TravelEvent event) {
		if (event != null && !StringUtil.isEmpty(event.mOption)
				&& EventBusCode.TRAVEL_DELETE.equals(event.mOption) && !StringUtil.isEmpty(event.travelId)) {
		    // Runs on an EventBus background thread, so the removal is moved to the main thread
		    // and the redraw is handed to mHandler as message 614.
		    runOnUiThread(new Runnable() {
		        public void run() {
		    // The loop stops right after remove, before the for-each iterator is used again, which
		    // would otherwise throw ConcurrentModificationException; only the first item whose id
		    // matches is removed.
		    for (Travel4Json item : mList) {
		    	// 删除后刷新
                if(event.travelId.equals(item.id)){
                    mList.remove(item);
                    mHandler.sendEmptyMessage(614);
                    break;
                }
            }
		        }
		    });
		}
		
	}
	
    public void onEvent(HttpEvent event) {
        
        // Both branches go through mHandler, so the banner changes happen in handleMessage cases
        // STRAT_UPLOAD and END_UPLOAD.
        if (event != null && EventBusCode.HTTP_UPLOAD_TRAVELS_START.equals(event.mOption)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mHandler.sendEmptyMessage(STRAT_UPLOAD);
                }
            });
        }
        if (event != null && EventBusCode.HTTP_UPLOAD_TRAVELS_END.equals(event.mOption)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mHandler.sendEmptyMessage(END_UPLOAD);
                }
            });
            
        }
    }

	@OnClick(R.id.img_add_first)
	private void firstAddTravel(View v) {
	    // The empty-state button leads to the main screen at index 0 rather than to a page of its
	    // own.
	    jumpToMain(0);
	}
	
	public void onEvent(final TravelEvent event){
		if(event != null && EventBusCode.TRAVEL_COMMENT.equals(event.mOption))
		{
			
			runOnUiThread(new Runnable() {
				public void run() {
					// The count comes from valueMap under "commentCount". The bounds check guards
					// against mList having shrunk or having been replaced by message 612 since the
					// row was opened, and comments is created when missing so that total can be
					// set.
					int count = (Integer) event.valueMap.get("commentCount");
						
					if (selectedPostion != -1
							&& selectedPostion < mList.size()) {
						if(mList.get(selectedPostion).comments!=null)
							mList.get(selectedPostion).comments.total = count;
						else
						{
							mList.get(selectedPostion).comments = new Comments();
							mList.get(selectedPostion).comments.total = count;
						}
						
						mAdapter.setAdapter(mList);
					}
					
				}
			});
			
		}
		else if(event != null && EventBusCode.TRAVEL_SUPPORT.equals(event.mOption))
		{
			
			runOnUiThread(new Runnable() {
				public void run() {
					// Works like the comment branch, with the "likeCount" value written into
					// like.count and a new Travel4Json.Like created when the row has none.
					int count = (Integer) event.valueMap.get("likeCount");
					if (selectedPostion != -1
							&& selectedPostion < mList.size()) {
						if(mList.get(selectedPostion).like!=null)
							mList.get(selectedPostion).like.count = count;
						else
						{
							mList.get(selectedPostion).like = new Travel4Json.Like();
							mList.get(selectedPostion).like.count = count;
						}
						
						mAdapter.setAdapter(mList);
					}
					
				}
			});
			
		}
		
	}

}
