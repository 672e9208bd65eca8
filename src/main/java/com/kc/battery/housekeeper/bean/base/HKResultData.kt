/*
 * An outcome: Success holding data, or Error holding the exception.
 */
package com.kc.battery.housekeeper.bean.base

sealed class HKResultData<out T> {
    data class Success<out T>(val data: T) : HKResultData<T>()
    data class Error(val exception: Exception) : HKResultData<Nothing>()
}
