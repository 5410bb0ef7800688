/*
 * Custom view that draws expanding, fading circles about its centre. Each entry in waves is a
 * radius; every onDraw paints each ring and grows it. start keeps frames coming until stop, and
 * nothing shows until addWave has been called at least once.
 */
package com.galmelix.dhealth.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that spread out from the centre while a device is being searched for.
 */
public class WaterRippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radii in pixels, one per ring; entries are added by addWave and never removed.
     */
    private final List<Float> waves = new ArrayList<>();
    private float strokeWidth = 4f;
    private boolean running;

    public WaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(64, 158, 255));
    }

    public void setWidth(int width) {
        strokeWidth = width;
        paint.setStrokeWidth(width);
    }

    public void addWave() {
        waves.add(0f);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < waves.size(); i++) {
            float r = waves.get(i);
            // Alpha falls linearly from 255 at the centre to 0 at max; the divisor is clamped to 1
            // so a zero-size view does not divide by zero.
            paint.setAlpha((int) (255 * (1 - r / Math.max(max, 1f))));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            // A ring that reached half the shorter side restarts at the stroke width instead of
            // being removed. In a 200x100 view max is 50, so with the default width a ring goes 0,
            // 2, …, 50 and then 4.
            waves.set(i, r >= max ? strokeWidth : r + 2f);
        }
        if (running) {
            // stop only clears the flag, so the frame in progress finishes and no next one is
            // scheduled.
            postInvalidateOnAnimation();
        }
    }
}
