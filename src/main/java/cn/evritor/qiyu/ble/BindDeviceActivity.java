/*
 * Drives the screen that binds a BLE device to the user: a tap on the bind button starts a pause
 * timer and asks the shared BleManager to read authentication, and the results come back through a
 * BleListener adapter registered only between onResume and onPause. Each callback drops events
 * that arrive when the screen is not usable, then moves its UI work onto the main thread with
 * runOnUiThread. A successful authentication or a stopped bind shows a popup that closes the
 * screen, and a timeout resets the button. A device bound elsewhere or a low battery ends the
 * screen. Four flags carry state between callbacks: two decide whether onDestroy disconnects, and
 * two silence the unexpected-disconnect dialog.
 */
package cn.evritor.qiyu.ble;

import android.app.ActivityManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.ble.nrftoolbox.dfu.DfuActivity;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.service.QiyuPauseTimer;
import cn.evritor.qiyu.util.UIHelper;
import cn.evritor.qiyu.view.RidingSessionBoxAlertDialog;
import cn.evritor.qiyu.widget.QiyuBasePopupWindow;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

public class BindDeviceActivity extends BaseActivity {

    @ViewInject(R.id.btn_bind_device)
    private Button btn_bind_device;

    @ViewInject(R.id.btn_bind_device_test)
    private Button btn_bind_device_test;

    private String mDeviceName = "";
    /**
     * Obtained with 30000 as its argument and registered under this class's name. Started only by
     * a bind tap, and stopped on AUTHENTICATE_OK, BIND_STATE_STOP, BIND_STATE_TIME_OUT and in
     * onPause.
     */
    private QiyuPauseTimer mQiyuPauseTimer;
    private BleManager mBleManager;
    /**
     * Used only to delay finish() by 2000 ms after an inconsistent-binding result.
     */
    private Handler mHandler;

