/*
 * Pages through internal ads and hands the Ad behind a tapped page to InternalAdCallback. The list
 * handling comes from BaseAdAdapter, and the clicked position indexes directly into getAdList.
 */
package com.calriren.dailygroc.adapters;

import android.content.Context;

import com.calriren.dailygroc.adapters.base.BaseAdAdapter;
import com.calriren.dailygroc.callback.InternalAdCallback;
import com.calriren.dailygroc.models.Ad;

import java.util.List;

public class InternalAdAdapter extends BaseAdAdapter {
    private final InternalAdCallback callback;

    public InternalAdAdapter(Context context, List<Ad> adList, InternalAdCallback callback) {
        super(context, adList);
        this.callback = callback;
    }

    @Override
    protected void onAdClicked(int position) {
        callback.onInternalAdClicked(getAdList().get(position));
    }
}
