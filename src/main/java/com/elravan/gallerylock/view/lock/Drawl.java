/*
 * Layout fixes the dot centres from the view's smaller side. Touches update the joined list and
 * the last finger position, and onDraw paints from those same fields, so a pattern exists only
 * between a down and its up or cancel. When the view is not square, the grid sits in its top-left
 * corner.
 */
package com.elravan.gallerylock.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The square drawing area of the pattern lock: a 3x3 grid of dots numbered 0..8 row by row. A finger
 * that passes over a dot joins it to the pattern; lifting the finger hands the dots joined, in order,
 * to the listener as a string of their numbers (for example "0125").
 */
public class Drawl extends View {

    public interface GestureListener {
        void onGesture(String pattern);
    }

    private GestureListener listener;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] centerX = new float[9];
    private float[] centerY = new float[9];
    /**
     * Drawn dot radius, one sixth of a cell; it is set in onSizeChanged, so it stays 0 until the
     * first layout.
     */
    private float radius;
    /**
     * Dot numbers in the order they were joined, with no repeats.
     */
    private List<Integer> selected = new ArrayList<>();
    /**
     * Latest finger position, the loose end of the line drawn from the last joined dot.
     */
    private float touchX;
    private float touchY;

    public Drawl(Context context, GestureListener listener) {
        super(context);
        this.listener = listener;
        linePaint.setColor(Color.parseColor("#7585e9"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 900x1200 view the cell is 300 and the radius 50, and dot 4 (row 1, column 1) is
        // centred at (450, 450).
        float cell = Math.min(w, h) / 3f;
        radius = cell / 6;
        for (int i = 0; i < 9; i++) {
            centerX[i] = cell * (i % 3) + cell / 2;
            centerY[i] = cell * (i / 3) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a down also runs the hit test below and the dot under
                // the first touch is joined at once.
                selected.clear();
            case MotionEvent.ACTION_MOVE:
                // A dot is joined when the finger comes within twice its radius, once per pattern.
                for (int i = 0; i < 9; i++) {
                    float dx = touchX - centerX[i];
                    float dy = touchY - centerY[i];
                    // Compares squared distances with (2r)^2 to avoid a square root: with r = 50,
                    // a touch within 100 px joins. Only the current point is tested, so a fast
                    // move can pass between events over a dot without ever landing inside its
                    // circle.
                    if (!selected.contains(i) && dx * dx + dy * dy <= 4 * radius * radius) {
                        selected.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                StringBuilder pattern = new StringBuilder();
                for (int i : selected) {
                    pattern.append(i);
                }
                selected.clear();
                // A gesture that touched no dot sends nothing to the listener.
                if (pattern.length() > 0 && listener != null) {
                    listener.onGesture(pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                selected.clear();
                break;
        }
        // Every event, even an unhandled one, repaints and returns true, so this view goes on
        // receiving the rest of the gesture.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are drawn before the dots, so each dot covers the ends of its lines.
        for (int i = 0; i < selected.size(); i++) {
            int dot = selected.get(i);
            if (i > 0) {
                int last = selected.get(i - 1);
                canvas.drawLine(centerX[last], centerY[last], centerX[dot], centerY[dot], linePaint);
            }
        }
        // After an up or cancel the list is empty, so the trailing line to the finger disappears.
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            // Grey dots, blue once joined.
            dotPaint.setColor(selected.contains(i) ? Color.parseColor("#7585e9") : Color.parseColor("#9e9e9e"));
            canvas.drawCircle(centerX[i], centerY[i], radius, dotPaint);
        }
    }
}
