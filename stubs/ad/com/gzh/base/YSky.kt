/*
 * Stand-in for the ad SDK, which is not rebuilt here: it never shows an ad, and decode
 * decodes nothing.
 */
package com.gzh.base

object YSky {
    const val XT_NATIVE = "XT_NATIVE"

    fun getYIsShow(): Boolean = false

    fun isYTagApp(): Boolean = false

    fun decode(value: String): String = value

    fun findXBeanByPositionId(positionId: String): String = positionId
}
