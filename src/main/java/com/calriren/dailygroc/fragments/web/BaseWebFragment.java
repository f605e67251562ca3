package com.calriren.dailygroc.fragments.web;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calriren.dailygroc.fragments.base.BaseFragment;
import com.calriren.dailygroc.utils.APIRequestBuilder;

/**
 * Shows the server page at baseUrl + getPath() in a WebView. The root is opaque and clickable
 * because fragments are added on top of each other in flMain.
 */
public abstract class BaseWebFragment extends BaseFragment {

    protected abstract String getPath();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);

        final WebView webView = new WebView(getActivity());
        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(APIRequestBuilder.getBaseUrl() + getPath());
        return root;
    }
}
