/*
 * Shows the ranking web page in a WebView, with a header title and its own back and refresh
 * buttons. onCreate sets the layout before calling super, then initWebView builds the URL from
 * FusionCode.RANK_URL plus the stored access token and loads it. It also attaches clients that
 * drive the progress bar and an error panel. Any load error shows the error frame with its code;
 * the refresh button hides that frame and reloads the same URL.
 */
package cn.evritor.qiyu.ui.ranking;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RankingActivity extends BaseActivity {

  @ViewInject(R.id.btn_back2)
  private Button btn_back2;
  @ViewInject(R.id.btn_reflash)
  private Button btn_reflash;
  
  /**
   * 失败界面
   */
  @ViewInject(R.id.tv_error_code)
  private TextView tv_error_code;
  @ViewInject(R.id.f_error_age)
  private FrameLayout f_error_age;

  @ViewInject(R.id.web_view)
  private WebView web_view;
  @ViewInject(R.id.webview_progress)
  private ProgressBar webLoadProgress;
  @ViewInject(R.id.web_content_view)
  private FrameLayout web_content_view;

  private String loadUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before BaseActivity's onCreate runs, so web_view is available by the time
    // initWebView uses it.
    setContentView(R.layout.activity_ranking);
    super.onCreate(savedInstanceState);
    initWebView();
  }

  @Override
  protected void initWidgetProperty() {
    super.initWidgetProperty();
    if (mBack != null) {
      mBack.setVisibility(View.GONE);
    }
    if (mServiceTitle != null) {
      mServiceTitle.setText("排行榜");
    }
  }

  @SuppressLint("SetJavaScriptEnabled") private void initWebView() {
    LogUtils.i(" - initWebView() ");
    // 支持JAVA 脚本
    web_view.getSettings().setJavaScriptEnabled(true);
    web_view.getSettings().setSupportMultipleWindows(false);
    web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    web_view.requestFocus();
    // The token is appended as a query parameter, for example RANK_URL?access_token=abc; the log
    // line below prints only the base URL, not the token.
    loadUrl = FusionCode.RANK_URL + "?access_token="
        + PrefFactory.getUserPref().getQiyuAccessToken();
    LogUtils.i(" - initWebView() loadUrl：" + FusionCode.RANK_URL);

    web_view.loadUrl(loadUrl);
    web_view.setWebViewClient(new WebViewClient() {
      // Every link followed from the page loads inside this same WebView instead of an external
      // browser; returning true tells WebView the load was handled here.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }

      @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
      }

      @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any error reported for the page hides the progress indicator and shows the error panel
        // with the numeric WebView error code.
        dismissProgressBar();
        f_error_age.setVisibility(View.VISIBLE);

        tv_error_code.setText("错误代码：" + errorCode);
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgressBar();
      }
    });
    web_view.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {// newProgress
                                                                    // 0-100
        if (newProgress == 100) {
          webLoadProgress.setVisibility(View.GONE);
          dismissProgressBar();
        } else {
          if (webLoadProgress.getVisibility() == View.GONE) {
            webLoadProgress.setVisibility(View.VISIBLE);
          }
          webLoadProgress.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }

      @Override public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
      }
    });
  }

  @OnClick({ R.id.btn_back2 })
  private void back(View v) {
    finish();
  }
  
  @OnClick({ R.id.btn_reflash })
  private void reflash(View v) {
    // Hides the error panel before reloading; if the reload fails again, onReceivedError shows it
    // anew.
    f_error_age.setVisibility(View.GONE);
    web_view.loadUrl(loadUrl);
  }
  
  @Override
  @SuppressLint("NewApi")
  protected void onResume() {
      super.onResume();    
  }
     
  @Override
  protected void onPause() {
      LogUtils.i("onPause");
      super.onPause();
  }
     
  @Override
  protected void onDestroy() {
      super.onDestroy();
      // Destroys the WebView after super.onDestroy, releasing its resources once the activity is
      // gone.
      web_view.destroy();
      LogUtils.i("onDestroy");
  }
  
}
