package com.kc.battery.housekeeper.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A spinning progress dialog with a message.
 */
class ProgressDialogFragment : DialogFragment() {

    private var messageResId = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ProgressDialog(requireContext()).apply { setMessage(getString(messageResId)) }

    fun show(fm: FragmentManager, messageResId: Int, cancelable: Boolean) {
        this.messageResId = messageResId
        isCancelable = cancelable
        show(fm, "progress_dialog")
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }
}
