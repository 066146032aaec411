/*
 * Shows one web page in a WebView, with a title bar whose extra buttons depend on flags passed in
 * the launching Intent. onCreate reads the "URL", "title_center", "HELP", "needClose" and
 * "isFeedBack" extras into fields first, and only then builds the title bar, the WebView and the
 * error views and starts the load. The chrome client shows load progress on a bar. A load error
 * stops the page and goes through a Handler, which swaps the WebView for an error view showing the
 * description. The back key and the back button step through WebView history before the activity
 * is closed, and the right button opens either a nested help page in a new instance of this
 * activity or an app market page.
 */
package com.mm.android.direct.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.util.CloudServiceUtil;
import com.mm.android.direct.cloud.storage.util.LanguageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.Locale;

/**
 * 该类用于 FeedBack和Help
 * */
public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private String title;
	private String url;
	private ProgressBar progressBar;
	/**
	 * Set from the "HELP" extra; when true it decides the right button's icon and action, whatever
	 * isFeedBack says.
	 */
	private boolean showHelp = false;
	private View errorView;
	private TextView errorText;
	/**
	 * Set from the "needClose" extra; it shows a second left button that finishes at once instead
	 * of stepping back through page history.
	 */
	private boolean needClose;
	private boolean isFeedBack;

	// 捕获后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the system default never runs; goBack decides
		// between history and finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Steps one page back if the WebView has history. Otherwise it sets RESULT_OK with no data,
	 * finishes, and plays the slide-back animation, which must be set after finish to apply to
	 * this exit.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK, null);
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
	}

	/**
	 * 根据包名尝试打开指定市场
	 *
	 * @param packageNameForAppMarket 应用包名
	 * @param market                  应用市场包名
	 * @param urlForDefaultWebBrowser 用于打开系统默认浏览器的url
	 */
	private void launchMarket(String packageNameForAppMarket, String market, String urlForDefaultWebBrowser) {
		// With no package name nothing is launched, and there is no browser fallback either.
		if (TextUtils.isEmpty(packageNameForAppMarket)) {
			return;
		}
		try {
			Uri uri = Uri.parse("market://details?id=" + packageNameForAppMarket);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			// An empty market leaves the intent implicit, so any app that handles the market
			// scheme may answer it.
			if (!TextUtils.isEmpty(market)) {
				intent.setPackage(market);
			}
			// NEW_TASK lets the market or browser open in its own task, apart from this activity's
			// stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A null result means no installed app (or not the given market package) handles the
			// URI, so the fixed web URL is opened in a browser instead.
			if (intent.resolveActivity(getPackageManager()) != null) {//可以接收
				startActivity(intent);
			} else {
				Intent intent3 = new Intent(Intent.ACTION_VIEW);
				Uri uri3 = Uri.parse(urlForDefaultWebBrowser);
				intent3.setData(uri3);
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent3);
			}
		} catch (Exception e) {
			// Any failure, such as a missing browser or a bad URL, is only printed, so the click
			// has no visible effect.
			e.printStackTrace();
		}
	}

	/**
	 * Must run before setupAndLoad, which reads every field set here.
	 */
	private void readIntentExtras() {
		url = getIntent().getStringExtra("URL");
		LogHelper.i("info", "mURL="+url, null);
		// With no "title_center" extra the title falls back to the fun_more string.
		int titleResId = getIntent().getIntExtra("title_center", R.string.fun_more);
		title = getString(titleResId);
		showHelp = getIntent().getBooleanExtra("HELP", false);
		needClose = getIntent().getBooleanExtra("needClose", false);
		isFeedBack = getIntent().getBooleanExtra("isFeedBack", false);
	}

	/**
	 * The title bar needs the flags, the WebView must exist before loadUrl, and the error views
	 * are looked up before any load starts, so an error message always finds them set.
	 */
	private void setupAndLoad() {
		setupTitleBar();
		setupWebView();
		initErrorViews();
		webView.loadUrl(url);
	}

	private void setupTitleBar() {
		// Setup back button
		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// Setup title
		TextView titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(title);

		// Setup close button
		ImageView closeButton = (ImageView) findViewById(R.id.title_left_image2);
		closeButton.setOnClickListener(this);
		if (needClose) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setBackgroundResource(R.drawable.common_title_close);
		} else {
			closeButton.setVisibility(View.GONE);
		}

		// Setup right image button
		ImageView rightButton = (ImageView) findViewById(R.id.title_right_image);
		// The help icon wins over feedback; the feedback icon appears only when showHelp is false
		// and isFeedBack is true, otherwise INVISIBLE keeps the button's layout space.
		if (showHelp) {
			rightButton.setBackgroundResource(R.drawable.cloudstorage_nav_help_selector);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			if (isFeedBack) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setBackgroundResource(R.drawable.set_nav_feedback);
				rightButton.setOnClickListener(this);
			} else {
				rightButton.setVisibility(View.INVISIBLE);
			}
		}
		// The listener is set in every case, but onClick acts on this button only when showHelp or
		// isFeedBack is true.
		rightButton.setOnClickListener(this);
	}

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.myWebView);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		// These two clients are what drive the progress bar and the error view below.
		webView.setWebChromeClient(new ProgressWebChromeClient());
		webView.setWebViewClient(new ErrorWebViewClient());
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initErrorViews() {
		errorView = findViewById(R.id.error_view);
		errorText = (TextView) findViewById(R.id.error_text);
	}

	/**
	 * Shows the bar on every progress callback and hides it once progress reaches 100; for example
	 * 40 shows the bar at 40, then 100 hides it.
	 */
	class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);

			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class ErrorWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Loading stops at the first error, and the description is handed to messageHandler as
			// message 101 rather than changing views directly here.
			view.stopLoading();
			Message message = messageHandler.obtainMessage(101);
			message.obj = description;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. Message 101 hides the WebView and shows the error view with the text
	 * from msg.obj; any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 101:
					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorText.setText((String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	private void openAppStorePage() {
		String packageNameForAppMarket;
		String market;
		String urlForDefaultWebBrowser;
		// The default locale's country picks the market package and fallback URL: "CN" uses one
		// pair, every other country the other. Both pass this app's package name for the market
		// URI.
		if (Locale.getDefault().getCountry().equals("CN")) {
			packageNameForAppMarket = getPackageName();
			market = "com.tencent.android.qqdownloader";
			urlForDefaultWebBrowser = "https://sj.qq.com/myapp/detail.htm?apkName=com.mm.android.direct.gdmssphone";
		} else {
			packageNameForAppMarket = getPackageName();
			market = "com.android.vending";
			urlForDefaultWebBrowser = "https://play.google.com/store/apps/details?id=com.mm.android.direct.gdmssphone";
		}
		launchMarket(packageNameForAppMarket, market, urlForDefaultWebBrowser);
	}

	/**
	 * Builds the help URL from the configured web host and the app language; with language "en"
	 * the path ends in "/help_en.html?lan=en". The nested page gets HELP false, so it shows no
	 * help button of its own.
	 */
	private void openHelp() {
		String lang = LanguageUtils.getLanguage(this);
		String url = "https://" + CloudServiceUtil.getServerConfig().getViewWeb_Addr() + "/Base_dmssbaseapp_viewWeb/help_" + lang
				+ ".html?lan="+lang;
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("HELP", false);
		int id = R.string.fun_help;
		intent.putExtra("title_center", id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.title_left_image:
				goBack();

				break;
			case R.id.title_right_image:
				if (showHelp) {
					openHelp();
				} else {
					if (isFeedBack) {
						openAppStorePage();
					}
				}
				break;
			case R.id.title_left_image2:
				finish();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before readIntentExtras and setupAndLoad, since setupAndLoad
		// finds every view in it.
		setContentView(R.layout.mywebview);

		readIntentExtras();
		setupAndLoad();
	}

	protected void onDestroy() {
		// Loading is stopped and the view hidden before destroy is called, and all of this happens
		// before super.onDestroy.
		webView.stopLoading();
		webView.setVisibility(View.GONE);
		webView.destroy();
		super.onDestroy();
	}
}
