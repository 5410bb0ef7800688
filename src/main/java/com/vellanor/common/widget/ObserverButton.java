/*
 * observe attaches one shared TextWatcher to each given input and runs a check straight away.
 * After every edit, update combines the non-empty state of all inputs and enables the button only
 * when each of them holds text.
 */
package com.vellanor.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that is enabled only while every observed input holds some text.
 */
public class ObserverButton extends AppCompatButton {
    private EditText[] inputs = new EditText[0];

    public ObserverButton(Context context) {
        super(context);
    }

    public ObserverButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void observe(EditText... inputs) {
        // A later observe replaces the checked array but leaves earlier watchers attached, so
        // edits in old inputs still trigger checks against the new set.
        this.inputs = inputs;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        };
        for (EditText input : inputs) {
            input.addTextChangedListener(watcher);
        }
        // This first check sets the state before any typing, so the button starts disabled when
        // any field is empty.
        update();
    }

    private void update() {
        // Starts true, so with no inputs the button is enabled.
        boolean filled = true;
        for (EditText input : inputs) {
            filled &= !TextUtils.isEmpty(input.getText());
        }
        setEnabled(filled);
    }
}
