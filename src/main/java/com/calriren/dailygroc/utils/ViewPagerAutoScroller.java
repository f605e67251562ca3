/*
 * start() records this scroller in a static per-pager map, stops the scroller that held that pager
 * before, and listens to the pager's attach events. Each tick runs on a main-thread Handler, moves
 * the pager and posts itself again; detaching cancels the pending tick and reattaching posts a new
 * one.
 */
package com.calriren.dailygroc.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Advances a pager by one page (wrapping round) every interval while the pager is attached to a
 * window. A newer scroller started on the same pager replaces the older one, so rebinding a row
 * never piles up timers.
 */
public class ViewPagerAutoScroller implements Runnable, View.OnAttachStateChangeListener {

    private static final Map<ViewPager, WeakReference<ViewPagerAutoScroller>> ACTIVE = new WeakHashMap<>();

    private final int pageCount;
    private final ViewPager viewPager;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewPagerAutoScroller(int pageCount, ViewPager viewPager, long intervalMs) {
        this.pageCount = pageCount;
        this.viewPager = viewPager;
        this.intervalMs = intervalMs;
    }

    public void start() {
        final WeakReference<ViewPagerAutoScroller> previous = ACTIVE.put(viewPager, new WeakReference<>(this));
        // Calling start twice on the same scroller keeps it running; only a different, earlier
        // scroller is stopped.
        if (previous != null && previous.get() != null && previous.get() != this) {
            previous.get().stop();
        }
        // Removing first keeps a repeated start from registering this listener twice.
        viewPager.removeOnAttachStateChangeListener(this);
        viewPager.addOnAttachStateChangeListener(this);
        if (ViewCompat.isAttachedToWindow(viewPager)) {
            schedule();
        }
    }

    private void stop() {
        handler.removeCallbacks(this);
        viewPager.removeOnAttachStateChangeListener(this);
    }

    private void schedule() {
        // Clearing first keeps at most one tick pending; with fewer than two pages nothing is
        // posted, so run never takes a modulo by zero.
        handler.removeCallbacks(this);
        if (pageCount > 1) {
            handler.postDelayed(this, intervalMs);
        }
    }

    @Override
    public void run() {
        // With three pages, page 2 gives (2 + 1) % 3 = 0, back to the first page.
        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount);
        schedule();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        schedule();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        handler.removeCallbacks(this);
    }
}
