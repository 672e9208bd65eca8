package com.kc.battery.housekeeper.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A spinning progress dialog with a message. Its content is the fragment's view, so isVisible
 * is true while it shows (the base classes dismiss it only then).
 */
class ProgressDialogFragment : DialogFragment() {

    private var messageResId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                id = android.R.id.message
                setPadding(32, 0, 0, 0)
                setText(messageResId)
            })
        }

    fun show(fm: FragmentManager, messageResId: Int, cancelable: Boolean) {
        this.messageResId = messageResId
        isCancelable = cancelable
        show(fm, "progress_dialog")
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }
}
