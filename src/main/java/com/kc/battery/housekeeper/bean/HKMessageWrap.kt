/*
 * Text wrapper built only through getInstance; mode saving posts one over EventBus.
 */
package com.kc.battery.housekeeper.bean

class HKMessageWrap private constructor(val message: String) {
    companion object {
        fun getInstance(message: String) = HKMessageWrap(message)
    }
}
