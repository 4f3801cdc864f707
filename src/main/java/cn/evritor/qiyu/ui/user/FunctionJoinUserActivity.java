/*
 * Shows the members who joined an activity in a grid and lets the activity's owner remove members.
 * onCreate reads the activity from the intent and binds the shared users list to the adapter.
 * onResume asks mFunctionManager for the member list, and the reply reaches handleEvent, which
 * hands the JSON to DataAsync for parsing off the UI thread. In edit mode, tapping a member stores
 * its position and opens a confirm dialog. A confirmed removal sends a quit request, and the
 * stored row is dropped only when the ACTIVITIES_Q reply arrives.
 */
package cn.evritor.qiyu.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.EntransAdapter;
import cn.evritor.qiyu.entity.Entrant;
import cn.evritor.qiyu.gson.entity.Funciton;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.response.FunctionResponse;
import cn.evritor.qiyu.response.QiyuResponse;
import cn.evritor.qiyu.ui.function.FunctionBaseActivity;
import cn.evritor.qiyu.util.JsonResponse;
import cn.evritor.qiyu.util.UIHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 参加活动成员界面
 *
 * @Title: FunctionJoinUserActivity
 */
public class FunctionJoinUserActivity extends FunctionBaseActivity {
    private EntransAdapter adapter;
    private String userId;
    @ViewInject(R.id.grid_users)
    private GridView grid_users;
    @ViewInject(R.id.r_info)
    private RelativeLayout r_info;
    @ViewInject(R.id.tv_info)
    private TextView tv_info;
    @ViewInject(R.id.btn_retry)
    private Button btn_retry;
    private boolean isFirstIn;
    /**
     * Grid position picked for removal, read by handleEvent when the quit reply arrives; -1 means
     * no position has been picked yet.
     */
    private int deletePostion = -1;
    private Funciton mFunction;

