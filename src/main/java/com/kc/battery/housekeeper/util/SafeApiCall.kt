package com.kc.battery.housekeeper.util

import com.kc.battery.housekeeper.bean.base.HKResultData

/**
 * Runs the call; any exception (no network, a bad answer) becomes an HKResultData.Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> HKResultData<T>): HKResultData<T> = try {
    call()
} catch (e: Exception) {
    HKResultData.Error(e)
}
