package com.calriren.dailygroc.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Flies a copy of a product image into the cart (or favorites) icon.
 */
public class DropToCartAnimationUtils {

    /**
     * Does nothing when the target view is not on screen or the source has no image (or no size yet).
     */
    public static void drop(Activity activity, ImageView source, int durationMs, @IdRes int targetViewId) {
        if (activity == null || source == null) {
            return;
        }
        final View target = activity.findViewById(targetViewId);
        final int width = source.getWidth(), height = source.getHeight();
        if (target == null || source.getDrawable() == null || width == 0 || height == 0) {
            return;
        }

        // A snapshot of what the source shows, so the source keeps its own drawable.
        final Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(snapshot));
        final ImageView ivFlying = new ImageView(activity);
        ivFlying.setImageBitmap(snapshot);

        // The decor view also holds the action bar, where the favorites icon lives.
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final int[] rootLocation = new int[2], sourceLocation = new int[2], targetLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        source.getLocationInWindow(sourceLocation);
        target.getLocationInWindow(targetLocation);

        root.addView(ivFlying, new FrameLayout.LayoutParams(width, height));
        ivFlying.setX(sourceLocation[0] - rootLocation[0]);
        ivFlying.setY(sourceLocation[1] - rootLocation[1]);
        ivFlying.animate()
                .x(targetLocation[0] - rootLocation[0] + (target.getWidth() - width) / 2f)
                .y(targetLocation[1] - rootLocation[1] + (target.getHeight() - height) / 2f)
                .scaleX(0.1f)
                .scaleY(0.1f)
                .alpha(0.4f)
                .setDuration(durationMs)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> root.removeView(ivFlying))
                .start();
    }
}
