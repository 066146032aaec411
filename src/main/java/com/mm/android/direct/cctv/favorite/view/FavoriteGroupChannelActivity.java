/*
 * Screen listing the channels saved in one favorite group, with a title-bar button to add cameras
 * and a long press to delete a channel. It creates a FavoriteGroupPresenter, whose handleIntent
 * loads the group from the launching intent and calls back showChannels to fill the list. If the
 * model ends up with no group, the screen closes at once. Adding opens FavoriteTreeActivity for a
 * result, and a RESULT_OK return makes the list refetch channels from the presenter.
 */
package com.mm.android.direct.cctv.favorite.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.favorite.adapter.ChannelAdapter;
import com.mm.android.direct.cctv.favorite.contract.ChannelContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteGroupPresenter;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;

import java.util.List;

import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;

public class FavoriteGroupChannelActivity<T extends ChannelContract.Presenter> extends BaseMvpActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ChannelContract.IView {

    protected ChannelContract.Presenter presenter;
    protected ChannelAdapter adapter;
    private TextView titleView;
    private ListView listView;

    @Override
    protected void initView() {
        setContentView(R.layout.favorite_channel_list);
    }

    @Override
    protected void initData() {
        ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_center);
        ImageView addImage = (ImageView) findViewById(R.id.title_right_image);
        addImage.setVisibility(View.VISIBLE);
        addImage.setBackgroundResource(R.drawable.title_favorite_addcamera_select);
        addImage.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.fav_list);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void initListener() {
        // initPresenter uses this presenter, so this method must run before initPresenter.
        presenter = new FavoriteGroupPresenter<>(this);

    }

    @Override
    protected void initPresenter() {
        // handleIntent calls back showChannels, which needs listView from initData. If the model
        // then has no group, the screen closes before the title is set.
        presenter.handleIntent(getIntent());
        if (presenter.getGroup() == null) {
            finish();
            return;
        }
        titleView.setText(presenter.getGroup().getName());
    }

    @Override
    public void showChannels(List<FavoriteGroup> favoriteGroups) {
        // The adapter is created once and reused, so later calls only swap its data.
        if(adapter == null){
            initAdapter();
        }
        adapter.setData(favoriteGroups);
        listView.setAdapter(adapter);
    }

    protected void initAdapter() {
        adapter = new ChannelAdapter(this, R.layout.favorite_channel_item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the camera picker means cameras were saved, so the channels are
        // refetched. The request code is not checked.
        if(resultCode == RESULT_OK){
            adapter.setData(presenter.getChannels());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                // Reports RESULT_OK to whatever started this screen.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.title_right_image:
                Intent intent = new Intent();
                // FavoriteTreeActivity reads groupName for its title. Request code 1 is what later
                // comes back to onActivityResult.
                intent.putExtra("groupId", presenter.getGroupId());
                intent.putExtra("groupName", presenter.getGroup().getName());
                intent.setClass(this, FavoriteTreeActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The id is read before the dialog opens and kept final so the confirm callback can still
        // use it.
        final int groupId = adapter.getItem(position).getId();
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this);
        builder.setMessage(R.string.common_msg_del_confirm);
        builder.setConfirmButton(R.string.common_confirm, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog alert, int which) {
                presenter.removeFavorite(groupId);
                // Refetches from the model so the list shows the state after removal.
                adapter.setData(presenter.getChannels());
                alert.cancel();
            }
        })
                .setCancelButton(R.string.common_cancel,
                        new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog alert, int which) {
                                alert.cancel();
                            }
                        })
                .show();
        // Consumes the long press so no plain item click follows.
        return true;
    }

}
