package com.kc.battery.housekeeper.util

import android.content.Context
import android.content.pm.PackageManager

object HKChannelUtil {
    /**
     * The CHANNEL meta-data of the manifest: the store the app was published to.
     */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: ""
    }
}
