/*
 * Shows the users this account follows in an indexable pull-to-refresh list. onCreate registers
 * the fragment with ChartManager for network callbacks and registers DataHandler under
 * GET_ATTENTIONS_LIST. It then asks for a locally stored list (relation 1) and starts a network
 * fetch filtered by "follows". A successful network reply reaches handleEvent, which passes the
 * JSON array to getPersonFromJson2Show. Lists come back to DataHandler as messages 803 or 804, and
 * only 804 is also saved through savePerson. Each message swaps mList and the adapter's list
 * together, and onDestroy removes both registrations.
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
import cn.evritor.qiyu.adapter.ChatContactListAdapter;
import cn.evritor.qiyu.config.HttpCode;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.indexablelist.IndexableListView2;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.response.MessageResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.util.JsonResponse;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 
  * 聊天-关注
 */
public class ChatAttentionFragment extends BaseFragment
{
	private View 					mainView;
	private ChatContactListAdapter 	adapter;
	private ChartManager			mChatManager;
	/**
	 * Starts empty so the adapter and the click handler have a list before any message arrives.
	 * Later data replaces the reference rather than changing this list.
	 */
	private List<Person4Json>		mList = new ArrayList<Person4Json>();
	private IndexableListView2 		indexableListView;			// 自定义的ListView
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that creates the fragment.
	 */
	private DataHandler 			dataHandler = new DataHandler();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Fills the options field, which this class inherits rather than declares. The same
		// default head image is used for an empty URI and for a failed load, and the 200 radius
		// rounds the avatar corners.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defualt_head_picture)
		.showImageOnLoading(R.drawable.map_image_loading)
		.showImageOnFail(R.drawable.defualt_head_picture)
		.cacheInMemory(true)
		.cacheOnDisk(true)	
		.displayer(new RoundedBitmapDisplayer(200))	
		.build();
		mChatManager = ChartManager.getInstance(getActivity());
		// The class name registered here is also the name passed to getContactsInfo below.
		mChatManager.registerCallback(this, ChatAttentionFragment.class.getName());
		// Registering before the two requests means any list posted under GET_ATTENTIONS_LIST
		// finds this handler.
		HandlerManager.registerHandler(HandlerManager.GET_ATTENTIONS_LIST, dataHandler);
		// Relation 1 selects the attention list; the friends fragment passes 3 for the same call.
		mChatManager.getPersonByRelation(HandlerManager.GET_ATTENTIONS_LIST, 1);
		mChatManager.getContactsInfo("follows", ChatAttentionFragment.class.getName(), "get_contact_attentions_list");	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{	
		mainView = inflater.inflate(R.layout.chat_friends_list, container, false);
		indexableListView = (IndexableListView2) mainView.findViewById(R.id.chat_friends_list_view);
		indexableListView.setFastScrollEnabled(true);
		indexableListView.setXListViewListener(this);
		indexableListView.setPullRefreshEnable(true);
		indexableListView.setHeaderViewBackgroundColor(getResources().getColor(R.color.qiyu_basic_black_1));
		// The adapter receives the current mList; later lists reach it only through
		// adapter.setAdapter in DataHandler.
		adapter = new ChatContactListAdapter(mContext , mImageLoader ,mList);
		indexableListView.setAdapter(adapter);
		indexableListView.setOnItemClickListener(onItemClickListener);		
		return mainView;
	}
	
	/**
	 * Opens the user-info screen for the tapped person, sending a Travel4Json whose owner carries
	 * the person's id.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// position 0 is the pull-to-refresh header
			if(position <= 0)
			{
				return;
			}
			// Row positions are shifted by one for the header, so position 1 reads mList.get(0).
			Person4Json person = mList.get(position-1);
			Bundle bundle = new Bundle();
			Travel4Json json = new Travel4Json();
			json.owner = new Travel4Json.Owner();
			json.owner.id = person.id;
			// With no profile, only the id is sent, and avatar and nickname stay unset.
			if(null!=person.profile)
			{
				json.owner.avatar = person.profile.avatar;
				json.owner.nickname = person.profile.nickname;
			}
			bundle.putSerializable("userdata", json);		
			Intent i = new Intent();
			i.setClass(getActivity(), CheckUserInfoActivity.class);
			i.putExtras(bundle);
			startActivity(i);
		}
	};
	
	@Override
	public void handleEvent(int resultCode, QiyuResponse response) 
	{
		// -2 is handled as a network failure and shows a generic message.
		if (resultCode == -2)
		{
			Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode >= 200 && resultCode < 300) 
		{			
			// This branch runs only for HTTP 2xx results; the response content still carries its
			// own result code.
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("***********************" + type);
			if (response instanceof MessageResponse) 
			{		
				LogUtils.i("************************MessageResponse****************");
				switch (type) 
				{
					case MessageResponse.GET_CONTACT_ATTENTION_LIST:
						// An empty result code counts as success. Any other code is ignored
						// silently, and a JSONException is only printed, so the list stays as it
						// was.
						if(responseCode.equals(""))
						{
							try 
							{
								// Load type 0 is passed, and the parsed list returns
								// asynchronously to DataHandler under GET_ATTENTIONS_LIST.
								mChatManager.getPersonFromJson2Show(response.getResponseJsonArray().toString(), mList, HandlerManager.GET_ATTENTIONS_LIST, 0);				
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
			// Any other status is turned into a message by HttpCode.
			Toast.makeText(getActivity(), HttpCode.getErrorMessage(resultCode), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onRefresh() 
	{
		// Pull-to-refresh only stops the header and footer indicators; no new request is made.
		indexableListView.stopLoadMore();	
		indexableListView.stopRefresh();
	}

	@Override	
	public void onDestroy() 
	{		
		super.onDestroy();
		// Both registrations are removed so that no callback or message reaches a destroyed
		// fragment.
		mChatManager.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.GET_ATTENTIONS_LIST, dataHandler);	
	}	
	
	private class DataHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			LogUtils.i("*******************************handleMessage chatattention****************" + msg.what);
			switch (msg.what) 
			{
				case 803:
					@SuppressWarnings("unchecked")
					List<Person4Json> list_db = (List<Person4Json>) msg.obj;
					// A null payload keeps the previous list, which is then passed to the adapter
					// again.
					if(null!=list_db)
					{
						mList = list_db; 	
					}					
					LogUtils.i("***************chatattention data from database" + mList.size());
					adapter.setAdapter(mList);
					break;	
				case 804:
					@SuppressWarnings("unchecked")
					List<Person4Json> list = (List<Person4Json>) msg.obj;
					if(null != list)
					{
						mList = list;
						// Only network results (804) are written back with savePerson, with 0 as
						// the first argument.
						mChatManager.savePerson(0, list);
					}
					
					LogUtils.i("***************datalist come on chatattention" + mList.size());
					adapter.setAdapter(mList);
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}	

}
