/*
 * Forwards feedback submissions to the remote data source without caching or reshaping them.
 */
package com.kc.battery.housekeeper.repository

import com.kc.battery.housekeeper.bean.HKFeedbackBean
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.repository.datasource.HKRemoteDataSource

class HKFeedbackRepository(private val remoteDataSource: HKRemoteDataSource) {

    /**
     * Suspends until the remote call finishes, then returns its result unchanged.
     */
    suspend fun feedback(bean: HKFeedbackBean): HKResultData<String> =
        remoteDataSource.feedback(bean)
}
