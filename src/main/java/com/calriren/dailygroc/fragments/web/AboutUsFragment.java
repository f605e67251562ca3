/*
 * Shows the server's about-us page by giving the shared WebView screen its title and path.
 */
package com.calriren.dailygroc.fragments.web;

import com.calriren.dailygroc.R;

public class AboutUsFragment extends BaseWebFragment {

    @Override
    public String getTitle() {
        return getString(R.string.About_us);
    }

    @Override
    protected String getPath() {
        return "/about_us";
    }
}
