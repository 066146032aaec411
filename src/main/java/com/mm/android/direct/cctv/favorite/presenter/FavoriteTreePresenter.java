/*
 * Presenter for picking cameras to add to a favorite group, holding a CameraSourceImpl model built
 * from the view's context. handleIntent lets the model load the camera tree from the intent and
 * shows it. toggleExpand returns the list with one node opened or closed, and saveCameras stores
 * the selection and tells the view which result to finish with.
 */
package com.mm.android.direct.cctv.favorite.presenter;

import android.content.Intent;

import com.mm.android.direct.cctv.favorite.contract.CameraContract;
import com.mm.android.direct.cctv.favorite.model.CameraSource;
import com.mm.android.direct.cctv.favorite.model.CameraSourceImpl;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.device.DeviceGroup;

import java.util.List;

public class FavoriteTreePresenter<T extends CameraContract.IView, F extends CameraSource> extends BasePresenter<T> implements CameraContract.Presenter {

    protected F model;

    public FavoriteTreePresenter(T contractView) {
        super(contractView);
        initModel();
    }

    protected void initModel() {
        model = (F) new CameraSourceImpl(viewRef.get().getViewContext());
    }

    @Override
    public List<ListElement> getCameras() {
        return model.getCameras();
    }

    @Override
    public List<ListElement> toggleExpand(List<ListElement> elements, int position) {
        return model.toggleExpand(elements, position);
    }

    @Override
    public void saveCameras(List<ListElement> elements) {
        // A null or empty selection saves nothing. The codes -1 and 0 equal Activity.RESULT_OK and
        // RESULT_CANCELED, which the view passes to setResult before finishing.
        if (elements != null && !elements.isEmpty()) {
            model.saveCameras(elements);
            viewRef.get().showMessage(-1);
        } else {
            viewRef.get().showMessage(0);
        }
    }

    @Override
    public DeviceGroup getGroup() {
        return model.getGroup();
    }

    @Override
    public void handleIntent(Intent intent){
        super.handleIntent(intent);
        viewRef.get().showCameras(model.loadCameras(intent));
    }
}
