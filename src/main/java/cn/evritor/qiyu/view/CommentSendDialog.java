/*
 * A full-width dialog pinned to the bottom of the window, holding a comment field and a send
 * button; tapping send closes it and hands the field's text to the listener set with
 * setCallBackListener.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.evritor.qiyu.R;

/**
 * Input line with a send button at the bottom of the screen. Send hands the typed text to the
 * listener and closes the dialog.
 */
public class CommentSendDialog extends Dialog {

	public interface OnDialogListener {
		void onConfirmed(String comment);
	}

	private EditText mEditText;
	private OnDialogListener mListener;

	public CommentSendDialog(Context context) {
		super(context, R.style.commentDialog);
		setContentView(R.layout.item_comments_send_view);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		mEditText = (EditText) findViewById(R.id.et_comment_send);
		findViewById(R.id.b_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing does not clear the field, so the listener still reads the typed text.
				// The text also stays for the next showing unless clearComment is called. The
				// listener is called without a null check, so one has to be set before send can be
				// tapped.
				dismiss();
				mListener.onConfirmed(mEditText.getText().toString());
			}
		});
	}

	public void setCallBackListener(OnDialogListener listener) {
		mListener = listener;
	}

	public void clearComment() {
		mEditText.setText("");
	}

	public EditText getEditText() {
		return mEditText;
	}
}
