/*
 * Round gauge: setValue clamps into 0..maxValue and requests a redraw, and onDraw builds a
 * sine-edged fill whose top sits at the fraction value / maxValue of the square's side, clips it
 * to the circle and draws the ring over it.
 */
package com.galmelix.dhealth.utils.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with a wave up to value / maxValue.
 */
public class WaveProgress extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private float maxValue = 100f;
    private float value;

    public WaveProgress(Context context) {
        this(context, null);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2f);
        circlePaint.setColor(Color.LTGRAY);
        wavePaint.setColor(Color.rgb(143, 193, 255));
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Clamped with the maxValue current at call time; with maxValue 100, 130 stores 100 and -5
        // stores 0.
        this.value = Math.max(0f, Math.min(value, maxValue));
        invalidate();
    }

    public void setWaveColor(int lightColor, int darkColor) {
        wavePaint.setColor(darkColor);
        circlePaint.setColor(lightColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float r = size / 2f;
        // Fill top measured from the top edge; a zero maxValue counts as empty. Example: size 200,
        // value 25, maxValue 100 gives level 200 - 50 = 150, and the sine below adds up to ±10
        // (size / 20) over one full period across the width.
        float level = size - size * (maxValue == 0 ? 0 : value / maxValue);
        wave.reset();
        wave.moveTo(0, level);
        for (int x = 0; x <= size; x += 4) {
            wave.lineTo(x, (float) (level + Math.sin(x / size * 2 * Math.PI) * size / 20));
        }
        wave.lineTo(size, size);
        wave.lineTo(0, size);
        wave.close();
        canvas.save();
        Path clip = new Path();
        clip.addCircle(r, r, r, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        canvas.drawCircle(r, r, r - 1, circlePaint);
    }
}
