/*
 * Shows the terms-of-service page in a WebView. onCreate sets the layout, runs the base setup,
 * then initWebView enables JavaScript, loads a fixed URL and installs two clients. The
 * WebViewClient keeps navigation inside the view, cancels loads on SSL errors, and on a load error
 * hides progress and shows the error panel with the code. The WebChromeClient drives the progress
 * bar and the base progress dialog until progress reaches 100. The refresh button hides the error
 * panel and reloads the stored URL.
 */
package cn.evritor.qiyu.settings;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evritor.qiyu.R;
import cn.evritor.qiyu.common.BaseActivity;
import cn.evritor.qiyu.config.FusionCode;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServerContent extends BaseActivity {
	@ViewInject(R.id.web_content_view)
	private FrameLayout web_content_view;
	@ViewInject(R.id.web_view)
	private WebView web_view;

	@ViewInject(R.id.btn_reflash)
	private Button btn_reflash;
	@ViewInject(R.id.f_error_age)
	private FrameLayout f_error_age;
	@ViewInject(R.id.tv_error_code)
	private TextView tv_error_code;
	@ViewInject(R.id.btn_back2)
	private Button btn_back2;

	@ViewInject(R.id.webview_progress)
	private ProgressBar webLoadProgress;
	private String loadUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ranking);
		super.onCreate(savedInstanceState);
		// initWebView uses the @ViewInject fields, so it runs only after the content view is set
		// and super.onCreate has returned.
		initWebView();
	}
	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// Guarded so a layout without the title view leaves the title untouched.
		if (mServiceTitle != null)
			mServiceTitle.setText("服务条款");
	}

	private void initWebView() {
		LogUtils.i(" - initWebView() ");
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setSupportMultipleWindows(false);

		web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		web_view.requestFocus();

		 // Kept in a field so reflash reloads the same page.
		 loadUrl = FusionCode.SERVICE_CONTENT_URL;
		web_view.loadUrl(loadUrl);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// Cancelling drops the load on any certificate error, so such a page is never
				// shown.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description,failingUrl);
				dismissProgressBar();
				f_error_age.setVisibility(View.VISIBLE);
				tv_error_code.setText("错误代码："+errorCode);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressBar();
			}

		});
		 web_view.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public void onProgressChanged(WebView view, int newProgress) {
				 // At 100 the bar and dialog are both dismissed; below 100 every update shows the
				 // dialog again and re-shows a hidden bar, e.g. a reload after a finished page
				 // switches the bar from GONE back to VISIBLE.
				 if (newProgress == 100) {
					 webLoadProgress.setVisibility(View.GONE);
					 dismissProgressBar();
				 } else {
					 showProgressDialog();
					 if (webLoadProgress.getVisibility() == View.GONE)
						 webLoadProgress.setVisibility(View.VISIBLE);
					 webLoadProgress.setProgress(newProgress);
				 }
				 super.onProgressChanged(view, newProgress);
			 }

			 @Override
			 public void onCloseWindow(WebView window) {
				 super.onCloseWindow(window);
			 }
		 });
	}

	@OnClick(R.id.btn_back2)
	private void back(View v) {
		finish();
	}

	@OnClick(R.id.btn_reflash)
	private void reflash(View v) {
		// The panel is hidden before reloading; if the reload fails, onReceivedError shows it
		// again.
		f_error_age.setVisibility(View.GONE);
		web_view.loadUrl(loadUrl);
	}

	@Override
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
		// Destroyed after the base teardown; web_view must not be used after this.
		web_view.destroy();
		LogUtils.i("onDestroy");
	}
}
