/*
 * Lists the alarm device's programmable outputs and opens one for editing when tapped. Each resume
 * or swipe-to-refresh starts a background thread that logs in to the device from the "device"
 * argument, stores the handle in WiredDeviceManager and asks it for two groups of output states.
 * The thread reports one of three outcomes through a Handler, which reads WiredDeviceManager's
 * static state fields to rebuild the rows, siren outputs first and then the other outputs. Row
 * names come from per-device SharedPreferences, where a default name is written the first time one
 * is needed.
 */
package com.mm.android.direct.alarm.wired.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.wired.WiredDeviceManager;
import com.mm.android.direct.alarm.wired.activity.ModifyPGMConfigActivity;
import com.mm.android.direct.alarm.wired.model.PGMDataBean;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.List;

public class PGMFragment extends BaseFragment {

    private TextView emptyTextView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ListView pgmListView;
    private PgmAdapter adapter;
    /**
     * Stays null until the first successful load; the adapter treats a null list as zero rows.
     */
    private List<PGMDataBean> pgmDataList;
    private DeviceInfo deviceInfo;

    /**
     * Message codes the loader thread sends to handler; the switch dispatches on them, so each
     * must differ from the others.
     */
    private final int msgPgmLoaded = 222;
    private final int msgLoadFailed = 23434;
    private final int msgOffline = 2223;
    /**
     * Request code for the edit activity started from a row tap.
     */
    private final int requestModifyPgm = 12334;

