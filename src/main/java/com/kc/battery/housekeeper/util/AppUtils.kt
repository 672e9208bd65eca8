/*
 * Returns this package's versionName from the package manager, or an empty string when none is
 * set.
 */
package com.kc.battery.housekeeper.util

import com.kc.battery.housekeeper.app.HKMyApplication

object AppUtils {
    fun getAppVersionName(): String {
        val context = HKMyApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
