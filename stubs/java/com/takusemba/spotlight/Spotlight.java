// Stand-in for com.takusemba.spotlight.Spotlight of the Spotlight 1.x library (not served by any
// registry here): shows an overlay over the activity that dims everything but a circle around
// each target in turn, with the target's title and description; a tap moves to the next target,
// and after the last one the overlay fades out and is removed.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class Spotlight {
    private final Activity activity;
    private long duration = 1000L;
    private TimeInterpolator interpolator = new DecelerateInterpolator(2f);
    private SimpleTarget[] targets = new SimpleTarget[0];
    private OnSpotlightStartedListener startedListener;
    private OnSpotlightEndedListener endedListener;
    private SpotlightView overlay;
    private int current;
    private boolean finishing;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** Length of the fade in and the fade out, in milliseconds. */
    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Interpolator of the fades. */
    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setOnSpotlightStartedListener(OnSpotlightStartedListener listener) {
        startedListener = listener;
        return this;
    }

    public Spotlight setOnSpotlightEndedListener(OnSpotlightEndedListener listener) {
        endedListener = listener;
        return this;
    }

    /**
     * Adds the overlay to the activity's decor view and spotlights the first target. Does nothing
     * without targets, for a finishing activity, or when already started.
     */
    public void start() {
        if (activity == null || activity.isFinishing() || targets.length == 0 || overlay != null) {
            return;
        }
        overlay = new SpotlightView(activity);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (startedListener != null) {
            startedListener.onStarted();
        }
        show(0);
    }

    /**
     * Switching targets here only redraws the overlay, so each circle appears at once at full
     * size, whereas the Spotlight library animates each target's circle as it opens and closes.
     */
    private void show(int index) {
        current = index;
        SimpleTarget target = targets[index];
        overlay.target = target;
        overlay.setContentDescription(target.title + "\n" + target.description);
        overlay.invalidate();
        if (target.listener != null) {
            target.listener.onStarted(target);
        }
    }

    private void next() {
        if (finishing) {
            return;
        }
        SimpleTarget target = targets[current];
        if (target.listener != null) {
            target.listener.onEnded(target);
        }
        if (current + 1 < targets.length) {
            show(current + 1);
            return;
        }
        finishing = true;
        final SpotlightView view = overlay;
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setInterpolator(interpolator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        overlay = null;
                        finishing = false;
                        if (endedListener != null) {
                            endedListener.onEnded();
                        }
                    }
                }).start();
    }

    /**
     * The overlay: a dimmed layer with a clear circle around the current target's view, and the
     * target's title and description beside the circle. Its content description is the title and
     * the description.
     */
    public static final class SpotlightView extends View {
        private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] targetLocation = new int[2];
        private final int[] ownLocation = new int[2];
        private final float margin;
        SimpleTarget target;

        SpotlightView(Context context) {
            super(context);
            shade.setColor(0xCC000000);
            titlePaint.setColor(Color.WHITE);
            titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                    getResources().getDisplayMetrics()));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    getResources().getDisplayMetrics()));
            margin = 16 * getResources().getDisplayMetrics().density;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (target == null) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            if (target.point != null) {
                target.point.getLocationInWindow(targetLocation);
                getLocationInWindow(ownLocation);
                cx = targetLocation[0] - ownLocation[0] + target.point.getWidth() / 2f;
                cy = targetLocation[1] - ownLocation[1] + target.point.getHeight() / 2f;
            }
            path.reset();
            path.addCircle(cx, cy, target.radius, Path.Direction.CW);
            path.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(path, shade);

            int textWidth = Math.max(1, (int) (getWidth() - 2 * margin));
            StaticLayout title = new StaticLayout(target.title, titlePaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            StaticLayout description = new StaticLayout(target.description, textPaint, textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            float blockHeight = title.getHeight() + margin / 2 + description.getHeight();
            // Below the circle when it fits, otherwise above it.
            float top = cy + target.radius + margin;
            if (top + blockHeight > getHeight()) {
                top = Math.max(0, cy - target.radius - margin - blockHeight);
            }
            top = Math.min(top, Math.max(0, getHeight() - margin - blockHeight));  // a target below the fold
            canvas.save();
            canvas.translate(margin, top);
            title.draw(canvas);
            canvas.translate(0, title.getHeight() + margin / 2);
            description.draw(canvas);
            canvas.restore();
        }
    }
}
