/*
 * Small Android UI helpers: density-scaled pixel sizes, toasts, a confirm-or-cancel dialog, and
 * opening the soft keyboard for a field after a delay posted to the main looper.
 */
package cn.evritor.qiyu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.evritor.qiyu.listener.OnAlertDialogListener;

public class UIHelper {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void makeToast(Context context, String text) {
		// Uses the short duration by default.
		makeToast(context, text, false);
	}

	/** isLong shows the toast for the long time. */
	public static void makeToast(Context context, String text, boolean isLong) {
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void makeToast(Context context, int resId, boolean isLong) {
		// Looks up the string resource in the context, then shows it like plain text.
		makeToast(context, context.getString(resId), isLong);
	}

	/**
	 * A dialog with a confirm and a cancel button; the listener hears which one was pressed.
	 */
	public static void showAlertDailog(String title, String msg, Context context, final OnAlertDialogListener listener) {
		// The buttons read 确定 and 取消, and each tap calls only the matching listener method.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.confirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancel();
					}
				}).show();
	}

	/** Focuses the field and opens the keyboard for it after delay ms. */
	public static void showSoftInput(final EditText editText, int delay) {
		editText.requestFocus();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may
				// decline.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, delay);
	}
}
