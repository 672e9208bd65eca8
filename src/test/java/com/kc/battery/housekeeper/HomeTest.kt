/*
 * Shared Robolectric helpers and end-to-end tests of the start, home, mode and mine screens.
 * battery() and power() send the system broadcasts the app listens for and run the main looper,
 * and grantAsked answers a permission request as the user would. Settings are written to
 * HKMmkvUtil before screens start. HKMessageWrap events posted on EventBus are collected to check
 * which mode updates fire. Update tests start a StubBackend with their own version data.
 */
package com.kc.battery.housekeeper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.kc.battery.housekeeper.bean.HKMessageWrap
import com.kc.battery.housekeeper.config.HKConfig
import com.kc.battery.housekeeper.dlog.HKNewVersionDialog
import com.kc.battery.housekeeper.dlog.HKUnRegistAccountDialog
import com.kc.battery.housekeeper.tax.SalaryTaxFragment
import com.kc.battery.housekeeper.ui.home.HKChargingPowerActivity
import com.kc.battery.housekeeper.ui.home.HKMainActivity
import com.kc.battery.housekeeper.ui.home.HKNewHomeFragment
import com.kc.battery.housekeeper.ui.home.HKPowerOptimizationActivity
import com.kc.battery.housekeeper.ui.mine.HKProtectActivity
import com.kc.battery.housekeeper.ui.mode.HKModeActivity
import com.kc.battery.housekeeper.ui.phonecool.HKPhoneCoolingFragment
import com.kc.battery.housekeeper.ui.splash.HKPermissionDialog
import com.kc.battery.housekeeper.ui.splash.HKSplashActivity
import com.kc.battery.housekeeper.util.HKMmkvUtil
import java.io.File
import java.time.Duration
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Sends the sticky battery broadcast, as the system does. */
fun battery(level: Int, tenthsOfDegree: Int = 300) {
    // Sticky, so a receiver registered later still gets this state on registration. The level is
    // out of a scale of 100.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree))
    // Runs one second of the main looper so receivers, and the work they post, have finished
    // before the caller asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}

fun power(connected: Boolean) {
    RuntimeEnvironment.getApplication()
        .sendBroadcast(Intent(if (connected) Intent.ACTION_POWER_CONNECTED else Intent.ACTION_POWER_DISCONNECTED))
    idleUntil { true }
}

/** Grants what the activity asked for, as the user and the system would; gives the request code. */
fun grantAsked(activity: Activity): Int {
    // Takes the next activity started for a result, which is the platform's permission request;
    // with none pending, reading its intent fails.
    val request = shadowOf(activity).nextStartedActivityForResult
    // Reads the permission names from the platform's request extra, so the grant and the reply
    // cover exactly what was asked.
    val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
    // Replies with the system's extras; the results array is all zeros, and each zero is
    // PERMISSION_GRANTED.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
    return request.requestCode
}

fun startMain(): HKMainActivity = Robolectric.buildActivity(HKMainActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    // Messages of the HKMessageWrap events received while this test is registered on EventBus.
    private val updateModes = mutableListOf<String>()

    @Subscribe
    fun onEvent(message: HKMessageWrap) {
        updateModes.add(message.message)
    }

    @After
    fun tearDown() {
        tearDownApp()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theStartAsksBothPermissionsThenTheMainTabsSwitch() {
        val splash = Robolectric.buildActivity(HKSplashActivity::class.java).setup().get()
        // The splash asks for device and then storage permission, as request codes 0 and 1; each
        // dialog closes after its grant.
        for ((code, name) in listOf(0 to "设备权限", 1 to "存储权限")) {
            val dialog = ShadowDialog.getLatestDialog() as HKPermissionDialog
            assertTrue(dialog.isShowing)
            assertEquals(name, dialog.findViewById<TextView>(R.id.tv_permission_name).text.toString())
            assertEquals(code, grantAsked(splash))
            assertFalse(dialog.isShowing)
        }
        assertEquals(HKMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val main = startMain()
        // Fragments of the three tabs. Only the home fragment exists at first; each tab's fragment
        // is added on its first selection, and later selections hide or show fragments.
        val pages = { main.supportFragmentManager.fragments.filter { it is HKNewHomeFragment || it is HKPhoneCoolingFragment || it is SalaryTaxFragment } }
        assertTrue(pages().single() is HKNewHomeFragment && main.findViewById<View>(R.id.tv_tab_home).isSelected)
        main.findViewById<View>(R.id.tv_tab_cooling).performClick()
        main.findViewById<View>(R.id.tv_tab_tax).performClick()
        main.findViewById<View>(R.id.tv_tab_cooling).performClick()
        idleUntil { true }
        assertEquals(3, pages().size)
        assertTrue(pages().single { !it.isHidden } is HKPhoneCoolingFragment && main.findViewById<View>(R.id.tv_tab_cooling).isSelected)
    }

    @Test
    fun homeShowsTheLevelTimeAndOpensItsPages() {
        val main = startMain()
        battery(45)
        // The default 300 tenths becomes 30.0 in HKConfig's batteryTem.
        assertEquals(30.0, HKConfig.getInstance().batteryTem, 0.0)
        assertEquals(listOf("45%", "正在耗电,预计可用", "7小时30分钟"),
            listOf(main.text(R.id.tv_electricity), main.text(R.id.tv_tip), main.text(R.id.tv_available_time)))
        // After plugging in, the tip switches to the charging text at 55% while the time shown
        // stays the same.
        power(true)
        battery(55)
        assertEquals(listOf("正在充电,预计充满剩余", "7小时30分钟"), listOf(main.text(R.id.tv_tip), main.text(R.id.tv_available_time)))

        main.findViewById<View>(R.id.tv_detection).performClick()
        main.findViewById<View>(R.id.tv_mine).performClick()
        // Collects the class names of started activities until none are left.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(HKProtectActivity::class.java.name, HKPowerOptimizationActivity::class.java.name,
            HKChargingPowerActivity::class.java.name), started)

        // A detection just now makes a new home show the optimal tip and hide the remaining time.
        HKMmkvUtil.set("start_detection_time", System.currentTimeMillis())
        val optimised = startMain()
        assertEquals("最佳省电状态", optimised.text(R.id.tv_tip))
        assertEquals(View.GONE, optimised.findViewById<View>(R.id.tv_available_time).visibility)
    }

    @Test
    fun setModeFollowsTheScheduleThenTheLowBatteryRule() {
        EventBus.getDefault().register(this)
        // The schedule first spans two to three hours from now (wrapping past midnight through %
        // 24), so now lies outside it and out mode 2 applies.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        HKMmkvUtil.set("timimg_switch", true)
        HKMmkvUtil.set("timing_start_time", "%02d:00".format((hour + 2) % 24))
        HKMmkvUtil.set("timing_end_time", "%02d:00".format((hour + 3) % 24))
        HKMmkvUtil.set("timing_in_mode", 4)
        HKMmkvUtil.set("timing_out_mode", 2)
        startMain()
        battery(80)
        assertEquals(2, HKMmkvUtil.getInt("mode_type"))
        // Moves the window to cover the current hour; posting update_mode_start applies in mode 4
        // at once.
        HKMmkvUtil.set("timing_start_time", "%02d:00".format(hour))
        HKMmkvUtil.set("timing_end_time", "%02d:59".format(hour))
        EventBus.getDefault().post(HKMessageWrap.getInstance("update_mode_start"))
        assertEquals(4, HKMmkvUtil.getInt("mode_type"))

        // Turns the schedule off and sets the low-battery rule: threshold 20, replace mode 3,
        // restore mode 4, and quit once the level is no longer low.
        HKMmkvUtil.set("timimg_switch", false)
        HKMmkvUtil.set("low_power_saving", true)
        HKMmkvUtil.set("low_power_saving_value", 20)
        HKMmkvUtil.set("low_power_saving_replac_mode", 3)
        HKMmkvUtil.set("low_power_saving_restore_mode", 4)
        HKMmkvUtil.set("low_power_saving_quit_low", true)
        // A level of 19, under the threshold of 20, sets mode 3; a repeated 19 and then 20 restore
        // mode 4.
        battery(19)
        assertEquals(3, HKMmkvUtil.getInt("mode_type"))
        battery(19)
        battery(20)
        assertEquals(4, HKMmkvUtil.getInt("mode_type"))
        // With power connected, levels 11 and 12 leave the mode at 4.
        battery(10)
        power(true)
        battery(11)
        battery(12)
        assertEquals(4, HKMmkvUtil.getInt("mode_type"))
        // Seven events in all: one update_mode before the test's own update_mode_start, then five
        // more update_mode.
        assertEquals(listOf("update_mode", "update_mode_start") + List(5) { "update_mode" }, updateModes)
    }

    // Writes a one-line properties file holding the version config and starts a StubBackend on it.
    // It then starts the main screen and waits with idleUntil(3000) for a new update dialog. The
    // back end stops before returning, whether the dialog appeared or the wait ran out.
    private fun startWithUpdate(versionId: String, mustUpdate: Boolean): HKMainActivity {
        val data = File.createTempFile("backend", ".properties")
        data.writeText("config.version_message_info.value={\"versionId\":\"$versionId\",\"versionBody\":\"修复\"," +
            "\"downloadUrl\":\"http://127.0.0.1:8866/app.apk\",\"mustUpdate\":$mustUpdate}\n")
        val backend = StubBackend(data)
        // The latest dialog before starting, so a dialog left from an earlier start cannot satisfy
        // the wait.
        val before = ShadowDialog.getLatestDialog()
        try {
            val main = startMain()
            idleUntil(3000) { ShadowDialog.getLatestDialog().let { it is HKNewVersionDialog && it !== before } }
            return main
        } finally {
            backend.stop()
        }
    }

    @Test
    fun aNewerVersionIsOfferedAndAMustUpdateCannotBeClosed() {
        // Version 1.0.10 is offered in a cancellable dialog, and confirming opens the download
        // URL.
        val main = startWithUpdate("1.0.10", false)
        val dialog = ShadowDialog.getLatestDialog() as HKNewVersionDialog
        assertEquals("修复", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("http://127.0.0.1:8866/app.apk", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(shadowOf(dialog).isCancelable)

        // A must-update dialog cannot be cancelled and hides its close icon.
        startWithUpdate("2.0", true)
        val must = ShadowDialog.getLatestDialog() as HKNewVersionDialog
        assertFalse(shadowOf(must).isCancelable)
        assertEquals(View.GONE, must.findViewById<View>(R.id.iv_close).visibility)
    }

    @Test
    fun anEqualVersionIsNotOffered() {
        // Version 1.0.0 brings up no dialog at all.
        startWithUpdate("1.0.0", false)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun powerConnectedOpensTheChargingScreenOnce() {
        val main = startMain()
        battery(60)
        power(true)
        // Connecting power opens the charging screen for a result, and that screen shows the
        // current 60%.
        val charging = shadowOf(main).nextStartedActivityForResult
        assertEquals(HKChargingPowerActivity::class.java.name, charging.intent.component!!.className)
        val screen = Robolectric.buildActivity(HKChargingPowerActivity::class.java, charging.intent).setup().get()
        assertEquals("60%", screen.text(R.id.tv_electricity))
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // After the charging screen returns, a second connect without a disconnect opens nothing;
        // disconnecting and connecting again opens it anew.
        shadowOf(main).receiveResult(charging.intent, Activity.RESULT_CANCELED, null)
        power(true)
        assertNull(shadowOf(main).nextStartedActivityForResult)
        power(false)
        power(true)
        assertEquals(HKChargingPowerActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aRecreatedHomeViewOpensTheChargingScreenOnce() {
        val main = startMain()
        val home = main.supportFragmentManager.fragments.first { it is HKNewHomeFragment }
        // Detaching and reattaching rebuilds the home fragment's view, yet one connect still
        // starts the charging screen only once.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        power(true)
        assertEquals(HKChargingPowerActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun minePageOpensModesSendsFeedbackAndCancelsTheAccount() {
        val mine = Robolectric.buildActivity(HKProtectActivity::class.java).setup().get()
        mine.findViewById<View>(R.id.tv_mode).performClick()
        assertEquals(HKModeActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)

        // The back end runs only while the feedback is sent; the test waits until the result text
        // appears.
        val backend = StubBackend()
        try {
            mine.findViewById<TextView>(R.id.et_feedback).text = "充电很慢"
            mine.findViewById<View>(R.id.tv_submit).performClick()
            idleUntil { mine.text(R.id.tv_feedback_result).isNotEmpty() }
        } finally {
            backend.stop()
        }
        assertEquals("感谢您的反馈，我们会尽快处理", mine.text(R.id.tv_feedback_result))

        // Neither account-cancel step changes the stored mode. After the second confirm it is 0
        // and a toast reports the cancellation.
        HKMmkvUtil.set("mode_type", 3)
        mine.findViewById<View>(R.id.tv_unregist).performClick()
        for (title in listOf("注销账号", "确认注销")) {
            val dialog = ShadowDialog.getLatestDialog() as HKUnRegistAccountDialog
            assertEquals(title, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(3, HKMmkvUtil.getInt("mode_type"))
            dialog.findViewById<View>(R.id.tv_sure).performClick()
            idleUntil { true }
        }
        assertEquals(0, HKMmkvUtil.getInt("mode_type"))
        assertEquals("账号已注销，相关信息已删除", ShadowToast.getTextOfLatestToast())
    }
}
