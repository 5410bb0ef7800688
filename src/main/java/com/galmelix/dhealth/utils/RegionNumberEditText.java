/*
 * An EditText for whole-number input that caps the value at an upper limit. setRegion switches the
 * input type to numbers and stores the limits. setTextWatcher must then be called to add the
 * listener that checks each change, and each call adds another listener.
 */
package com.galmelix.dhealth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制输入区间的EditText
 */

@SuppressLint("AppCompatCustomView")
public class RegionNumberEditText extends EditText{

    /**
     * Both limits are 0 until setRegion is called, so a watcher added before that clamps any
     * positive number to 0.
     */
    private int maxNum, minNum;

    public RegionNumberEditText(Context context) {
        super(context);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public RegionNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

    }

    /**
     * 设置数字输入区间，maxNum和minNum若都是-1则不进行区间限制
     * @param maxNum 最大输入数字
     * @param minNum 最小输入数字
     */
    public void setRegion(int maxNum, int minNum){
        setInputType(InputType.TYPE_CLASS_NUMBER);
        this.maxNum = maxNum;
        this.minNum = minNum;
    }

    /**
     * 设置输入监听并作出判断
     */
    public void setTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A -1 in either limit turns the check off.
                if(start<0 || minNum == -1 || maxNum == -1)
                    return;
                try {
                    // Empty text, or digits beyond int range, throw NumberFormatException, which
                    // is ignored and leaves the text as typed.
                    int num = Integer.parseInt(s.toString());
                    if (num > maxNum) {
                        String max = String.valueOf(maxNum);
                        // With maxNum 120, typing 125 replaces the text with 120. That setText
                        // fires this method again with 120, which is not above the limit, so it
                        // stops there.
                        setText(max);
                    } else if(num < minNum){
                        String min = String.valueOf(minNum);
                    }
                }catch (NumberFormatException e){

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