    public PGMFragment() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * loader thread's results are applied to views on that thread rather than the background one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgPgmLoaded:
                    progressBar.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.GONE);
                    pgmListView.setVisibility(View.VISIBLE);
                    // The list is rebuilt from scratch on every load, so rows never pile up across
                    // refreshes. Indexes restart at 1 in each group and the siren flag tells them
                    // apart: 2 siren states and 3 other states give rows siren 1, siren 2, output
                    // 1, output 2, output 3.
                    pgmDataList = new ArrayList<>();
                    if (WiredDeviceManager.outputState != null && WiredDeviceManager.outputState.nStateRet > 0) {
                        for (int i = 0; i < WiredDeviceManager.outputState.nStateRet; i++) {
                            PGMDataBean pgmDataBean = new PGMDataBean();
                            // A true entry in arrStates is shown as "open", a false one as
                            // "close".
                            pgmDataBean.setState(WiredDeviceManager.outputState.arrStates[i] ? "open" : "close");
                            pgmDataBean.setIndex(i + 1);
                            pgmDataBean.setSiren(true);
                            // The name is looked up by device serial, the 1-based index and the
                            // group, so both groups can have an index 1 without clashing.
                            pgmDataBean.setName(getOutputName(deviceInfo.getDeviceSn(), i + 1, true));
                            pgmDataList.add(pgmDataBean);
                        }
                    }
                    if (WiredDeviceManager.secondOutputState != null && WiredDeviceManager.secondOutputState.nStateRet > 0) {
                        for (int i = 0; i < WiredDeviceManager.secondOutputState.nStateRet; i++) {
                            PGMDataBean pgmDataBean = new PGMDataBean();
                            pgmDataBean.setState(WiredDeviceManager.secondOutputState.arrStates[i] ? "open" : "close");
                            pgmDataBean.setIndex(i + 1);
                            pgmDataBean.setSiren(false);
                            pgmDataBean.setName(getOutputName(deviceInfo.getDeviceSn(), i + 1, false));
                            pgmDataList.add(pgmDataBean);
                        }
                    }
                    // initViews has already created the adapter, so normally only the list
                    // reference is swapped here and notifyDataSetChanged redraws the rows.
                    if (adapter == null) {
                        adapter = new PgmAdapter(getContext(), pgmDataList);
                    } else {
                        adapter.setItems(pgmDataList);
                    }
                    pgmListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Clears the swipe indicator when the load came from a pull-to-refresh.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case msgLoadFailed:
                    // obj holds a string resource id, set by the loader as
                    // R.string.getpgmconfig_failed. The Toast is shown only while the fragment is
                    // attached to an activity.
                    int errorMsgId = (int) msg.obj;
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    progressBar.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), errorMsgId, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent when login returns a zero handle; the list is hidden in favour of the
                // offline text, and any rows loaded earlier stay in pgmDataList.
                case msgOffline:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    emptyTextView.setVisibility(View.VISIBLE);
                    pgmListView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Expects a DeviceInfo under "device". It runs from onViewCreated, which comes before onResume
     * starts the first load that reads deviceInfo.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        deviceInfo = (DeviceInfo) bundle.getSerializable("device");
    }

    @Override
    public void handleHostMessage(Message message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root is not given layout params from
        // container.
        View view = inflater.inflate(R.layout.fragment_pgm_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the progress bar and reloads; a swipe refresh hides the bar instead
        // because the swipe indicator already shows progress.
        progressBar.setVisibility(View.VISIBLE);
        loadPgmConfig();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
    }

    private void initViews(View view) {
        emptyTextView = (TextView) view.findViewById(R.id.error_offline_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.GONE);
                loadPgmConfig();
            }
        });
        pgmListView = (ListView) view.findViewById(R.id.pgm_list);
        // The list may still be null here, which gives an empty list until the first load arrives.
        adapter = new PgmAdapter(getContext(), pgmDataList);
        pgmListView.setAdapter(adapter);
        pgmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ModifyPGMConfigActivity.class);
                Bundle bundle = new Bundle();
                // position indexes pgmDataList directly, matching the adapter's order. The bean is
                // sent as a Parcelable under "pgmdata" and the device under "alarmBoxInfo".
                bundle.putParcelable("pgmdata", (Parcelable) pgmDataList.get(position));
                bundle.putSerializable("alarmBoxInfo", deviceInfo);
                intent.putExtras(bundle);
                startActivityForResult(intent, requestModifyPgm);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void loadPgmConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
                // A zero handle from loginDevice is treated as the device being offline, and
                // nothing is queried.
                if (handle.handle == 0) {
                    Message message = handler.obtainMessage();
                    message.what = msgOffline;
                    handler.sendMessage(message);
                    return;
                }
                // The handle is stored before the state queries, which go through the same
                // WiredDeviceManager instance.
                WiredDeviceManager.getInstance().setLoginHandle(handle);
                Message message;
                // Both groups must load for the list to show. Because of the && short-circuit, the
                // second group is not requested when the first fails.
                if(WiredDeviceManager.getInstance().getOutputState() && WiredDeviceManager.getInstance().getSecondOutputState()) {
                    message = handler.obtainMessage();
                    message.what = msgPgmLoaded;
                } else {
                    message = handler.obtainMessage();
                    message.what = msgLoadFailed;
                    message.obj = R.string.getpgmconfig_failed;
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Holds a reference to the caller's list rather than a copy; setItems replaces that reference,
     * and the caller must call notifyDataSetChanged afterwards.
     */
    static class PgmAdapter extends BaseAdapter {
        private List<PGMDataBean> dataList;
        private LayoutInflater inflater;

        public PgmAdapter(Context context, List<PGMDataBean> dataList) {
            inflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        public void setItems(List<PGMDataBean> items) {
            this.dataList = items;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity comes from position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when there is none to recycle; its child views are
            // cached in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_pgm_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.siren_output_name_tv);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.siren_output_state);
                viewHolder.lineView = convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PGMDataBean dataBean = dataList.get(position);
            // A null bean leaves the recycled view's previous text in place.
            if (dataBean != null) {
                viewHolder.nameText.setText(dataBean.getName());
                viewHolder.stateText.setText(dataBean.getState());
            }
            return convertView;
        }

        static class ViewHolder {
            TextView nameText;
            TextView stateText;
            View lineView;
        }
    }

    // Returns the stored output name, saving a default name first if none is stored yet.
    public String getOutputName(String deviceSn, int position, boolean isSiren) {
        // Returns an empty name while the fragment is detached, because the preferences need an
        // activity.
        if (getActivity() == null) {
            return "";
        }
        String ret = "";
        // One preferences file per device serial keeps names separate between devices.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WIRED_ALARM_DEVICE_PGM_" + deviceSn, getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isSiren) {
            // An empty stored value counts as no name. Siren 2 with no name stored gets "Siren
            // output 2" under key "SIREN_OUTPUT_2", and commit writes it synchronously before the
            // value is read back.
            if (sharedPreferences.getString("SIREN_OUTPUT_" + String.valueOf(position), "").equals("")) {
                editor.putString("SIREN_OUTPUT_" + String.valueOf(position), "Siren output " + position);
                editor.commit();
            }
            ret = sharedPreferences.getString("SIREN_OUTPUT_" + String.valueOf(position), "");
        } else {
            // Non-siren outputs use key "OUTPUT_n" and default to "Output n"; output 3, for
            // example, becomes "Output 3".
            if (sharedPreferences.getString("OUTPUT_" + String.valueOf(position), "").equals("")) {
                editor.putString("OUTPUT_" + String.valueOf(position), "Output " + position);
                editor.commit();
            }
            ret = sharedPreferences.getString("OUTPUT_" + String.valueOf(position), "");
        }
        return ret;
    }
}
