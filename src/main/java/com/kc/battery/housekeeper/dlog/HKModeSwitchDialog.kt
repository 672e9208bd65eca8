/*
 * Shows a prompt before switching power mode. The type code given to the constructor picks the
 * title, label image and six setting values that init writes into the layout. Confirming passes
 * that same code back through OnClickListen and then closes the dialog. A caller must set
 * onClickListen before the confirm tap, or the tap only dismisses. Any type other than 2, 3 or 4
 * leaves the layout's own texts and image unchanged.
 */
package com.kc.battery.housekeeper.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.kc.battery.housekeeper.R

/**
 * 模式切换提示框
 */
class HKModeSwitchDialog(private val mContext: Context, private val mType: Int) :
    BaseDialog(mContext) {


    /**
     * Optional receiver of the confirm tap; while it is null the confirm button only closes the
     * dialog.
     */
    var onClickListen: OnClickListen? = null

    override fun getContentViewId() = R.layout.dialog_mode_switch
    override fun setWidthScale() = 0.8f
    override fun setEnterAnim(): AnimatorSet? = null
    override fun setExitAnim(): AnimatorSet? = null

    override fun init() {
        setOnClick(findViewById<ImageView>(R.id.iv_close)) {
            dismiss()
        }
        setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            // The listener runs before dismiss and gets the mType the dialog was built with, so
            // the caller learns which mode was confirmed.
            onClickListen?.onClickAgree(mType)
            dismiss()
        }

        // Rows tv_1 to tv_6 get one value each per mode: only smart saving (2) sets row 2 to on,
        // and sleep mode (4) shows 20% in row 1 where the others show auto.
        when (mType) {
            //超长待机模式
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "超长待机模式"
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.mipmap.iv_mode_3_label)
                findViewById<TextView>(R.id.tv_1).text = "自动"
                findViewById<TextView>(R.id.tv_2).text = "关闭"
                findViewById<TextView>(R.id.tv_3).text = "关闭"
                findViewById<TextView>(R.id.tv_4).text = "关闭"
                findViewById<TextView>(R.id.tv_5).text = "关闭"
                findViewById<TextView>(R.id.tv_6).text = "关闭"
            }
            //智能省电模式
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "智能省电模式"
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.mipmap.iv_mode_2_label)
                findViewById<TextView>(R.id.tv_1).text = "自动"
                findViewById<TextView>(R.id.tv_2).text = "开启"
                findViewById<TextView>(R.id.tv_3).text = "关闭"
                findViewById<TextView>(R.id.tv_4).text = "关闭"
                findViewById<TextView>(R.id.tv_5).text = "关闭"
                findViewById<TextView>(R.id.tv_6).text = "关闭"
            }
            //睡眠模式
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "睡眠模式"
                findViewById<ImageView>(R.id.iv_title).setImageResource(R.mipmap.iv_mode_4_label)
                findViewById<TextView>(R.id.tv_1).text = "20%"
                findViewById<TextView>(R.id.tv_2).text = "关闭"
                findViewById<TextView>(R.id.tv_3).text = "关闭"
                findViewById<TextView>(R.id.tv_4).text = "关闭"
                findViewById<TextView>(R.id.tv_5).text = "关闭"
                findViewById<TextView>(R.id.tv_6).text = "关闭"
            }
        }
    }

    /**
     * Receives the confirmed type code.
     */
    interface OnClickListen {
        fun onClickAgree(type: Int)
    }
}
