/*
 * Shows a two-button confirmation dialog with a title. It inflates horea_alert_dialog once in
 * setCustomView and keeps the button and text views for the chained setters that follow. Sizing
 * follows the same FusionField formula as InputAlertDialog: the width is the device width minus 70
 * × density. The height wraps the content for SIZE_NORMAL, leaves a margin of 100 × density for
 * SIZE_LARGE, and is 0 for any other size. Unlike InputAlertDialog, touches outside cancel this
 * dialog by default.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;

public class QiyuAlertDialog extends Dialog {

	public final static int SIZE_SMALL = 1;
	public final static int SIZE_NORMAL = 2;
	public final static int SIZE_LARGE = 3;

	private TextView mTitleText, mPositiveText, mNegativeText;
	private RelativeLayout mPositive, mNegative;

	public QiyuAlertDialog(Context context) {
		super(context, R.style.qiyu_dialog);
		setCustomView(SIZE_NORMAL);
	}

	public QiyuAlertDialog(Context context, int size) {
		super(context, R.style.qiyu_dialog);
		setCustomView(size);
	}

	private void setCustomView(int size) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.horea_alert_dialog, null);
		mPositive = (RelativeLayout) view.findViewById(R.id.r_positive);
		mNegative = (RelativeLayout) view.findViewById(R.id.r_negtive);
		mTitleText = (TextView) view.findViewById(R.id.t_dialog_title);
		mPositiveText = (TextView) view.findViewById(R.id.t_positive_text);
		mNegativeText = (TextView) view.findViewById(R.id.t_negative_text);
		// Makes the positive button's background fully opaque. The r_positive view must have a
		// background here, or getBackground returns null and this throws NullPointerException.
		mPositive.getBackground().setAlpha(255);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		setCanceledOnTouchOutside(true);

		int width = (int) (FusionField.devicePixelsWidth - 70 * FusionField.deviceDensity);
		int height = 0;
		if (size == SIZE_NORMAL) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (size == SIZE_LARGE) {
			height = (int) (FusionField.devicePixelsHeight - 100 * FusionField.deviceDensity);
		}
		super.setContentView(view,
				new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Listeners are set on the RelativeLayout wrappers rather than on the text views, so a tap
	 * anywhere in the button area counts. The dialog does not dismiss itself when a button is
	 * tapped.
	 */
	public QiyuAlertDialog setOnPositiveListener(
			View.OnClickListener listener) {
		mPositive.setOnClickListener(listener);
		return this;
	}

	public QiyuAlertDialog setOnNegativeListener(
			View.OnClickListener listener) {
		mNegative.setOnClickListener(listener);
		return this;
	}

	public QiyuAlertDialog setTitleText(String text) {
		mTitleText.setText(text);
		return this;
	}

	public QiyuAlertDialog setPositiveText(String text) {
		mPositiveText.setText(text);
		return this;
	}

	public QiyuAlertDialog setNegativeText(String text) {
		mNegativeText.setText(text);
		return this;
	}

	public QiyuAlertDialog setDismissOnTouchOutside(boolean isDismiss) {
		this.setCanceledOnTouchOutside(isDismiss);
		return this;
	}

	/**
	 * Hides only the negative button; no divider view is changed here.
	 */
	public QiyuAlertDialog hideNegative() {
		mNegative.setVisibility(View.GONE);
		return this;
	}

	/**
	 * Replaces the AnimBottom window animation set during setCustomView.
	 */
	public QiyuAlertDialog setAnimation(int styleId) {
		getWindow().setWindowAnimations(styleId);
		return this;
	}
}
