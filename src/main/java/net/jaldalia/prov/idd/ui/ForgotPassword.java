/*
 * Shows one of two fixed web pages in a WebView, choosing by the stored language setting, with a
 * close button laid over it. onCreate reads the setting, sets up the WebView, loads the page and
 * then calls createButtons to add the close icon. Tapping the icon finishes the activity.
 */
package net.jaldalia.prov.idd.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.jaldalia.prov.idd.R;
import net.jaldalia.prov.idd.project.IddApplication;

/**
 * This class is the function "Forgot Password" UI
 *
 */
public class ForgotPassword extends Activity {
	/**
	 * Application-wide settings from IddApplication; only the language entry is read here.
	 */
	private SharedPreferences iddSettings;
	
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        
        IddApplication iddApplication = (IddApplication)this.getApplicationContext();
    	iddSettings = iddApplication.getIddSettings();
        
        String language = iddSettings.getString("idd_language_setting", "eng"); 
        
        String url = "";
        // Only "chi" selects the first page; any other value, including the default "eng", selects
        // the second.
        if("chi".equals(language)) {
        	url = "https://apply.isp.example/MyAccount/mobile/TC/select.html";
        }else {
        	url = "https://apply.isp.example/MyAccount/mobile/EN/select_eng.html";
        }
        WebView webView = (WebView) findViewById(R.id.forgotPwdLink);
        
        webView.setWebChromeClient(new WebChromeClient());
         
        WebViewClient webViewClient = new WebViewClient(){ 
            // Cancelling on any certificate error stops the load, leaving the page blank rather
            // than showing it.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {  
                handler.cancel();
            }
		};
		  
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
		// Overview mode plus a wide viewport make the page scale out to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
        
        webView.loadUrl(url);
        
        createButtons();      
    }
    
    
    /**
     * Wraps the close icon in a RelativeLayout that fills the frame, with the icon right-aligned 5
     * px from the top. bringChildToFront draws it above the frame's other children so it stays
     * tappable over the page.
     */
    public void createButtons() {
      	ImageButton closeIcon = new ImageButton(this);
    	closeIcon.setBackgroundResource(R.drawable.close_icon_selector);
    	FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
    	FrameLayout.LayoutParams viewParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    	RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	rlParams.topMargin = 5;
		closeIcon.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		onFinish();            		
        	}            	  
        });
	     	
    	RelativeLayout closeIconLayout = new RelativeLayout(this);
		frameLayout.addView(closeIconLayout, viewParam);
		closeIconLayout.addView(closeIcon, rlParams);      	
    	frameLayout.bringChildToFront(closeIconLayout);
    	closeIconLayout.bringChildToFront(closeIcon);
    	
    }
    
    
	/**
	 * Only calls finish; it is the close icon's action.
	 */
	protected void onFinish() {
		 super.finish();
	}
	
}
