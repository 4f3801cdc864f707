/*
 * Shows the page at ServerInfo.WEB_ABOUT_US_URL in an in-app WebView, with a progress bar, an
 * error overlay and a retry button. onCreate sets the layout and lets the base class initialise.
 * initWebView then configures the WebView, starts the load and installs the two clients. The
 * WebViewClient keeps navigation inside the view and reports failures on the overlay. The
 * WebChromeClient drives both the progress bar and the base class's progress dialog, and onDestroy
 * releases the WebView.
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
import cn.evritor.qiyu.config.ServerInfo;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.btn_back2) private Button btn_back2;
	@ViewInject(R.id.web_view) private WebView web_view;
	@ViewInject(R.id.web_content_view) private FrameLayout web_content_view;
	@ViewInject(R.id.f_error_age) private FrameLayout f_error_age;
	@ViewInject(R.id.tv_error_code) private TextView tv_error_code;
	@ViewInject(R.id.btn_reflash) private Button btn_reflash;
	@ViewInject(R.id.webview_progress) private ProgressBar webLoadProgress; 
	
	/**
	 * Holds the start address, so a retry reloads this page rather than the page that failed.
	 */
	private String loadUrl;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The layout is set before super.onCreate, and initWebView runs after it, so the
			// injected views it touches are in place.
			setContentView(R.layout.activity_ranking);
			super.onCreate(savedInstanceState);
			
			initWebView();
		}
		
		@Override
		protected void initWidgetProperty() {
			super.initWidgetProperty();
			if(mServiceTitle != null){
				mServiceTitle.setText("关于我们");
			}
			
		}
		
		private void initWebView() {
			LogUtils.i(" - initWebView() ");
			web_view.getSettings().setJavaScriptEnabled(true);  
            web_view.getSettings().setSupportMultipleWindows(false);   
            web_view.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
            web_view.requestFocus(); 
        	loadUrl = ServerInfo.WEB_ABOUT_US_URL;
            web_view.loadUrl(loadUrl);
			
			web_view.setWebViewClient(new WebViewClient(){ 
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                    // Loads every followed link in this same WebView and returns true to mark it
                    // handled, so links never open in an outside browser.
                    view.loadUrl(url); 
                    return true; 
                } 
                // Refuse pages whose certificate fails validation
                @Override 
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
                    handler.cancel();
                }
                @Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// On a failed load the progress dialog is dismissed and the overlay shows the
					// numeric code; a code n is shown as "错误代码：n".
					dismissProgressBar();
					f_error_age.setVisibility(View.VISIBLE);
					tv_error_code.setText("错误代码：" + errorCode);
				}
                
                @Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Dismisses the dialog whether the load succeeded or failed. The error
					// overlay, if it was shown, stays up until a retry.
					dismissProgressBar();
				}
                
            }); 
			
			
			web_view.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100 the bar is hidden and the dialog is dismissed. Below 100,
					// showProgressDialog is called again on every update, and the bar is made
					// visible if it was hidden and then set to the value. For example, 40 shows
					// the bar at 40.
					if(newProgress==100){
						webLoadProgress.setVisibility(View.GONE);
						dismissProgressBar();
					}else{
						showProgressDialog();
						if(webLoadProgress.getVisibility()==View.GONE){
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
		private void back(View v){
			finish();
		}
		
		
		@OnClick(R.id.btn_reflash)
		private void reflash(View v){
			// Hides the overlay before reloading the stored start address. If the reload fails
			// again, onReceivedError shows the overlay once more.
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
		    	// Runs after super.onDestroy; the WebView must not be used after this call.
		    	web_view.destroy(); 
		    	LogUtils.i("onDestroy");
		    } 
}
