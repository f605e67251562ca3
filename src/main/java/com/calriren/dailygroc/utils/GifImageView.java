/*
 * A View that decodes a raw resource with android.graphics.Movie and redraws itself frame by
 * frame. setGifImageResource replaces the movie and resets the clock, and onMeasure sizes the view
 * to the movie. onDraw picks the frame from elapsed uptime, fits and centres it, and schedules the
 * next draw.
 */
package com.calriren.dailygroc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop, scaled to fit and centred.
 */
@SuppressWarnings("deprecation")
public class GifImageView extends View {

    private Movie movie;
    /**
     * Uptime in ms of the first draw after a load; 0 means not started, so the next onDraw sets
     * it.
     */
    private long movieStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws correctly only on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifImageResource(int resId) {
        final InputStream inputStream = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        movieStart = 0;
        if (movie == null) {
            // Not decodable as a movie: show it as a still image.
            setBackgroundResource(resId);
        }
        // requestLayout is needed because onMeasure depends on the new movie's size; invalidate
        // restarts drawing.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards the scale division below; with no movie, only the background drawn by super
        // shows.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        final int duration = movie.duration();
        // Example: a duration of 1000 ms with 2350 ms elapsed gives frame time 350, so playback
        // loops. A zero duration would divide by zero, so it stays on time 0.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

        // Fits the whole movie: a 100x50 GIF in a 300x300 view gives scale min(3, 6) = 3, so it is
        // drawn 300x150.
        final float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        // Centres the scaled movie: in that example the x offset is (300 - 300) / 2 = 0 and the y
        // offset is (300 - 150) / 2 = 75.
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        // Keep playing while attached; a single-frame GIF needs no redraws.
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
