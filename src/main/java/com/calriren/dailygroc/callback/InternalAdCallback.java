/*
 * Receives the Ad chosen when an internal ad is clicked.
 */
package com.calriren.dailygroc.callback;

import com.calriren.dailygroc.models.Ad;

public interface InternalAdCallback {
    void onInternalAdClicked(Ad ad);
}
