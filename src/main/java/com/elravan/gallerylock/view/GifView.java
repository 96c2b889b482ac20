/*
 * Each setGifResource decodes the file into a Movie once. Each onDraw picks the frame from the
 * time since the first draw and, while the movie has a duration, asks for another frame, so
 * playback loops for as long as the view keeps drawing.
 */
package com.elravan.gallerylock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from a file, whatever the file's name, scaled to fit and centred.
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws on a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifResource(String path) {
        movie = Movie.decodeFile(path);
        // Zeroing startTime makes the next draw start the loop again from its first frame.
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when decoding failed or reported a zero size, which would make the
        // scale below infinite.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // Position within the loop: 2500 ms after start, a 1000 ms movie shows time 500; a zero
        // duration stays on time 0 and no further frames are requested.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        // Fit-inside scale: a 200x100 GIF in a 400x400 view gets min(2, 4) = 2, so it is drawn
        // 400x200 and moved 100 px down to centre it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
