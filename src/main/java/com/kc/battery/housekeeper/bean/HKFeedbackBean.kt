/*
 * Feedback form text and contact, sent as the body of getFeedResult.
 */
package com.kc.battery.housekeeper.bean

class HKFeedbackBean(val content: String, val contact: String)
