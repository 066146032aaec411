/*
 * Shows the Wi-Fi access points the device reported, read from the "ssids" entry of the fragment
 * arguments, and lets the user pick one. onCreate stores the arguments and registers the fragment
 * with the host DeviceSoftAPActivity. onCreateView builds the views and then fills the list, so
 * initViews must run before updateWifiList. Picking a network whose auth mode and encryption are
 * both 0 starts a WlanConfigTask here with an empty password and waits for onResult. Any other
 * pick adds "ssidInfo" to the arguments and opens step 6. The same Bundle is handed to every
 * fragment this screen opens, so keys added here travel with it.
 */
package com.mm.android.direct.commonmodule.devicesoftap;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.wlan.task.WlanConfigTask;

import java.io.UnsupportedEncodingException;

public class DeviceSoftAPStep5ShowWifiListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, WlanConfigTask.WlanConfigListener {

    /**
     * Shown in place of the list when the device reported zero access points; its text view leads
     * to step 4.
     */
    private View emptyView;

    /**
     * Bundle taken from getArguments in onCreate. It is read by every handler and passed as is to
     * each next fragment, and onItemClick writes "ssidInfo" into it.
     */
    private Bundle arguments;

    private ListView wifiListView;

    private WifiListAdapter adapter;

    /**
     * Filled from "ssids" in updateWifiList. The adapter and onItemClick index stuInfo by list
     * position, so stuInfo must hold at least nCount entries.
     */
    private NET_OUT_WLAN_ACCESSPOINT accessPoints;


