/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): the members the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** A line under the selected tab, in that tab's colour. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    private float lineHeight = 3;
    private int mode;
    private int[] colors = {0xFF000000};
    private int position;
    private int count = 1;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public Interpolator getStartInterpolator() { return startInterpolator; }
    public void setStartInterpolator(Interpolator i) { startInterpolator = i; }
    public Interpolator getEndInterpolator() { return endInterpolator; }
    public void setEndInterpolator(Interpolator i) { endInterpolator = i; }
    public float getLineHeight() { return lineHeight; }
    /**
     * The stub multiplies by density, so the argument is taken as dp. The library stores the value
     * as pixels.
     */
    public void setLineHeight(float h) { lineHeight = h * getResources().getDisplayMetrics().density; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }

    public void setColors(int... colors) {
        this.colors = colors;
        count = Math.max(colors.length, 1);
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each slot is the view width split by the number of colours, not the titles' measured
        // positions as in the library. With one colour, the line fills the whole width at position
        // 0.
        float w = getWidth() / (float) count;
        paint.setColor(colors[Math.min(position, colors.length - 1)]);
        float inset = mode == MODE_WRAP_CONTENT ? w / 4 : 0;
        canvas.drawRect(position * w + inset, getHeight() - lineHeight, (position + 1) * w - inset, getHeight(), paint);
    }
}
