/*
 * Each getter and setter opens the private hk_store preferences file through the application
 * context. The setters save with apply, which updates the in-memory values at once and writes to
 * disk in the background. Keys never written read as 0, 0L, an empty string or false.
 */
package com.kc.battery.housekeeper.util

import android.content.Context
import com.kc.battery.housekeeper.app.HKMyApplication

/**
 * The app's key-value store, kept across restarts.
 */
object HKMmkvUtil {
    private val prefs
        get() = HKMyApplication.getContext().getSharedPreferences("hk_store", Context.MODE_PRIVATE)

    fun set(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun set(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun set(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String): Int = prefs.getInt(key, 0)
    fun getLong(key: String): Long = prefs.getLong(key, 0)
    fun getString(key: String): String = prefs.getString(key, "") ?: ""
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * Removes every key, so later reads return those defaults.
     */
    fun clearAll() = prefs.edit().clear().apply()
}
