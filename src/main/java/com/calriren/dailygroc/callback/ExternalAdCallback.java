/*
 * Receives the Ad chosen when an external ad is clicked.
 */
package com.calriren.dailygroc.callback;

import com.calriren.dailygroc.models.Ad;

public interface ExternalAdCallback {
    void onExternalAdClicked(Ad ad);
}
