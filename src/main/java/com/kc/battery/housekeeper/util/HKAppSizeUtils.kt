package com.kc.battery.housekeeper.util

object HKAppSizeUtils {
    /**
     * True when the dotted version net is newer than local ("1.0.10" is newer than "1.0.9").
     */
    fun hasUpdate(local: String, net: String): Boolean {
        val l = local.split(".").map { it.toIntOrNull() ?: 0 }
        val n = net.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(l.size, n.size)) {
            val diff = n.getOrElse(i) { 0 } - l.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
