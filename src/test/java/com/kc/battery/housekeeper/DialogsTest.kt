/*
 * Robolectric tests of the app's dialogs, each shown over a plain Activity. Each test checks texts
 * by view id, clicks buttons, and asserts which callbacks ran and whether the dialog closed.
 */
package com.kc.battery.housekeeper

import android.app.Activity
import android.view.KeyEvent
import android.widget.TextView
import com.kc.battery.housekeeper.dlog.HKModeSwitchDialog
import com.kc.battery.housekeeper.dlog.HKSettingPermissionDialog
import com.kc.battery.housekeeper.dlog.HKUnRegistAccountDialog
import com.kc.battery.housekeeper.ui.splash.HKPermissionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * Built in a field initialiser, so JUnit's new instance per test method gives each test a
     * fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() = tearDownApp()

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun modeSwitchDialogShowsItsModeAndReportsIt() {
        // The expected title and two labels for each mode type; type 1 has empty labels.
        val expected = mapOf(3 to listOf("超长待机模式", "自动", "关闭"), 2 to listOf("智能省电模式", "自动", "开启"),
            4 to listOf("睡眠模式", "20%", "关闭"), 1 to listOf("省电模式", "", ""))
        for ((type, texts) in expected) {
            val reported = mutableListOf<Int>()
            val dialog = HKModeSwitchDialog(activity, type)
            dialog.onClickListen = object : HKModeSwitchDialog.OnClickListen {
                override fun onClickAgree(type: Int) {
                    reported.add(type)
                }
            }
            dialog.show()
            assertEquals(texts, listOf(dialog.text(R.id.tv_title), dialog.text(R.id.tv_1), dialog.text(R.id.tv_2)))
            // Confirming reports the dialog's own type exactly once and closes the dialog.
            dialog.findViewById<TextView>(R.id.tv_sure).performClick()
            assertEquals(listOf(type), reported)
            assertFalse(dialog.isShowing)
        }
        // The close icon only dismisses; no listener is set on this dialog.
        val closed = HKModeSwitchDialog(activity, 2)
        closed.show()
        closed.findViewById<android.view.View>(R.id.iv_close).performClick()
        assertFalse(closed.isShowing)
    }

    @Test
    fun settingPermissionDialogReportsOnlyItsConfirm() {
        var agreed = 0
        // Cancel, close and confirm each dismiss the dialog, but only confirm calls onClickAgree,
        // so the count ends at 1.
        for (button in listOf(R.id.tv_cancel, R.id.iv_close, R.id.tv_sure)) {
            val dialog = HKSettingPermissionDialog(activity)
            dialog.onClickListen = object : HKSettingPermissionDialog.OnClickListen {
                override fun onClickAgree() {
                    agreed++
                }
            }
            dialog.show()
            dialog.findViewById<android.view.View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertEquals(1, agreed)
    }

    @Test
    fun unregistDialogStepsShowTheirTexts() {
        var agreed = 0
        val first = HKUnRegistAccountDialog(activity, 0)
        first.setSureListen(object : HKUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                agreed++
            }
        })
        first.show()
        assertEquals("注销账号", first.text(R.id.tv_title))
        assertTrue(first.text(R.id.tv_content).contains("不可恢复的操作"))
        // Cancelling the first step calls no listener.
        first.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertEquals(0, agreed)

        val second = HKUnRegistAccountDialog(activity, 1)
        // The second step shares the first step's listener, so its confirm counts once and then
        // closes.
        second.onClickListen = first.onClickListen
        second.show()
        assertEquals(listOf("确认注销", "确认"), listOf(second.text(R.id.tv_title), second.text(R.id.tv_sure)))
        assertTrue(second.text(R.id.tv_content).contains("彻底删除你的相关信息"))
        second.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals(1, agreed)
        assertFalse(second.isShowing)
    }

    @Test
    fun permissionDialogShowsItsCodeOnceAndBackLeaves() {
        // Codes 0 and 1 each name their permission. After a dismissal, a second show stays hidden,
        // so each dialog appears only once.
        for ((code, name) in listOf("0" to "设备权限", "1" to "存储权限")) {
            val dialog = HKPermissionDialog(activity, code)
            dialog.setOwnerActivity(activity)
            dialog.show()
            assertEquals(name, dialog.text(R.id.tv_permission_name))
            dialog.dismiss()
            dialog.show()
            assertFalse(dialog.isShowing)
        }
        // Code 2 never shows.
        val other = HKPermissionDialog(activity, "2")
        other.show()
        assertFalse(other.isShowing)

        val shown = HKPermissionDialog(activity, "0")
        shown.setOwnerActivity(activity)
        shown.show()
        // Back on a shown dialog finishes the owner activity that was set just before.
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
