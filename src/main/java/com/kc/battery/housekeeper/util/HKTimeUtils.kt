package com.kc.battery.housekeeper.util

import java.util.Calendar

object HKTimeUtils {
    /**
     * Whether now lies in start..end (hours and minutes); an end before the start means the range
     * goes past midnight.
     */
    fun isInTime(sh: Int, sm: Int, eh: Int, em: Int): Boolean {
        val calendar = Calendar.getInstance()
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val start = sh * 60 + sm
        val end = eh * 60 + em
        return if (start <= end) now in start..end else now >= start || now <= end
    }
}
