/*
 * Shows a message as a long toast, using the application's context rather than the caller's.
 */
package com.kc.battery.housekeeper.util

import android.widget.Toast
import com.kc.battery.housekeeper.app.HKMyApplication

object ToastUtils {
    fun showLong(message: String) {
        Toast.makeText(HKMyApplication.getContext(), message, Toast.LENGTH_LONG).show()
    }
}
