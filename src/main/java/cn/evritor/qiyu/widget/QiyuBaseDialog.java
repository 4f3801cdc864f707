/*
 * Builds a centred, cancelable dialog with the full-screen flag from a layout id, sized to given
 * pixel dimensions. A width or height of 0 falls back to WRAP_CONTENT.
 */
package cn.evritor.qiyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class QiyuBaseDialog extends Dialog {
	
	private int mWidth;
	private int mHeight;

	public QiyuBaseDialog(Context context, int layoutId) {
		super(context);
		setContentView(layoutId);
		initDialog();
	}

	public QiyuBaseDialog(Context context, int layoutId, int width, int height) {
		super(context);
		// The size fields must be set before initDialog, which reads them to fill in the window
		// attributes.
		mWidth = width;
		mHeight = height;
		setContentView(layoutId);
		initDialog();
	}

	private void initDialog() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		setCancelable(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = null;
		dialogWindow.setGravity(Gravity.CENTER); // 设置Dialog的显示位置
		p = getWindow().getAttributes(); // 获取对话框当前的参数值
		if(mWidth != 0) {
			p.width = mWidth;
		} else {
			p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		if(mHeight != 0) {
			p.height = mHeight;
		} else {
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		// The attributes are read from getAttributes, changed and written back, so the new size
		// takes effect.
		dialogWindow.setAttributes(p);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
