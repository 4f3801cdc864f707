/*
 * Abstract base fragment for the navigation screens that gives subclasses shared handles: the
 * app-wide IService and the BleManager singleton, picked up in onAttach, and the QiyuTimer
 * singleton, fetched in onCreate. Subclasses can therefore rely on all three from onCreate onward.
 * It also offers isTopActivity, which checks whether MainTabActivity is in front.
 */
package cn.evritor.qiyu.ui.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.aidl.IService;
import cn.evritor.qiyu.ble.BleManager;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.fragment.BaseFragment;
import cn.evritor.qiyu.service.QiyuTimer;

import com.lidroid.xutils.util.LogUtils;

public abstract class NaviBaseFragment extends BaseFragment {

  public IService mIService;
  public BleManager mBleManager;
  public QiyuTimer mQiyuTimer;
  public Intent recordServerIntent;
  public static final String DRAW_ROUTE = "draw_route";

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mIService = QiyuApp.getInstance().mIService;
    mBleManager = BleManager.getInstance();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initTimer();
  }

  private void initTimer() {
    mQiyuTimer = QiyuTimer.getInStance();

  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtils.i(" onResume() ");
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // After this line mContext is null, so isTopActivity may only be called while the fragment is
    // alive.
    mContext = null;
  }



  public boolean isTopActivity() {
    boolean isTopActivity = false;
    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    // Reads the top activity of the most recently running task; getRunningTasks(1) returns at most
    // one entry, and index 0 is that entry.
    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
    
    String className1 = MainTabActivity.class.getName();// 完整类名
    String className2 = cn.getClassName(); // 完整类名
    LogUtils.d("TopActivity: " + className2);
    LogUtils.d("Activity name: " + className1);
    // True only when the full class names match exactly, so a subclass of MainTabActivity on top
    // gives false.
    if (!TextUtils.isEmpty(className1) && !TextUtils.isEmpty(className2)) {
      if (className1.equals(className2)) {
        isTopActivity = true;
      }
    }
    
    return isTopActivity;
    
  }
}
