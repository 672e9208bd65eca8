/*
 * Shows a full-screen dialog that explains one permission, picked by code "0" or "1". The show and
 * dismiss overrides share one flag per code: dismiss sets it, and a later show for the same code
 * then does nothing. Any other code, including null, is never shown. The Back key finishes the
 * owning activity instead of closing the dialog.
 */
package com.kc.battery.housekeeper.ui.splash

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.kc.battery.housekeeper.R

class HKPermissionDialog(context: Context, code: String?) :
    Dialog(context) {
    // Once dismissed for a given code, the dialog is not shown again for it
    var isDismiss = false
    /**
     * The flag for code "1", kept the same way as isDismiss is for code "0".
     */
    var isDismiss1 = false
    var code: String? = "0"

    init {
        this.code = code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_permission_dialog)
        // A half-transparent black background combined with a MATCH_PARENT layout makes the dialog
        // dim the whole screen.
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun initView() {
        when (code) {
            "0" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> ownerActivity?.finish()
        }
        // Returning true consumes every key, so no key gets the default dialog handling.
        return true
    }

    override fun show() {
        Log.e("Permissdialog", "show:" + System.currentTimeMillis() + " code = " + code)
        when (code) {
            "0" -> {
                if (!isDismiss) {
                    super.show()
                    // initView runs after super.show because showing the dialog the first time
                    // triggers onCreate, which inflates the layout that findViewById needs.
                    initView()
                }
            }
            "1" -> {
                if (!isDismiss1) {
                    super.show()
                    initView()
                }
            }
        }

    }

    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:" + System.currentTimeMillis() + " code = " + code)
        // The flag is set before super.dismiss, so a show call made right after the dismiss is
        // already blocked.
        when (code) {
            "0" -> isDismiss = true
            "1" -> isDismiss1 = true
        }
        super.dismiss()

    }
}
