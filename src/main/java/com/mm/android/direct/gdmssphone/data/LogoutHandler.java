/*
 * Reads the country list XML resource and handles a change of country. getCountryList and
 * getNameForValue scan the same resource's "item" elements, taking the name from the attribute and
 * the value from the element text, so their results line up with the keys CountryListAdapter
 * reads. handleLogout stores the chosen value, resets name-solution policy, logs out all devices
 * and reconfigures OEM settings. For "US" or "CA" with a cloud account signed in, it also clears
 * that account and runs clearLocalData on a new thread.
 */
package com.mm.android.direct.gdmssphone.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.dhproxy.client.R;
import com.mm.android.direct.cctv.push.PushImageManager;
import com.mm.android.direct.cloud.util.CloudLoginUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;
import com.mm.device.PushStateManager;
import com.mm.device.login.session.DeviceLoginHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogoutHandler implements CountryProvider{

    private Context context;

    public LogoutHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getNameForValue(String value) {
        // Stays empty if no item matches or if parsing fails before a match.
        String key = "";
        XmlResourceParser parser = this.context.getResources().getXml(R.xml.country_list);

        if (parser != null) {
            try {
                // nextText leaves the parser on the item's END_TAG, and next then moves past it.
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if ((parser.getEventType() == XmlPullParser.START_TAG)
                            && (parser.getName().equals("item"))) {
                        String nameStr = parser.getAttributeValue(null, "name");
                        String valueStr = parser.nextText();
                        // The first matching item wins. The break skips parser.next(), but the
                        // finally block still closes the parser.
                        if (valueStr.equals(value)) {
                            key = nameStr;
                            break;
                        }
                    }
                    parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parser.close();
            }
        }

        return key;
    }

    @Override
    public List<Map<String, String>> getCountryList() {

        // Entries follow document order. An item whose text is "title" is drawn as a header row by
        // CountryListAdapter.
        List<Map<String, String>> countryList = new ArrayList<Map<String, String>>();

        XmlResourceParser parser = this.context.getResources().getXml(R.xml.country_list);

        if (parser != null) {
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if ((parser.getEventType() == XmlPullParser.START_TAG)
                            && (parser.getName().equals("item"))) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", parser.getAttributeValue(null, "name"));
                        map.put("value", parser.nextText());
                        countryList.add(map);
                    }
                    parser.next();
                }
            } catch (XmlPullParserException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                parser.close();
            }
        }

        return countryList;
    }

    /**
     * Called from handleLogout on a background thread, so it runs off the UI thread.
     */
    public void clearLocalData() {
        List<DeviceGroup> groupList = GroupDao.getInstance().getAllGroups(context, AppSession.getLoginInfo().getUsername(3));
        for (DeviceGroup group : groupList) {
            Map<Integer, String> map = group.getChannelMap();
            // drop channel ids above 1000000 from every group
            List<Integer> removeList = new ArrayList<Integer>();
            for (Integer channel : map.keySet()) {
                if (channel > 1000000) {
                    removeList.add(channel);
                }
            }
            // Ids are removed in a second pass, because removing them inside the loop over keySet
            // would change the map during its own iteration.
            for (Integer remove : removeList) {
                map.remove(remove);
            }
            group.setChannelMap(map);
            // Every group is written back, even one that lost no channels.
            GroupDao.getInstance().updateGroup(group);
        }

        LogHelper.i("blue", "onHandleLogout delete message", null);

        DeviceDao dao = DeviceDao.getInstance(context, AppSession.getLoginInfo().getUsername(3));
        List<DeviceEntity> devices = dao.getDeviceList();
        for (DeviceEntity dev : devices) {
            PushImageManager.getInstance(context).deleteMessages(dev.toDevice().getUid());
            // Records are keyed by device id plus 1000000, for example device id 5 gives 1000005,
            // the same offset as the channel-id cut-off above.
            PushStateManager.getInstance().clearRecords(dev.getId() + 1000000);
        }

        LogHelper.i("blue", "onHandleLogout logout", null);
        // Cloud logout runs last, after the local groups and messages have been cleared.
        CloudLoginUtils.logout(context);
    }

    @Override
    public void handleLogout(String value) {
        // The value is stored before name-solution policy is reset, and it is then passed as the
        // country for the relay.
        PreferenceHelper.setCountry(this.context, value);
        INameSolution.instance().resetAllPolicy();
        INameSolution.instance().setTcpRelayInfo("strategy.relay.example:443", value);
        // All device sessions are logged out for any value, not only US or CA.
        DeviceLoginHelper.getInstance().logoutAllDevices();
        String account =  AppSession.getCloudAccount().getAccount();
        if (("US".equals(value) || "CA".equals(value)) && (!TextUtils.isEmpty(account))) {
            // The account is cleared on the calling thread before the thread starts. handleLogout
            // returns without waiting, so clearLocalData may still be running when configOem is
            // called.
            AppSession.getCloudAccount().setAccount("", "");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LogHelper.i("blue", "onHandleLogout delete group", null);
                    clearLocalData();
                }
            }).start();
        }
        // Runs on the calling thread for every value.
        CommonUtils3.configOem(this.context);
    }
}
