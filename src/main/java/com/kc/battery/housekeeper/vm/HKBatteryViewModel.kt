/*
 * Registers one receiver with the application as soon as the model is built, for battery-changed
 * and power connect/disconnect broadcasts, and unregisters it in onCleared. A battery change
 * becomes a percentage-and-temperature event in one LiveData and also updates the shared HKConfig
 * temperature. Plugging in or out becomes a connected flag in a second LiveData. Battery-changed
 * is sticky, so registering delivers the last known state at once.
 */
package com.kc.battery.housekeeper.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.kc.battery.housekeeper.bean.HKBatteryChangeEvent
import com.kc.battery.housekeeper.bean.HKPowerConnectEvent
import com.kc.battery.housekeeper.config.HKConfig

/**
 * Follows the system's battery broadcasts while the screen that owns it lives.
 */
class HKBatteryViewModel(application: Application) : AndroidViewModel(application) {

    private val changeData = MutableLiveData<HKBatteryChangeEvent>()
    private val connectData = MutableLiveData<HKPowerConnectEvent>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    // A missing scale counts as 100, so a level that is already a percentage
                    // passes through unchanged.
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                    // The extra is in tenths of a degree.
                    val tem = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
                    // Stored before the event is posted, so observers reacting to the event read
                    // the same temperature from HKConfig.
                    HKConfig.getInstance().temperature = tem
                    // Integer division scales the level to a percentage: level 76 of scale 100
                    // gives 76, and level 3 of scale 7 gives 42. The temperature travels as the
                    // text of its Double, so 352 tenths gives "35.2".
                    changeData.value = HKBatteryChangeEvent(level * 100 / scale, tem.toString())
                }
                Intent.ACTION_POWER_CONNECTED -> connectData.value = HKPowerConnectEvent(true)
                Intent.ACTION_POWER_DISCONNECTED -> connectData.value = HKPowerConnectEvent(false)
            }
        }
    }

    init {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        // The application, not an activity, holds the registration, so it outlives any single
        // screen until onCleared removes it.
        application.registerReceiver(receiver, filter)
    }

    fun batteryData(): LiveData<HKBatteryChangeEvent> = changeData

    /**
     * Returns the same LiveData as batteryData, so observers of either see the same events.
     */
    fun changeLiveData(): LiveData<HKBatteryChangeEvent> = changeData

    fun connectLiveData(): LiveData<HKPowerConnectEvent> = connectData

    /**
     * Pairs with the registration in init; without it the application would keep delivering
     * broadcasts to a cleared model.
     */
    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
