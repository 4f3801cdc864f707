/*
 * Edits one text value for an activity and returns it to the caller as the "result" extra. The
 * "topicType" extra picks the mode: NAME, TRODUCITION or TEL set the title, hint, input type and
 * starting text from "Value1", "Value2" or "Value3". For the first two, Listener shows a toast
 * whenever the text passes 20 or 200 characters. Over-long text is neither cut nor blocked.
 * completeText returns whatever the field holds and closes the screen.
 */
package cn.evritor.qiyu.ui.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TextBuildActivity extends BaseActivity {

	/**
     * 活动标题
     */
    public static final int NAME = 1;

    /**
     * 活动描述
     */
    public static final int TRODUCITION = 2;

    /**
     * 联系电话
     */
    public static final int TEL = 3;



	private String mTopic;

    @ViewInject(R.id.text_topic)
    private TextView text_topic;

    @ViewInject(R.id.text_warming)
    private TextView text_warming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_text_build);
        super.onCreate(savedInstanceState);
        initViews();
    }

    @OnClick(2131362666)
    private void completeText(View v) {
        // The text is returned as typed, even if it is longer than the limit that was warned
        // about.
        mTopic = text_topic.getText().toString();
        Intent i = new Intent();
        i.putExtra("result", mTopic);
		setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * 0 when there are no extras or no "topicType" key; no case then matches, so the views stay as
     * the layout defines them and no length check is attached.
     */
    int topicType;

    @Override
    protected void initViews() {
		// 得到传递过来的值
		if (this.getIntent().getExtras() != null) {
			topicType = this.getIntent().getExtras().getInt("topicType", 0);
			switch (topicType) {
			case NAME:
				mServiceTitle.setText("标题");
				mXFunc.setVisibility(View.VISIBLE);
				mXFunc.setImageDrawable(this.mContext
						.getResources().getDrawable(
								R.drawable.select_send));
				text_topic.setHint("请输入活动主题");
				text_topic.setInputType(InputType.TYPE_CLASS_TEXT);
				text_topic.addTextChangedListener(new Listener());
				text_warming.setText("标题字符字数不得多于20个");
				text_topic.setText(this.getIntent().getExtras()
						.getString("Value1", ""));
				break;
			case TRODUCITION:
				mServiceTitle.setText("活动介绍");
				mXFunc.setVisibility(View.VISIBLE);
				mXFunc.setImageDrawable(this.mContext
						.getResources().getDrawable(
								R.drawable.select_send));
				text_topic.setHint("请输入活动介绍");
				text_topic.setInputType(InputType.TYPE_CLASS_TEXT);
				text_warming.setText("字符字数不得多于200个");
				text_topic.addTextChangedListener(new Listener());
				text_topic.setText(this.getIntent().getExtras()
						.getString("Value2", ""));
				break;
			case TEL:
				mServiceTitle.setText("联系电话");
				mXFunc.setVisibility(View.VISIBLE);
				mXFunc.setImageDrawable(this.mContext
						.getResources().getDrawable(
								R.drawable.select_send));
				text_topic.setHint("请输入联系电话");
				// The phone mode uses a phone keypad and attaches no Listener, so it has no length
				// check.
				text_topic.setInputType(InputType.TYPE_CLASS_PHONE);
				text_topic.setText(this.getIntent().getExtras()
						.getString("Value3", ""));
				break;

			}
		}
    }

    
    private class Listener implements TextWatcher {


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 // Only a warning is shown: for NAME, a 21-character title triggers the toast and each
			 // further change repeats it while the text stays over 20.
			 switch (topicType) {
	            case NAME:
					if (s.length() > 20) {
						showToast("标题字符字数不得多于20个");
					}
	                break;
	            case TRODUCITION:
					if (s.length() > 200) {
						showToast("字符字数不得多于200个");
					}
	                break;
			 
			 }
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
    	
    }

}
