package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web page of a message that links to one: loads the "url" argument in a WebView, which is the
 * whole view, so AppSession.handleBackPressed can go back in its history.
 */
public class ShopFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        return webView;
    }
}
