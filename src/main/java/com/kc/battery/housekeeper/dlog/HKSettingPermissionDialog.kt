/*
 * Tells the user that a needed permission is not enabled. The confirm button calls onClickAgree
 * and then closes, while the close icon and the cancel button only close, so the caller acts only
 * on confirm.
 */
package com.kc.battery.housekeeper.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.kc.battery.housekeeper.R

/**
 * 未打开相应权限弹窗
 */
class HKSettingPermissionDialog(private val mContext: Context) : BaseDialog(mContext)  {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId() = R.layout.dialog_setting_permission
    override fun setWidthScale() = 0.8f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        setOnClick(findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        }
        setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            // A safe call: with no listener set, confirming works the same as cancel.
            onClickListen?.onClickAgree()
            dismiss()
        }
        setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    interface OnClickListen {
        fun onClickAgree()
    }
}
