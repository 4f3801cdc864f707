/*
 * Shows a feedback screen with a text field, and titles it 意见反馈 when the base class provides a
 * title view.
 */
package cn.evritor.qiyu.settings;

import android.os.Bundle;
import android.widget.EditText;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.et_feedback) private EditText et_feedback;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the injected et_feedback view can be found
		// in it.
		setContentView(R.layout.activity_about_feedback);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		if(mServiceTitle != null){
			mServiceTitle.setText("意见反馈");
		}
	}
}
