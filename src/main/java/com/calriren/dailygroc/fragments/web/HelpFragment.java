/*
 * Shows the server's help page by giving the shared WebView screen its title and path.
 */
package com.calriren.dailygroc.fragments.web;

import com.calriren.dailygroc.R;

public class HelpFragment extends BaseWebFragment {

    @Override
    public String getTitle() {
        return getString(R.string.Help);
    }

    @Override
    protected String getPath() {
        return "/help";
    }
}
