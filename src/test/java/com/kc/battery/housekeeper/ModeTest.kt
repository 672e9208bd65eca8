package com.kc.battery.housekeeper

import android.app.Activity.RESULT_OK
import android.app.AppOpsManager
import android.app.Dialog
import android.app.AppOpsManager.*
import android.app.TimePickerDialog
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings.*
import android.provider.Settings.System
import android.view.View
import android.widget.*
import com.google.android.material.tabs.TabLayout
import com.kc.battery.housekeeper.bean.HKMessageWrap
import com.kc.battery.housekeeper.dlog.HKModeSwitchDialog
import com.kc.battery.housekeeper.dlog.HKSettingPermissionDialog
import com.kc.battery.housekeeper.ui.mode.*
import com.kc.battery.housekeeper.util.HKMmkvUtil
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class ModeTest {
    val activity = Robolectric.buildActivity(HKModeActivity::class.java).setup().get()
    val shadow = shadowOf(activity)

    class Catcher(val got: MutableList<String> = mutableListOf()) {
        @Subscribe fun on(m: HKMessageWrap) { got.add(m.message) }
    }

    @After
    fun tearDown() = tearDownApp()

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    fun <T : View> v(id: Int): T = activity.findViewById(id)
    fun click(view: View) { view.performClick(); idle() }
    fun int(vararg k: String) = k.map { HKMmkvUtil.getInt(it) }
    fun bool(vararg k: String) = k.map { HKMmkvUtil.getBoolean(it) }
    fun canWrite(on: Boolean) = shadowOf(activity.getSystemService(AppOpsManager::class.java))
        .setMode(OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.packageName, if (on) MODE_ALLOWED else MODE_ERRORED)
    fun gps(on: Boolean) = shadowOf(activity.getSystemService(LocationManager::class.java))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, on)
    fun selected() = listOf(R.id.image_mode1, R.id.image_mode2, R.id.image_mode3, R.id.image_mode4)
        .mapIndexedNotNull { i, id -> if (v<View>(id).isSelected) i + 1 else null }
    fun page1() = click(v<TabLayout>(R.id.tab_mode).getTabAt(1)!!.view)
    fun tapMode(row: Int): Dialog? {
        canWrite(true)
        click(v(row))
        return getLatestDialog()
    }

    @Test
    fun titleTabsAndBack() {
        assertEquals("省电模式", v<TextView>(R.id.tv_title).text)
        assertEquals(listOf("省电模式", "模式切换"), (0..1).map { v<TabLayout>(R.id.tab_mode).getTabAt(it)!!.text })
        page1()
        assertEquals("22:00", v<TextView>(R.id.tv_start_time).text)
        click(v(R.id.iv_back))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noPermissionAsks() {
        canWrite(false)
        for (granted in listOf(false, true)) {
            click(v(R.id.ll_mode2))
            click(getLatestDialog().findViewById(R.id.tv_sure))
            val asked = shadow.nextStartedActivityForResult.intent
            assertEquals(listOf(ACTION_MANAGE_WRITE_SETTINGS, "package:${activity.packageName}"), listOf(asked.action, asked.dataString))
            canWrite(granted)
            shadow.receiveResult(asked, 0, null)
            idle()
            assertEquals(granted, getLatestDialog() is HKModeSwitchDialog)
        }
        assertEquals("此功能需要开启权限才可使用", getTextOfLatestToast())
    }

    @Test
    fun modeDialogAppliesMode() {
        gps(true)
        val dialog = tapMode(R.id.ll_mode4)!!
        assertEquals(listOf("睡眠模式", "20%"), listOf(R.id.tv_title, R.id.tv_1).map { dialog.findViewById<TextView>(it).text.toString() })
        click(dialog.findViewById(R.id.tv_sure))
        assertEquals(listOf(4, 0), int("mode_type", "light_level"))
        assertEquals(listOf(System.SCREEN_BRIGHTNESS_MODE_MANUAL, 63, 0), listOf(System.SCREEN_BRIGHTNESS_MODE,
            System.SCREEN_BRIGHTNESS, System.ACCELEROMETER_ROTATION).map { System.getInt(activity.contentResolver, it) })
        assertEquals(ACTION_LOCATION_SOURCE_SETTINGS, shadow.nextStartedActivityForResult.intent.action)
        assertEquals(listOf(4), selected())
    }

    @Test
    fun customModeSaved() {
        tapMode(R.id.ll_mode1)
        val started = shadow.nextStartedActivityForResult.intent
        val custom = Robolectric.buildActivity(HKModeCustomActivity::class.java, started).setup().get()
        custom.findViewById<Spinner>(R.id.sp_light).setSelection(2)
        custom.findViewById<CheckBox>(R.id.cb_bluetooth).isChecked = true
        click(custom.findViewById(R.id.tv_save))
        assertTrue(custom.isFinishing && shadowOf(custom).resultCode == RESULT_OK && bool("bluetooth")[0])
        assertEquals(listOf(2), int("light_level"))
        shadow.receiveResult(started, RESULT_OK, null)
        idle()
        assertEquals(listOf(1), selected())
    }

    @Test
    fun switchPageSavesRules() {
        val catcher = Catcher().also { EventBus.getDefault().register(it) }
        page1()
        v<CheckBox>(R.id.cb_timing).isChecked = true
        click(v(R.id.tv_start_time))
        val picker = getLatestDialog() as TimePickerDialog
        picker.updateTime(23, 5)
        picker.getButton(-1).performClick()
        v<Spinner>(R.id.sp_in_mode).setSelection(3)
        v<CheckBox>(R.id.cb_low_power).isChecked = true
        v<EditText>(R.id.et_low_value).setText("15")
        click(v(R.id.tv_save))
        EventBus.getDefault().unregister(catcher)
        assertEquals(listOf("update_mode_start"), catcher.got)
        assertEquals("23:05", HKMmkvUtil.getString("timing_start_time"))
        assertEquals(listOf(4, 1, 15, 1, 1), int("timing_in_mode", "timing_out_mode", "low_power_saving_value",
            "low_power_saving_replac_mode", "low_power_saving_restore_mode"))
        assertEquals(listOf(true, true, false), bool("timimg_switch", "low_power_saving", "low_power_saving_quit_low"))
        HKMmkvUtil.set("mode_type", 3)
        EventBus.getDefault().post(HKMessageWrap.getInstance("update_mode"))
        idle()
        assertEquals(listOf(3), selected())
    }

    @Test
    fun aRuleChangeWithoutPermissionAsksBeforeWriting() {
        canWrite(false)
        HKMmkvUtil.set("mode_type", 4)
        EventBus.getDefault().post(HKMessageWrap.getInstance("update_mode"))
        idle()
        assertTrue(getLatestDialog() is HKSettingPermissionDialog)
        assertNotEquals(63, System.getInt(activity.contentResolver, System.SCREEN_BRIGHTNESS, 0))
    }

    @Test
    fun progressDialog() {
        activity.showProgressDialog(R.string.loading)
        idle()
        val dialog = getLatestDialog()
        assertEquals("加载中...", dialog.findViewById<TextView>(android.R.id.message).text)
        activity.dismissProgressDialog()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun gpsOffAndClose() {
        gps(false)
        click(tapMode(R.id.ll_mode2)!!.findViewById(R.id.tv_sure))
        assertNull(shadow.nextStartedActivityForResult)
        click(tapMode(R.id.ll_mode3)!!.findViewById(R.id.iv_close))
        assertEquals(listOf(2), selected())
    }
}
