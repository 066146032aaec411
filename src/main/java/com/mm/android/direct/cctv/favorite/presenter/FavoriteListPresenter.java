/*
 * Presenter for the favorite group list, holding a GroupSourceImpl model built from the view's
 * context at construction. loadGroups pushes the model's groups to the view through showGroups.
 * getGroups skips the model and reads all groups for the session user straight from GroupDao,
 * which the view uses to reload after a change.
 */
package com.mm.android.direct.cctv.favorite.presenter;

import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.cctv.favorite.contract.GroupContract;
import com.mm.android.direct.cctv.favorite.model.GroupSource;
import com.mm.android.direct.cctv.favorite.model.GroupSourceImpl;
import com.mm.android.session.AppSession;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.device.DeviceGroup;
import com.mm.device.GroupDao;

import java.util.List;

public class FavoriteListPresenter<T extends GroupContract.IView, F extends GroupSource> extends BasePresenter<T> implements GroupContract.Presenter {

    protected F model;
    protected Context context;

    public FavoriteListPresenter(T homeContractView) {
        super(homeContractView);
        initModel();
    }

    protected void initModel() {
        model = (F) new GroupSourceImpl(viewRef.get().getViewContext());
    }

    @Override
    public List<DeviceGroup> getGroups() {
        return (GroupDao.getInstance().getAllGroups(viewRef.get().getViewContext(), AppSession.getInstance().getUsername(3)));
    }

    @Override
    public void loadGroups() {
        viewRef.get().showGroups(model.loadGroups());
    }

    @Override
    public void handleIntent(Intent intent){}
}
