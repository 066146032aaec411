/*
 * Connects a channel-list view to a ChannelSourceImpl model for one favorite group. The
 * constructor builds the model from the view's context, so the view must already be attached.
 * handleIntent has the model load channels from the intent and pushes them to the view through
 * showChannels, and the other methods read or change that same model.
 */
package com.mm.android.direct.cctv.favorite.presenter;

import android.content.Intent;

import com.mm.android.direct.cctv.favorite.contract.ChannelContract;
import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;
import com.mm.android.direct.cctv.favorite.model.ChannelSource;
import com.mm.android.direct.cctv.favorite.model.ChannelSourceImpl;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.device.DeviceGroup;

import java.util.List;

public class FavoriteGroupPresenter<T extends ChannelContract.IView, F extends ChannelSource> extends BasePresenter<T> implements ChannelContract.Presenter {

    protected F model;

    public FavoriteGroupPresenter(T contractView) {
        super(contractView);
        initModel();
    }

    /**
     * The cast to F is unchecked, so a subclass that uses another model type overrides this
     * method.
     */
    protected void initModel() {
        model = (F) new ChannelSourceImpl(viewRef.get().getViewContext());
    }

    @Override
    public DeviceGroup getGroup() {
        return model.getGroup();
    }

    @Override
    public List<FavoriteGroup> getChannels() {
        return model.fetchChannels();
    }

    @Override
    public void removeFavorite(int position) {
        model.removeChannel(position);
    }

    @Override
    public int getGroupId() {
        return model.getGroupId();
    }

    @Override
    public void handleIntent(Intent intent){
        super.handleIntent(intent);
        viewRef.get().showChannels(model.loadChannels(intent));
    }
}
