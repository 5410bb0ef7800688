/*
 * A bottom navigation bar that paints its own backdrop. The backdrop is a white shape whose top
 * edge dips into a rounded notch at the centre, outlined by a blurred black line that reads as a
 * shadow. The path is rebuilt from the current size on every draw, so the notch scales with the
 * bar's height.
 */
package com.galmelix.dhealth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class GapNavigationView extends BottomNavigationView {
    public GapNavigationView(Context context) {
        super(context);
    }

    public GapNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GapNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // BlurMaskFilter is not applied on a hardware-accelerated canvas, so the view switches to
        // a software layer before drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // A 120px tall bar gives mP 100. The notch then opens 100px either side of centre at the
        // top and reaches y 85 (75 plus the 10px border), with a floor 25px either side of centre.
        int mP = getHeight() * 5 / 6;
        int borderWidth = 10;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(0, borderWidth);
        // outline with a gap in the middle of the top edge
        path.lineTo(getWidth() / 2f - mP, borderWidth);
        path.lineTo(getWidth() / 2f - mP / 3f * 2, mP / 4f + borderWidth);
        path.lineTo(getWidth() / 2f - mP / 4f, mP * 3 / 4f + borderWidth);
        path.lineTo(getWidth() / 2f + mP / 4f, mP * 3 / 4f + borderWidth);
        path.lineTo(getWidth() / 2f + mP / 3f * 2, mP / 4f + borderWidth);
        path.lineTo(getWidth() / 2f + mP, borderWidth);
        path.lineTo(getWidth(), borderWidth);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.lineTo(0, borderWidth);
        path.close();

        // Path corners are rounded with radius mP/4, 25px in the example above, softening the
        // notch's bends.
        paint.setPathEffect(new CornerPathEffect(mP / 4f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setMaskFilter(new BlurMaskFilter(borderWidth - 1, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);

        // The white fill is drawn second and covers the inner half of the blurred stroke, so only
        // the part outside the shape shows as a shadow.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setMaskFilter(null);
        canvas.drawPath(path, paint);
    }
}
