/*
 * Shows an available update's version and notes in a dialog 80% of the screen wide, with no
 * animations. The confirm button opens downloadUrl with an ACTION_VIEW intent and leaves the
 * dialog open. When mustUpdate is true the close button is hidden and the back key is blocked, so
 * the dialog cannot be left.
 */
package com.kc.battery.housekeeper.dlog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.kc.battery.housekeeper.R

/**
 * 新版本提示框: a must-update dialog cannot be closed.
 */
class HKNewVersionDialog(
    private val activity: Activity,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getContentViewId() = R.layout.dialog_new_version
    override fun setWidthScale() = 0.8f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        setCancelable(!mustUpdate)
        // The version is shown with a V prefix, e.g. "1.2.0" becomes "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<View>(R.id.iv_close).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        setOnClick(findViewById(R.id.iv_close)) {
            dismiss()
        }
        setOnClick(findViewById(R.id.tv_sure)) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}
