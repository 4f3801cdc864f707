/*
 * Shows a confirm-only dialog that displays details of the Bluetooth device stored in BLE
 * preferences: name, serial, model, batch, hardware and firmware version. Each constructor ends in
 * setCustomView, which inflates the layout, fills the text views, and sizes the window according
 * to one of the SIZE constants. The setters return the dialog so that calls can be chained.
 */
package cn.evritor.qiyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.config.FusionField;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.util.LogUtils;

public class DeviceInfoAlertDialog extends Dialog{
	public final static int SIZE_SMALL = 1;
	public final static int SIZE_NORMAL = 2;
	public final static int SIZE_LARGE = 3;
	
	private TextView single_button_confirm;
 	
 	private TextView device_name;
 	private TextView device_serial;
 	private TextView device_type;
 	private TextView device_batch;
 	private TextView hard_version;
 	private TextView firmwear_version;
 
	public DeviceInfoAlertDialog(Context context) {
		super(context, R.style.qiyu_dialog);
		// The default constructor always uses the normal size, which fits the height to the
		// content.
		setCustomView(SIZE_NORMAL);
	}

	/**
	 * 初始化Dialog
	 * @param context
	 * @param size 
	 */
	public DeviceInfoAlertDialog(Context context, int size) {
		super(context, R.style.qiyu_dialog);
		setCustomView(size);
	}
	
	/**
	 * 初始化Dialog
	 * @param context
	 * @param size Dialog Window的Size
	 * @param theme Dialog的Theme,一般不需要
	 */
	public DeviceInfoAlertDialog(Context context, int size, int theme) {
		super(context, theme);
		setCustomView(size);
	}
	
	private void setCustomView(int size){
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.pop_device_view, null);
		single_button_confirm = (TextView) view.findViewById(R.id.single_button_confirm);
		device_name = (TextView) view.findViewById(R.id.device_name);
		device_serial = (TextView) view.findViewById(R.id.device_serial);
		device_type = (TextView) view.findViewById(R.id.device_type);
		device_batch = (TextView) view.findViewById(R.id.device_batch);
		hard_version = (TextView) view.findViewById(R.id.hard_version);
		firmwear_version = (TextView) view.findViewById(R.id.firmwear_version);

		// Values are read once, when the dialog is built, so later changes to the preferences are
		// not shown until a new dialog is created.
		String prefModel = PrefFactory.getBlePref().getDeviceModel();
	 	String prefSerial = PrefFactory.getBlePref().getDeviceSerial();
		String prefName = PrefFactory.getBlePref().getDeviceName();
		String softMajor = PrefFactory.getBlePref().getDeviceSoftMajor();
		String softMinor = PrefFactory.getBlePref().getDeviceSoftMinor();
		String deviceBatch = PrefFactory.getBlePref().getDeviceBatch();
		// String.valueOf turns the hardware value into text for the label.
		String deviceHard = String.valueOf(PrefFactory.getBlePref().getDeviceHard());
		// Joins the major and minor parts, so "1" and "2" give "1.2"; a null major part shows as
		// "null".
		String version = String.valueOf(softMajor)+"."+softMinor;
		
		LogUtils.e("*******************prefModel****************"+prefModel);
		LogUtils.e("*******************prefSerial****************"+prefSerial);
		LogUtils.e("*******************prefName****************"+prefName);
		LogUtils.e("*******************version****************"+version);
		LogUtils.e("*******************deviceBatch****************"+deviceBatch);
		LogUtils.e("*******************deviceHard****************"+deviceHard);
		
		device_type.setText(prefModel);
		device_serial.setText(prefSerial);
		firmwear_version.setText(version);
		device_name.setText(prefName);
		device_batch.setText(deviceBatch);
		hard_version.setText(deviceHard);
	 
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		// Starts not cancellable by an outside touch; setDismissOnTouchOutside can change this
		// later.
		setCanceledOnTouchOutside(false);
		// Leaves a 70 dp margin in total: a 1080 px wide screen at density 3 gives 1080 - 210 =
		// 870 px.
		int w = (int) (FusionField.devicePixelsWidth
				- 70.0F * FusionField.deviceDensity);
		int h = 0;
		// SIZE_NORMAL fits the content and SIZE_LARGE fills the screen height less 100 dp;
		// SIZE_SMALL and any other value leave h at 0.
		if(size == SIZE_NORMAL){
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else if (size == SIZE_LARGE) {
			h = (int) (FusionField.devicePixelsHeight
					- 100.0F * FusionField.deviceDensity);
		}
		super.setContentView(view, new ViewGroup.LayoutParams(w, h));
	}
	
	public DeviceInfoAlertDialog setOnConfirmListener(View.OnClickListener click){
		// Only the listener is attached; the dialog does not dismiss itself on confirm, so the
		// listener has to do that if needed.
		single_button_confirm.setOnClickListener(click);
		return this;
	}
	
	/**
	 * @param dismiss 当触摸Window之外的地方时是否消失
	 * @return
	 */
	public DeviceInfoAlertDialog setDismissOnTouchOutside(boolean dismiss){
		setCanceledOnTouchOutside(dismiss);
		return this;
	}
	
	
	/**
	 * 设置Dialog的动画
	 * @param animation
	 * @return
	 */
	public DeviceInfoAlertDialog setAnimation(int animation){
		// Replaces the AnimBottom animation that setCustomView applies by default.
		getWindow().setWindowAnimations(animation);
		return this;
	}
	
}
