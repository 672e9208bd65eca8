package com.kc.battery.housekeeper.util

import android.os.SystemClock
import android.view.View

/**
 * Click handlers that drop a repeat click coming within the interval of the last one taken.
 */
object HKRxUtils {
    interface OnEvent {
        fun onEventClick()
    }

    private const val INTERVAL = 1000L

    fun doubleClick(view: View, e: OnEvent) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                e.onEventClick()
            }
        }
    }

    fun doubleClick2(view: View, e: OnEvent) = doubleClick(view, e)
}
