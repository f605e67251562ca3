/*
 * Pages through external ads and hands the Ad behind a tapped page to ExternalAdCallback. The list
 * and paging handling come from BaseAdAdapter, and the clicked position indexes directly into
 * getAdList.
 */
package com.calriren.dailygroc.adapters;

import android.content.Context;

import com.calriren.dailygroc.adapters.base.BaseAdAdapter;
import com.calriren.dailygroc.callback.ExternalAdCallback;
import com.calriren.dailygroc.models.Ad;

import java.util.List;

public class ExternalAdAdapter extends BaseAdAdapter {
    private final ExternalAdCallback callback;

    public ExternalAdAdapter(Context context, List<Ad> adList, ExternalAdCallback callback) {
        super(context, adList);
        this.callback = callback;
    }

    @Override
    protected void onAdClicked(int position) {
        System.out.println("position: "+position);
        callback.onExternalAdClicked(getAdList().get(position));
    }
}
