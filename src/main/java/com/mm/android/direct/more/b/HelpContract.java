/*
 * Pairs the help list presenter and view: the presenter loads HelpItem rows for showItems, and
 * onItemClick maps a tapped row to the page path the view opens with openHelp.
 */
package com.mm.android.direct.more.b;

import com.mm.android.direct.more.c.HelpItem;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.List;

/**
 * Contract for the help list screen.
 */
public interface HelpContract {

    interface HelpPresenter extends BasePresenter2 {
        String onItemClick(int position, List<HelpItem> list);

        void loadItems();
    }

    interface HelpView extends MvpView {
        void openHelp(String path, int title);

        void showItems(List<HelpItem> items);
    }
}