    /**
     * Runs from onCreate, before any view or click code reads arguments.
     */
    private void registerActivity() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).setCurrentFragment(this);
        }
        arguments = getArguments();
    }


    /**
     * Wires the title bar, where back goes to step 3 and close opens the exit dialog. It also
     * wires the empty-state text, which goes to step 4.
     */
    private void initViews(View parent) {
        View titleView = parent.findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_title);
        TextView title = (TextView) titleView.findViewById(R.id.title_center);
        title.setText(R.string.add_devices_wifi);


        ImageView imageButton = (ImageView)titleView.findViewById(R.id.title_left_image);
        imageButton.setBackgroundResource(R.drawable.title_manage_back_btn);
        imageButton.setOnClickListener(this);

        ImageView imageButton4 = (ImageView)titleView.findViewById(R.id.title_right_image);
        imageButton4.setBackgroundResource(R.drawable.common_title_close);
        imageButton4.setVisibility(View.VISIBLE);
        imageButton4.setOnClickListener(this);

        wifiListView = (ListView) parent.findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list);
        emptyView = parent.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none);
        TextView titleTextView = (TextView) parent.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none_text);
        titleTextView.setOnClickListener(this);
    }


    /**
     * Null accessPoints matches neither branch, so both views keep their layout visibility. The
     * adapter is only built while attached to an activity. For example, nCount 3 shows the list
     * with three rows, and nCount 0 hides the list and shows emptyView.
     */
    private void updateWifiList() {
        accessPoints = (NET_OUT_WLAN_ACCESSPOINT) arguments.getSerializable("ssids");
        if (accessPoints != null && accessPoints.nCount > 0) {
            wifiListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            if (getActivity() != null) {
                adapter = new WifiListAdapter(getActivity());
                wifiListView.setAdapter(adapter);
                wifiListView.setOnItemClickListener(this);
            }
        }

        if (accessPoints != null && accessPoints.nCount == 0) {
            wifiListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * commitAllowingStateLoss lets the swap go through even when the activity state is already
     * saved, as can happen when it runs from the task callback. Such a change may be lost if the
     * activity is later restored.
     */
    private void replaceFragment(BaseFragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.device_soft_ap_content, fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Callback from WlanConfigTask. A result of 1 shows the success toast and moves to step 7 with
     * the same arguments. Any other value only shows the failure toast and stays on this list.
     * A result that arrives after this fragment left its activity, as after a turn of the phone,
     * has no screen to update and is dropped.
     */
    @Override
    public void onResult(int result) {
        dismissProgress();
        if (getActivity() == null) {
            return;
        }
        if (result == 1) {
            showToastResource(R.string.emap_save_success);

            DeviceSoftAPStep7ConfirmNetFragment fragment = new DeviceSoftAPStep7ConfirmNetFragment();
            fragment.setArguments(arguments);
            replaceFragment(fragment);
        } else {
            showToastResource(R.string.emap_save_failed);
        }
    }


    /**
     * This screen handles no host messages.
     */
    @Override
    public void handleHostMessage(Message msg) {

    }


    @Override
    public void onClick(View v) {
        // When CommonUtils3.isFastTap reports a too-quick tap, the click is dropped, so a double
        // tap cannot start two transactions.
        if (CommonUtils3.isFastTap()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_left_image: {
                // A handle of -1 means no open session. Otherwise the session is logged out and
                // the stored handle reset to -1 before returning to step 3, so the stale handle is
                // not reused.
                long loginHandle = ((DeviceSoftAPActivity) getActivity()).getLoginHandle();
                if (loginHandle != -1) {
                    INetSDK.Logout(loginHandle);
                    ((DeviceSoftAPActivity) getActivity()).setLoginHandle(-1);
                }

                DeviceSoftAPStep3EditInfoFragment fragment = new DeviceSoftAPStep3EditInfoFragment();
                fragment.setArguments(arguments);
                replaceFragment(fragment);
            }
            break;
            case R.id.title_right_image:
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity)getActivity()).showExitDialog();
                }
                break;
            case R.id.device_soft_ap_step5_show_wifi_list_none_text: {
                DeviceSoftAPStep4WifiConfigFragment fragment = new DeviceSoftAPStep4WifiConfigFragment();
                fragment.setArguments(arguments);
                replaceFragment(fragment);
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_soft_ap_step5_show_wifi_list, container, false);
        initViews(rootView);
        // Must follow initViews, because it sets the visibility of wifiListView and emptyView.
        updateWifiList();
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (arguments != null) {
            // Uses the same test the adapter uses to hide the lock icon. Example: nAuthMode 0 and
            // nEncrAlgr 0 configures at once with "" as the password, while nAuthMode 0 and
            // nEncrAlgr 2 goes to step 6 to ask for one.
            if (accessPoints.stuInfo[position].nAuthMode == 0 && accessPoints.stuInfo[position].nEncrAlgr == 0) {
                // Dismissed in onResult once the task reports back.
                showProgress(R.string.common_msg_wait, false);

                String deviceIP = arguments.getString("deviceIP");
                String userName = arguments.getString("userName");
                String password = arguments.getString("password");
                WlanConfigTask wlanConfigTask = new WlanConfigTask(this, deviceIP, userName, password, accessPoints.stuInfo[position], "");
                wlanConfigTask.execute();
            } else {
                // Step 6 reads this key in fillSsidName to show the name and send the chosen
                // access point.
                arguments.putSerializable("ssidInfo", accessPoints.stuInfo[position]);
                DeviceSoftAPStep6EditSSIDFragment fragment = new DeviceSoftAPStep6EditSSIDFragment();
                fragment.setArguments(arguments);
                replaceFragment(fragment);
            }
        }
    }


    /**
     * Reads the fragment's accessPoints directly, and getCount returns nCount. getItem returns
     * null and getItemId returns the position, so click handling relies on the position alone.
     */
    private class WifiListAdapter extends BaseAdapter {
        private Context context;

        public WifiListAdapter(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return accessPoints.nCount;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A fresh row is inflated and its views are cached in a ViewHolder stored as the tag.
            // A recycled row gets its holder back from the tag, so findViewById runs once per row
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.device_soft_ap_step5_show_wifi_list_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_lock);
                holder.ssidText = (TextView) convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_text);
                holder.divider = convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hiding the divider on row 0 puts lines only between rows. It must be set on every
            // bind, because a recycled view may carry the other state.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The lock shows when either field is nonzero, the inverse of the test in onItemClick.
            // INVISIBLE keeps the icon's space so names stay aligned.
            if (accessPoints.stuInfo[position].nAuthMode != 0 || accessPoints.stuInfo[position].nEncrAlgr != 0) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            try {
                // The whole szSSID byte array is decoded as UTF-8. Every Java platform must
                // support that charset, so the catch is not expected to run.
                holder.ssidText.setText(new String(accessPoints.stuInfo[position].szSSID, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView ssidText;
            View divider;
        }
    }
}
