/*
 * A toolbar view built by inflating layout_common_toolbar and configuring it from XML attributes
 * during construction. readAttributes reads flags, texts, a text size and colour, and resource ids
 * from Styleables.CustomToolBar. It then shows the parts whose flags are set, fills in texts and
 * backgrounds, and inserts the inflated bar as this layout's first child. Nothing is kept in sync
 * afterwards; the fields only hold what was read.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.Styleables;

public class CustomToolBar extends LinearLayout {

    /**
     * A value of -1 marks a resource that was not given; underlineImage starts there so that a
     * missing attribute falls back to the divider colour.
     */
    private int barBackground, underlineImage = -1;
    private Boolean leftButtonShown, leftTextShown, rightButtonShown, rightTextShown, titleShown,leftRightTextShown;
    private int leftButtonBackground, rightButtonBackground;
    private String rightText, leftText,leftRightText, titleText;
    private int rightTextColor = Color.BLUE;
    /**
     * Right text size in sp; 4 is used when the attribute is absent.
     */
    private float rightTextSize = 4;

    public CustomToolBar(Context context) {
        this(context,null);
    }

    /**
     * All constructors chain to the three-argument one. With null attrs no attribute has a value,
     * so every field keeps its default.
     */
    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr){

        super(context,attrs,defStyleAttr);
        //读取属性
        readAttributes(attrs);
    }

    // 读取自定义属性的值,并装填显示
    public void readAttributes(AttributeSet attrs){
        // The numbers passed to each getter are positions in the Styleables.CustomToolBar array,
        // so they must match that array's order. Reordering the array silently changes which
        // attribute each field reads.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.CustomToolBar);

        leftButtonShown = typedArray.getBoolean(2,false);
        leftButtonBackground = typedArray.getResourceId(1,-1);

        leftTextShown = typedArray.getBoolean(5,false);

        leftRightTextShown = typedArray.getBoolean(6,false);

        if (typedArray.hasValue((3)))
            leftText = typedArray.getString(3);

        if (typedArray.hasValue((4)))
            leftRightText = typedArray.getString(4);

        rightButtonShown = typedArray.getBoolean(8,false);
        rightButtonBackground = typedArray.getResourceId(7,-1);

        rightTextShown = typedArray.getBoolean(12,false);
        if (typedArray.hasValue(11))
            rightText = typedArray.getString(11);
        if (typedArray.hasValue(9))
            rightTextColor = typedArray.getColor(9,-1);
        // getDimension returns pixels and setTextSize(float) takes sp, so dividing by
        // scaledDensity converts back: 16sp at a scaledDensity of 3 reads as 48px and becomes 16.
        if (typedArray.hasValue(10))
            rightTextSize = typedArray.getDimension(10,-1) / getResources().getDisplayMetrics().scaledDensity;

        titleShown = typedArray.getBoolean(14,false);
        if (typedArray.hasValue(13))
            titleText = typedArray.getString(13);

        barBackground = typedArray.getResourceId(0,-1);

        if (typedArray.hasValue(15))
            underlineImage = typedArray.getResourceId(15,-1);

        // Every read happens before recycle; typedArray must not be used after it.
        typedArray.recycle();

        // Inflating with a null root drops the layout attributes of the inflated layout's root, so
        // addView gives the bar default params.
        View barLayoutView = View.inflate(getContext(), R.layout.layout_common_toolbar,null);
        ImageButton leftBtn = barLayoutView.findViewById(R.id.toolbar_left_btn);
        TextView leftTv = barLayoutView.findViewById(R.id.toolbar_left_tv);
        TextView titleTv = barLayoutView.findViewById(R.id.toolbar_title_tv);
        TextView toolbar_left_tv_right = barLayoutView.findViewById(R.id.toolbar_left_tv_right);

        Button rightBtn = barLayoutView.findViewById(R.id.toolbar_right_btn);
        TextView rightTv = barLayoutView.findViewById(R.id.toolbar_right_tv);
        RelativeLayout barRlyt = barLayoutView.findViewById(R.id.toolbar_content_rlyt);
        ImageView barUnderLine = barLayoutView.findViewById(R.id.imageView);

        //设置可见的组件
        if (leftButtonShown)
            leftBtn.setVisibility(VISIBLE);
        // Flags only make parts visible; a false flag leaves the visibility the layout declares.
        if (leftTextShown)
            leftTv.setVisibility(VISIBLE);

        if (rightButtonShown)
            rightBtn.setVisibility(VISIBLE);
        if (rightTextShown)
            rightTv.setVisibility(VISIBLE);

        if (titleShown)
            titleTv.setVisibility(VISIBLE);

        if (leftRightTextShown)
            toolbar_left_tv_right.setVisibility(VISIBLE);

        //按钮以及标题的设置,
        leftTv.setText(leftText);
        // Texts whose attribute was absent are still null and show as empty.
        rightTv.setText(rightText);
        rightTv.setTextSize(rightTextSize);
        rightTv.setTextColor(rightTextColor);
        titleTv.setText(titleText);
        toolbar_left_tv_right.setText(leftRightText);

        if (leftButtonBackground != -1)
            leftBtn.setBackgroundResource(leftButtonBackground);
        if (rightButtonBackground != -1)
            rightBtn.setBackgroundResource(rightButtonBackground);
        // Without a bar background attribute, the bar is painted with bg_white.
        if (barBackground != -1)
            barRlyt.setBackgroundResource(barBackground);
        else
            barRlyt.setBackgroundResource(R.color.bg_white);
        // Without an underline attribute, the underline shows color_common_divider_1.
        if (underlineImage != -1)
            barUnderLine.setImageResource(underlineImage);
        else
            barUnderLine.setImageResource(R.color.color_common_divider_1);

        // Index 0 places the bar ahead of any other child of this layout.
        addView(barLayoutView,0);
    }

}
