/*
 * Fragment showing the session user's favorite groups, with a title button to add a group and a
 * long-press popup to rename or delete one. A FavoriteListPresenter fills the list through
 * showGroups, and tapping a group opens FavoriteGroupChannelActivity. Add and rename go through
 * DialogActivity with request codes 5 and 6. A RESULT_OK return, or a matching IntentEvent from
 * the event bus, reloads groups from GroupDao into the shared groups list.
 */
package com.mm.android.direct.cctv.favorite.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.session.AppSession;
import com.mm.android.direct.cctv.favorite.adapter.GroupAdapter;
import com.mm.android.direct.cctv.favorite.contract.GroupContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteListPresenter;
import com.mm.android.direct.commonmodule.event.IntentEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteListFragment<T extends GroupContract.Presenter> extends BaseMvpFragment implements View.OnClickListener, GroupContract.IView {

    protected GroupContract.Presenter presenter;
    protected GroupAdapter adapter;
    private ListView listView;
    private PopupWindow popupWindow;
    /**
     * Holds the list last passed to showGroups. Reload and delete clear and refill it in place
     * rather than replacing it.
     */
    private List<DeviceGroup> groups;
    /**
     * Set on each long press and read by the popup's rename and delete actions.
     */
    private DeviceGroup selectedGroup;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.setLandscape(false);
        return inflater.inflate(R.layout.favorite_group_list, container, false);
    }

    @Override
    protected void initPresenter() {
        presenter = new FavoriteListPresenter<>(this);
    }

    @Override
    protected void initViews(View view) {
        ImageView backImage = (ImageView) view.findViewById(R.id.title_left_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        TextView titleView = (TextView) view.findViewById(R.id.title_center);
        titleView.setText(R.string.fun_favorite);
        ImageView addImage = (ImageView) view.findViewById(R.id.title_right_image);
        addImage.setVisibility(View.VISIBLE);
        addImage.setBackgroundResource(R.drawable.title_favorite_addgroup_select);
        addImage.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.fav_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The group id travels as an extra. Request code 1 is not one of the codes
                // onActivityResult reloads for.
                intent.putExtra("gruopId", adapter.getItem(position).getId());
                intent.setClass(getContext(), FavoriteGroupChannelActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped group is stored before the popup shows, so rename and delete act on
                // it.
                selectedGroup = adapter.getItem(position);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
        // The long-press listener only touches popupWindow when pressed, so building the popup
        // after setting the listener is enough.
        initPopup();
    }

    @Override
    protected void initData() {
        // loadGroups answers through showGroups, which sets groups; reloadGroups needs groups to
        // be non-null before it runs.
        presenter.loadGroups();
    }

    protected void initAdapter() {
        adapter = new GroupAdapter(getContext(), R.layout.device_item);
    }

    @Override
    public void showGroups(List<DeviceGroup> deviceGroups) {
        groups = deviceGroups;
        if (adapter == null) {
            initAdapter();
        }
        adapter.setData(deviceGroups);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                CommonUtils3.handleBackPressed(this);
                break;
            case R.id.title_right_image:
                // Type 5 is the add-group dialog. The same number becomes the request code that
                // onActivityResult checks.
                openDialog(5);
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event){
        // Called on the main thread, so the list can be updated here directly. Only an IntentEvent
        // whose action is the string below triggers a reload.
        if(event instanceof IntentEvent){
            IntentEvent intentEvent = (IntentEvent) event;
            Intent intent = intentEvent.getIntent();
            String action = intentEvent.getAction();
            if(action.equals("favorite_protection_right")){
                reloadGroups();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5: group added, 6: group renamed
        if ((requestCode == 5 && resultCode== Activity.RESULT_OK)
                || (requestCode == 6 && resultCode== Activity.RESULT_OK)) {
            // reloadGroups refetches from GroupDao and hands the list to the adapter;
            // notifyDataSetChanged then redraws the rows.
            reloadGroups();
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openDialog(int type){
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // A rename carries the current name only when a group has been long-pressed. An add (type
        // 5) carries just the type.
        if(type == 6
                && selectedGroup != null){
            intent.putExtra("groupName", selectedGroup.getName());
        }
        intent.putExtra("type", type);
        intent.setClass(getContext(), DialogActivity.class);
        // The request code equals the type, so a result of 5 means add and 6 means rename.
        startActivityForResult(intent, type);
    }

    private void initPopup() {
        View view = View.inflate(getContext(), R.layout.fav_group_delete, null);
        view.setFocusable(true);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the outside-touchable setting can close the popup
        // on taps outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        Button renameBtn = (Button) view.findViewById(R.id.rename);
        renameBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that CommonUtils3.isFastTap reports are ignored, so one press does not open
                // two dialogs.
                if(CommonUtils3.isFastTap()) return;
                openDialog(6);
            }
        });
        Button deleteBtn = (Button) view.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(CommonUtils3.isFastTap()) return;
                CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getContext());
                builder.setMessage(R.string.common_msg_del_confirm);
                builder.setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog alert, int which) {
                        // After the delete, every group for the session user is read again. The
                        // shared list's contents are replaced in place before the adapter is
                        // notified.
                        GroupDao.getInstance().deleteGroup(selectedGroup.getId());
                        List<DeviceGroup> list = GroupDao.getInstance().getAllGroups(getActivity(), AppSession.getInstance().getUsername(3));
                        groups.clear();
                        groups.addAll(list);
                        adapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                    }
                })
                        .setCancelButton(R.string.common_cancel,
                                new CommonAlertDialog.OnAlertButtonClickListener() {
                                    @Override
                                    public void onClick(CommonAlertDialog alert, int which) {
                                        alert.cancel();
                                        popupWindow.dismiss();
                                    }
                                })
                        .show();
            }
        });
    }

    private void reloadGroups() {
        // groups is refilled in place and passed to the adapter again. An open popup is dismissed
        // because its selected group may no longer match the list.
        groups.clear();
        groups.addAll(presenter.getGroups());
        adapter.setData(groups);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
