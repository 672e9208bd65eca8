package com.kc.battery.housekeeper.util

import android.app.Activity

/**
 * The activities that have been created and not yet destroyed.
 */
class ActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityUtil()

        fun getInstance() = instance
    }
}
