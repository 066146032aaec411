/*
 * Lists help topics and opens a chosen one as a local HTML page in WebViewActivity. A title-bar
 * button opens a remote feedback page in CommonWebViewActivity. A HelpListPresenter created in
 * initListener loads the items in initPresenter and hands them back through showItems. Item clicks
 * go back to the presenter with the adapter's data. openHelp, part of the view contract, turns a
 * page path into an asset URL chosen by the default locale's country.
 */
package com.mm.android.direct.more.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.more.a.HelpItemAdapter;
import com.mm.android.direct.more.b.HelpContract;
import com.mm.android.direct.more.c.HelpItem;
import com.mm.android.direct.more.e.HelpListPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.List;
import java.util.Locale;

public class HelpListActivity<T extends HelpContract.HelpPresenter> extends BaseMvpActivity<T> implements View.OnClickListener, HelpContract.HelpView {

	/**
	 * Null until initListener runs. initPresenter and item clicks both use it, so initListener
	 * must run before them.
	 */
	protected HelpContract.HelpPresenter presenter;
	private ListView listView;
	protected HelpItemAdapter adapter;
	private String urlZh = "file:///android_asset/help/html-zh/";
	private String urlEn = "file:///android_asset/help/html-en/";
	private String urlSp = "file:///android_asset/help/html-sp/";
	private String urlPl = "file:///android_asset/help/html-pl/";
	private String urlVi = "file:///android_asset/help/html-vi/";
	private String urlHu = "file:///android_asset/help/html-hu/";
	private String urlJa = "file:///android_asset/help/html-ja/";

	/**
	 * Shared launcher: passes the URL and a title string resource id as extras, then opens clazz
	 * with request code 1 and forward animations.
	 */
	private void openWebPage(String url, int nResourceId, Class<?> clazz) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", nResourceId);
		intent.setClass(this, clazz);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void openFeedback() {
		String urlFeedback = "";
		Locale locale = Locale.getDefault();
		// CN adds lang=cn to the query and other countries get the bare page. Unlike openWebPage,
		// no transition animation is set.
		if (locale.getCountry().equals("CN")) {
			urlFeedback = "https://mobile.feedback-service.example/feedback/feedback.jsp?lang=cn";
		} else {
			urlFeedback = "https://mobile.feedback-service.example/feedback/feedback.jsp";
		}

		Intent intent = new Intent();
		intent.putExtra("URL", urlFeedback);
		intent.putExtra("title_center", R.string.fun_feedback);
		intent.setClass(this, CommonWebViewActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.listtree_fragment);
	}

	@Override
	public void openHelp(String path, int title){
		String url = "";
		String country = Locale.getDefault().getCountry();
		if(country.equals("CN")){
			url = urlZh;
		}else if (country.equals("ES")){
			url = urlSp;
		}else if (country.equals("PL")){
			url = urlPl;
		}else if (country.equals("VN")){
			url = urlVi;
		}else if (country.equals("HU")) {
			url = urlHu;
		}else if (country.equals("JP")){
			url = urlJa;
		}
		else{
			url = urlEn;
		}
		url = url+path;
		openWebPage(url, title, WebViewActivity.class);
	}

	@Override
	public void showItems(List<HelpItem> items) {
		// The adapter is built once on the first call. Later calls reuse it and only swap its
		// items.
		if (adapter == null) {
			initAdapter();
		}
		adapter.setItems(items);
		// Setting the adapter on each call makes the list rebuild from the new items.
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_help);
		
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_back_btn_s);
		titleLeft.setOnClickListener(this);
		
		ImageView rightButton = (ImageView) findViewById(R.id.title_right_image);
		rightButton.setBackgroundResource(R.drawable.common_nav_feedback);
		rightButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setBackgroundResource(R.color.colour_all_background_n);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The presenter receives the position together with the adapter's current items,
				// so it resolves the clicked entry itself.
				presenter.onItemClick(position, adapter.getData());
			}
		});
	}

	@Override
	protected void initListener() {
		presenter = new HelpListPresenter<>(this);
	}

	@Override
	protected void initPresenter() {
		// Both comparisons are between differing literals and are false, so the default help URLs
		// stay. loadItems runs after this.
		if ("EasyViewerLite".equals("Plus") || "EasyViewerPlus".equals("Plus")) {
			urlEn = "file:///android_asset/help_easyview/html-en/";
			urlZh = "file:///android_asset/help_easyview/html-zh/";
		}
		presenter.loadItems();
	}

	/**
	 * Protected so a subclass can supply a different adapter. showItems calls it only while
	 * adapter is null.
	 */
	protected  void initAdapter(){
		adapter = new HelpItemAdapter(this, R.layout.device_item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			break;
		case R.id.title_right_image:
			openFeedback();
			break;

		default:
			break;
		}
	}

}
