/*
 * Loads one web page in an in-app WebView, titled "金币", and shows its loading state and errors.
 * initWebView builds the URL from FusionCode.WEB_GOLD_URL plus the stored access token, starts
 * loading it and attaches two clients. The WebViewClient keeps link navigation inside the view,
 * cancels loading on certificate errors and shows an error panel with the error code. The
 * WebChromeClient drives the progress bar and the progress dialog. The error panel's buttons
 * either close the screen or hide the panel and reload the same URL. The WebView is destroyed in
 * onDestroy.
 */
package cn.evritor.qiyu.ui.user;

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
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GoldWebView extends BaseActivity {
	/**
	 * Kept as a field so reflash reloads the first URL, not whichever page was showing when the
	 * error happened.
	 */
	private String loadUrl ;
	@ViewInject(R.id.web_view)
	private WebView web_view;//网页控制
	@ViewInject(R.id.webview_progress)
	private ProgressBar webLoadProgress;//加载进度条
	@ViewInject(R.id.web_content_view)
	private FrameLayout web_content_view;//网页布局

	/* 错误显示界面 */
	@ViewInject(R.id.f_error_age)
	private FrameLayout f_error_age;//错误页面布局
	@ViewInject(R.id.tv_error_code)
	private TextView tv_error_code;//错误码
	@ViewInject(R.id.btn_back2)
	private Button btn_back2;//失败后的上一步按钮
	@ViewInject(R.id.btn_reflash)
	private Button btn_reflash;//重新加载按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_ranking);
		super.onCreate(savedInstanceState);
		initWebView();
	}

	@Override
	protected void initWidgetProperty()
	{
		super.initWidgetProperty();
		if (mServiceTitle != null)
		{
			mServiceTitle.setText("金币");
		}
	}
	/**
	 * WebView初始化方法
	 */
	private void initWebView(){

		LogUtils.i(" - initWebView() ");	
		//设置js属性允许 支持js
		web_view.getSettings().setJavaScriptEnabled(true);
		//是否允许加载多个窗口
		web_view.getSettings().setSupportMultipleWindows(false);
		//提升渲染等级
		web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);	

		web_view.requestFocus();//请求获取焦点

		// The token is added with '&', as a further parameter on the query string of the base URL.
		loadUrl = FusionCode.WEB_GOLD_URL+"&access_token="+PrefFactory.getUserPref().getQiyuAccessToken();
			
		web_view.loadUrl(loadUrl);//加载URL

		/* 设置错误显示 */
		web_view.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);//当需要从一个网页跳转到另一个网页时，目标网页仍然在当前WebView中显示，而不是打开系统浏览器
				// Returning true after loading the URL in the same view stops the WebView from
				// also handling the request itself.
				return true;
			}


			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error)
			{
				handler.cancel();// 证书无效时不继续加载
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On failure the dialog is closed and the error panel is shown on top of the page,
				// with the numeric WebViewClient error code in the text.
				dismissProgressBar();// 取消对话框
				
				f_error_age.setVisibility(View.VISIBLE);// 显示错误提示页面
				tv_error_code.setText("错误代码：" + errorCode);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				dismissProgressBar();// 取消对话框
			}

		});

		web_view.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// Below 100 the dialog is shown again on every progress update and the bar is made
				// visible if hidden; at 100 both the bar and the dialog are hidden.
				if (newProgress == 100)// 资源加载完毕
				{
					webLoadProgress.setVisibility(View.GONE);
					dismissProgressBar();// 取消对话框
				}else
				{
					showProgressDialog();// 显示对话框
					if (webLoadProgress.getVisibility() == View.GONE)
					{
						webLoadProgress.setVisibility(View.VISIBLE);
					}
					webLoadProgress.setProgress(newProgress);//设置加载进度条的进度
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onCloseWindow(WebView window)
			{
				super.onCloseWindow(window);
			}

		});
	}

	//=====失败后的响应事件=====
	@OnClick({ R.id.btn_back2 })
	private void back(View v){
		finish();
	}

	@OnClick({ R.id.btn_reflash })
	private void reflash(View v){
		f_error_age.setVisibility(View.GONE);// 隐藏错误提示页面
		// Hides the panel before reloading; if the load fails again, onReceivedError shows it once
		// more.
		web_view.loadUrl(loadUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		LogUtils.i("onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the WebView's resources are freed once the activity's own
		// teardown is done.
		web_view.destroy();
		LogUtils.i("onDestroy");
	}
}
