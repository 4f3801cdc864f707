/*
 * Start screen for users who have no stored access token: it offers password login, registration
 * and WeChat login, and hides the WeChat option when the WeChat app is not installed. A stored
 * token sends the user straight to MainTabActivity. The isWXLogin flag blocks repeated WeChat
 * launches. It is cleared on resume and when a LOGIN_WXACTIVITY_CREATE event arrives, and a
 * LOGIN_FINISH event, which LoginUserInfoActivity posts, finishes this screen.
 */
package cn.evritor.qiyu.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.common.MainTabActivity;
import cn.evritor.qiyu.config.EventBusCode;
import cn.evritor.qiyu.eventbus.LoginEvent;
import cn.evritor.qiyu.pref.PrefFactory;
import cn.evritor.qiyu.util.QiyuUtil;
import cn.evritor.qiyu.util.StopFastClickUtil;
import cn.evritor.qiyu.util.StringUtil;
import cn.evritor.qiyu.widget.QiyuButton;
import cn.evritor.qiyu.wxapi.WXEntryActivity;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 启动页面
 */

public class StartActivity extends BaseActivity {

    @ViewInject(R.id.wx_login)
    private QiyuButton wx_login; // 微信登陆
    @ViewInject(R.id.btn_login)
    private QiyuButton btn_login; // 登录


    @ViewInject(R.id.btn_register)
    private QiyuButton btn_register; // 注册
    @ViewInject(R.id.l_wx_login)
    private RelativeLayout l_wx_login;
    private boolean isWXLogin = false;// 是否已经点了微信登录。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        
        if (!StringUtil.isEmpty(PrefFactory.getUserPref().getQiyuAccessToken())) {
            jumpToPage(MainTabActivity.class, true);
        } else {
            // The activity registers only when the start screen is actually shown, and the check
            // avoids registering twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            initView();
            
           
        }
    }

    private void initView() {
    	
        if (!QiyuApp.api.isWXAppInstalled()) {//如果没有安装微信
            l_wx_login.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here, e.g. after leaving WeChat, allows another WeChat attempt.
        isWXLogin = false;
    }

    @OnClick(R.id.btn_login)
    private void onLogin(View v) {
        if (StopFastClickUtil.isClickable()) {
            jumpToPage(LoginActivity.class, true);
        }
    }

    @OnClick(R.id.btn_register)
    private void onRegister(View v) {
        if (StopFastClickUtil.isClickable()) {
            jumpToPage(UserRegisterActivity.class, true);// 注册
        }
    }

    @OnClick(R.id.wx_login)
    private void onWxLogin(View v) {
        // Uses a 4000 ms click window instead of the default window the other buttons use.
        if (StopFastClickUtil.isClickable(4000)) {
            if (!QiyuUtil.isNetWorkConnected(mContext)) {// 没有网络
                LogUtils.e("没有网络");
                showToast("网络不给力，请稍后重试", 2000);
            } else if (!isWXLogin) {
                LogUtils.i("**************************wxentryActivity**************" );
                // Set before launching, so further taps do nothing until onResume or a
                // LOGIN_WXACTIVITY_CREATE event clears it.
                isWXLogin = true;
                Intent intent = new Intent(this, WXEntryActivity.class);//调到微信登录,让登录由微信发起。
                Bundle bundle = new Bundle();
                bundle.putBoolean("Login", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            
        }
    }
    
    public void onEvent(LoginEvent event){
        if(event != null){
            if (EventBusCode.LOGIN_WXACTIVITY_CREATE.equals(event.mOption)) { //微信登录页面创建
                isWXLogin = false;
            } else if (EventBusCode.LOGIN_FINISH.equals(event.mOption)){ //登录完成，关闭本页
                // greenrobot EventBus calls onEvent on the posting thread by default, so finish is
                // moved to the UI thread.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        finish();
                    }
                });
                
            }
        }
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressBar();
        dismissToast();
        EventBus.getDefault().unregister(this);
    }
}
