/*
 * Stores the application object as a static context for code that has none of its own, then starts
 * Koin with it; getContext throws until onCreate has set it.
 */
package com.kc.battery.housekeeper.app

import android.app.Application
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class HKMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        startKoin {
            androidContext(this@HKMyApplication)
            modules(modules)
        }
    }

    companion object {
        private lateinit var context: Context

        fun getContext(): Context = context
    }
}
