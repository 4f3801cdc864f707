/*
 * Shows the About screen: it sets the title and a version label, and sends taps on its rows to
 * other screens. The about-us, questions, website and service-content rows each open a screen
 * through jumpToPage, and the feedback row starts the Umeng feedback screen; the handlers are
 * bound by xUtils @OnClick annotations.
 */
package cn.evritor.qiyu.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.util.QiyuUtil;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.fb.FeedbackAgent;

public class AboutQiyuActivity extends BaseActivity {

	@ViewInject(R.id.tv_about_us) private TextView tv_about_us;
	@ViewInject(R.id.tv_qiyu_version) private TextView tv_qiyu_version;
	@ViewInject(R.id.tv_feedback) private TextView tv_feedback;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initWebView runs after it, so the injected
		// version label exists when it is written.
		setContentView(R.layout.activity_about_qiyu);
		super.onCreate(savedInstanceState);
		
		
		
		
		initWebView();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// The title is set only when the base class has supplied a title view.
		if(mServiceTitle != null){
			mServiceTitle.setText("关于骑遇");
		}
	}
	
	private void initWebView() {
		// Builds the label from the reported version; for example, a version of 2.1 gives "骑遇
		// v2.1".
		tv_qiyu_version.setText("骑遇 v" + QiyuUtil.getVersion(mContext));
	}
	
	
	@OnClick(R.id.tv_about_us)
	private void go2AboutUs(View v){
			jumpToPage(AboutUsActivity.class);
	}
	
	
	@OnClick(R.id.tv_feedback)
	private void go2Feedback(View v){
		// A new agent is made on each tap, from the activity's context.
		FeedbackAgent agent = new FeedbackAgent(mContext);
		agent.startFeedbackActivity();
	}
	
	
	@OnClick(R.id.tv_question)
	private void go2QueAns(View v){
		jumpToPage(QuestionAndAnswer.class);
	}
	
	
	@OnClick(R.id.tv_about_web)
	private void go2GuanWeb(View v){
		jumpToPage(OfficeWeb.class);
	}
	
	@OnClick(R.id.tv_service_content)
	private void go2ServerContent(View v){
		jumpToPage(ServerContent.class);
	}
}
