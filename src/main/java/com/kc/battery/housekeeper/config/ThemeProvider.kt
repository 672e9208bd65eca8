/*
 * theme() always returns the AppTheme style resource id.
 */
package com.kc.battery.housekeeper.config

import com.kc.battery.housekeeper.R

object ThemeProvider {
    fun theme(): Int = R.style.AppTheme
}
