package com.kc.battery.housekeeper.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

abstract class HKBaseVMFragment<VM : ViewModel> : HKBaseFragment() {

    protected lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    /**
     * The model is made and observed here, before onResume runs initView and initData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = initVM()
        startObserve()
    }
}
