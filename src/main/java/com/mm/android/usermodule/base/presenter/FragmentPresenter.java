package com.mm.android.usermodule.base.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.usermodule.base.view.BaseView;

/**
 * A user module screen: the fragment holds the logic and a BaseView of the class getPresenterClass
 * names holds the views. The subclasses reach that view as presenter, view or userView. On
 * creation the view is built, then initViews, initListeners, setClickListeners and initData run.
 */
public abstract class FragmentPresenter<T extends BaseView> extends BaseFragment {
    protected T presenter;
    protected T view;
    protected T userView;

    protected abstract Class<? extends T> getPresenterClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            presenter = getPresenterClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        view = presenter;
        userView = presenter;
        View root = presenter.create(getActivity(), inflater, container);
        initViews();
        initListeners();
        setClickListeners();
        initData();
        return root;
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void setClickListeners() {
    }

    protected void initData() {
    }

    protected void showProgress(int layoutId) {
        showProgressView(layoutId);
    }

    protected void showProgressDialog(int layoutId) {
        showProgressView(layoutId);
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    protected void showToast(int resId) {
        showToastResource(resId);
    }

    protected void showToast(String message) {
        showToastText(message);
    }

    protected void showMessageToast(String message) {
        showToastText(message);
    }
}