    /**
     * mIsBind is set on AUTHENTICATE_OK and mIsNewBind on BIND_STATE_STOP; if either is true,
     * onDestroy leaves the BLE link open.
     */
    private boolean mIsBind = false;
    private boolean mIsNewBind = false;
    /**
     * While either of these two flags is true, connection-state changes neither dismiss the
     * progress dialog nor show the disconnect dialog.
     */
    private boolean mIsBindInconsistent = false;
    private boolean mIsLowBatteryForbidBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_device);
        super.onCreate(savedInstanceState);
        mBleManager = BleManager.getInstance();
        mHandler = new Handler();
        mQiyuPauseTimer = QiyuPauseTimer.getInStance(30000);
        // onPause unregisters by this same key and onResume registers again, so the key must stay
        // getClass().getName().
        mQiyuPauseTimer.registTimer(mPauseDetectHandler, getClass().getName());
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();

        mDeviceName = getIntent().getStringExtra("deviceName");

        // An absent or empty "deviceName" extra falls back to a prompt string as the title.
        if (!TextUtils.isEmpty(mDeviceName)) {
            mServiceTitle.setText(mDeviceName);
        } else {
            mServiceTitle.setText(getString(R.string.ble_bind_device_prompt));
        }
    }

    @OnClick(R.id.btn_bind_device)
    public void onBindDevice(View v) {
        // The progress dialog cannot be dismissed by touch, so it stays until a callback or the
        // timer's handler clears it.
        showCantTouchDissmissProgressDialog("请转动车轮...");
        mQiyuPauseTimer.onStart();
        mBleManager.readAuthenticate();

        btn_bind_device.setText("绑定中...");
    }

    @OnClick(R.id.btn_bind_device_test)
    public void onBindDeviceTest(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening only while resumed means BLE events that arrive while another screen is in
        // front are not handled here.
        mBleManager.addBleListener(mBleListenerAdapter);
        mQiyuPauseTimer.registTimer(mPauseDetectHandler, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is also stopped here; onResume registers it again, but only the next bind tap
        // restarts it.
        mQiyuPauseTimer.unregistTimer(getClass().getName());
        mQiyuPauseTimer.onDestory();
        mBleManager.removeBleListener(mBleListenerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a completed bind from either path, leaving this screen drops the device
        // connection.
        if(!mIsBind && !mIsNewBind){
            mBleManager.disConnectBle();
        }
    }

    /**
     * Overrides only the events this screen reacts to; the adapter's empty defaults absorb the
     * rest.
     */
    BleListener.BleListenerAdapter mBleListenerAdapter = new BleListener.BleListenerAdapter() {
        @Override
        public void onConnectionStateChangeReceived(final int state) {
            // Events are ignored when another activity is on top or this one is closing, so no
            // dialog appears over another screen.
            if (!isTopActivity() || isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("蓝牙意外断开连接，请重新搜索并绑定设备");
                    // The low-battery click sets its flag before calling disConnectBle, so a state
                    // change caused by that call is suppressed too.
                    if(!mIsBindInconsistent && !mIsLowBatteryForbidBind){
                        dismissProgressBar();
                        // The progress dialog is cleared on any state change, but the dialog that
                        // closes the screen appears only for STATE_DISCONNECTED.
                        if(state == BluetoothProfile.STATE_DISCONNECTED){
                            final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
                            builderNoBind.setNotNeedTitle().setContentText("蓝牙连接意外断开，请重新搜索并绑定设备")
                                    .setComfirmText("确定")
                                    .setOnConfirmListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builderNoBind.dismiss();
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onBindStateReceived(final PacketParser.BindState state) {
            if (!isTopActivity() || isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case BIND_STATE_STOP:
                            // Set before showBindSuccess, so the link is kept when the popup's
                            // button finishes the activity.
                            mIsNewBind = true;
                            mQiyuPauseTimer.onDestory();
                            dismissProgressBar();
                            showBindSuccess();
                            break;
                        case BIND_STATE_TIME_OUT:
                            mQiyuPauseTimer.onDestory();
                            dismissProgressBar();
                            btn_bind_device.setText("绑定鸟蛋");
                            UIHelper.makeToast(mContext, "绑定超时，请重试...");
                            break;
                    }
                }
            });
        }

        @Override
        public void onWechatServiceReadyReceived() {
            if (!isTopActivity() || isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressBar();
                }
            });
        }

        @Override
        public void onAuthenticateResultReceived(final PacketParser.AuthenticateErrorCode authenticateErrorCode) {

            if (!isTopActivity() || isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (authenticateErrorCode) {
                        case AUTHENTICATE_OK:
                            mQiyuPauseTimer.onDestory();
                            dismissProgressBar();
                            mIsBind = true;
                            showBindSuccess();
                            LogUtils.d("AUTHENTICATE_OK");
                            break;
                        // Only the label is reset; the progress dialog and the timer keep running.
                        case AUTHENTICATE_EMPTY:
                            btn_bind_device.setText("绑定鸟蛋");
                            LogUtils.d("AUTHENTICATE_EMPTY");
                            break;
                        case AUTHENTICATE_NO_BIND:
                            LogUtils.d("AUTHENTICATE_NO_BIND");
                            break;
                        // The flag silences the disconnect dialog, and finish() runs 2000 ms later
                        // through mHandler, so the toast shows while the screen is still open.
                        case AUTHENTICATE_INCONSISTENT:
                            dismissProgressBar();
                            mIsBindInconsistent = true;
                            btn_bind_device.setText("绑定鸟蛋");
                            LogUtils.d("AUTHENTICATE_INCONSISTENT");
                            Toast.makeText(mContext, "该鸟蛋已被其他用户绑定", Toast.LENGTH_LONG).show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                            break;
                    }
                }
            });
        }

        @Override
        public void onFirstVersionUpdateReceived() {
            // Unlike the authentication and bind callbacks, this one skips the top-activity check.
            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The link is dropped before DfuActivity is opened with isFirstVersion set to
                    // true, and then this screen closes.
                    mBleManager.disConnectBle();
                    Intent intent = new Intent();
                    intent.setClass(mContext, DfuActivity.class);
                    intent.putExtra("isFirstVersion", true);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onBatteryLowLevelForbidBindUnbindReceived() {
            if (isFinishing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressBar();
                    final RidingSessionBoxAlertDialog builderNoBind = new RidingSessionBoxAlertDialog(mContext);
                    // Not cancelable, so the confirm button is the only way out, and it
                    // disconnects and closes the screen.
                    builderNoBind.setCancelable(false);
                    builderNoBind.setNotNeedTitle().setContentText("鸟蛋电量过低，请更换电池")
                            .setComfirmText("确定").setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mIsLowBatteryForbidBind = true;
                            mBleManager.disConnectBle();
                            builderNoBind.dismiss();
                            finish();
                        }
                    }).show();
                }
            });
        }
    };

    /**
     * Reads the top activity of the first running task from ActivityManager and compares its class
     * name with this class's. The result is false when either name is empty.
     */
    public boolean isTopActivity() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        ComponentName className = info.topActivity;
        String fullPath = BindDeviceActivity.class.getName();
        LogUtils.d("TopActivity: " + className.getClassName());
        LogUtils.d("Activity name: " + fullPath);
        return TextUtils.isEmpty(fullPath) ? false : !TextUtils.isEmpty(className.getClassName()) && fullPath.equals(className.getClassName());
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
     */
    private static class PauseDetectHandler extends Handler {

        WeakReference<BindDeviceActivity> mBindDeviceActivity;

        PauseDetectHandler(BindDeviceActivity bindDeviceActivity) {
            mBindDeviceActivity = new WeakReference<BindDeviceActivity>(bindDeviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BindDeviceActivity theClass = mBindDeviceActivity.get();

            // Message code 1 is handled as a bind timeout, which clears the progress dialog,
            // restores the label and shows a retry toast. Other codes are ignored.
            switch (msg.what) {
                case 1:
                    LogUtils.e(" _PauseDetectHandler()");
                    theClass.dismissProgressBar();
                    theClass.btn_bind_device.setText("绑定鸟蛋");
                    UIHelper.makeToast(theClass.mContext, "绑定超时，请重试");

                    break;
            }

        }
    }

    // 显示绑定成功弹窗
    private void showBindSuccess(){
        // The 234 by 168 dp size is converted to pixels for this screen, and the popup is centered
        // over the whole window.
        final QiyuBasePopupWindow popwindow = new QiyuBasePopupWindow(mContext, R.layout.dialog_egg_bund_success_view,
                UIHelper.dip2px(mContext, 234), UIHelper.dip2px(mContext, 168), false);
        popwindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popwindow.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                finish();
            }
        });
    }

    /**
     * As a field initializer this is set during construction, so it exists before onCreate
     * registers it even though it is declared last.
     */
    private final PauseDetectHandler mPauseDetectHandler = new PauseDetectHandler(this);
}
