/*
 * Base fragment that inflates the layout from setLayoutResId and runs initView then initData on
 * the first onResume while not hidden. isLoaded makes that happen once per view. onDestroyView
 * clears it, so a recreated view is set up again. The progress dialog is created once and shown
 * through the host activity's fragment manager.
 */
package com.kc.battery.housekeeper.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.kc.battery.housekeeper.ui.ProgressDialogFragment

abstract class HKBaseFragment : Fragment() {

    private var isLoaded = false

    abstract fun setLayoutResId(): Int

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(setLayoutResId(), container, false)

    abstract fun initView()
    abstract fun initData()

    override fun onResume() {

        super.onResume()
        // Initialise lazily the first time the fragment becomes visible
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    protected open fun onFragmentFirstVisible() {

        initView()

        initData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the flag makes the next onResume run initView and initData against the new
        // view.
        isLoaded = false
    }

    private lateinit var progressDialogFragment: ProgressDialogFragment

    fun showProgressDialog(resId: Int) {

        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }

        if (!progressDialogFragment.isAdded) {
            // With no host activity the dialog is silently not shown.
            activity?.let {
                progressDialogFragment.show(it.supportFragmentManager, resId, false)
            }

        }
    }

    fun dismissProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            if (progressDialogFragment.isVisible) {
                progressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }

}
