/*
 * Lists help topics and opens the chosen one as a bundled HTML page. The list starts from a raw
 * XML resource parsed into HelpItem objects, filtered against the allowed alarm channel ids.
 * onCreate then appends three fixed entries and, for a stored US or CA country code, drops a few
 * ids. A tap picks an asset folder from the locale country, adds the item's file name, and starts
 * WebViewActivity. The mData list is shared by onCreate, the adapter (whose count reads it) and
 * the click listener, which may change its items. The title bar offers back and a feedback page
 * opened in CommonWebViewActivity.
 */
package com.mm.android.direct.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpListActivity extends BaseActivity {

	private List<HelpItem> mData;
	private HelpItemAdapter adapter;
	private String mURLEn = "file:///android_asset/help/html-en/";
	private String mURLHu = "file:///android_asset/help/html-hu/";
	private String mURLJa = "file:///android_asset/help/html-ja/";
	private String mURLPl = "file:///android_asset/help/html-pl/";
	private String mURLEs = "file:///android_asset/help/html-sp/";
	private String mURLVi = "file:///android_asset/help/html-vi/";
	private String mURLZh = "file:///android_asset/help/html-zh/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree_fragment);

		if ("EasyViewerLite".equals("Plus") || "EasyViewerPlus".equals("Plus")) {
			mURLEn = "file:///android_asset/help_easyview/html-en/";
			mURLZh = "file:///android_asset/help_easyview/html-zh/";
		}

		// Setup title
		View tabView = CommonUtils3.getContentView(this);
		// The title and the list are found through the view returned by
		// CommonUtils3.getContentView, while the feedback button below is found with the
		// activity's own findViewById.
		TextView titleCenter = (TextView) tabView.findViewById(R.id.title_center);
		titleCenter.setText(R.string.fun_help);

		// Setup back button
		ImageView backButton = (ImageView) tabView.findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_back_btn_s);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
			}
		});

		// Setup feedback button
		ImageView feedbackButton = (ImageView) findViewById(R.id.title_right_image);
		feedbackButton.setBackgroundResource(R.drawable.common_nav_feedback);
		feedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the CN locale the feedback URL gets the "lang=cn" query; otherwise the bare
				// URL is used. The request code is 1, the same one startHelpPage uses.
				String url = Locale.getDefault().getCountry().equals("CN") ? "https://mobile.cloudservice.example/feedback/feedback.jsp?lang=cn" : "https://mobile.cloudservice.example/feedback/feedback.jsp";
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				int id = R.string.fun_feedback;
				intent.putExtra("title_center", id);
				intent.setClass(HelpListActivity.this, CommonWebViewActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		ListView listView = (ListView) tabView.findViewById(R.id.list);
		listView.setBackgroundResource(R.color.colour_all_background_n);
		// loadHelpItems returns an ArrayList, so entries can be added and removed below.
		mData = loadHelpItems();

		// These three entries are appended after the parsed items, in the order Alarm (id 9), Door
		// (id 8), FAQ (id 10), and they skip the allowedIds filter used while parsing.
		HelpItem item4 = new HelpItem();
		item4.itemId = "8";
		item4.titleRes = R.string.mian_menu_door;
		item4.htmlFile = "help_Door.html";
		HelpItem item5 = new HelpItem();
		item5.itemId = "9";
		item5.titleRes = R.string.fun_alarm_box;
		item5.htmlFile = "help_Alarm.html";
		HelpItem item6 = new HelpItem();
		item6.itemId = "10";
		item6.titleRes = R.string.faq_text;
		item6.htmlFile = "help_FAQ.html";
		mData.add(item5);
		mData.add(item4);
		mData.add(item6);
		// Read once and kept final, so the click listener below uses the same value as the removal
		// step.
		final String countryCode = PreferenceHelper.getCountryCode(this);
		if ("US".equals(countryCode) || "CA".equals(countryCode)) {
			// Matches are gathered first and removed in one call, because removing inside the
			// for-each loop would throw ConcurrentModificationException. Only the parsed items
			// with ids "-2", "-3" or "-4" can match.
			List<HelpItem> removedItems = new ArrayList<HelpItem>();
			for (HelpItem item : mData) {
				if ( item.itemId.equals("-2") || item.itemId.equals("-3") ||
					 item.itemId.equals("-4")) {
					removedItems.add(item);
				}
			}
			mData.removeAll(removedItems);
		}

		// The adapter shares mData itself, so later changes to its items show up in the list.
		adapter = new HelpItemAdapter(this, R.layout.device_item, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				// For US or CA, positions 2 and 9 (counted after the removal) have their file
				// replaced on the shared item, so the change lasts for the life of the list.
				if ("US".equals(countryCode) || "CA".equals(countryCode)) {
					if (index == 2) {
						HelpItem data1 = mData.get(index);
						data1.htmlFile = "help_Device.html";
					} else if (index == 9) {
						HelpItem data2 = mData.get(index);
						data2.htmlFile = "help_FAQ.html";
					}
				}
				// 页面相关提示资源
				int titleResId = mData.get(index).titleRes;
				// Country to folder: CN zh, ES sp, PL pl, VN vi, HU hu, JP ja; any other country,
				// such as FR, uses html-en.
				String country = Locale.getDefault().getCountry();
				String mURL = mURLEn;
				LogHelper.i("info", "country="+country, null);
				if (country.equals("CN")) {
					mURL = mURLZh;
				} else if (country.equals("ES")) {
					mURL = mURLEs;
				} else if (country.equals("PL")) {
					mURL = mURLPl;
				} else if (country.equals("VN")) {
					mURL = mURLVi;
				} else if (country.equals("HU")) {
					mURL = mURLHu;
				} else if (country.equals("JP")) {
					mURL = mURLJa;
				}
				String url = mURL + mData.get(index).htmlFile;
				startHelpPage(url, titleResId, WebViewActivity.class);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with the same slide-back animation as the title bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_right_back,
					R.anim.activity_left_back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses help_listitems with android.sax. One mutable item is reused: each child element's
	 * listener fills its field as that element's text ends, and the item listener saves a copy at
	 * each end of an item element. Because the item is never reset, an item element that lacks a
	 * child keeps that field's value from the previous item.
	 */
	private List<HelpItem> loadHelpItems() {
		final List<HelpItem> items = new ArrayList<HelpItem>();
		final HelpItem item = new HelpItem();
		// A null result turns filtering off, so every parsed item is kept.
		final String allowedIds[] = CommonUtils3.getAlarmChannelIds(this);

		RootElement r = new RootElement("items");
		Element helpItem = r.getChild("item");

		helpItem.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// With a filter, ids "-1" to "-4" are always kept, and any other id only if it is
				// in allowedIds; for example, with allowedIds {"3","5"}, "3" and "-2" are kept and
				// "4" is dropped.
				if (allowedIds != null) {
					boolean needAdd = item.itemId.equals("-1")
							|| item.itemId.equals("-2")
							|| item.itemId.equals("-3")
							|| item.itemId.equals("-4");
					if (!needAdd) {
						for (String allowId : allowedIds) {
							if (allowId.equals(item.itemId)) {
								needAdd = true;
								break;
							}
						}
					}
					if (!needAdd) {
						return;
					}
				}
				// A copy is stored because the same item object is rewritten for the next element.
				items.add(item.copy());
			}
		});

		Element titleElement = helpItem.getChild("title");
		titleElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String title) {
				// With a null type, the text must carry its own resource type, such as
				// "string/name"; an unknown name gives 0, which the adapter later passes to
				// getString.
				int value = getResources().getIdentifier(title, null,
						getPackageName());
				item.titleRes = value;
			}
		});

		Element idElement = helpItem.getChild("id");
		idElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String itemId) {
				item.itemId = itemId;
			}
		});

		Element htmlElement = helpItem.getChild("htmlFile");
		htmlElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String html) {
				item.htmlFile = html;
			}
		});
		// The stream is closed in finally; a parse error becomes a RuntimeException, so the screen
		// fails rather than showing a partial list.
		InputStream in = this.getResources().openRawResource(R.raw.help_listitems);
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, r.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// Nothing more to do if closing fails.
			}
		}

		return items;
	}

	/**
	 * Starts the given activity with the URL and title resource extras, request code 1, and the
	 * forward slide animation.
	 */
	private void startHelpPage(String url, int title_center, Class<?> cls) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", title_center);
		intent.setClass(HelpListActivity.this, cls);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * itemId is kept as text and compared by string; titleRes is a resource id, and htmlFile is a
	 * name relative to a language folder.
	 */
	class HelpItem {
		public String itemId;
		public int titleRes;
		public String htmlFile;

		public HelpItem copy() {
			HelpItem item = new HelpItem();
			item.itemId = this.itemId;
			item.titleRes = this.titleRes;
			item.htmlFile = this.htmlFile;
			return item;
		}
	}

	private class HelpItemAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater;
		private int resId;

		public HelpItemAdapter(Context context, int resource,
				List objects) {
			super(context, resource, objects);
			this.mInflater = LayoutInflater.from(context);
			this.resId = resource;
		}

		/**
		 * Reads mData, the same list given to the super constructor, so the count follows any
		 * change to it.
		 */
		public int getCount() {
			return mData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled; its background and text colour are set
			// once here, and the holder is kept in the tag so later calls skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(resId, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.device_item_id);
				holder.descView = (TextView) convertView.findViewById(R.id.device_item_desc);

				holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
				holder.lineView = convertView.findViewById(R.id.line);

				convertView.setBackgroundResource(R.color.colour_title_background_n);
				holder.descView.setTextColor(Color.WHITE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the last row hides its divider; other rows must set it back to VISIBLE, because
			// a recycled view may come from a last row.
			if (position == getCount() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}

			String id = mData.get(position).itemId;
            int titleResId = mData.get(position).titleRes;
			String channelTitle = getString(titleResId);

			// The id text goes in the title view and the resolved title string in the description
			// view.
			holder.titleView.setText(id);
			holder.descView.setText(channelTitle);

			holder.iconView.setVisibility(View.GONE);
			holder.arrowView.setVisibility(View.VISIBLE);

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView descView;
			ImageView iconView;
			ImageView arrowView;
			View lineView;
		}
	}
}
