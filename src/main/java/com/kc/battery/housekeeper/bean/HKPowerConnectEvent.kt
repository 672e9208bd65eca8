/*
 * Carries one flag, isConnected, telling whether power is connected.
 */
package com.kc.battery.housekeeper.bean

class HKPowerConnectEvent(val isConnected: Boolean)
