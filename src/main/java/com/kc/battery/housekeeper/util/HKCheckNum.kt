package com.kc.battery.housekeeper.util

object HKCheckNum {
    private val NUMBER = Regex("\\d+(\\.\\d+)?")

    /**
     * A plain decimal number such as "8000" or "8000.5".
     */
    fun isNumber(text: String): Boolean = NUMBER.matches(text)
}
