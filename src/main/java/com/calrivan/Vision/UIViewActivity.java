/*
 * Shows a URL in a WebView and reports how it closed through a static result code that callers
 * poll. ShowWebInGame starts it with the URL as the "url" extra, and onCreate resets the code to
 * 0. Page JavaScript can call finishtoday (code 1) or finishonce on the "wbobj" object. onDestroy
 * turns a code still at 0 into -1, and GetWebViewResult hands the code out once and resets it, so
 * 0 means still open or already read.
 */
package com.calrivan.Vision;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UIViewActivity extends Activity
{
	/**
	 * Shared by all instances: 0 while open or after being read, 1 after finishtoday, and -1 after
	 * any other close, including finishonce and the back button.
	 */
	protected static int g_nWebViewResult = 0;
    private WebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        g_nWebViewResult = 0;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
        if(intent != null)
        {
            String strUrl = intent.getStringExtra("url");
  
            webView = new WebView(this);
            
            // The initial loadUrl does not pass through this hook, but any link the page follows
            // afterwards is handed to an external viewer via ACTION_VIEW, and this activity
            // closes; returning true stops the WebView from loading it itself.
            webView.setWebViewClient(new WebViewClient(){
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
                	startActivity(i);
                	finish();
                	return true;
                }
            });
            
            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);
            // Page scripts reach these as wbobj.finishtoday() and wbobj.finishonce(); from API 17
            // only methods marked @JavascriptInterface are exposed.
            webView.addJavascriptInterface(new Object()
            {
            	@JavascriptInterface
        		public void finishtoday() {
            		g_nWebViewResult = 1;
                    finish();
        		}

            	@JavascriptInterface
        		public void finishonce() {
                    finish();
        		}
        	}, "wbobj");
              
            webView.loadUrl(strUrl);
            setContentView(webView);
        }
    }
    
    public void onDestroy(){
    	super.onDestroy();
    	// Any close that did not set 1 ends here with 0 and is reported as -1.
    	if (g_nWebViewResult == 0)
    		g_nWebViewResult = -1;
    }

    @Override
    public void onAttachedToWindow() {
       super.onAttachedToWindow();
       Display display = getWindowManager().getDefaultDisplay();
       View view = getWindow().getDecorView();
       WindowManager.LayoutParams lp = (WindowManager.LayoutParams)(view.getLayoutParams());
       lp.gravity = Gravity.CENTER;
       // The window is 20 px narrower and 8 px taller than the display and centred; for example, a
       // 1080x1920 display gives a 1060x1928 window.
       lp.width = display.getWidth() - 20;
       lp.height = display.getHeight() + 8;
       getWindowManager().updateViewLayout(view, lp);
    }

    public static void ShowWebInGame(Activity act, String strUrl)
    {
        Intent intent = new Intent(act, UIViewActivity.class);
        intent.putExtra("url", strUrl);
        act.startActivity(intent);
    }

    public static int GetWebViewResult(Activity act)
    {
    	// Read-and-clear, so a second call straight after returns 0.
    	int nResult = g_nWebViewResult;
    	g_nWebViewResult = 0;
    	return nResult;
    }
}
