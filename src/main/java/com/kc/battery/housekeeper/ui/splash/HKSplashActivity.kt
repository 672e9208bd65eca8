/*
 * Walks the permissions array by index. ask skips a permission that is already granted; otherwise
 * it shows the explaining dialog and requests that one permission, using its index as the request
 * code. onRequestPermissionsResult closes the dialog and continues from requestCode + 1 whether
 * the user allowed or refused, and passing the last index opens the main screen.
 */
package com.kc.battery.housekeeper.ui.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.ui.base.HKBaseActivity
import com.kc.battery.housekeeper.ui.home.HKMainActivity

/**
 * The launcher: asks for the phone-state permission, then for storage, each with its
 * HKPermissionDialog on show, then opens the main screen.
 */
class HKSplashActivity : HKBaseActivity() {

    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var dialog: HKPermissionDialog? = null

    override fun setLayoutId() = R.layout.activity_splash

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initData() {
        ask(0)
    }

    /** Asks for permissions[step]; once all are answered, opens the main screen. */
    private fun ask(step: Int) {
        // Reached one past the last index, i.e. step 2 for these two permissions.
        if (step == permissions.size) {
            startActivity(Intent(this, HKMainActivity::class.java))
            finish()
        } else if (ContextCompat.checkSelfPermission(this, permissions[step]) == PackageManager.PERMISSION_GRANTED) {
            ask(step + 1)
        } else {
            // The dialog receives the step as text, "0" or "1".
            dialog = HKPermissionDialog(this, step.toString())
            dialog!!.setOwnerActivity(this)
            dialog!!.show()
            // The request code is the step, so the callback knows which index to move past.
            ActivityCompat.requestPermissions(this, arrayOf(permissions[step]), step)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        dialog?.dismiss()
        // grantResults is not read, so a refusal also moves on to the next step.
        ask(requestCode + 1)
    }
}
