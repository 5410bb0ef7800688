/*
 * Draws a rounded button with three label states, which can animate into a circle showing a check
 * mark. startAnimation plays two steps in turn. First the slide animator moves both sides inward
 * by inset and fades the label. Then the dash animator reveals the check stroke by moving a dash
 * phase from the full path length down to 0. The path and the animators are created in
 * onSizeChanged, so they exist only once the view has a size. Clicks and the end of the animation
 * set are passed to the AnimationButtonListener, and reset puts the view into its "已完成" look.
 */
package com.galmelix.dhealth.utils.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CommitButton extends View {

    /**
     * onClick2 is called from the view's click listener, and onAnimationEnd2 is called when the
     * whole slide-then-dash set ends.
     */
    public interface AnimationButtonListener {
        void onClick2();
        void onAnimationEnd2();
    }

    private Paint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;

    private int viewWidth;
    private int viewHeight;

    private int fillColor = 0xff46ba7d;
    private int accentColor = 0xff00a3f1;

    private Rect textBounds = new Rect();

    /**
     * How far each side of the rounded rectangle has moved inward, animated from 0 to inset.
     */
    private int slideOffset;
    /**
     * The horizontal margin that leaves a centred square with sides equal to the height; for a
     * 300×100 view it is 100.
     */
    private int inset;
    private PathMeasure pathMeasure;
    private PathEffect dashEffect;

    /**
     * The check path is drawn only after the dash animation has begun; reset hides it again.
     */
    private boolean pathVisible = false;
    /**
     * A fixed 48 px, so at full slide a view 96 px high becomes a circle.
     */
    private int cornerRadius = 48;
    private ValueAnimator slideAnimator;
    private ValueAnimator dashAnimator;
    private int duration = 300;
    private AnimationButtonListener animationListener;
    private RectF buttonRect = new RectF();
    private int status = 0;  //0领取，1已完成，2去完成
    private String label = "领取";
    private Path checkPath = new Path();
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * This constructor creates no click listener or animator listener; only the two
     * constructors below do.
     */
    public CommitButton(Context context) {
        super(context);
        initPaints();
    }

    public CommitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        // This constructor passes on every click, whatever the status.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationListener != null) {
                    animationListener.onClick2();
                }
            }
        });
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public CommitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the two-argument constructor, this one passes on clicks only in status 1.
                if (animationListener != null && status == 1) {
                    animationListener.onClick2();
                }
            }
        });
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setAnimationButtonListener(AnimationButtonListener listener) {
        this.animationListener = listener;
    }

    /**
     * The points are placed relative to inset and the height, using integer division. For height
     * 100 and inset 100 the path runs from (136, 50) to (150, 60) to (166, 40).
     */
    private void buildCheckPath() {
        checkPath.reset();
        checkPath.moveTo(inset + (viewHeight / 8 * 3), viewHeight / 2);
        checkPath.lineTo(inset + (viewHeight / 2), viewHeight / 5 * 3);
        checkPath.lineTo(inset + (viewHeight / 3 * 2), viewHeight / 5 * 2);
        // Because forceClosed is true, the measured length also counts the closing segment, and
        // the dash interval uses that length.
        pathMeasure = new PathMeasure(checkPath, true);
    }

    private void setupDashAnimator() {
        // Animates from 1 to 0, so the phase moves from a full length (the path lies in the gap
        // and is hidden) to 0 (the path is fully in the dash and visible).
        dashAnimator = ValueAnimator.ofFloat(1, 0);
        dashAnimator.setDuration(duration);
        dashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pathVisible = true;
                float value = (Float) animation.getAnimatedValue();
                // The effect is rebuilt on every frame from the current pathMeasure, so a path
                // rebuilt after a resize is picked up.
                dashEffect = new DashPathEffect(new float[]{pathMeasure.getLength(),
                        pathMeasure.getLength()}, pathMeasure.getLength() * value);
                strokePaint.setPathEffect(dashEffect);
                invalidate();
            }
        });
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(4);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(36);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawLabel(canvas);
        if (pathVisible) {
            canvas.drawPath(checkPath, strokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        inset = (w - h) / 2;
        buildCheckPath();
        // The animators depend on inset and on the path length, so they are updated on every size
        // change.
        setupAnimators();
    }

    private void setupAnimators() {
        // On later resizes only the slide animator's end value is updated; the dash animator
        // already reads the new path on each frame.
        if (slideAnimator != null) {
            slideAnimator.setIntValues(0, inset);
            return;
        }
        setupSlideAnimator();
        setupDashAnimator();
        // Orders the slide before the dash; together they last twice the duration.
        animatorSet.play(slideAnimator).before(dashAnimator);
    }

    private void setupSlideAnimator() {
        slideAnimator = ValueAnimator.ofInt(0, inset);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (Integer) animation.getAnimatedValue();
                // Text alpha falls linearly from 255 to 0 as the sides slide in.
                int alpha = 0xff - (int) (animation.getAnimatedFraction() * 0xff);
                textPaint.setAlpha(alpha);
                invalidate();
            }
        });
    }

    private void drawBackground(Canvas canvas) {
        // The rectangle shrinks evenly from both sides; when slideOffset reaches inset it is a
        // square with sides equal to the height.
        buttonRect.left = slideOffset;
        buttonRect.top = 0;
        buttonRect.right = viewWidth - slideOffset;
        buttonRect.bottom = viewHeight;
        Log.d("Tigers",cornerRadius+"");
        canvas.drawRoundRect(buttonRect, cornerRadius, cornerRadius, fillPaint);
    }

    private void drawLabel(Canvas canvas) {
        textBounds.left = 0;
        textBounds.top = 0;
        textBounds.right = viewWidth;
        textBounds.bottom = viewHeight;

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically in the view. For height 100 with font top -38 and bottom 10,
        // the baseline is (100 - 10 + 38) / 2 = 64.
        int baseline = (textBounds.bottom + textBounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(label, textBounds.centerX(), baseline, textPaint);
    }

    /**
     * Clears the slide, the check and the text fade, and applies the status-1 label and colors
     * directly, just as setStatus(1) does. The animators are not rewound.
     */
    public void reset() {
        pathVisible = false;
        slideOffset = 0;
        inset = (viewWidth - viewHeight) / 2;
        textPaint.setAlpha(0xff);
        label = "已完成";
        status = 1;
        textPaint.setColor(fillColor);
        fillPaint.setColor(0xffffffff);
        invalidate();
    }

    public void startAnimation() {
        animatorSet.start();
    }
    public void setStatus(int status){
        this.status = status;
        // A status other than 0, 1 or 2 is stored, but the label and colors stay as they were.
        switch (status){
            case 0:
                label = "领取";
                fillPaint.setColor(fillColor);
                textPaint.setColor(0xffffffff);
                break;
            case 1:
                label = "已完成";
                textPaint.setColor(fillColor);
                fillPaint.setColor(0xffffffff);
                break;
            case 2:
                label = "去完成";
                textPaint.setColor(0xffffffff);
                fillPaint.setColor(accentColor);
                break;
        }
        invalidate();
    }
    public int getStatus(){
        return  this.status;
    }
}
