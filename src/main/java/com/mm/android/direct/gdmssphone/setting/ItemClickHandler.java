/*
 * Handles a tap on a help list row: it picks the help page for the tapped position, builds a local
 * asset URL for it and opens WebViewActivity with that URL and the row's title. Rows come from the
 * activity's lazily loaded list through getMDataOf, so the position indexes the same list the
 * adapter shows, and file-name changes made here stay in that shared list. The asset folder
 * depends on isPlusOf, read at tap time, and on the default locale's country code.
 */
package com.mm.android.direct.gdmssphone.setting;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.TuplesKt;
import kotlin.Pair;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.Locale;

import org.a.a.a.a_2;

/**
 * Kotlin lambda with four arguments, matching the (parent, view, position, id) shape of an item
 * click; it keeps the list and the activity it needs when a row is tapped.
 */
final class ItemClickHandler extends Lambda implements Function4 {
    final UniHelpListActivity activity;
    final ListView listView;

    ItemClickHandler(ListView listView, UniHelpListActivity activity) {
        super(4);
        this.listView = listView;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object parent, Object view, Object position, Object id) {
        // Position and id arrive boxed, so they are unboxed through Number before the typed
        // handler runs; returning Unit satisfies the Function4 contract.
        int positionValue = ((Number) position).intValue();
        long idValue = ((Number) id).longValue();
        this.onItemClick((AdapterView) parent, (View) view, positionValue, idValue);
        return Unit.INSTANCE;
    }

    public final void onItemClick(AdapterView parent, View view, int i, long id) {
        LogHelper.d("blue", "i = " + i, null);

        // The stored country is read again on every tap, so a changed preference applies to the
        // next click.
        String country = PreferenceHelper.getFirstSelectCountry(this.listView.getContext());
        if ("US".equals(country) || "CA".equals(country) || "com.mm.android.direct.qseeplus".equals(
                "com.mm.android.direct.qseeplus")) {
            // Positions 3 and 9 get their page swapped for the _us variant; the setter writes into
            // the cached list entry, so the new name stays for later taps at that index.
            if (i == 3) {
                UniHelpListActivity.HelpListItem item = (UniHelpListActivity.HelpListItem) UniHelpListActivity.getMDataOf(activity).get(i);
                item.setHelpFileName("help_Device_us.html");
            } else if (i == 9) {
                UniHelpListActivity.HelpListItem item = (UniHelpListActivity.HelpListItem) UniHelpListActivity.getMDataOf(activity).get(i);
                item.setHelpFileName("help_FAQ_us.html");
            }
        }

        // English is the default folder and a matching region code below overrides it; each choice
        // has two forms, and isPlus picks the second asset folder.
        String baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                ? "file:///android_asset/help/html-en/"
                : "file:///android_asset/help_easyview/html-en/";
        // This is the region code, not the language, so a German-language device set to region AT
        // matches no case and stays on English pages.
        String lang = Locale.getDefault().getCountry();

        if (lang != null) {
            // String switch by hash, then equals: "DE" hashes to 68*31+69 = 2177, lands in the
            // first case and equals confirms it; an empty or unlisted code matches no case and
            // keeps the English URL. Some folder names differ from the code, such as ES to html-sp
            // and NL to html-du.
            switch (lang.hashCode()) {
                case 2177:
                    if (lang.equals("DE")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-de/"
                                : "file:///android_asset/help_easyview/html-de/";
                    }
                    break;
                case 2317:
                    if (lang.equals("HU")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-hu/"
                                : "file:///android_asset/help_easyview/html-hu/";
                    }
                    break;
                case 2374:
                    if (lang.equals("JP")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-ja/"
                                : "file:///android_asset/help_easyview/html-ja/";
                    }
                    break;
                case 2556:
                    if (lang.equals("PL")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-pl/"
                                : "file:///android_asset/help_easyview/html-pl/";
                    }
                    break;
                case 2155:
                    if (lang.equals("CN")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-zh/"
                                : "file:///android_asset/help_easyview/html-zh/";
                    }
                    break;
                case 2744:
                    if (lang.equals("VN")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-vi/"
                                : "file:///android_asset/help_easyview/html-vi/";
                    }
                    break;
                case 2117:
                    if (lang.equals("BG")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-bg/"
                                : "file:///android_asset/help_easyview/html-bg/";
                    }
                    break;
                case 2222:
                    if (lang.equals("ES")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-sp/"
                                : "file:///android_asset/help_easyview/html-sp/";
                    }
                    break;
                case 2494:
                    if (lang.equals("NL")) {
                        baseUrl = !UniHelpListActivity.isPlusOf(this.activity)
                                ? "file:///android_asset/help/html-du/"
                                : "file:///android_asset/help_easyview/html-du/";
                    }
            }
        }

        // The name is read after the swap above, so region DE at position 3 gives
        // .../html-de/help_Device_us.html.
        String fullUrl = baseUrl + ((UniHelpListActivity.HelpListItem) UniHelpListActivity.getMDataOf(activity).get(i)).getHelpFileName();

        // The URL and the row's title resource id go under the keys "URL" and "title_center", the
        // same keys the feedback handler uses.
        a_2.b(this.activity, WebViewActivity.class, new Pair[]{TuplesKt.to("URL", fullUrl), TuplesKt.to("title_center", ((UniHelpListActivity.HelpListItem) UniHelpListActivity.getMDataOf(activity).get(i)).getTitleId())});
        // Forward slide animation, the reverse of the one BackClickHandler plays when leaving.
        activity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
}
