package com.kc.battery.housekeeper

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kc.battery.housekeeper.ui.splash.HKSplashActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher, the user granting
 * the permissions it asks for, one battery state; then prints the texts of the main screen.
 * Run: mvn -q test -Dtest=AppStartExample (with the stub back end running, see README).
 */
@RunWith(RobolectricTestRunner::class)
class AppStartExample {
    @After
    fun tearDown() = tearDownApp()

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(HKSplashActivity::class.java).setup().get()
        while (!splash.isFinishing) grantAsked(splash)
        val main = Robolectric.buildActivity(Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
            .asSubclass(android.app.Activity::class.java)).setup().get()
        battery(76, 352)
        idleUntil(2000) { false }
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        texts(main.window.decorView).forEach(::println)
    }
}
