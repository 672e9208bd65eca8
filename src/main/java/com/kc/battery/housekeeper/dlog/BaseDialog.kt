/*
 * Subclasses supply a layout, a width fraction and optional animator sets; onCreate applies the
 * layout and size, then calls init. show starts the enter animation after the window appears, and
 * dismiss, when an exit animation exists, plays it on the content view and closes the window only
 * when it ends.
 */
package com.kc.battery.housekeeper.dlog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/**
 * A dialog of the given layout, as wide as setWidthScale() of the screen, with optional
 * enter and exit animations of its content.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewId(): Int
    abstract fun setWidthScale(): Float
    abstract fun setEnterAnim(): AnimatorSet?
    abstract fun setExitAnim(): AnimatorSet?

    /** Called once the content view is set. */
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is the screen width times setWidthScale, e.g. 1080 px × 0.8 = 864 px; height
        // follows the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Runs after setContentView so a subclass's findViewById calls find the layout's views.
        init()
    }

    override fun show() {
        super.show()
        setEnterAnim()?.apply {
            setTarget(findViewById(android.R.id.content))
            start()
        }
    }

    override fun dismiss() {
        val exit = setExitAnim()
        if (exit == null) {
            super.dismiss()
            return
        }
        exit.setTarget(findViewById(android.R.id.content))
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Calls Dialog.dismiss directly; calling this dismiss would start the exit
                // animation again.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }

    fun setOnClick(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }
}
