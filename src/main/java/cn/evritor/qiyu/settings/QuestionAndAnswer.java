/*
 * Shows the common-questions page from FusionCode.ABOUT_Q_A_URL in a WebView, with a progress bar
 * while it loads and an error panel if loading fails. onCreate sets the layout and runs
 * initWebView, which configures the view, starts the load and attaches two clients: the
 * WebViewClient keeps navigation inside the view and handles errors, and the WebChromeClient
 * drives the progress bar and dialog. The retry button reloads the remembered loadUrl, and the
 * WebView is destroyed in onDestroy.
 */
package cn.evritor.qiyu.settings;

import android.annotation.SuppressLint;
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

public class QuestionAndAnswer extends BaseActivity {
	/**
	 * Set in initWebView and reused by reflash, so a retry loads the same address; it is null
	 * until initWebView runs.
	 */
	private String loadUrl = null;

	@ViewInject(R.id.btn_back2)
	private Button btn_back2;

	@ViewInject(R.id.web_view)
	private WebView web_view;

	@ViewInject(R.id.webview_progress)
	private ProgressBar webLoadProgress;
	@ViewInject(R.id.f_error_age)
	private FrameLayout f_error_age;
	@ViewInject(R.id.tv_error_code)
	private TextView tv_error_code;
	@ViewInject(R.id.btn_reflash)
	private Button btn_reflash;
	@ViewInject(R.id.web_content_view)
	private FrameLayout web_content_view;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ranking);
		super.onCreate(savedInstanceState);
		initWebView();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		// Skips setting the title when mServiceTitle is null.
		if (mServiceTitle != null) {
			mServiceTitle.setText("常见问题");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		LogUtils.i(" - initWebView() ");
		web_view.getSettings().setJavaScriptEnabled(true);// web支持javascript
		web_view.getSettings().setSupportMultipleWindows(false);
		web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		web_view.requestFocus();
		loadUrl = FusionCode.ABOUT_Q_A_URL;
		web_view.loadUrl(loadUrl);
		web_view.setWebViewClient(new WebViewClient() {
			// Loading the url here and returning true keeps every followed link inside this
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling makes a page with a certificate error fail to load instead of
				// proceeding.
				handler.cancel();
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissProgressBar();
				// The panel stays visible until reflash hides it.
				f_error_age.setVisibility(View.VISIBLE);
				tv_error_code.setText("错误代码：" + errorCode);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressBar();
			}
		});
		web_view.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and the dialog dismissed; any lower value, e.g. 40,
				// shows the dialog, makes the bar visible if it was gone and sets it to 40.
				if (newProgress == 100) {
					webLoadProgress.setVisibility(View.GONE);
					dismissProgressBar();
				} else {
					showProgressDialog();
					if (webLoadProgress.getVisibility() == View.GONE) {
						webLoadProgress.setVisibility(View.VISIBLE);
					}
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
		this.finish();
	}

	@OnClick(R.id.btn_reflash)
	private void reflash(View v) {
		// Hidden before reloading; if the load fails again, onReceivedError shows it once more.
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
		// Released after super.onDestroy, so web_view must not be used after this point.
		web_view.destroy();
		LogUtils.i("onDestroy");
	}
}
