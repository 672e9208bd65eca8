package com.kc.battery.housekeeper.bean

/**
 * percent is the charge level (0-100); batteryTem the battery temperature in degrees.
 */
class HKBatteryChangeEvent(val percent: Int, val batteryTem: String?)
