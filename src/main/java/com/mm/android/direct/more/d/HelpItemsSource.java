/*
 * Supplies the list of help entries that HelpListPresenter hands to its view.
 */
package com.mm.android.direct.more.d;

import com.mm.android.direct.more.c.HelpItem;

import java.util.List;

public interface HelpItemsSource{
    List<HelpItem> getItems();
}
