// Stand-in for ir.alirezabdn.wp7progress.WP7ProgressBar of the WP7 progress library (not served by
// any registry here): a row of dots running across the view while shown, gone when hidden.
package ir.alirezabdn.wp7progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WP7ProgressBar extends View {
    private static final int DOTS = 5;
    private static final long DOT_DELAY = 150;
    private static final long CROSSING = 1800;
    private static final long CYCLE = CROSSING + DOTS * DOT_DELAY + 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private boolean running;
    private long startTime;

    /**
     * The stub reads only the attributes a plain View understands from attrs, so the dot colour,
     * size and timing stay fixed, whereas the library takes these from its own XML attributes.
     */
    public WP7ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 3 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF1E88E5);
    }

    public void showProgressBar() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideProgressBar() {
        running = false;
        setVisibility(GONE);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(dotRadius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        long elapsed = (SystemClock.uptimeMillis() - startTime) % CYCLE;
        for (int i = 0; i < DOTS; i++) {
            float t = (elapsed - i * DOT_DELAY) / (float) CROSSING;
            if (t < 0 || t > 1) {
                continue;
            }
            // Fast at the edges, slow through the middle.
            float u = 2 * t - 1;
            float x = getPaddingLeft() + width / 2f * (1 + u * u * u);
            canvas.drawCircle(x, cy, dotRadius, paint);
        }
        postInvalidateOnAnimation();
    }
}
