package com.calriren.dailygroc.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches a container between loading, its main content and an error with Retry. Each manager
 * owns one opaque overlay: in a FrameLayout it is laid over the other children (so several managers
 * can share flMain); in any other container the visible children are hidden while it shows.
 * Every method is idempotent and safe once the container's views are gone.
 */
public class ProgressManager {

    private final Activity activity;
    private final int containerViewId;
    private final Callback callback;
    private final List<View> hiddenChildren = new ArrayList<>();
    private LinearLayout overlay;
    private ProgressBar progressBar;
    private TextView tvMessage;
    private Button bRetry;

    public ProgressManager(Activity activity, @IdRes int containerViewId, Callback callback) {
        this.activity = activity;
        this.containerViewId = containerViewId;
        this.callback = callback;
    }

    public void showLoading(@StringRes int messageId) {
        showLoading(activity.getString(messageId));
    }

    public void showLoading(String message) {
        showOverlay(message, true);
    }

    public void showError(String message) {
        showOverlay(message, false);
    }

    public void showMainView() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        for (View child : hiddenChildren) {
            if (child.getVisibility() == View.GONE) {
                child.setVisibility(View.VISIBLE);
            }
        }
        hiddenChildren.clear();
    }

    private void showOverlay(String message, boolean isLoading) {
        final View view = activity.findViewById(containerViewId);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup container = (ViewGroup) view;
        if (overlay == null) {
            buildOverlay();
        }
        if (overlay.getParent() != container) {
            showMainView();
            if (!(container instanceof FrameLayout)) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    final View child = container.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        child.setVisibility(View.GONE);
                        hiddenChildren.add(child);
                    }
                }
            }
            container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A fragment calls this from onCreateView, before its own view is added to the container:
        // the overlay is raised again once that has happened.
        bringOverlayToFront(container);
        container.post(() -> bringOverlayToFront(container));

        tvMessage.setText(message);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        bRetry.setVisibility(!isLoading && callback != null ? View.VISIBLE : View.GONE);
    }

    private void bringOverlayToFront(ViewGroup container) {
        if (overlay.getParent() == container && container.indexOfChild(overlay) != container.getChildCount() - 1) {
            container.bringChildToFront(overlay);
        }
    }

    private void buildOverlay() {
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setPadding(padding, padding, padding, padding);
        overlay.setBackgroundColor(Color.WHITE);
        // Opaque and clickable, so the content below neither shows nor receives touches.
        overlay.setClickable(true);

        progressBar = new ProgressBar(activity);
        overlay.addView(progressBar);

        tvMessage = new TextView(activity);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setPadding(0, padding, 0, padding);
        overlay.addView(tvMessage);

        bRetry = new Button(activity);
        bRetry.setText("Retry");
        bRetry.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetryButtonClicked();
            }
        });
        overlay.addView(bRetry);
    }

    public interface Callback {
        void onRetryButtonClicked();
    }
}
