/*
 * Builds one app dialog from a single inflated layout, choosing among five presentations by an
 * integer type fixed at construction: a plain message (0), a text input (1), a bounded number
 * stepper (2), a message without a title (3) and a bottom-sheet list (4). The constructor inflates
 * and wires every view and picks the style and gravity, the setters then fill views or store
 * values, and show() applies the type's visibility rules before displaying, so setTitle must come
 * before show. Button clicks pass through handleResult, which hands the type-specific text to the
 * listener and then dismisses. The count bounds minCount and maxCount are shared by the text
 * watcher, the plus and minus handlers and updateButtons.
 */
package com.vellanor.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellanor.common.utils.KeyboardUtils;
import com.vellanor.common.utils.ScreenUtils;

import com.vellanor.common.base.R;

import java.util.List;

/**
 * 自定义对话框建造者 建造不同的对话框
 */

public class DialogBuilder implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private LinearLayout centerLayout;
    /* 中间 */
    private TextView titleView;
    private TextView contentView;
    private EditText inputEditText;
    private LinearLayout countLayout;
    private LinearLayout minusLayout;
    private ImageView minusIcon;
    private EditText countEdit;
    private LinearLayout plusLayout;
    private ImageView plusIcon;

    private Button leftButton;
    private Button rightButton;

    private LinearLayout bottomLayout;
    private TextView bottomTitle;
    private ScrollView scrollView;
    private LinearLayout itemContainer;
    private TextView cancelText;


    /**
     * Inclusive bounds for the count field, 0 to 100 until initCount replaces them; the watcher
     * clamps typed values into this range and updateButtons greys an icon only at exactly these
     * ends.
     */
    private int maxCount = 100;
    private int minCount = 0;

    /**
     * Clamps typed counts into the bounds: with max 100, typing 150 rewrites the field to "100",
     * and with min 0, typing -3 rewrites it to "0".
     */
    private TextWatcher countWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 文本不为空时增加校验
            if (!TextUtils.isEmpty(s.toString().trim())) {
                // 防止事件重复调用
                countEdit.removeTextChangedListener(countWatcher);
                // 初值小于下限
                int c = Integer.parseInt(s.toString());
                // The watcher was detached just above because setText here would fire
                // afterTextChanged again and recurse; it is reattached below once the field holds
                // an in-range value.
                if (c < minCount) {
                    countEdit.setText(String.valueOf(minCount));
                } else if (c > maxCount) {
                    // 初值 大于上限
                    countEdit.setText(String.valueOf(maxCount));
                }

                // setText resets the cursor, so it is moved back to the end of the text.
                countEdit.setSelection(countEdit.getText().length());
                countEdit.addTextChangedListener(countWatcher);

                // Re-reads the field instead of using c, so the icons reflect the clamped value
                // and not the typed one.
                updateButtons(Integer.parseInt(countEdit.getText().toString()
                        .trim()));
            } else {
                // An empty field counts as having no value, so only the minus icon is greyed and
                // the plus icon keeps its last state.
                minusIcon.setImageResource(R.drawable.input_minus_disabled);
            }
        }
    };


    private OnTextClickListener leftListener;
    private OnTextClickListener rightListener;
    private OnItemClickListener itemListener;

    private String title;
    /**
     * Presentation code: 0 default, 1 text input, 2 count input, 3 no title, 4 bottom sheet; any
     * other value matches no case in applyTypeLayout, so the layout stays as inflated with the
     * centered style.
     */
    private int type;

    public DialogBuilder(Context context) {
        // 默认类型
        this(context, 0);
    }

    /**
     * Builds the dialog at once so the setters can write into its views before show(); back and
     * outside touches are disabled, so it closes only through a button, a list row, the cancel
     * text or dismiss().
     */
    public DialogBuilder(Context context, int type) {
        this.context = context;
        this.type = type;

        // 获取布局
        View view = View.inflate(this.context, R.layout.dialog_app, null);

        // 初始化控件
        LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.dialog_layout);
        centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        LinearLayout contentLayout = (LinearLayout) view
                .findViewById(R.id.ll_content_layout);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        inputEditText = (EditText) view.findViewById(R.id.edt_input);
        countLayout = (LinearLayout) view.findViewById(R.id.ll_count_view);
        minusLayout = (LinearLayout) view.findViewById(R.id.minus);
        minusIcon = (ImageView) view.findViewById(R.id.iv_minus);
        countEdit = (EditText) view.findViewById(R.id.edt_count);
        plusLayout = (LinearLayout) view.findViewById(R.id.plus);
        plusIcon = (ImageView) view.findViewById(R.id.iv_plus);

        leftButton = (Button) view.findViewById(R.id.btn_left);
        view.findViewById(R.id.btn_line);
        rightButton = (Button) view.findViewById(R.id.btn_right);

        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
        bottomTitle = (TextView) view.findViewById(R.id.tv_bottom_title);

        scrollView = (ScrollView) view.findViewById(R.id.sLayout_content);
        itemContainer = (LinearLayout) view.findViewById(R.id.ll_context);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);

        // 监听事件
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        minusLayout.setOnClickListener(this);
        plusLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        int defStyle = R.style.DialogStyle;
        // The bottom sheet gets its own style, and its content is stretched to the full screen
        // width.
        if (type == 4) { // 底部弹出
            defStyle = R.style.ActionSheetDialogStyle;
            view.setMinimumWidth(ScreenUtils.getScreenWidth(
                    this.context));
        }
        dialog = new Dialog(this.context, defStyle);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom type sets its gravity and then reapplies the attributes with zero offsets,
            // pinning the window flush to the bottom edge.
            if (type == 4) {
                // 设置显示位置
                window.getAttributes().gravity = Gravity.BOTTOM;
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;
                lp.y = 0;
                window.setAttributes(lp);
            } else {
                // 设置显示位置
                window.getAttributes().gravity = Gravity.CENTER;
            }
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    // 初始化界面
    private void applyTypeLayout() {
        // Runs at show time, after all setters, which is why setTitle only stores the title; views
        // this switch does not touch keep their layout defaults.
        switch (type) {
            case 0: // 默认
                bindTitle();
                break;
            case 1: // 输入内容
                bindTitle();
                // Text-input type shows only the edit field and asks for the soft keyboard to stay
                // visible.
                inputEditText.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
                // 设置软键盘的显示模式为:SOFT_INPUT_STATE_ALWAYS_VISIBLE->总是显示
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case 2: // 输入数量
                bindTitle();
                // Count type shows only the plus/minus row; initCount should already have set its
                // bounds and starting value.
                inputEditText.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                // 设置软键盘的显示模式为:SOFT_INPUT_STATE_ALWAYS_VISIBLE->总是显示
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case 3: // 无标题
                titleView.setVisibility(View.GONE);
                break;
            case 4: // 底部弹出
                // The bottom sheet shows the title in its own header and hides the whole center
                // section in favour of the list section.
                bottomTitle.setText(title);
                centerLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void bindTitle() {
        // A null or empty title leaves the layout's default title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * Written straight to the view, so unlike the title it does not depend on show() order; types
     * 1, 2 and 4 hide it.
     */
    public DialogBuilder setContent(String text) {
        contentView.setText(text);
        return this;
    }


    /**
     * Needed for type 2 before show: it stores the bounds, writes the start value, attaches the
     * clamping watcher and sets the icons. For example, initCount(1, 10, 1) greys minus and
     * enables plus.
     */
    public DialogBuilder initCount(int minCount, int maxCount, int startValue) {
        this.minCount = minCount;
        this.maxCount = maxCount;
        countEdit.setText(String.valueOf(startValue));
        // 设置光标位置
        countEdit.setSelection(countEdit.getText().length());
        countEdit.addTextChangedListener(countWatcher);
        // 设置按钮状态
        updateButtons(startValue);
        return this;
    }

    public void show() {
        applyTypeLayout();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The listener is stored even when the label is empty; an empty or null label keeps the
     * button's current text.
     */
    public DialogBuilder setLeftButton(String label,
                                       final OnTextClickListener listener) {
        leftListener = listener;
        if (!TextUtils.isEmpty(label)) {
            leftButton.setText(label);
        }
        return this;
    }

    public DialogBuilder setRightButton(String label,
                                        final OnTextClickListener listener) {
        rightListener = listener;
        if (!TextUtils.isEmpty(label)) {
            rightButton.setText(label);
        }
        return this;
    }

    /**
     * Passes a null label, so the right button keeps its current text.
     */
    public DialogBuilder setRightButtonListener(OnTextClickListener listener) {
        return setRightButton(null, listener);
    }

    /**
     * Rows are appended to the list container, and the index reported to the listener is the row's
     * position in this list.
     */
    public DialogBuilder setItems(List<String> items, OnItemClickListener listener) {
        itemListener = listener;
        addItemViews(items);
        return this;
    }

    public DialogBuilder setCancelText(String cancel) {
        if (!TextUtils.isEmpty(cancel)) {
            cancelText.setText(cancel);
        }
        return this;
    }


    // 点击事件
    @Override
    public void onClick(View view) {
        // Both buttons go through handleResult, which dismisses the dialog after any callback.
        if (view.getId() == R.id.btn_left) { // 点击左边按钮
            handleResult(leftListener);
        } else if (view.getId() == R.id.btn_right) { // 点击右边按钮
            handleResult(rightListener);
        } else if (view.getId() == R.id.minus) {
            // 点击减号
            int count = getCount();
            // Decrements only while above minCount; the icons are refreshed either way so they
            // keep tracking the current value.
            if (getCount() > minCount) {
                countEdit.setText(String.valueOf(--count));
            }
            updateButtons(count);
        } else if (view.getId() == R.id.plus) {
            // 点击加号
            int count = getCount();
            // Increments only while below maxCount, mirroring the minus branch.
            if (count < maxCount) {
                countEdit.setText(String.valueOf(++count));
            }
            updateButtons(count);
        } else if (view.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Icons grey only on exact equality with a bound: with bounds 0 and 5, count 0 greys minus, 5
     * greys plus, and 3 enables both.
     */
    private void updateButtons(int count) {
        if (count == minCount) { // 当前值等于最小值
            minusIcon.setImageResource(R.drawable.input_minus_disabled);
        } else {
            minusIcon.setImageResource(R.drawable.input_minus_default);
        }

        if (count == maxCount) { // 当前值等于最大值
            plusIcon.setImageResource(R.drawable.input_add_disabled);
        } else {
            plusIcon.setImageResource(R.drawable.input_add_default);
        }
    }

    // 处理结果
    private void handleResult(OnTextClickListener listener) {
        // Count type reports the current count as text only when it is not below minCount, with an
        // empty field read as 0, and then hides the keyboard.
        if (type == 2) { // 输入框数量
            if (getCount() >= minCount && listener != null) {
                // 回调
                listener.onClick(String.valueOf(getCount()));
            }
            // 关闭软键盘
            KeyboardUtils.hideSoftInput(countEdit);
        } else if (type == 1) { // 输入框

            // The typed text is trimmed before it is handed to the listener.
            if (listener != null) {
                listener.onClick(inputEditText.getText().toString().trim());
            }
            // 关闭软键盘
            KeyboardUtils.hideSoftInput(inputEditText);
        } else {
            // Other types hand back the message text currently shown in the content view.
            if (listener != null) {
                listener.onClick(contentView.getText().toString());
            }
        }
        // Closes the dialog after every button click, whether or not a listener was set.
        dismiss();
    }

    private void addItemViews(List<String> items) {
        // A null or empty list adds no rows and leaves the scroll height unchanged.
        if (items != null && items.size() > 0) {
            int size = items.size();
            // 判断是否需要控制高度
            adjustScrollHeight(size);
            // 添加列表
            for (int i = 0; i <= size - 1; i++) {
                View v = View.inflate(context,
                        R.layout.layout_item_of_dialog_bottom_in, null);
                TextView item = (TextView) v.findViewById(R.id.tv_text);
                item.setText(items.get(i));
                // The row index is stored as the tag, so the click handler can report which row
                // was tapped.
                item.setTag(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick((Integer) v.getTag());
                        }
                        dismiss();
                    }
                });
                itemContainer.addView(v);
            }
        }
    }

    /*
     * 判定主题文字的行数（目前约定7项），从而限定高度
     */
    private void adjustScrollHeight(int size) {
        // With seven or more rows the scroll area is capped at half the screen height, for example
        // 960 px on a 1920 px screen; shorter lists keep the layout's height.
        if (size >= 7) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            lp.height = ScreenUtils.getScreenHeight(context) / 2;
            scrollView.setLayoutParams(lp);
        }
    }

    /**
     * 获取数量
     */
    private int getCount() {
        // An empty or blank field reads as 0.
        int count = 0;
        String countStr = countEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(countStr)) {
            count = Integer.parseInt(countStr);
        }
        return count;
    }

    /**
     * 按钮点击事件的监听（左右两个按钮）
     */
    public interface OnTextClickListener {
        /**
         * Receives the dialog's content text, the trimmed input, or the count, depending on the
         * type.
         */
        void onClick(String message);
    }

    /**
     * 列表事件点击监听
     */
    public interface OnItemClickListener {
        /**
         * Receives the zero-based position of the tapped row.
         */
        void onItemClick(int index);
    }

}
