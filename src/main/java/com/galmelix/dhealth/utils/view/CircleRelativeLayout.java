/*
 * RelativeLayout that paints a white anti-aliased circle behind its content.
 */
package com.galmelix.dhealth.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn on a white circle, holding the measured value in its middle.
 */
public class CircleRelativeLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this call the circle would never be
        // painted.
        setWillNotDraw(false);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred, with a radius of half the shorter side. A 200 by 120 view gets
        // radius 60 at (100, 60). It is drawn before super.onDraw, so it stays behind everything
        // else.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
