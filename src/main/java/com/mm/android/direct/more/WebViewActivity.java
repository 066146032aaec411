/*
 * Shows one web page in a WebView. The page address comes from the "URL" intent extra, and the
 * title comes from an int extra holding a string resource id. Links clicked in the page load in
 * the same view, JavaScript and file access are on, and zoom buttons are off. Leaving by the title
 * button or by the back key sets RESULT_OK and plays the same back animation. onDestroy tears the
 * WebView down before the base class runs its own teardown.
 */
package com.mm.android.direct.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.widget.ScreenMetrics;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

public class WebViewActivity extends BaseActivity {
    private WebView webView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = null;
        setContentView(R.layout.mywebview);
        // Fills ScreenMetrics.density, which the initial scale below reads.
        ScreenMetrics.loadScreenMetrics(this);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                // The caller sees a normal result when leaving by the
                // title button.
                setResult(Activity.RESULT_OK, null);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        // The value is 0 when the extra is absent. setText with 0 throws
        // Resources.NotFoundException, so callers must pass a valid string id.
        int titleResID = getIntent().getIntExtra("title_center", 0);
        TextView titleText = (TextView) findViewById(R.id.title_center);
        titleText.setText(titleResID);
        webView = (WebView) findViewById(R.id.myWebView);
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The argument is a percentage. For example, a density of 2.0 gives 2.0 * 95 = 190.
        webView.setInitialScale((int) (ScreenMetrics.density * 95F));
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        String url = getIntent().getStringExtra("URL");
        LogHelper.i("web", url, null);
        webView.loadUrl(url);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK, null);
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void onDestroy() {
        // The WebView is hidden and destroyed before super.onDestroy runs the activity's own
        // teardown.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }
}
