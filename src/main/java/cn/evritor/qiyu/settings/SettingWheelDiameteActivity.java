/*
 * Lets the user set the device's wheel circumference from two linked pickers (group, then tire
 * within it) or by typing millimetres, and writes it over BLE. onCreate reads the saved group id,
 * tire id and circumference from preferences, registers a handler and requests the wheel XML
 * parse. The handler takes the group list from msg.obj and initData builds both pickers, the text
 * field and the scaled wheel image. Picker changes copy the chosen tire's value into the field.
 * Save checks the range, shows progress and writes; the BLE listener then closes the screen.
 */
package cn.evritor.qiyu.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.adapter.ArrayWheelAdapter;
import cn.evritor.qiyu.ble.BleListener;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.entity.WheelDiameter;
import cn.evritor.qiyu.entity.WheelDiameterGroup;
import cn.evritor.qiyu.manager.HandlerManager;
import cn.evritor.qiyu.manager.QiyuManager;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.wheel.OnWheelChangedListener;
import cn.evritor.qiyu.view.wheel.WheelView;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SettingWheelDiameteActivity extends BaseActivity {
	@ViewInject(R.id.whl_cart)
	private WheelView whl_cart;
	@ViewInject(R.id.whl_tyre)
	private WheelView whl_tyre;
	private DateArrayAdapter cartAdapter;
	private DateArrayAdapter tyreAdapter;
	@ViewInject(R.id.r_wheel_img)
	private RelativeLayout r_wheel_img;
	@ViewInject(R.id.et_wheel_num)
	private EditText et_wheel_num;
	private ImageView img_wheel_icon;
	private double imgScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wheel);
		super.onCreate(savedInstanceState);
		// Read before the parse is requested so initData can preselect the saved entries once the
		// list arrives.
		mWheelDiameterId = PrefFactory.getBlePref().getWheelDiameterId();
		mWheelTireId = PrefFactory.getBlePref().getWheelDiameterTireId();
		mWheelPerimeter=PrefFactory.getBlePref().getDeviceWheel();
		mHandler = new DataHandler();
		mQiyuManager = QiyuManager.getInstance(mContext);
		// The handler is registered before the parse request; onDestroy unregisters it with the
		// same key.
		HandlerManager.registerHandler(PARSE_WHEEL_XML, mHandler);
		mQiyuManager.ParseWheelXML(PARSE_WHEEL_XML);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added here and removed in onPause, so a write success is only handled while the screen
		// is in the foreground.
		BleManager.getInstance().addBleListener(mBleListenerAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BleManager.getInstance().removeBleListener(mBleListenerAdapter);
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mServiceTitle.setText("设置轮径");
		mServiceTitle.setVisibility(View.VISIBLE);
		// mXFunc2 acts as the save button; initWidgetEvent routes its clicks to onclickListner,
		// which reacts only to the id b_func2.
		mXFunc2.setVisibility(View.VISIBLE);
		mXFunc2.setText("保存");
	};

	private View.OnClickListener onclickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_func2:
				String wheelStr = et_wheel_num.getText().toString();
				if(StringUtil.isEmpty(wheelStr)) {
					UIHelper.makeToast(mContext, "请设置轮径");
					return;
				}
				int value = Integer.parseInt(et_wheel_num
						.getText().toString());
				// Values outside 935–2500 mm only show a toast and send nothing; e.g. 2096 passes,
				// 900 stops here.
				if(value<935) {
					UIHelper.makeToast(mContext, "轮径周长不能低于935mm");
					return;
				}
				if(value>2500) {
					UIHelper.makeToast(mContext, "轮径周长不能高于2500mm");
					return;
				}
				showProgressDialog();
				final int wheel = Integer.parseInt(wheelStr);
				// The progress dialog stays up until onWriteWheelSuccessReceived dismisses it.
				BleManager.getInstance().setWheel(wheel);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		addWidgetEventListener(mXFunc2, onclickListner);
	}

	private void initData() {
		et_wheel_num.setText(mWheelPerimeter + "");
		// The field is editable only when the saved group id and tire id are both 1; otherwise its
		// value comes from the pickers.
		if(mWheelDiameterId == 1&&mWheelTireId==1){
			et_wheel_num.setFocusable(true);
			et_wheel_num.setClickable(true);
		}else{
			et_wheel_num.setFocusable(false);
			et_wheel_num.setClickable(false);
		}

		scaleIamgeview(mWheelPerimeter);
		// Indices default to 0, so the first entry is selected when no id matches; e.g. a saved
		// group at list index 2 whose tire is its second node starts the wheels at 2 and 1.
		int currentWheelDiameterIndex = 0;
		int currentWheelDiameterTypeIndex = 0;
		String[] tyreArray = null;
		String[] cartArray = new String[mlist.size()];
		for (int i = 0; i < mlist.size(); i++) {
			WheelDiameterGroup itemGroup = mlist.get(i);
			cartArray[i] = itemGroup.name;
			// 设置轮径规格视图的显示
			if (itemGroup.id == mWheelDiameterId) {
				currentWheelDiameterIndex = i;
				tyreArray = new String[itemGroup.nodes.size()];
				for (int j = 0; j < itemGroup.nodes.size(); j++) {
					WheelDiameter item = itemGroup.nodes.get(j);
					if (mWheelTireId == item.id) {
						currentWheelDiameterTypeIndex = j;
					}
					tyreArray[j] = item.name;
				}
			}
		}
		// 轮径规格适配器
		cartAdapter = new DateArrayAdapter(mContext, cartArray,
				currentWheelDiameterIndex, mContext.getResources().getColor(
						R.color.base_yellow));
		tyreAdapter = new DateArrayAdapter(mContext, tyreArray,
				currentWheelDiameterTypeIndex, mContext.getResources().getColor(
						R.color.base_yellow));
		whl_cart.setViewAdapter(cartAdapter);
		// 轮胎
		whl_tyre.setViewAdapter(tyreAdapter);
		// 轮胎轮径的设置将根据品牌而改变
		whl_cart.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Rebuilds the tire names from the newly selected group and resets the tire wheel
				// to its first entry.
				WheelDiameterGroup itemGroup = mlist.get(wheel.getCurrentItem());
				String[] tyreArray = new String[itemGroup.nodes.size()];
				for (int j = 0; j < itemGroup.nodes.size(); j++) {
					WheelDiameter item = itemGroup.nodes.get(j);
					tyreArray[j] = item.name;
				}
				int currentWheelDiameterIndex = whl_cart.getCurrentItem();

				String currentText = cartAdapter
						.getItemText(currentWheelDiameterIndex).toString();
				setTextviewSize(currentText, cartAdapter);

				tyreAdapter = new DateArrayAdapter(mContext, tyreArray, 0,
						mContext.getResources().getColor(R.color.base_yellow));
				whl_tyre.setViewAdapter(tyreAdapter);
				whl_tyre.setCurrentItem(0);
				// The tire wheel was just set to 0, so this runs only when the group index is not
				// 0; it copies the first tire's value into the field and rescales the image.
				if (whl_cart.getCurrentItem() != 0
						|| whl_tyre.getCurrentItem() != 0) {
					int value = Integer
							.parseInt(itemGroup.nodes.get(0).value);
					et_wheel_num.setText(value + "");
					scaleIamgeview(value);
				}
				currentText = itemGroup.nodes.get(0).name;
				setTextviewSize(currentText, tyreAdapter);
			}
		});
		// 轮胎选中时
		whl_tyre.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int currentWheelDiameterIndex = whl_cart.getCurrentItem();
				int currentWheelDiameterTypeIndex = wheel.getCurrentItem();
				WheelDiameterGroup itemGroup = mlist.get(currentWheelDiameterIndex);
				WheelDiameter item = itemGroup.nodes.get(currentWheelDiameterTypeIndex);

				String currentText = tyreAdapter.getItemText(currentWheelDiameterTypeIndex).toString();
				setTextviewSize(currentText, tyreAdapter);
				// Position (0,0) leaves the field and image unchanged; any other pair copies
				// item.value, e.g. "2096" into the field and a rescaled image.
				if (currentWheelDiameterIndex == 0
						&& currentWheelDiameterTypeIndex == 0) {
				} else {
					String valueStr = item.value;
					et_wheel_num.setText(valueStr);
					int value = Integer.parseInt(valueStr);
					scaleIamgeview(value);
				}
			}

		});
		// 输入轮径
		et_wheel_num.addTextChangedListener(new EditChangedListener());
	}

	/**
	 * All three callbacks are empty, so typed values do not rescale the image; only the save check
	 * reads the text.
	 */
	class EditChangedListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private QiyuManager mQiyuManager;
	private static final int PARSE_WHEEL_XML = 402;
	private DataHandler mHandler;
	private List<WheelDiameterGroup> mlist = new ArrayList<WheelDiameterGroup>();
	private int mWheelTireId;
	private int mWheelDiameterId;
	private int mWheelPerimeter;
	private int mTmepWheelPerimeter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HandlerManager.unregisterHandler(PARSE_WHEEL_XML, mHandler);
		BleManager.getInstance().removeBleListener(mBleListenerAdapter);
	}

	private class DataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// DataHandler is created in onCreate on the main thread, so this and initData run
			// there and may touch views.
			super.handleMessage(msg);
			switch (msg.what) {
			case 702:
				LogUtils.e("PARSE_WHEEL_XML");
				mlist = (List<WheelDiameterGroup>) msg.obj;
				initData();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 滚轮文本适配器
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {

		/**
		 * currentItem holds the last index getItem was asked for; currentValue keeps the index
		 * passed to the constructor.
		 */
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current,
				int selectedColor) {
			super(context, items, selectedColor);
			this.currentValue = current;
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	private void scaleIamgeview(int value) {
		// Size is value/2500 of 200 dp; e.g. 2096 gives 0.8384, about 167.7 dp before conversion
		// to px, and 2500 gives the full 200 dp.
		imgScale = value / (double) 2500;
		int imgSize = UIHelper.dip2px(mContext, (float) (imgScale * 200));
		if (null == img_wheel_icon) {
			img_wheel_icon = new ImageView(mContext);
			img_wheel_icon.setImageResource(R.drawable.wheel_chose);
		}
		// The single ImageView is reused, so it is removed with all children before being added
		// again with the new size.
		r_wheel_img.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		r_wheel_img.addView(img_wheel_icon, params);
	}

	public void setTextviewSize(String curriteItemText,
			DateArrayAdapter adapter) {
		// Matching is by text, so every item whose text equals the given one turns yellow and the
		// rest take the adapter's color.
		ArrayList<View> arrayList = adapter.getTextViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextColor(mContext.getResources().getColor(
						R.color.base_yellow));
			} else {
				textvew.setTextColor(adapter.getTextColor());
			}
		}
	}
	BleListener.BleListenerAdapter	mBleListenerAdapter = new BleListener.BleListenerAdapter() {
		
		@Override
		public void onWriteWheelSuccessReceived() {
			// The isFinishing check skips a closing screen; runOnUiThread moves dismissal and
			// finish onto the main thread whichever thread delivers the callback.
			if(!isFinishing()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissProgressBar();
						finish();
					}
				});
			}
		}
	};
}
