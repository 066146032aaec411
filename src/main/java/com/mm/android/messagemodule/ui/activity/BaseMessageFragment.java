/*
 * Base fragment for pull-to-refresh message lists whose data comes from subclasses. onCreateView
 * inflates the subclass layout, or a default timeline when it returns 0, binds the list, empty and
 * error views, and gets the data manager. onViewCreated then shows a progress view. Each pull
 * stops the adapter's current work before calling the subclass hook, and a pull-down also clears
 * notifications. Subclasses pass results to onLoadResult or onUpdateResult. These create the
 * adapter on the first success, hand every result to updateData and switch between the list, empty
 * and error views.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.session.AppSession;
import com.mm.android.bridge.manager.DataManager;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.support.MessageAlertUtils;
import com.mm.android.mobilecommon.error.ErrorCodeMapper;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;

import java.util.ArrayList;

/**
 * Base for pull-to-refresh message lists of T. onPullDown is the hook run on
 * pull-down and onPullUp the hook run on pull-up.
 */
abstract public class BaseMessageFragment<T> extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    protected PullToRefreshListView listView;
    protected BaseListAdapter<T> adapter;
    /**
     * Passed to setSelection after each successful update; it starts at -1.
     */
    protected int selectedPosition = -1;
    protected View emptyView;
    protected ImageView errorTipImage;
    protected TextView errorTipText;
    protected DataManager dataManager;

    private void initViews(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.refresh_layout);
        listView.setOnRefreshListener(this);
        emptyView = v.findViewById(R.id.null_message_lv);
        errorTipImage = (ImageView) v.findViewById(R.id.error_tip_iv);
        errorTipText = (TextView) v.findViewById(R.id.error_tip_tv);
    }

    protected void showNoNetwork(int error) {
        emptyView.setVisibility(View.VISIBLE);
        errorTipImage.setBackgroundResource(R.drawable.message_module_common_defaultpage_nonetwork);
        errorTipText.setText(error);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stops the adapter's current work before a new load starts.
        stopLoading();
        prepareRefresh();
        onPullDown();
    }

    protected void prepareRefresh() {
        MessageAlertUtils.clearNotifications(getActivity());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        stopLoading();
        onPullUp();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 selects the default timeline layout.
        View view = inflater.inflate(getLayoutResId() == 0 ? R.layout.message_module_timeline : getLayoutResId()
                , container, false);
        initViews(view);
        // dataManager is ready for subclasses only after onCreateView.
        dataManager = AppSession.getVideoManager();
        return view;
    }

    protected abstract void onPullDown();

    protected abstract void onPullUp();

    protected abstract int getLayoutResId();

    protected void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        errorTipImage.setBackgroundResource(R.drawable.message_module_nomessage);
        errorTipText.setText(R.string.message_message_emptymsg);
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    protected abstract BaseListAdapter<T> createAdapter(ArrayList<T> msgList);

    protected abstract void updateData(Message msg);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Redraws the rows when the fragment becomes visible again.
        if (adapter != null && !hidden){
            adapter.notifyDataSetChanged();
        }
    }

    protected void onLoadResult(Message msg) {
        // Results can arrive after the fragment is detached, so no view is touched then.
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null)
            return;
        listView.onRefreshComplete();

        // Success needs both what 1 and arg1 0. On the first success the list is copied into a new
        // adapter and then also passed to updateData, so updateData must apply its data to the
        // existing adapter without adding it twice.
        if (msg.what == 1 && msg.arg1 == 0) {
            if (adapter == null) {
                ArrayList<T> list = new ArrayList<>( (ArrayList) msg.obj);
                adapter = createAdapter(list);
                listView.setAdapter(adapter);
            }
            updateData(msg);
            hideEmptyView();
        } else if (msg.arg1 == 4003) {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            showEmptyView();
        } else {
            // Other failures always show a toast. The error page appears only when no rows are
            // shown; otherwise the current list stays visible.
            showToastResource(ErrorCodeMapper.getErrorResId(msg.arg1));
            if (adapter == null || adapter.getCount() == 0) {
                showNoNetwork(ErrorCodeMapper.getErrorResId(msg.arg1));
            } else {
                hideEmptyView();
            }
        }
        // Closes the progress view from onViewCreated on every path past the guards.
        // onUpdateResult does not close it.
        dismissProgressDialog();
        listView.setVisibility(View.VISIBLE);
    }

    protected void onUpdateResult(Message msg) {
        if (!isAdded()) {
            return;
        }
        if (getActivity() == null)
            return;
        listView.onRefreshComplete();

        // Only what is checked here, not arg1.
        if (msg.what == 1) {
            if (adapter == null) {
                ArrayList<T> list = new ArrayList<T>((ArrayList)msg.obj);
                adapter = createAdapter(list);
                listView.setAdapter(adapter);
            }
            updateData(msg);
            listView.getRefreshableView().setSelection(selectedPosition);
            hideEmptyView();
        } else {
            // On failure, 4003 shows the empty view only when no rows are shown and otherwise
            // keeps them. Any other code only shows a toast.
            if (msg.arg1 != 4003) {
                showToastResource(ErrorCodeMapper.getErrorResId(msg.arg1));
            } else if (adapter == null || adapter.getCount() == 0) {
                showEmptyView();
            }
        }
    }

    protected void stopLoading() {
        if (adapter != null){
            adapter.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgressView(R.layout.message_module_common_progressdialog_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
