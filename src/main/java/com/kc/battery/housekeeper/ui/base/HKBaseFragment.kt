package com.kc.battery.housekeeper.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.kc.battery.housekeeper.ui.ProgressDialogFragment

abstract class HKBaseFragment : Fragment() {

    /**
     * Reset in onDestroyView, so a recreated view runs initView and initData again.
     */
    private var isLoded = false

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
        if (!isLoded && !isHidden) {
            onFragmentFirstVisible()
            isLoded = true
        }
    }

    protected open fun onFragmentFirstVisible() {

        initView()

        initData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoded = false
    }

    private lateinit var wsProgressDialogFragment: ProgressDialogFragment

    fun showProgressDialog(resId: Int) {

        if (!this::wsProgressDialogFragment.isInitialized) {
            wsProgressDialogFragment = ProgressDialogFragment.newInstance()
        }

        if (!wsProgressDialogFragment.isAdded) {
            // A detached fragment has no activity, so nothing is shown.
            val activity = activity
            activity?.let {
                val fm = it.supportFragmentManager
                fm?.let {
                    wsProgressDialogFragment.show(it, resId, false)
                }
            }

        }
    }

    fun dismissProgressDialog() {
        // Does nothing if the dialog was never created.
        if (this::wsProgressDialogFragment.isInitialized) {
            if (wsProgressDialogFragment.isVisible) {
                wsProgressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }

}
