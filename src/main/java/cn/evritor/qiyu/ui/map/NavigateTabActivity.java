/*
 * Two-tab host showing RidingDataFragement and NavigateFragment, whose current tab other code can
 * switch by sending a broadcast. initWidgetProperty registers a receiver for the
 * "qiyu_switch_tab_broadcast" action. That receiver reads the POSITION extra and calls navigate
 * with it. onDestroy unregisters the receiver, so it stays live for the activity's whole visible
 * lifetime.
 */
package cn.evritor.qiyu.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import cn.evritor.qiyu.fragment.IndicatorFragmentActivity;
import cn.evritor.qiyu.fragment.RidingDataFragement;

import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class NavigateTabActivity extends IndicatorFragmentActivity {

  public static final int FRAGMENT_MAINDATA = 0;

  public static final int FRAGMENT_NAVIGATE = 1;

  private SwitchTabBroadCast mBroadCast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtils.i(" onDestroy() ");
    // Relies on initWidgetProperty having already run and created mBroadCast.
    unregisterReceiver(mBroadCast);
  }

  @Override
  protected void initWidgetProperty() {
    super.initWidgetProperty();
    mBack.setVisibility(View.GONE);
    
    // 注册切换标签广播
    mBroadCast = new SwitchTabBroadCast();
    IntentFilter intentFilter = new IntentFilter("qiyu_switch_tab_broadcast");
    registerReceiver(mBroadCast, intentFilter);
  }

  @Override
  protected void initWidgetEvent() {
    super.initWidgetEvent();
    addWidgetEventListener(mXFunc);
  }

  @Override
  protected int supplyTabs(List<TabInfo> tabs) {

    // TabInfo(int id, Class<?> clss)
    tabs.add(new TabInfo(FRAGMENT_MAINDATA, RidingDataFragement.class));
    // Tabs are supplied in list order, so the main data tab comes first and the navigation tab
    // second.
    tabs.add(new TabInfo(FRAGMENT_NAVIGATE, NavigateFragment.class));
    return 0;
  }

  private class SwitchTabBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast without a POSITION extra falls back to 0, which equals FRAGMENT_MAINDATA.
      int POSITON = intent.getIntExtra("POSITION",
          0);
      navigate(POSITON);
    }

  }
}