    private final int MODE_EDIT = 1;
    private final int MODE_VIEW = 0;
    /**
     * The same list object is handed to the adapter, so removing from it changes what the grid
     * shows once the adapter is set again.
     */
    private List<Entrant> users = new ArrayList<Entrant>();
    private int mode = MODE_VIEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_function_join_users);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // mFunction stays null when the intent has no extras, yet initViews and both listeners
            // read mFunction.owner.id.
            mFunction = (Funciton) getIntent().getSerializableExtra("function");
        }
        // Mode is reset to view before initViews, so the owner first sees the "编辑" label with the
        // back view shown.
        mode = MODE_VIEW;
        adapter = new EntransAdapter(this, false);
        adapter.setmImageLoader(mImageLoader);
        adapter.setmOptions(mOptions);
        adapter.setList(users);
        userId = PrefFactory.getUserPref().getUserId();
        initViews();
        isFirstIn = true;
    }

    private void setListener() {
        mXFunc2.setOnClickListener(onClickListener);
        grid_users.setOnItemClickListener(onItemClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.b_func2:
                    // Only the logged-in owner can switch modes; taps from anyone else do nothing.
                    if (userId.equals(mFunction.owner.id)) {
                        // Flips the mode first, then sets the labels from the new value: view mode
                        // shows back and "编辑", edit mode hides back and shows "完成".
                        if (mode == MODE_VIEW) {
                            mode = MODE_EDIT;
                        } else {
                            mode = MODE_VIEW;
                        }
                        if (mode == MODE_VIEW) {
                            mXFunc2.setVisibility(View.VISIBLE);
                            mBack.setVisibility(View.VISIBLE);
                            mXFunc2.setText("编辑");
                            adapter.setShow(false);
                        } else {
                            mXFunc2.setVisibility(View.VISIBLE);
                            mBack.setVisibility(View.GONE);
                            mXFunc2.setText("完成");
                            adapter.setShow(true);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Taps only act for the owner in edit mode. The position is kept so the row can be
            // removed after the server replies, because the request itself carries only the
            // member's id.
            if (userId.equals(mFunction.owner.id) && mode != MODE_VIEW) {
                deletePostion = position;
                showDeleteDialog(users.get(position).entrant.id);
            }
        }
    };

    @Override
    protected void initViews() {
        mServiceTitle.setText("活动成员");
        grid_users.setAdapter(adapter);
        // Non-owners get no edit button; the owner's branch repeats the label logic in
        // onClickListener for the current mode.
        if (userId.equals(mFunction.owner.id)) {
            if (mode == MODE_VIEW) {
                mXFunc2.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.VISIBLE);
                mXFunc2.setText("编辑");
            } else {
                mXFunc2.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
                mXFunc2.setText("完成");
            }
        } else {
            mXFunc2.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
        }
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstIn is cleared only in DataAsync.onPostExecute, so the list is fetched again on
        // every resume until one parse finishes, for example after a failed load.
        if (isFirstIn) {
            mFunctionManager.activities_entrants(mFunction, FunctionJoinUserActivity.class.getName());
        }
    }

    private void showNoDataInfo() {
        r_info.setVisibility(View.VISIBLE);
        tv_info.setText("没有人参与本活动");
        btn_retry.setVisibility(View.GONE);
    }

    private void showRetry() {
        r_info.setVisibility(View.VISIBLE);
        tv_info.setText("获取数据失败");
        btn_retry.setVisibility(View.GONE);
    }

    private void showDataPage() {
        r_info.setVisibility(View.GONE);
    }

    /**
     * 显示踢除成员确认对话框
     */
    private void showDeleteDialog(final String userId) {
        new AlertDialog.Builder(this).setTitle("确认").setMessage("确定踢除该成员吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mFunctionManager.activities_quit(mFunction, userId, FunctionJoinUserActivity.class.getName());
            }
        }).show();
    }


    @Override
    public void handleEvent(int resultCode, QiyuResponse response) {
        // The progress bar is dismissed before checking the result, so it closes on failures as
        // well.
        dismissProgressBar();
        if (analyzeAsyncResultCode(resultCode, response)) {
            JsonResponse jr = response.getResponseContent();
            String responseCode = jr.getResultCode();
            int type = response.getResponseEvent();
            LogUtils.i("JsonResponse-----" + jr);
            LogUtils.i("responseCode-----" + responseCode);
            LogUtils.i("type-----" + type);
            if (response instanceof FunctionResponse) {
                switch (type) {
                    // 踢除成员
                    case FunctionResponse.ACTIVITIES_Q:
                        // The row is removed and the adapter set again only when the result code
                        // is the empty string; any other code only shows a toast.
                        if (responseCode.equals("")) {
                            if (deletePostion != -1) {
                                // Removes by the stored grid position, so it relies on users still
                                // having the order shown when the member was tapped.
                                users.remove(deletePostion);
                                adapter.setList(users);
                                grid_users.setAdapter(adapter);
                            }
                        } else {
                            UIHelper.makeToast(mContext, "删除失败");
                        }
                        break;
                    // 获取成员列表
                    case FunctionResponse.ACTIVITIES_ENTRANTS:
                        if (responseCode.equals("")) {
                            // The whole JsonResponse is converted back to text so DataAsync can
                            // pull out its "result" array on a worker thread.
                            new DataAsync().execute(response.getResponseContent().toString());
                        } else {
                            showRetry();
                        }
                        break;
                }
            }
        }

    }

    class DataAsync extends AsyncTask<String, Void, List<Entrant>> {

        @Override
        protected List<Entrant> doInBackground(String... params) {
            // Starts as an empty list, so a JSON error or a missing "result" array ends in the
            // no-data message rather than a null.
            List<Entrant> resultList = new ArrayList<Entrant>();
            JSONArray array = null;
            try {
                JSONObject json = new JSONObject(params[0]);
                array = json.getJSONArray("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (array != null) {
                // Gson maps each element of "result" to an Entrant through the TypeToken's generic
                // list type.
                resultList = new Gson().fromJson(array.toString(),
                        new TypeToken<List<Entrant>>() {
                        }.getType());
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<Entrant> result) {
            showDataPage();
            isFirstIn = false;
            // A non-empty result replaces users and rebinds the adapter; an empty one keeps the
            // old list and shows "没有人参与本活动".
            if (result.size() > 0) {
                users = result;
                adapter.setList(users);
                grid_users.setAdapter(adapter);
            } else {
                showNoDataInfo();
            }

        }
    }
}
