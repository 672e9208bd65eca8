/*
 * Base activity whose onCreate sets the theme, calls super.onCreate, sets the layout, requests
 * portrait, passes itself to ActivityUtil.addActivity, sets up the status bar, runs the snackbar
 * hook and then calls initActivity. Subclasses supply the layout id plus initView and initData.
 * One progress dialog fragment is created on first use and reused afterwards. onDestroy passes the
 * activity to ActivityUtil.finishActivity.
 */
package com.kc.battery.housekeeper.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.config.ThemeProvider
import com.kc.battery.housekeeper.ui.ProgressDialogFragment
import com.kc.battery.housekeeper.util.ActivityUtil

abstract class HKBaseActivity : AppCompatActivity() {

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun setLayoutId(): Int

    abstract fun initData()

    private lateinit var progressDialogFragment: ProgressDialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {

        // Must come before super.onCreate and setContentView so the inflated layout uses this
        // theme.
        setTheme(ThemeProvider.theme())

        super.onCreate(savedInstanceState)

        setContentView(setLayoutId())

        // Any exception here is swallowed so the rest of onCreate still runs.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }

        ActivityUtil.getInstance().addActivity(this)

        initImmersionBar()

        setSmartSnackBar()

        initActivity(savedInstanceState)
    }

    /**
     * By default views are set up before data, so initData can use them.
     */
    protected open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun setSmartSnackBar() {
    }

    open fun initImmersionBar() {

        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.color000000)
            .init()
    }

    fun showProgressDialog(resId: Int) {
        // Built on the first call only; later calls reuse the same instance.
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }

        // Showing a fragment that is already added would throw, so repeated calls while it is
        // showing do nothing.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(supportFragmentManager, resId, false)
        }
    }

    fun dismissProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            // A dialog that is not visible is left alone; state loss is allowed so this can run
            // after state is saved.
            if (progressDialogFragment.isVisible)
                progressDialogFragment.dismissAllowingStateLoss()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }
}
