/*
 * Presenter for the help list. loadItems hands the view every entry from a HelpItemsProvider built
 * in the constructor. onItemClick opens the tapped entry's HTML file with its title. Fast repeated
 * taps are ignored, and when the first selected country is US or CA, two positions get their file
 * replaced before opening.
 */
package com.mm.android.direct.more.e;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.more.b.HelpContract;
import com.mm.android.direct.more.c.HelpItem;
import com.mm.android.direct.more.d.HelpItemsProvider;
import com.mm.android.direct.more.d.HelpItemsSource;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import java.util.List;

public class HelpListPresenter<T extends HelpContract.HelpView, F extends HelpItemsSource> extends BasePresenter<T> implements
        HelpContract.HelpPresenter {
    protected F dataSource;

    public HelpListPresenter(T view) {
        super(view);
        createDataSource();
    }

    @Override
    public String onItemClick(int position, List<HelpItem> list) {
        if (CommonUtils3.isFastClick()) {
            // Both this path and the opening path return null.
            return null;
        } else {
            String selectcountry = PreferenceHelper.getFirstSelectCountry(viewRef.get().getViewContext());
            if ("US".equals(selectcountry) || "CA".equals(selectcountry)) {
                // Positions index the list as shown, which for these countries is after
                // HelpItemsProvider removed ids -2 to -4. The new file name is written into the
                // list item itself, so it stays for later taps.
                if (position == 2) {
                    HelpItem item = list.get(position);
                    item.setHtmlFile("help_Device.html");
                } else if (position == 8) {
                    HelpItem item = list.get(position);
                    item.setHtmlFile("help_FAQ.html");
                }
            }
            viewRef.get().openHelp(list.get(position).getHtmlFile(), list.get(position).getTitleResId());
            return null;
        }
    }

    @Override
    public void loadItems() {
        viewRef.get().showItems(dataSource.getItems());
    }


    protected void createDataSource() {
        // This needs the view that super(view) stored, so it must run after that call.
        dataSource = (F) new HelpItemsProvider(viewRef.get().getViewContext());
    }
}
