/*
 * Shows the friends list in an indexable pull-to-refresh list, with the same flow as the attention
 * list but its own keys. onCreate registers with ChartManager and registers DataHandler under
 * GET_FRIENDS_LIST. It then requests a locally stored list (relation 3) and starts a network fetch
 * with an empty filter. A successful network reply reaches handleEvent, which passes the JSON
 * array to getPersonFromJson2Show. The resulting lists come back to DataHandler as message 803 or
 * 804, and 804 lists are also saved. Tapping a row opens the user-info screen for that person.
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
 * 聊天-好友
 */
public class ChatFriendsListFragment extends BaseFragment {
	private View mainView;
	private ChatContactListAdapter adapter;
	private ChartManager mChatManager;
	/**
	 * Starts empty and is replaced by reference, so the click handler always reads the same list
	 * the adapter was last given.
	 */
	private List<Person4Json> mList = new ArrayList<Person4Json>();
	private IndexableListView2 indexableListView; // 自定义的ListView
	private DataHandler dataHandler = new DataHandler();

	/**
	 * Refresh only stops the indicators; it does not request the list again.
	 */
	@Override
	public void onRefresh() {
		indexableListView.stopLoadMore();
		indexableListView.stopRefresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the inherited options field: the default head image is used for empty and failed
		// loads, and the 200 radius rounds avatars.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defualt_head_picture)
				.showImageOnLoading(R.drawable.map_image_loading)
				.showImageOnFail(R.drawable.defualt_head_picture)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		mChatManager = ChartManager.getInstance(getActivity());
		mChatManager.registerCallback(this, ChatFriendsListFragment.class.getName());
		// Registered before the requests so that a list posted under GET_FRIENDS_LIST finds this
		// handler.
		HandlerManager.registerHandler(HandlerManager.GET_FRIENDS_LIST, dataHandler);
		// The relation value here is 3, where the attention list passes 1.
		mChatManager.getPersonByRelation(HandlerManager.GET_FRIENDS_LIST, 3);
		// The empty filter string and the "get_contact_friends_list" tag separate this request
		// from the attention list's "follows" request.
		mChatManager.getContactsInfo("", ChatFriendsListFragment.class.getName(), "get_contact_friends_list");
		LogUtils.i("*************" + mList.size());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.chat_friends_list, container,
				false);
		indexableListView = (IndexableListView2) mainView
				.findViewById(R.id.chat_friends_list_view);
		indexableListView.setFastScrollEnabled(true);
		indexableListView.setXListViewListener(this);
		indexableListView.setPullRefreshEnable(true);
		indexableListView.setHeaderViewBackgroundColor(getResources().getColor(
				R.color.qiyu_basic_black_1));
		indexableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});
		// The adapter starts with the current mList; new data reaches it only through setAdapter.
		adapter = new ChatContactListAdapter(mContext, mImageLoader, mList);
		indexableListView.setAdapter(adapter);
		indexableListView.setOnItemClickListener(onItemClickListener);
		return mainView;
	}
	
	/**
	 * Builds a Travel4Json whose owner has the tapped person's id, plus avatar and nickname when a
	 * profile exists, and sends it as "userdata".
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
			// The header shifts positions by one: position 1 is mList.get(0).
			Person4Json person = mList.get(position-1);
			Bundle bundle = new Bundle();
			Travel4Json json = new Travel4Json();
			json.owner = new Travel4Json.Owner();
			json.owner.id = person.id;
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
		// -2 is reported as a network error.
		if (resultCode == -2)
		{
			Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
		else if (resultCode >= 200 && resultCode < 300) 
		{			
			// Reached only for HTTP 2xx; the body still carries its own result code.
			JsonResponse jr = response.getResponseContent();
			String responseCode = jr.getResultCode();
			int type = response.getResponseEvent();
			LogUtils.i("***********************" + type);
			if (response instanceof MessageResponse) 
			{		
				LogUtils.i("************************MessageResponse****************");
				switch (type) 
				{
					case MessageResponse.GET_CONTACT_FRIEND_LIST:
						// Only an empty result code is parsed. A JSONException is printed and
						// leaves the list unchanged.
						if(responseCode.equals(""))
						{
							try 
							{
								// Parses with load type 0; the list returns to DataHandler under
								// GET_FRIENDS_LIST.
								mChatManager.getPersonFromJson2Show(response.getResponseJsonArray().toString(), mList, HandlerManager.GET_FRIENDS_LIST, 0);				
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
			// Other statuses are shown using HttpCode's message.
			Toast.makeText(getActivity(), HttpCode.getErrorMessage(resultCode), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing both registrations keeps late callbacks from reaching a destroyed fragment.
		mChatManager.unregisterCallback(this);
		HandlerManager.unregisterHandler(HandlerManager.GET_FRIENDS_LIST, dataHandler);
	}

	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("*******************************handleMessage****************"
					+ msg.what);
			switch (msg.what) {
			case 803:
				@SuppressWarnings("unchecked")
				List<Person4Json> list_db = (List<Person4Json>) msg.obj;
				// A null payload keeps the previous list.
				if (null != list_db)
					mList = list_db;
				LogUtils.i("***************data from database" + mList.size());
				adapter.setAdapter(mList);
				break;
			case 804:
				@SuppressWarnings("unchecked")
				List<Person4Json> list = (List<Person4Json>) msg.obj;
				if (null != list) {
					mList = list;
					// Only lists arriving as 804 are stored with savePerson.
					mChatManager.savePerson(0,list);
				}				
				LogUtils.i("***************datalist come on" + mList.size());
				adapter.setAdapter(mList);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
