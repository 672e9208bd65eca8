/*
 * Body of the config request; each field stays null until set.
 */
package com.kc.battery.housekeeper.bean

class HKUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
