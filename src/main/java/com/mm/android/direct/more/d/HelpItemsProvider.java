/*
 * Builds the help menu from the raw XML resource help_listitems using Android's SAX helpers, then
 * appends fixed entries and filters by country. One mutable HelpItem collects the title, id and
 * htmlFile text of each <item>. At each </item>, a copy is added if it passes the channel filter.
 * After parsing, alarm and door entries are added when the OEM module enables them, and an FAQ
 * entry is always added last. When the first selected country is US or CA, items with ids -2, -3
 * and -4 are then removed.
 */
package com.mm.android.direct.more.d;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.more.c.HelpItem;
import com.mm.android.direct.qseeplus.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpItemsProvider implements HelpItemsSource {
    private Context context;

    public HelpItemsProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<HelpItem> getItems() {
        final List<HelpItem> items = new ArrayList();
        // This one object is reused for every <item>, and only copies go into the list. A child
        // tag missing from an item leaves the previous item's value in place.
        final HelpItem item = new HelpItem();
        // When this is null, no channel filtering is done and every parsed item is kept.
        final String[] channelIds = CommonUtils3.getAlarmChannelIds(context);
        RootElement ROOT = new RootElement("items");
        Element Item = ROOT.getChild("item");
        Item.setEndElementListener(new EndElementListener() {
            public void end() {
                boolean isStorageConfigType;

                if (null != channelIds) {
                    // Ids "-1" to "-4" are always kept, any other id must be one of the channel ids
                    isStorageConfigType = true;
                    if (!item.getId().equals("-1")
                            && !item.getId().equals("-2")
                            && !item.getId().equals("-3")
                            && !item.getId().equals("-4")) {
                        isStorageConfigType = false;
                        int len = channelIds.length;
                        for (int i = 0; i < len; i++) {
                            String channelId = channelIds[i];
                            // Example: with channel ids {"1","3"}, an item with id "2" is dropped
                            // and an item with id "3" is kept.
                            if (channelId.equals(item.getId())) {
                                isStorageConfigType = true;
                                break;
                            }
                        }
                    }

                    if (!isStorageConfigType)
                        return;
                }
                items.add(item.copy());
            }
        });
        Element Name = Item.getChild("title");
        Name.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // No default type is passed, so the text must also name the resource type, as in a
                // "string/..." name. An unmatched name yields 0.
                int strResID = context.getResources().getIdentifier(body, null, context.getPackageName());
                item.setTitleResId(strResID);
            }
        });
        Element psrc = Item.getChild("id");
        psrc.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                item.setId(body);
            }
        });
        Element vsrc = Item.getChild("htmlFile");
        vsrc.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                item.setHtmlFile(body);
            }
        });

        // try-with-resources closes the stream. Any read or parse error is rethrown unchecked, so
        // getItems never returns a partly built list.
        try (InputStream iStream = context.getResources().openRawResource(R.raw.help_listitems)) {
            Xml.parse(iStream, Xml.Encoding.UTF_8, ROOT.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (OEMMoudle.instance().isEnableDoorAlarm()) {
            HelpItem door = new HelpItem();
            door.setId("8");
            door.setTitleResId(R.string.mian_menu_door);
            door.setHtmlFile("help_Door.html");
            HelpItem alarm = new HelpItem();
            alarm.setId("9");
            alarm.setTitleResId(R.string.fun_alarm_box);
            alarm.setHtmlFile("help_Alarm.html");
            // Alarm (id 9) is added before door (id 8), so that is their order in the list.
            items.add(alarm);
            items.add(door);
        }

        HelpItem faqItem = new HelpItem();
        faqItem.setId("10");
        faqItem.setTitleResId(R.string.faq_text);
        faqItem.setHtmlFile("help_FAQ.html");
        items.add(faqItem);
        String selectcountry = PreferenceHelper.getFirstSelectCountry(context);
        // This runs after all the adds. The matches are collected first and removed afterwards so
        // the list is not changed while it is being iterated.
        if ("US".equals(selectcountry) || "CA".equals(selectcountry)) {
            List<HelpItem> removedList = new ArrayList<>();
            for (HelpItem oneItem : items) {
                if (oneItem.getId().equals("-2") || oneItem.getId().equals("-3") || oneItem.getId().equals("-4")) {
                    removedList.add(oneItem);
                }
            }

            items.removeAll(removedList);
        }
        return items;
    }
}
