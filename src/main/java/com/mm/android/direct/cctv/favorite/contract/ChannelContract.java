/*
 * Pairs the presenter and view of the screen listing a group's saved channels. The presenter
 * supplies them, removes one by position and reports the group, and the view displays them.
 */
package com.mm.android.direct.cctv.favorite.contract;

import com.mm.android.direct.cctv.favorite.entity.FavoriteGroup;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;
import com.mm.device.DeviceGroup;

import java.util.List;

public interface ChannelContract {

    interface Presenter extends BasePresenter2 {

        void removeFavorite(int position);

        List<FavoriteGroup> getChannels();

        int getGroupId();

        DeviceGroup getGroup();
    }

    interface IView extends MvpView {

        void showChannels(List<FavoriteGroup> channels);

    }
}
