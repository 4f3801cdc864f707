/*
 * Shows the users following this account in a paged XListView and opens a chat when one is tapped.
 * onCreate, onRefresh and onLoadMore all call getFansInfo. The first two request from offset 0
 * with type 0, while load-more starts from the current list size with type 1. handleEvent stops
 * the list indicators, reads the load type back from the callback values and passes the JSON array
 * to getPersonFromJson2Show. The resulting list arrives at DataHandler as message 804 and replaces
 * mList and the adapter's data together. onDestroy unregisters the fragment from ChartManager and
 * removes the handler.
 */
package cn.evritor.qiyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.FansContentAdapter;
import cn.evritor.qiyu.config.HttpCode;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.manager.CallBackValues;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.MessageResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.view.XListView;
import cn.evritor.qiyu.ytx.ui.chatting.ChattingActivity;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
  * 聊天-粉丝
 */
public class ChatFansFragment extends BaseFragment
{
	private View 					mainView;
	private XListView 				xListView;
	private FansContentAdapter 		adapter;
	private ChartManager			mChatManager;
	/**
	 * Replaced by reference when a list arrives, so the click handler and onLoadMore always read
	 * the list the adapter was last given.
	 */
	private List<Person4Json>		mList = new ArrayList<Person4Json>();
	private DataHandler 			dataHandler = new DataHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mChatManager = ChartManager.getInstance(getActivity());
		mChatManager.registerCallback(this, ChatFansFragment.class.getName());
		// Registered before the first getFansInfo call so that its result can be routed here.
		HandlerManager.registerHandler(HandlerManager.GET_FANS_LIST, dataHandler);
		// Offset 0 with type 0 makes the first request.
		mChatManager.getFansInfo(ChatFansFragment.class.getName(), "get_contact_fans_list", 0, 0);			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{	
		mainView = inflater.inflate(R.layout.chat_fans_list, container, false);
		xListView  = (XListView) mainView.findViewById(R.id.chat_fans_list_view);
		adapter = new FansContentAdapter(getActivity(), mImageLoader);
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setFooterDividersEnabled(true);
		xListView.setHeaderViewBackgroundColor(getResources().getColor(R.color.qiyu_basic_black_1));
		// The adapter is built without data and receives the current list here.
		adapter.setAdapter(mList);
		xListView.setOnItemClickListener(onItemClickListener);		
		return mainView;
	}		
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
		    //点击粉丝可进入聊天界面
			if(position>0)
			{							
				// The header takes position 0, so position 1 maps to mList.get(0).
				Person4Json personInfo  = mList.get(position-1);
				Intent intent = new Intent();
				intent.putExtra("recipients", personInfo.id);
				// Without a profile, the nickname extra is sent as null.
				intent.putExtra("contact_user", personInfo.profile != null ? personInfo.profile.nickname : null);
				intent.setClass(mContext, ChattingActivity.class);
				mContext.startActivity(intent);
			}
		}
	};


	@Override
	public void handleEvent(int resultCode, QiyuResponse response) 
	{
		// The indicators are stopped for every result, including errors, so a failed refresh or
		// load-more does not keep spinning.
		xListView.stopLoadMore();	
		xListView.stopRefresh();
		dismissProgressBar();
		// -2 is shown as a network error.
		if (resultCode == -2)
		{
			Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode >= 200 && resultCode < 300) 
		{
			JsonResponse jr = response.getResponseContent();			
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			if (response instanceof MessageResponse) 
			{
				switch (type) 
				{
					case MessageResponse.GET_CONTACT_FANS_LIST:	
						// Only an empty result code is parsed. A JSONException is printed, and the
						// list stays unchanged.
						if(responseCode.equals(""))
						{
							try 
							{	
								// Defaults to 1 when there are no callback values or no "type"
								// entry. A present value is cast to Integer.
								int typeLoad = 1;
								CallBackValues value = response.getCallBackValue();
								if(null != value){
									Object object = value.get("type");
									if(null != object)
										typeLoad =(Integer ) object;						
								}
								// The load type goes to getPersonFromJson2Show, and the new list
								// returns to DataHandler under GET_FANS_LIST.
								mChatManager.getPersonFromJson2Show(response.getResponseJsonArray().toString(), mList, HandlerManager.GET_FANS_LIST, typeLoad);								
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
							}						
						}
						break;	
					default:
						break;
				}
			}
		} 
		else
		{
			// Other HTTP statuses use the message from HttpCode.
			Toast.makeText(getActivity(), HttpCode.getErrorMessage(resultCode), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onRefresh() 
	{
		// A refresh repeats the first request, from offset 0 with type 0.
		mChatManager.getFansInfo(ChatFansFragment.class.getName(), "get_contact_fans_list", 0, 0);
	}

	@Override
	public void onLoadMore() 
	{
		// The current size is used as the offset: with 20 fans loaded, the next request starts at
		// 20 and passes type 1.
		mChatManager.getFansInfo(ChatFansFragment.class.getName(), "get_contact_fans_list", mList.size() , 1);
	}

	@Override	
	public void onDestroy() 
	{		
		super.onDestroy();
		// Both registrations are removed on destroy so that late results are not delivered to this
		// fragment.
		mChatManager.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.GET_FANS_LIST, dataHandler);	
	}	
	
	private class DataHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			LogUtils.i("*******************************handleMessage****************" + msg.what);
			switch (msg.what) 
			{
				case 804:
					@SuppressWarnings("unchecked")
					List<Person4Json> list = (List<Person4Json>) msg.obj;
					// A null payload keeps the existing list, which is still passed to the
					// adapter.
					if(null != list)
						mList = list;
					adapter.setAdapter(mList);
					break;	
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}	

}
