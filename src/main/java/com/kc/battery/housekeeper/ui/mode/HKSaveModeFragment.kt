/*
 * Lets the user pick one of four power-saving modes, stores the choice under the key mode_type and
 * applies it to system settings. A tap on any of the four rows goes through showModeDialog, which
 * first calls checkAndRequestPermission; that either runs the follow-up at once or saves it in
 * mthen and sends the user to the write-settings screen, and onActivityResult runs the saved
 * follow-up once the permission is granted. refreshData writes the settings and stored flags for
 * the chosen mode, then refreshUI marks the row whose number matches mode_type. An update_mode
 * event replays the stored mode through the same path.
 */
package com.kc.battery.housekeeper.ui.mode

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import com.kc.battery.housekeeper.R
import com.kc.battery.housekeeper.app.HKMyApplication
import com.kc.battery.housekeeper.bean.HKMessageWrap
import com.kc.battery.housekeeper.dlog.HKModeSwitchDialog
import com.kc.battery.housekeeper.dlog.HKSettingPermissionDialog
import com.kc.battery.housekeeper.ui.base.HKBaseFragment
import com.kc.battery.housekeeper.util.HKMmkvUtil
import com.kc.battery.housekeeper.util.HKRxUtils
import com.kc.battery.housekeeper.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HKSaveModeFragment : HKBaseFragment() {
    val permissions = arrayOf(
        Manifest.permission.WRITE_SETTINGS
    )

    /**
     * Follow-up saved by checkAndRequestPermission while the user is away on the write-settings
     * screen; each call replaces it, so only the most recent request's action can run when request
     * 999 returns.
     */
    private var mthen: (() -> Unit)? = null

    override fun initView() {
        // Registration here is paired with unregister in onDestroyView, so onEvent only receives
        // events while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        // Each row maps to a fixed mode number; HKRxUtils.doubleClick decides when onEventClick
        // fires for a tap, and the number is passed unchanged to showModeDialog.
        HKRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_mode1), object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(1)
            }
        })
        HKRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_mode2), object : HKRxUtils.OnEvent {
            override fun onEventClick() {
               showModeDialog(2)
            }
        })
        HKRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_mode3), object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(3)
            }
        })
        HKRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_mode4), object : HKRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(4)
            }
        })

        // Marks the saved mode when the fragment first shows, before any tap.
        refreshUI()
    }

    /**
     * Runs then at once when the app may already write system settings; otherwise it shows
     * HKSettingPermissionDialog and, if the user agrees, opens the write-settings page for this
     * package with request code 999. If the dialog is not agreed to, nothing further happens here.
     */
    private fun checkAndRequestPermission(then: (() -> Unit)? = null) {
        // Stored before the check so onActivityResult can still reach it after the settings screen
        // returns.
        mthen = then
        if (!Settings.System.canWrite(HKMyApplication.getContext())) {
            val dialog = HKSettingPermissionDialog(requireActivity())
            dialog.onClickListen = object : HKSettingPermissionDialog.OnClickListen {
                override fun onClickAgree() {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:${requireContext().packageName}")
                    )
                    startActivityForResult(intent, 999)
                }
            }
            dialog.show()
        } else {
           then?.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For 999 the permission is checked again rather than reading resultCode; if it is still
        // denied, the saved follow-up is not run and a toast is shown instead.
        if (requestCode == 999) {
            if (Settings.System.canWrite(HKMyApplication.getContext())) {
                mthen?.invoke()
            } else {
                ToastUtils.showLong("此功能需要开启权限才可使用")
            }
        } else if (requestCode == 1002) {
            refreshData(1)
        }
    }


    /**
     * Mode 1 opens the custom-mode screen; modes 2 to 4 show HKModeSwitchDialog, and the index it
     * reports is then applied. Both paths wait for write permission first, and any other number
     * does nothing.
     */
    private fun showModeDialog(type: Int) {
        when (type) {
            1 -> {
                checkAndRequestPermission {
                    startActivityForResult(Intent(requireActivity(), HKModeCustomActivity::class.java), 1002)
                }
            }

            2, 3, 4 -> {
                checkAndRequestPermission {
                    val dialog = HKModeSwitchDialog(requireActivity(), type)
                    dialog.onClickListen = object : HKModeSwitchDialog.OnClickListen {
                        override fun onClickAgree(index: Int) {
                            refreshData(index)
                        }
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Saves index as mode_type, then for 2, 3 and 4 writes the brightness mode and turns
     * auto-rotate off in system settings and stores matching flags; any other index, such as 1,
     * only saves the number before refreshUI. Example: index 3 sets automatic brightness,
     * light_level 4 and shock false, while index 2 differs only in storing shock as true.
     */
    fun refreshData(index: Int) {
        HKMmkvUtil.set("mode_type", index)
        when (index) {
            2 -> {
                // Settings.System.putInt needs the write permission that every caller path checks
                // through checkAndRequestPermission first.
                Settings.System.putInt(requireContext().contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                HKMmkvUtil.set("light_level", 4)
                HKMmkvUtil.set("shock", true)
                HKMmkvUtil.set("synchro", false)
                HKMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                HKMmkvUtil.set("screen_rotation", false)
                var locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // GPS can't be switched off by the app, so the user is sent to the location settings
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    // Request 1001 is not handled in onActivityResult, so returning from location
                    // settings changes nothing in this fragment.
                    startActivityForResult(intent, 1001)
                }
            }

            3 -> {
                Settings.System.putInt(requireContext().contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                HKMmkvUtil.set("light_level", 4)
                HKMmkvUtil.set("shock", false)
                HKMmkvUtil.set("synchro", false)
                HKMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                HKMmkvUtil.set("screen_rotation", false)
                var locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }

            4 -> {
                // Brightness mode is switched to manual before a fixed SCREEN_BRIGHTNESS is
                // written, so the fixed level is not overridden by automatic adjustment;
                // light_level is stored as 0 here instead of 4.
                Settings.System.putInt(requireContext().contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                Settings.System.putInt(requireContext().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 63)
                HKMmkvUtil.set("light_level", 0)
                HKMmkvUtil.set("shock", false)
                HKMmkvUtil.set("synchro", false)
                HKMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                HKMmkvUtil.set("screen_rotation", false)
                var locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        }
        // Runs after every index, so the row selection always follows the value just stored.
        refreshUI()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setLayoutResId() = R.layout.fragment_save_mode

    private fun refreshUI() {
        // Each row compares mode_type with its own number, so exactly one image is selected when
        // it holds 1 to 4 and none when it holds any other value.
        requireView().findViewById<ImageView>(R.id.image_mode1).isSelected = HKMmkvUtil.getInt("mode_type") == 1
        requireView().findViewById<ImageView>(R.id.image_mode2).isSelected = HKMmkvUtil.getInt("mode_type") == 2
        requireView().findViewById<ImageView>(R.id.image_mode3).isSelected = HKMmkvUtil.getInt("mode_type") == 3
        requireView().findViewById<ImageView>(R.id.image_mode4).isSelected = HKMmkvUtil.getInt("mode_type") == 4
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register in initView; without it the bus would keep a reference to this
        // fragment after its view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HKMessageWrap) {
        // Only the update_mode message is handled, and the mode is read from storage rather than
        // from the event.
        if (event.message.equals("update_mode")) {
            val mode = HKMmkvUtil.getInt("mode_type")
            // Modes 2 to 4 write system settings, so they wait for WRITE_SETTINGS as a tap does.
            if (mode in 2..4) checkAndRequestPermission { refreshData(mode) } else refreshData(mode)
        }
    }

}
