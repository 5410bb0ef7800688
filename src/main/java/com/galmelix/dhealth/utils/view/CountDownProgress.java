/*
 * Draws a circular ring with a clockwise progress arc on top of it. Sizes and colors start from
 * dp, sp and color defaults, can be replaced by styleable attributes in the constructor, and are
 * then used to build the paints. The arc's sweep comes from the static progress field, which every
 * instance shares, and the arc is drawn only while state is 1. When a dimension is not exact,
 * onMeasure asks for the diameter plus the widest stroke plus padding.
 */
package com.galmelix.dhealth.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galmelix.dhealth.Styleables;

public class CountDownProgress extends View {
    private static final int DEFAULT_BASE_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_RING_COLOR = Color.parseColor("#ABE4FF");
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#36D83F");
    private static final int DEFAULT_TEXT_COLOR;

    static {
        Color.parseColor("#66ffffff");
        Color.parseColor("#ffffff");
        DEFAULT_TEXT_COLOR = Color.parseColor("#F76E6B");
    }

    private int baseColor = DEFAULT_BASE_COLOR;
    private int ringColor = DEFAULT_RING_COLOR;
    /**
     * The dp and sp defaults are converted with the current display metrics when the view is
     * built.
     */
    private int ringWidth = dpToPx(18);
    private int radius = dpToPx(92);
    private int progressColor = DEFAULT_PROGRESS_COLOR;
    private int progressWidth = dpToPx(1);
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = spToPx(40);
    private Paint basePaint;
    private Paint strokePaint;
    private Paint dotPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private float startAngle = -90f;
    private float angleOffset = 0.7f;
    /**
     * State 1 draws the progress arc; any other value leaves only the ring.
     */
    private int state = 1;
    /**
     * Writing this does not redraw any view; the new value shows on each view's next draw, and a
     * value of 0.25 sweeps 90 degrees.
     */
    public static float progress;
    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ValueAnimator.ofFloat(0f, 1f);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.CountDownProgress);
        // Loops only over the attributes actually set; getIndex gives each one's position in the
        // styleable, and positions not listed in the switch are ignored.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 1:
                    baseColor = typedArray.getColor(index, baseColor);
                    break;
                case 0:
                    // getDimension returns pixels, which are cut to an int here.
                    radius = (int) typedArray.getDimension(index, radius);
                    break;
                case 2:
                    ringColor = typedArray.getColor(index, ringColor);
                    break;
                case 3:
                    ringWidth = (int) typedArray.getDimension(index, ringWidth);
                    break;
                case 4:
                    progressColor = typedArray.getColor(index, progressColor);
                    break;
                case 5:
                    progressWidth = (int) typedArray.getDimension(index, progressWidth);
                    break;
                case 10:
                    textColor = typedArray.getColor(index, textColor);
                    break;
                case 11:
                    textSize = (int) typedArray.getDimension(index, textSize);
                    break;
            }
        }
        typedArray.recycle();
        // This must come after the attribute loop so that the paints use the overridden widths,
        // colors and text size.
        initPaints();
    }

    private void initPaints() {
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setDither(true);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(ringWidth);
        basePaint.setColor(ringColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // A stroke straddles the circle's outline, so the full diameter plus one stroke width fits
        // it. At defaults that is 184 dp + 18 dp = 202 dp, plus padding.
        int defStrokeW = Math.max(ringWidth, progressWidth);
        // Both AT_MOST and UNSPECIFIED are replaced by this exact default size.
        if (widthMode != MeasureSpec.EXACTLY) {
            int defW = getPaddingLeft() + radius * 2 + defStrokeW + getPaddingRight();
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(defW, MeasureSpec.EXACTLY);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int defH = getPaddingTop() + radius * 2 + defStrokeW + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defH, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float halfStroke = Math.max(ringWidth, progressWidth) / 2f;
        // Shifts the origin by half the widest stroke so the circle centred at (radius, radius)
        // stays inside the view.
        canvas.translate(getPaddingLeft() + halfStroke, getPaddingTop() + halfStroke);
        canvas.drawCircle(radius, radius, radius, basePaint);
        if(state == 1) {
            //绘制进度条
            RectF oval = new RectF(0, 0, radius * 2, radius * 2);
            // -90 degrees is 12 o'clock, so a progress of 0.25 sweeps clockwise to 3 o'clock.
            canvas.drawArc(oval, startAngle, progress * 360, false, progressPaint);
            // 进度末端圆点的坐标
            float dotAngle = progress * 360 + angleOffset;
            float radian = (float) Math.abs(dotAngle * Math.PI / 180.0);
            float dotX = (float) Math.abs(Math.sin(radian) * radius + radius);
            float dotY = (float) Math.abs(radius - Math.cos(radian) * radius);
        }
        canvas.restore();
    }
    /**
     * The result is cut to an int; for example, 18 dp at density 2.75 is 49.5, which gives 49.
     */
    protected int dpToPx(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    protected int spToPx(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }


    public void setCountdownTime(long time) {
    }
    /**
     * This does not request a redraw; the new state is used on the next onDraw.
     */
    public void setState(int isStarts){
        this.state = isStarts;
    }

}
