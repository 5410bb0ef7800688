/*
 * Renders a progress value by drawing the drawable resource, cast to ClipDrawable, into an
 * offscreen bitmap sized to the view, clipped by the current progress level. That bitmap is then
 * copied onto the view canvas. setProgress stores the value and triggers a redraw, and each onDraw
 * rebuilds the bitmap from scratch.
 */
package com.galmelix.dhealth.utils.waveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.galmelix.dhealth.R;

public class BallProgress extends View {
    private Paint paint;
    private float progress=0;
    public BallProgress(Context context) {
        super(context);
    }

    public BallProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BallProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    public float getProgress() {
        return progress;
    }



    /**
     * Expected range is 0 to 1, because getRectangleBitmap scales it onto the ClipDrawable level
     * range.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh bitmap is built on every draw, so the clip always reflects the latest progress
        // and the current view size.
        Bitmap dst=getRectangleBitmap();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        canvas.drawBitmap(dst,0,0,paint);
    }

    private Bitmap getRectangleBitmap() {
        int width=getWidth();
        int height=getHeight();
        Bitmap dstBitmap=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        ClipDrawable clipDrawable= (ClipDrawable) getContext().getResources().getDrawable(R.drawable.circle_blue);
        clipDrawable.setBounds(new Rect(0,0,width,height));
        // ClipDrawable levels run from 0 to 10000, so for example progress 0.5 gives level 5000
        // and shows half of the drawable, while 0 shows nothing.
        clipDrawable.setLevel((int) (10000*progress));
        Canvas canvas=new Canvas(dstBitmap);
        clipDrawable.draw(canvas);
        return dstBitmap;
    }
}
