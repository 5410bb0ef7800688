package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the measured blood pressure value and a tip under it, in red when it is a warning.
 */
public class IndicatorsProgressView extends AppCompatTextView {
    private String value = "";
    private String tips = "";

    public IndicatorsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(String value) {
        this.value = value;
        setText(this.value + "\n" + tips);
    }

    public void setTvTips(String tips, boolean warning) {
        this.tips = tips;
        setTextColor(warning ? Color.RED : Color.DKGRAY);
        setText(value + "\n" + this.tips);
    }
}
