/*
 * Stand-in for the ad SDK's native ad loader, which is not rebuilt here: load() shows nothing.
 */
package com.gzh.luck.na_and_vi

import android.app.Activity
import android.view.ViewGroup

class LuckSource private constructor() {

    fun load() {}

    class Builder(activity: Activity, positionBean: String) {
        fun setViewGroup(viewGroup: ViewGroup) = this

        fun setPreload(preload: Boolean) = this

        fun builder() = LuckSource()
    }
}
