package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The daily punch-card button. Status 0: not punched yet; 1: a tap is being punched (for at most
 * PUNCH_MS, then it ends); 2: punched. A tap reports the click to the listener; the listener's
 * callbacks exist under the names the screens use for them.
 */
public class ClockButton extends AppCompatTextView {

    private static final long PUNCH_MS = 1000;
    private int status;
    private ClockButtonListener listener;

    public interface ClockButtonListener {
        default void onClockClick() {
        }

        default void onClickListener() {
        }

        default void onSubmit() {
        }

        default void onClockEnd() {
        }

        default void onTimesUpListener() {
        }

        default void onReset() {
        }
    }

    public ClockButton(Context context) {
        this(context, null);
    }

    public ClockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStatus(0);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClockClick();
                listener.onClickListener();
                listener.onSubmit();
            }
            if (status == 0) {
                setStatus(1);
                postDelayed(() -> {
                    if (listener != null) {
                        listener.onClockEnd();
                        listener.onTimesUpListener();
                        listener.onReset();
                    }
                    endClock();
                }, PUNCH_MS);
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        setText(status == 2 ? "已打卡" : status == 1 ? "打卡中" : "打卡");
    }

    public void setStaTus(int status) {
        setStatus(status);
    }

    public void setClockButtonListener(ClockButtonListener listener) {
        this.listener = listener;
    }

    public void setListener(ClockButtonListener listener) {
        setClockButtonListener(listener);
    }

    /** The punch time is over: a punch that did not complete can be tapped again. */
    public void endClock() {
        if (status == 1) {
            setStatus(0);
        }
    }

    public void timesUp() {
        endClock();
    }

    public void reset() {
        endClock();
    }

    /** The punch was saved. */
    public void completeClock() {
        setStatus(2);
    }

    public void punchSuccess() {
        completeClock();
    }

    public void complete() {
        completeClock();
    }
}
