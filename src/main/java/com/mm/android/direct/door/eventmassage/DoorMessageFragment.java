/*
 * Shows the door messages that PushMessageManager stores and lets the user mark one as read by
 * tapping it, delete one by long press, delete all from the title bar, or open the push settings
 * page. The events list is shared by reference with MessageAdapter, so every change is made in
 * place through refreshEvents, followed by notifyDataSetChanged. Because loadEvents assigns a new
 * list, it must run before initViews builds the adapter. The fragment registers with
 * DoorPushHandler in onCreate and clears that in onDestroy. It reloads the list on each push while
 * visible, and on every resume.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.c2dm.DoorPushHandler;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

import java.util.List;

public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PushListener {
    /**
     * Same object the adapter reads. Reassigning it after the adapter exists would leave the
     * adapter showing the old list.
     */
    private List<DoorEvent> events;

    private ListView eventList;
    private MessageAdapter adapter;
    private View emptyView;

    /**
     * Hides this fragment's own title layout and uses the host activity's title view instead,
     * showing a clear-all image, the event list heading and no door tag.
     */
    private void initViews(View rootView) {
        // hide the title bar
        rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);

        // This title view belongs to the activity's content view, not to rootView, so these
        // changes reach outside this fragment.
        final View titleLayout = CommonUtils3.getContentView(getActivity()).findViewById(R.id.title);
        titleLayout.setVisibility(View.VISIBLE);
        ImageView clearAll = (ImageView) titleLayout.findViewById(R.id.title_right_image);
        clearAll.setVisibility(View.VISIBLE);
        clearAll.setBackgroundResource(R.drawable.title_btn_clearall);
        clearAll.setOnClickListener(this);
        titleLayout.findViewById(R.id.door_tag).setVisibility(View.GONE);
        titleLayout.findViewById(R.id.title_center).setVisibility(View.VISIBLE);
        ((TextView) titleLayout.findViewById(R.id.title_center)).setText(R.string.fun_event_list);

        emptyView = rootView.findViewById(R.id.empty_message_lv);
        eventList = (ListView) rootView.findViewById(R.id.list);
        // The adapter keeps this exact list. If events were still null here, getCount would fail
        // on the first layout pass.
        adapter = new MessageAdapter(getActivity(), events);
        eventList.setAdapter(adapter);
        eventList.setOnItemClickListener(this);
        eventList.setOnItemLongClickListener(this);

        // push config entry
        View pushConfig = rootView.findViewById(R.id.push_config);
        pushConfig.setVisibility(View.VISIBLE);
        pushConfig.setOnClickListener(this);
    }

    /**
     * Assigns a new list, so it is only called from onCreateView before initViews creates the
     * adapter.
     */
    private void loadEvents() {
        events = PushMessageManager.getInstance().loadMessages(getActivity());
    }

    /**
     * With zero events only the placeholder shows. Otherwise only the list shows.
     */
    private void updateEmptyView() {
        if (events.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            eventList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            eventList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears and refills the existing list rather than assigning a new one, so the adapter's
     * reference stays valid. The list from loadMessages must therefore accept clear and addAll.
     */
    private void refreshEvents() {
        events.clear();
        events.addAll(PushMessageManager.getInstance().loadMessages(getActivity()));
        adapter.notifyDataSetChanged();
    }

    /**
     * With no events loaded, it shows a toast and opens no dialog. On confirm, storage is cleared
     * first and then reloaded, so the list comes back empty and the placeholder shows.
     */
    public void clearAll(){
        if (events == null || events.size() == 0) {
            showToastResource(R.string.push_no_data);
            return;
        }

        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable3(false)
                .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        PushMessageManager.getInstance().clearMessages(getActivity());
                        refreshEvents();
                        updateEmptyView();
                    }
                }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void handleHostMessage(Message msg) {
    }

    /**
     * Skipped while the fragment is hidden; onResume reloads once it shows again. The adapter
     * check covers a push that arrives before onCreateView has built the views.
     */
    @Override
    public void onPushReceived() {
        if (!isVisible()){
            return;
        }

        if(adapter != null){
            // The list and views may only be changed on the UI thread, so the reload is posted
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshEvents();
                    updateEmptyView();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_right_image:
                clearAll();
                break;
            // Opens the device push settings page.
            case R.id.push_config: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DoorDevicePushActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setLandscape(false);

        // Registered for the whole fragment lifetime, not just while visible, so onPushReceived
        // checks visibility itself.
        DoorPushHandler.getInstance().setListener(this);
    }

    @Override
    public void onDestroy() {
        // Cleared before super so that no push callback reaches a fragment being destroyed.
        DoorPushHandler.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Events are loaded before initViews because the adapter is built there from this list.
        View rootView = inflater.inflate(R.layout.common_list, container, false);
        loadEvents();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes events directly, which works because the adapter renders this same
        // list.
        DoorEvent event = events.get(position);
        // Call entries are never marked read by a tap.
        if ("call".equals(event.type)) {
            return;
        }
        // The first tap sets the flag in memory and in storage, then reloads so the row's status
        // icon switches to the read image. Tapping an entry that is already read does nothing.
        if (!event.read) {
            event.read = true;
            PushMessageManager.getInstance().markAsRead(getActivity(), event.id);
            refreshEvents();
            updateEmptyView();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The event is captured now, before the dialog opens.
        final DoorEvent event = events.get(position);
        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_confirm)
                .setCancelable3(false)
                .setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        // The event is taken when the long press happens, so a reload while the
                        // dialog is open does not change which message is removed.
                        PushMessageManager.getInstance().removeMessage(getActivity(), event.id);
                        refreshEvents();
                        updateEmptyView();
                    }
                }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which catches pushes that were skipped while the fragment was
        // hidden.
        refreshEvents();
        updateEmptyView();
    }

    /**
     * Renders rows from the list it was given. getItem returns null and getItemId returns 0, so
     * callers index their own list by position.
     */
    static class MessageAdapter extends BaseAdapter {
        private List<DoorEvent> events;
        private LayoutInflater inflater;

        public MessageAdapter(Context context, List<DoorEvent> events) {
            inflater = LayoutInflater.from(context);
            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its ViewHolder is kept in
            // the tag so later reuse skips the findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.door_massage_item, null);
                holder = new ViewHolder();
                holder.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.eventType = (TextView) convertView.findViewById(R.id.event_type);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoorEvent event = events.get(position);

            holder.eventIcon.setVisibility(View.GONE);

            // hide the divider on the last item
            if (position == getCount() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            // Call events show a fixed label. Any other type shows its raw type string as the
            // label.
            if ("call".equals(event.type)) {
                holder.eventIcon.setBackgroundResource(R.drawable.door_event_body_call_n);
                // The status image depends on the read flag. For example, an unread call gets the
                // call_no image and a read one gets call_ok.
                holder.statusIcon.setBackgroundResource(event.read ? R.drawable.door_event_body_call_ok_n : R.drawable.door_event_body_call_no_n);
                holder.eventType.setText(R.string.push_door_call);
            } else {
                holder.eventIcon.setBackgroundResource(R.drawable.door_event_body_arm_n);
                holder.statusIcon.setBackgroundResource(event.read ? R.drawable.door_event_body_news_ok_n : R.drawable.door_event_body_news_no_n);
                holder.eventType.setText(event.type);
            }

            holder.deviceName.setText(event.deviceName);
            holder.time.setText(event.time);

            return convertView;
        }

        static class ViewHolder {
            ImageView eventIcon;
            ImageView statusIcon;
            TextView deviceName;
            TextView eventType;
            TextView time;
            View line;
        }
    }
}
