/*
 * Shows a scrollable list of question-and-answer pairs built from two parallel string-array
 * resources. The list opens at a row chosen from an integer "code" extra in the launching intent.
 * onCreate resolves that row first. It then sets up the title bar and fills items, and attaches
 * the adapter last, because the adapter reads items and the shared inflater. The back image closes
 * the screen. The feedback image is made invisible, but it still carries a handler that opens a
 * feedback page in CommonWebViewActivity.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.CommonWebViewActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FaqActvivity extends BaseActivity {
	private LayoutInflater inflater;
	private List<FaqItem> items;
	private ListView listView;
	/**
	 * Index of the row to show first; it is 2 when no code is supplied or when mapCodeToPosition
	 * does not list the code.
	 */
	private int position;
	private void initTitleBar() {
		ImageView backImg = (ImageView) findViewById(R.id.title_left_image);
		ImageView feedbackImg = (ImageView) findViewById(R.id.title_right_image);
		TextView titleView = (TextView) findViewById(R.id.title_center);

		backImg.setBackgroundResource(R.drawable.title_manage_back_btn);
		feedbackImg.setBackgroundResource(R.drawable.common_nav_feedback);

		feedbackImg.setVisibility(View.INVISIBLE);

		feedbackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "";
				// A default locale whose country is CN gets the page with a lang=cn query; every
				// other country gets it without the query.
				if (Locale.getDefault().getCountry().equals("CN")) {
					url = "https://mobile.cloudportal.example/feedback/feedback.jsp?lang=cn";
				} else {
					url = "https://mobile.cloudportal.example/feedback/feedback.jsp";
				}
				Intent intent = new Intent();
				intent.putExtra("URL", url);
				// Passes the string resource id, which is an int, not the text, so the receiving
				// activity has to read this extra as an int.
				intent.putExtra("title_center", R.string.fun_feedback);
				intent.setClass(FaqActvivity.this, CommonWebViewActivity.class);
				FaqActvivity.this.startActivityForResult(intent, 1);
			}
		});

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FaqActvivity.this.finish();
			}
		});

		titleView.setText(R.string.faq_text);
	}

	/**
	 * Serves items directly; a row's id is just its index, so ids follow list order.
	 */
	class FaqAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FaqViewHolder viewHolder;
			View view = convertView;
			// A row is inflated, and its two TextViews are cached in a holder tag, only when no
			// recycled view is given; recycled rows reuse the holder and skip findViewById.
			if (convertView == null) {
				viewHolder = new FaqViewHolder();
				view = inflater.inflate(R.layout.preview_faqitem, null);
				viewHolder.questionView = (TextView) view.findViewById(R.id.question);
				viewHolder.answerView = (TextView) view.findViewById(R.id.answer);
				view.setTag(viewHolder);
			} else {
				viewHolder = (FaqViewHolder) view.getTag();
			}
			// Both fields are rewritten on every call because a recycled view still shows the text
			// of its previous row.
			viewHolder.questionView.setText(items.get(position).question);
			viewHolder.answerView.setText(items.get(position).answer);
			return view;
		}

	}

	static class FaqItem {
		String question;
		String answer;
	}

	static class FaqViewHolder {
		TextView answerView;
		TextView questionView;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.preview_faq);
		inflater = LayoutInflater.from(this);

		// -1 marks a missing extra, so a launch without "code" takes the else branch and starts at
		// row 2.
		int code = getIntent().getIntExtra("code", -1);
		LogHelper.i("info", "code=" + code, null);
		if (code != -1) {
			position = mapCodeToPosition(code);
			LogHelper.i("info", "postion=" + position, null);
		} else {
			position = 2;
		}

		initTitleBar();

		loadFaqItems();

		setupList();
	}

	private void loadFaqItems() {
		items = new ArrayList<FaqItem>();

		String[] question = this.getResources().getStringArray(R.array.question);

		// Every comparison is between constant literals and only "Plus".equals("Plus") is true, so
		// the answer array is selected and answer2 is never reached.
		String[] answer = "Lite".equals("Plus") ? this.getResources().getStringArray(R.array.answer)
				: "Plus".equals("Plus") ? this.getResources().getStringArray(R.array.answer)
						: "EasyViewerLite".equals("Plus") ? this.getResources().getStringArray(R.array.answer2)
								: "EasyViewerPlus".equals("Plus") ? this.getResources().getStringArray(R.array.answer2)
										: this.getResources().getStringArray(R.array.answer);

		// The question count drives the loop, so the answer array needs at least as many entries
		// or answer[i] throws ArrayIndexOutOfBoundsException; any extra answers are ignored.
		for (int i = 0; i < question.length; i++) {
			FaqItem item = new FaqItem();
			item.question = question[i];
			item.answer = answer[i];

			items.add(item);
		}
	}

	private void setupList() {
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new FaqAdapter());
		// setSelection jumps to the row at once, and smoothScrollToPosition then animates it into
		// view.
		listView.setSelection(position);
		listView.smoothScrollToPosition(position);
	}

	// Picks the FAQ entry to scroll to for the given error code.
	private int mapCodeToPosition(int code) {
		// Several codes can share a row: -2147483269 and -2147483543 both yield 12. Any code not
		// listed falls to the default 2, the same row used when no code is passed.
		switch (code) {
		case -2147483269:
		case -2147483543:
			return 12;

		case -2147483544:
			return 1;

		case -2147483538:
			return 3;

		case -2147483542:
			return 4;

		case -2147483623:
			return 13;

		case -2147483569:
		case -2147483531:
		case -2147483136:
		case -2147483624:
		case -2147483548:
		case -2147483547:
		case -2147483545:
			return 0;

		default:
			return 2;
		}
	}

}
