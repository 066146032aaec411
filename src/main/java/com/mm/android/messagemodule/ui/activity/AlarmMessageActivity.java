/*
 * Lists alarm messages for one channel, one pager page per day, with the day chosen from a date
 * strip instead of by swiping. The title bar and a bottom menu switch between browse mode and an
 * edit mode used to select, mark and delete messages. The activity and its page fragments
 * coordinate only through named ResultEvents on the default EventBus. The activity posts
 * edit-mode, select-all, mark and delete requests, and receives selection counts and permission
 * changes in onMessageEvent. The editMode flag is the shared state that decides what the back
 * button, the back key and the right button do.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.adapter.AlarmMessageFragmentPagerAdapter;
import com.mm.android.messagemodule.ui.widget.MessageDateView;
import com.mm.android.messagemodule.ui.widget.ViewPagerNoCache;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.b.ResultEvent;
import com.mm.android.mobilecommon.utils.ViewUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 报警消息
 */
public class AlarmMessageActivity extends BaseFragmentActivity implements View.OnClickListener,
        MessageDateView.OnDayChangeListener {
    /**
     * Read by the title-button, back-key and event handlers. enterEditMode and exitEditMode return
     * early when it already has the target value, so repeated calls are harmless.
     */
    private boolean editMode = false;

    private Button backButton = null;
    private Button rightButton = null;
    private TextView titleView = null;
    private View centerLayout = null;

    private View deleteButton = null;
    private View markButton = null;
    private View menuLayout = null;

    /**
     * Swiping is disabled in initDateView, so the page changes only through scrollToDate.
     */
    private ViewPagerNoCache viewPager = null;
    private MessageDateView dateView = null;
    private AlarmMessageFragmentPagerAdapter pagerAdapter = null;
    private String channelName;


    /**
     * The order matters: initDateView hands pagerAdapter to the pager, so
     * initData must have built the adapter first, as onCreate does.
     */
    private void initViews() {
        this.initTitleBar();
        this.initMenu();
        this.initDateView();
    }

    /**
     * index refers to the date view's date list. A null list or an index at or past its size is
     * ignored; with three dates, index 3 does nothing. The adapter gets the date before the pager
     * moves, so the page shown belongs to that date.
     */
    private void scrollToDate(int index) {
        List<Date> dates = dateView.getDateList();
        if (dates == null) {
            return;
        }

        if (index >= dates.size()) {
            return;
        }
        pagerAdapter.setCurrentDate(dates.get(index));
        viewPager.setCurrentItem(index, true);
    }

    private void initDateView() {
        viewPager = (ViewPagerNoCache) this
                .findViewById(R.id.alarm_message_viewpager);
        dateView = (MessageDateView) this
                .findViewById(R.id.alarm_message_date_view);
        dateView.setDayChangeListener(this);

        viewPager.setScrollEnabled(false);

        viewPager.setAdapter(pagerAdapter);
        // selectLatest returns the position it selected, which opens the pager on that day.
        int index = dateView.selectLatest();
        scrollToDate(index);
    }

    /**
     * 基本信息
     */
    private void initTitleBar() {
        backButton = (Button) this.findViewById(R.id.title_back);
        rightButton = (Button) this.findViewById(R.id.title_right_txt);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.title_center);
        titleView.setText(channelName);
        centerLayout = this.findViewById(R.id.layout_center);
        centerLayout.setOnClickListener(this);
    }

    /**
     * menu
     */
    private void initMenu() {
        menuLayout = this.findViewById(R.id.include_menu);

        deleteButton = this
                .findViewById(R.id.menu_delete_btn);
        deleteButton.setOnClickListener(this);
        markButton = this.findViewById(R.id.menu_mark_btn);
        markButton.setOnClickListener(this);

        // Both menu buttons start disabled. They are enabled once a selection-count event reports
        // a count above zero.
        ViewUtils.setViewsEnabledWithFade(false, deleteButton, markButton);
    }

    /**
     * In edit mode the button becomes a text "cancel" button on a transparent background.
     * Otherwise it shows the edit icon and no text.
     */
    private void updateRightButton(boolean isEdit) {
        if (rightButton == null) {
            return;
        }

        if (isEdit) {
            rightButton.setBackgroundResource(R.color.transparent);
            rightButton.setText(R.string.message_module_common_cancel);
        } else {
            rightButton
                    .setBackgroundResource(R.drawable.message_module_common_title_edit);
            rightButton.setText("");
        }
    }

    /**
     * In edit mode the back button becomes a check-all toggle, and checked sets its selected
     * state. Outside edit mode it goes back to the back arrow.
     */
    private void updateBackButton(boolean selected, boolean checked) {
        if (backButton == null) {
            return;
        }

        if (selected) {
            backButton
                    .setBackgroundResource(R.drawable.message_module_common_title_check_all);
            backButton.setSelected(checked ? true : false);
        } else {
            backButton
                    .setBackgroundResource(R.drawable.mobile_common_title_back);
        }
    }

    /**
     * Ignored outside edit mode, so a late selection event cannot swap the back arrow for the
     * check-all icon.
     */
    private void updateSelectAll(boolean selected) {
        if (!editMode) {
            return;
        }

        updateBackButton(true, selected);
    }

    /**
     * post2Clide decides whether the new state is broadcast to the fragments. It is false when a
     * fragment itself asked to leave edit mode, so that request is not echoed back.
     */
    private void enterEditMode(boolean post2Clide) {
        if (editMode) {
            return;
        }

        editMode = true;
        updateBackButton(true, false);
        updateRightButton(editMode);

        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_in_bottom));

        // Nothing is selected on entry, so delete and mark start disabled.
        ViewUtils.setViewsEnabledWithFade(false, deleteButton, markButton);

        dateView.setVisibility(View.GONE);
        dateView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.message_module_date_view_slide_out));

        if (post2Clide) {
            Bundle data = new Bundle();
            data.putBoolean("edit", editMode);
            EventBus.getDefault().post(new ResultEvent("event_message_editmode", data));
        }
    }

    private void exitEditMode(boolean post2Clide) {
        if (!editMode) {
            return;
        }

        editMode = false;
        updateBackButton(false, false);
        updateRightButton(editMode);

        // The slide-out animation is started before the menu is hidden.
        menuLayout.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_out_bottom));
        menuLayout.setVisibility(View.GONE);

        dateView.setVisibility(View.VISIBLE);
        dateView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.message_module_date_view_slide_in));

        if (post2Clide) {
            Bundle data = new Bundle();
            data.putBoolean("edit", editMode);
            EventBus.getDefault().post(new ResultEvent("event_message_editmode", data));
        }
    }

    /**
     * Runs again from onNewIntent, so every new intent builds a fresh adapter from its own extras.
     * CHANNEL_NAME also sets the title text.
     */
    private void initData() {
        channelName = getIntent()
                .getStringExtra("CHANNEL_NAME");
        String childId = getIntent().getStringExtra(
                AlarmMessageFragment.childIdKey);
        String deviceId = getIntent().getStringExtra(
                AlarmMessageFragment.deviceIdKey);
        String deviceType = getIntent().getStringExtra(
                "deviceType");

        pagerAdapter = new AlarmMessageFragmentPagerAdapter(getSupportFragmentManager(), childId, deviceId, deviceType, channelName);
    }

    @Override
    public void onDayChanged(int index, Date newDate) {
        scrollToDate(index);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.menu_delete_btn) {
            showDeleteConfirm();
        } else if (vId == R.id.menu_mark_btn) {
            markSelectedItems();
        } else if (vId == R.id.title_back) {
            // In edit mode the back button acts as select-all instead of closing the screen.
            if (editMode) {
                onSelectAllClicked(v);
            } else {
                v.setSelected(false);
                this.finish();
            }
        } else if (vId == R.id.title_right_txt) {
            handleRightButtonClick();
        }
    }

    private void onSelectAllClicked(View v) {
        Bundle data = new Bundle();
        // The request is the opposite of the button's current state. If it is unselected, the
        // fragments get selectAll true, updateSelectAll marks the button checked, and delete and
        // mark become enabled.
        data.putBoolean("selectAll", !v.isSelected());
        EventBus.getDefault().post(new ResultEvent("event_message_select_all", data));

        updateSelectAll(!v.isSelected());
        v.setSelected(v.isSelected());

        ViewUtils.setViewsEnabledWithFade(v.isSelected(), deleteButton, markButton);
    }

    /**
     * Acts only when the current page is an AlarmMessageFragment whose hasItems() is
     * true. Otherwise the click is ignored.
     */
    private void markSelectedItems() {
        BaseFragment fragnent = (BaseFragment) pagerAdapter.getCurrentFragment();
        if (fragnent == null) {
            return;
        }

        if (!(fragnent instanceof AlarmMessageFragment)) {

            return;
        }

        AlarmMessageFragment amFragment = (AlarmMessageFragment) fragnent;
        if (!amFragment.hasItems()) {
            return;
        }

        // The event carries no data, so the fragments act on their own current selection.
        EventBus.getDefault().post(new ResultEvent("event_message_mark"));

    }

    /**
     * Tapping outside cannot dismiss the dialog. Only the confirm button posts the delete request;
     * cancel just closes it.
     */
    private void showDeleteConfirm() {
        new CommonAlertDialog.Builder(this)
                .setMessage(R.string.message_msg_del_confirm)
                .setConfirmButton(R.string.mobile_common_confirm,
                        new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog alertDialog, int index) {
                                alertDialog.dismiss();
                                EventBus.getDefault().post(new ResultEvent("event_message_delete"));
                            }
                        })
                .setCancelButton(R.string.mobile_common_cancel, null).setCancelable3(false)
                .show();
    }

    /**
     * Edit mode toggles only when the current page is an AlarmMessageFragment with items. The new
     * state is always broadcast to the fragments.
     */
    private void handleRightButtonClick() {
        BaseFragment fragnent = (BaseFragment) pagerAdapter.getCurrentFragment();
        if (fragnent == null) {
            return;
        }

        if (!(fragnent instanceof AlarmMessageFragment)) {

            return;
        }

        AlarmMessageFragment amFragment = (AlarmMessageFragment) fragnent;
        if (!amFragment.hasItems()) {
            return;
        }

        if (editMode) {
            exitEditMode(true);
        } else {
            enterEditMode(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_alarm_message);
        this.initData();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy so listeners learn the screen is closing while it still
        // exists.
        EventBus.getDefault().post(new ResultEvent("event_message_alarm_message_result"));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                // Back in edit mode goes through the same path as the right button. When the
                // current page has no items, the key is still consumed and edit mode stays on.
                handleRightButtonClick();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initData reads the new extras.
        this.setIntent(intent);

        this.initData();
        // The fresh adapter from initData replaces the old one, and then the latest day is
        // selected and shown.
        viewPager.setAdapter(pagerAdapter);
        if (dateView != null) {
            scrollToDate(dateView.selectLatest());
        }

        // Does nothing if the activity was not in edit mode.
        exitEditMode(true);
        titleView.setText(channelName);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ResultEvent) {
            String eventName = event.getEventName();

            switch (eventName) {
                case "event_message_selectcount_change":
                    ResultEvent countEvent = (ResultEvent) event;

                    // Delete and mark are enabled only while arg1 is above zero. When arg1 is
                    // below arg2, the check-all toggle is cleared. For example, arg1 2 and arg2 5
                    // clears it, while 5 and 5 leaves it as it is.
                    boolean hasItems = countEvent.getArg1() > 0 ? true : false;
                    boolean shouldRemoveAll = (countEvent.getArg1() >= countEvent.getArg2()) ? true
                            : false;
                    if (!shouldRemoveAll) {
                        updateSelectAll(false);
                    }

                    ViewUtils.setViewsEnabledWithFade(hasItems, deleteButton, markButton);
                    break;
                case "event_message_exit_editmode":
                    exitEditMode(false);
                    break;
                case "event_message_sweep_enable":
                    ResultEvent messageEvent = (ResultEvent)event;
                    Bundle bundle = messageEvent.getExtras();
                    // An event without extras changes nothing. A missing "enable" key reads as
                    // false, and INVISIBLE hides the button but keeps its space in the title bar.
                    if (rightButton == null || bundle == null) break;
                    boolean enable = bundle.getBoolean("enable");
                    rightButton.setVisibility(enable?View.VISIBLE:View.INVISIBLE);
                    break;
                case "event_message_allow_editmode":
                    rightButton.setEnabled(true);
                    break;
                case "event_message_forbid_editmode":
                    rightButton.setEnabled(false);
                    break;
                case "event_message_new_alarm_message_refresh":
                    if (dateView != null){
                        // Only the date view's selection changes here, because the returned index
                        // is not passed to scrollToDate.
                        dateView.selectLatest();
                    }
                    break;
            }
        }
    }
}
