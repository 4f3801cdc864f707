package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.evritor.qiyu.R;

/**
 * Loading dialog: a spinner over a line of text ("加载中..." unless setMessage changes it).
 */
public class QiyuProgressDialog extends Dialog {

	private TextView mMessage;

	public QiyuProgressDialog(Context context) {
		super(context, R.style.qiyu_dialog);
		setContentView(R.layout.qiyu_progress_dialog);
		mMessage = (TextView) findViewById(R.id.tips_tv);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
}
