package com.cloud.nosaas.oem;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * Reads the OEM settings from the config.xml asset into OEMMoudle: each element with text sets
 * the value of that name, e.g. &lt;SenderID&gt;123&lt;/SenderID&gt;. Without the asset the
 * defaults stay.
 */
public class ConfigParser {
    public static void parseConfigXml(Context context) {
        try (InputStream in = context.getAssets().open("config.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    OEMMoudle.instance().set(name, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
