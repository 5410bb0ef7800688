package com.galmelix.dhealth.v4.extension

import android.view.View
import android.widget.Checkable
import com.galmelix.dhealth.R

/** When this view last took a click (kept in its tags), for the double-click guards. */
var View.lastClickTime: Long
    @JvmName("lastClickTimeOf") get() = getLastClickTime()
    @JvmName("lastClickTimeTo") set(value) = setLastClickTime(value)

fun View.getLastClickTime(): Long = getTag(R.id.tag_last_click_time) as? Long ?: 0L

fun View.setLastClickTime(time: Long) = setTag(R.id.tag_last_click_time, time)

/** A click listener that ignores a second click within [time] ms (Checkable views excepted). */
fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 800L) {
    singleClick(time) { onClickListener.onClick(this) }
}

inline fun <T : View> T.singleClick(time: Long = 800L, crossinline block: (T) -> Unit) {
    setOnClickListener {
        val curTime = System.currentTimeMillis()
        if (curTime - getLastClickTime() > time || this is Checkable) {
            setLastClickTime(curTime)
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}

@JvmName("viewLastClickTime")
fun getLastClickTime(view: View): Long = view.getLastClickTime()

@JvmName("viewSetLastClickTime")
fun setLastClickTime(view: View, time: Long) = view.setLastClickTime(time)
