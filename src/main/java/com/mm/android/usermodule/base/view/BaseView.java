package com.mm.android.usermodule.base.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The views of a user module screen: it inflates its layout, finds its views and binds clicks;
 * the FragmentPresenter that creates it holds the logic.
 */
public abstract class BaseView {
    private View rootView;
    private Activity activity;

    public abstract int getLayoutId();

    /** Inflates the layout; initView then finds the views in it. */
    public View create(Activity activity, LayoutInflater inflater, ViewGroup container) {
        this.activity = activity;
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    public void initView() {
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getActivity() {
        return activity;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    /** Sends clicks on each of the views with the given ids to listener. */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View v = findView(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }
}
