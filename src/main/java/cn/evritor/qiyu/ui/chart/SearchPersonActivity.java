/*
 * Searches people by keyword and shows the matches. Clicking a match opens their profile. The
 * search button sends the keyword through ChartManager, tagged with this class name, and shows a
 * progress dialog. The server reply comes back to handleEvent because this activity registered
 * itself as the callback under the same name. A successful PERSON_SEARCH reply has its JSON array
 * passed to getPersonFromJson2Show together with mList and the SEARCH_PERSON_ACTIVITY key.
 * DataHandler is registered under that key: code 804 replaces the list and saves the people, and
 * code 802 appends to it.
 */
package cn.evritor.qiyu.ui.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ChatContactListAdapter;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.gson.entity.Person4Json;
import cn.evritor.qiyu.gson.entity.Travel4Json;
import cn.evritor.qiyu.manager.ChartManager;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuListener;
import cn.evritor.qiyu.response.MessageResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.user.CheckUserInfoActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.view.XListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchPersonActivity extends BaseActivity implements QiyuListener {

	@ViewInject(R.id.et_keyword)
	private EditText et_keyword;

	@ViewInject(R.id.btn_search)
	private Button btn_search;

	private ChartManager mChartManager;

	private ChatContactListAdapter mAdapter;
	private List<Person4Json> mList = new ArrayList<Person4Json>();
	private DataHandler mHandler;

	class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 802:
				if (msg.obj != null) {
					mList.addAll((List<Person4Json>) msg.obj);
					// This compares the total size after appending, not the size of the page. At
					// 12 rows the footer is hidden; at 25 it stays.
					if (mList.size() < 20) {
						list_notice.getmFooterView().setVisibility(View.GONE);
					}
				}
				mAdapter.setAdapter(mList);
				break;
			case 804:
				List<Person4Json> objs = (List<Person4Json>) msg.obj;
				if (objs != null) {
					// The list is replaced by the new result rather than appended to, and the
					// people are passed to savePerson.
					mList = objs;
					mChartManager.savePerson(0, objs);
				}
				// Runs even when the payload is null, so the adapter gets whatever list is
				// current.
				mAdapter.setAdapter(mList);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_person);
		super.onCreate(savedInstanceState);

		list_notice = (XListView) findViewById(R.id.list_notice);

		mChartManager = ChartManager.getInstance(mContext);
		mHandler = new DataHandler();
		HandlerManager.registerHandler(HandlerManager.SEARCH_PERSON_ACTIVITY, mHandler);

		// 注册服务器响应通知接口
		mChartManager.registerCallback(this, SearchPersonActivity.class.getName());

		// The adapter starts with this same mList instance. After a 804 result replaces the
		// reference, setAdapter passes the new list on.
		mAdapter = new ChatContactListAdapter(mContext, mImageLoader, mList);
		list_notice.setAdapter(mAdapter);

		list_notice.setDivider(mContext.getResources().getDrawable(R.color.transparent));
		list_notice.setDividerHeight(0);
		list_notice.setOnItemClickListener(onItemClickListener);

		list_notice.setPullLoadEnable(false);
		list_notice.setPullRefreshEnable(false);

	}

	@OnClick(R.id.btn_search)
	private void search(View v) {
		// An empty keyword sends no request and shows no progress dialog.
		if (!StringUtil.isEmpty(et_keyword.getText().toString())) {
			mChartManager.searchPersonByKeyword(SearchPersonActivity.class.getName(), et_keyword.getText().toString());
			showProgressDialog();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are shifted by one. Position 0 is ignored, and position 3 reads mList
			// index 2.
			if (position > 0) {
				Person4Json item = mList.get(position - 1);
				Bundle bundle = new Bundle();
				Travel4Json json = new Travel4Json();

				// Only the owner's id, avatar and nickname are filled in. If the profile is null,
				// the avatar and nickname stay unset.
				json.owner = new Travel4Json.Owner();
				json.owner.id = item.id;

				if (item.profile != null) {
					json.owner.avatar = item.profile.avatar;
					json.owner.nickname = item.profile.nickname;
				}

				bundle.putSerializable("userdata", json);
				jumpToPage(CheckUserInfoActivity.class, bundle);
			}
		}
	};

	@ViewInject(R.id.list_notice)
	protected XListView list_notice;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(HandlerManager.SEARCH_PERSON_ACTIVITY, mHandler);
	}

	@Override
	public void handleEvent(int resultCode, QiyuResponse response) {
		// The dialog is dismissed before any checks, so it also closes when the result is
		// rejected.
		dismissProgressBar();
		// If analyzeAsyncResultCode rejects the result code or response, nothing further happens.
		if (!analyzeAsyncResultCode(resultCode, response)) {
			return;
		}
		JsonResponse jr = response.getResponseContent();
		String responseCode = jr.getResultCode();
		int type = response.getResponseEvent();
		// Events from other response types are ignored, and so are other MessageResponse event
		// types.
		if (response instanceof MessageResponse) {
			switch (type) {
			// Only an empty result code is parsed and shown.
			case MessageResponse.PERSON_SEARCH:
				if (responseCode.equals("")) {
					try {
						mChartManager.getPersonFromJson2Show(response.getResponseJsonArray().toString(), mList,
								HandlerManager.SEARCH_PERSON_ACTIVITY, 0);
					} catch (JSONException e) {
						// A parse failure is only printed, and the list stays as it was.
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
