/*
 * Robolectric tests of the phone-cooling flow: the fragment that shows the battery temperature,
 * the scanning screen and the finish screen. Battery state comes in through the shared battery()
 * helper, which sends the sticky broadcast and runs the main looper. Time-based rules are driven
 * by writing past timestamps to HKMmkvUtil with ago(), and the main looper's fake clock is
 * advanced with idle(). tearDownApp runs after each test.
 */
package com.kc.battery.housekeeper

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.kc.battery.housekeeper.R.id.*
import com.kc.battery.housekeeper.ui.home.HKPowerOptimizationActivity
import com.kc.battery.housekeeper.ui.phonecool.*
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.view.CircleProgressView
import com.kc.battery.housekeeper.vm.HKBatteryViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoolingTest {
    @After
    fun tearDown() = tearDownApp()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Advances the main looper's fake clock by s seconds, running posted and delayed work as it
     * falls due.
     */
    private fun idle(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.ring() = findViewById<CircleProgressView>(circle_progress).progress
    /**
     * r is a regex fragment, so "[12]" accepts either 1 or 2 degrees in the cooled-by text.
     */
    private fun Activity.cooled(r: String) = assertTrue(text(tv_tem).matches(Regex("成功降温$r°C")))
    private fun Intent.cls() = component!!.className
    /**
     * Names the resource a drawable was created from, so tests compare resource names rather than
     * drawable objects.
     */
    private fun Activity.res(d: Drawable) = resources.getResourceEntryName(shadowOf(d).createdFromResId)
    /**
     * Stores a timestamp m minutes before now under the key; an m of 0 means now.
     */
    private fun ago(key: String, m: Long) = HKMmkvUtil.set(key, System.currentTimeMillis() - m * 60000)

    /**
     * Builds an activity of type A with the "type" extra (0 when omitted) and runs it through
     * setup to resumed.
     */
    private inline fun <reified A : Activity> open(type: Int = 0) =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).putExtra("type", type)).setup().get()
    private fun finishScreen(type: Int) = open<HKPhoneColingFinshActivity>(type)
    private fun cooling() = open<HKPhoneCoolingActivity>()

    /**
     * Checks the cooling screen's end state: start_cooling_time under 5 seconds old, result code
     * 301, the screen finishing, and the finish screen started with type 1.
     */
    private fun assertEnds(a: Activity) {
        assertTrue(System.currentTimeMillis() - HKMmkvUtil.getLong("start_cooling_time") < 5000)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(listOf(301, true, HKPhoneColingFinshActivity::class.java.name, 1),
            listOf(shadowOf(a).resultCode, a.isFinishing, next.cls(), next.getIntExtra("type", 0)))
    }

    @Test
    fun fragmentShowsTemperatureAndOpensCooling() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Creates the activity-scoped battery model first, so its receiver is registered before
        // the broadcast is sent.
        ViewModelProvider(host).get(HKBatteryViewModel::class.java)
        // 385 tenths is 38.5 degrees. The fragment shows 38 and the ring stands at 77.
        battery(60, 385)
        val f = HKPhoneCoolingFragment()
        val fm = host.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, f).commitNow()
        idle()
        assertEquals(listOf("38", "当前手机温度38°，降温可缓解手机发热"), listOf(host.text(tv_temp_one), host.text(tv_tem_tip)))
        assertEquals(77f, host.ring())
        fun style() = listOf(host.findViewById<TextView>(tv_to_cooling).currentTextColor,
            host.res(host.findViewById<View>(ctl_content).background))
        // The red text colour and background expected before any cooling returns result 301.
        val red = listOf(0xFFEE3024.toInt(), "shape_main_no_bg")
        assertEquals(red, style())

        host.click(tv_to_cooling)
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(HKPhoneCoolingActivity::class.java.name, started.cls())
        // Marks a cooling as started now, then returns result 0. The style stays red, so only
        // result 301 changes it.
        ago("start_cooling_time", 0)
        shadowOf(host).receiveResult(started, 0, null)
        assertEquals(red, style())
        idle()
        host.click(tv_to_cooling)
        // Result 301, the code the cooling screen finishes with, switches to the blue colour and
        // the other background.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, 301, Intent())
        assertEquals(listOf(0xFF3F90F6.toInt(), "shape_main_bg"), style())

        // Sends 42.1 degrees while the fragment is hidden; showing it again refreshes the text to
        // 42.
        battery(60, 421)
        fm.beginTransaction().hide(f).commitNow()
        fm.beginTransaction().show(f).commitNow()
        assertEquals("42", host.text(tv_temp_one))
    }

    @Test
    fun coolingScansAppsAndCpu() {
        // Installs 27 packages, the first three flagged as system apps. The list then holds 24, so
        // the flagged packages are left out.
        for (i in 0..26) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "app.n$i"
            applicationInfo = ApplicationInfo().apply { flags = if (i < 3) ApplicationInfo.FLAG_SYSTEM else 0 }
        })
        val a = cooling()
        assertEquals(24, a.findViewById<RecyclerView>(ry_app).adapter!!.itemCount)
        // The scan opens on the app list at 20%; after two seconds it switches to the CPU rows.
        assertEquals(listOf("正在清理运行程序", "20%"), listOf(a.text(tv_scan_tip), a.text(tV_scan_progress)))
        idle(2)
        assertEquals("手机CPU硬件降温", a.text(tv_scan_tip))
        assertTrue(!a.shown(ry_app) && a.shown(ry_phone_cpu))
        val rows = (a.findViewById<RecyclerView>(ry_phone_cpu).adapter as HKPhohoCpuAdapter).data
        // Fourteen CPU rows, of which only the first is complete at the switch.
        assertEquals(listOf(true) + List(13) { false }, rows.map { it.isComplete })
        // Each further second completes one more row. The progress texts collected over the 13
        // steps run from 20% to 100%.
        val seen = (1..13).map { idle(); assertEquals(it + 1, rows.count { r -> r.isComplete }); a.text(tV_scan_progress) }
        assertEquals("20 20 25 25 25 30 40 50 60 70 80 90 100".split(" ").map { "$it%" }, seen)
        // Back is ignored while the scan runs; one more second lets the screen end as assertEnds
        // expects.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        idle()
        assertEnds(a)
    }

    @Test
    fun recentCoolingOnlyAnimates() {
        // A cooling 29 minutes ago shows only the animation, without the scan, and ends after 3
        // seconds. At 31 minutes the scan shows again, so the cut-off lies between the two.
        ago("start_cooling_time", 29)
        val a = cooling()
        assertTrue(!a.shown(al_scan) && a.shown(lav_cooling) && a.shown(tv_cooling_one) && a.shown(tv_cooling_two))
        idle(3)
        assertEnds(a)
        ago("start_cooling_time", 31)
        assertTrue(cooling().shown(al_scan))
    }

    @Test
    fun finishScreenShowsChargeAndOptimises() {
        // One finish screen of type 1 and one of type 0. Only type 1 reports degrees cooled; type
        // 0 shows the nothing-to-optimise text.
        val a = finishScreen(1)
        val none = finishScreen(0)
        battery(60, 385)
        // Both the charge text and the ring follow the 60% battery level.
        assertEquals(listOf("60%", 60f), listOf(a.text(tv_electricity), a.ring()))
        a.cooled("[12]")
        assertEquals("无可优化项目，稍后再来吧～", none.text(tv_tem))

        // Optimising opens the power optimisation screen. Once that screen has run, a new finish
        // screen shows the optimal text and its button starts nothing.
        a.click(tv_optimization)
        assertEquals(HKPowerOptimizationActivity::class.java.name, shadowOf(a).nextStartedActivity.cls())
        assertEquals("已是最佳省电状态", open<HKPowerOptimizationActivity>().text(tv_optimized))
        val again = finishScreen(1)
        assertEquals("已是最优状态", again.text(tv_optimization))
        again.click(tv_optimization)
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun finishScreenRules() {
        val a = finishScreen(1)
        // Degrees cooled by temperature in tenths: below 300 gives 0, 300 to 409 gives 1 or 2, and
        // 410 gives 4 or 5.
        for ((t, r) in mapOf(299 to "0", 300 to "[12]", 409 to "[12]", 410 to "[45]")) {
            battery(50, t)
            a.cooled(r)
        }
        // Levels pair up on one icon through the index i / 2: 0 and 4 give ic_battery, 5 and 20
        // give _one, 21 and 50 give _two, 51 and 95 give _three, and 96 and -5 give _four.
        listOf(0, 4, 5, 20, 21, 50, 51, 95, 96, -5).forEachIndexed { i, level ->
            battery(level, 300)
            val icon = a.res(a.findViewById<ImageView>(iv_electricity).drawable)
            assertEquals("$level", "ic_battery" + listOf("", "_one", "_two", "_three", "_four")[i / 2], icon)
        }
        // A detection 16 minutes ago makes the optimise button active again on a new finish
        // screen.
        ago("start_detection_time", 16)
        assertEquals("优化", finishScreen(1).text(tv_optimization))
    }
}
