/*
 * Shows a fixed promotion page in a WebView, with the window progress bar driven by the page's
 * loading progress. All link navigation stays inside the WebView, and a load with an SSL error is
 * cancelled. A close button overlaid at the top right returns to MainMenu using
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.jaldalia.prov.idd.R;

public class News extends Activity {

	private WebView webView;
	private ProgressDialog progressDialog;
	private SharedPreferences iddSettings;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//required for the WebChromeClient progress
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		// requestWindowFeature must come before setContentView.
		setContentView(R.layout.news);

		this.progressDialog = new ProgressDialog(News.this);
		String url = "http://www.provider.example/idd0030/app_promotion/";
		webView = (WebView)findViewById(R.id.iddNewsLink);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.requestFocus();
		webView.loadUrl(url);
		webView.canGoBack();
		webView.canGoForward();
		
		webView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int progress){
				// WebChromeClient reports 0 to 100, while Activity.setProgress takes 0 to 10000.
				// For example, 50 percent becomes 5000.
				News.this.setProgress(progress*100);//ProgressBar
			}
		});
		
		webView.setWebViewClient(
				new WebViewClient(){
					//configure the webclient to keep new URL in the webview
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						// Non-null URLs load in this same WebView and are consumed by returning
						// true, so links do not leave the screen.
						if (url != null){
								view.loadUrl(url);
								return true;
						} else {
							return false;
						}
					}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {

					// Cancelling makes the WebView stop loading any resource whose certificate
					// fails.
					handler.cancel();
				}
				
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
				}
		});
		
		createButtons();
	}
	
	public void createButtons() {
		ImageButton closeIcon = new ImageButton(this);
		closeIcon.setBackgroundResource(R.drawable.close_icon_selector);
		
		// The close button sits in a full-size RelativeLayout stacked on the frame, aligned right
		// with a 3-pixel margin. Bringing both to the front keeps the button above the WebView.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);//position the content
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//button on the right
		rlParams.rightMargin = 3;
		
		closeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onFinish();
				Intent mainPage = new Intent(News.this, MainMenu.class);
				// CLEAR_TOP removes the activities above an existing MainMenu in the task instead
				// of stacking another one on top.
				mainPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				News.this.startActivity(mainPage);
			}
		});		

		RelativeLayout closeIconLayout = new RelativeLayout(this);
		
		frameLayout.addView(closeIconLayout, frameParam);//new layer on frame
		
		closeIconLayout.addView(closeIcon, rlParams);
		frameLayout.bringChildToFront(closeIconLayout);
		closeIconLayout.bringChildToFront(closeIcon);
		
	}
	

	/**
	 * Any returned result finishes this instance and starts News again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		this.onFinish();
		Intent newsIntent = new Intent(News.this, News.class);
		newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newsIntent);
	}
	
	public void onFinish(){
		super.finish();

	}		
	
}
