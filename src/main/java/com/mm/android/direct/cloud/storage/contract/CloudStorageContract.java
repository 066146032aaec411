package com.mm.android.direct.cloud.storage.contract;

import com.mm.android.direct.cloud.storage.bean.ChannelGroupItem;
import com.mm.android.mobilecommon.mvp.BasePresenter2;
import com.mm.android.mobilecommon.mvp.MvpView;

import java.util.ArrayList;

/** Presenter and view of the cloud storage channel grid. */
public interface CloudStorageContract {
    interface CloudStoragePresenter extends BasePresenter2 {
        /** The cloud devices of the module ("door" or "cctv") with their channels. */
        ArrayList<ChannelGroupItem> getChannelGroups(String module);
    }

    interface CloudStorageView extends MvpView {
    }
}
