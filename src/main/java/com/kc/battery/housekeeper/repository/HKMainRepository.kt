package com.kc.battery.housekeeper.repository

import com.kc.battery.housekeeper.bean.HKUpdateBean
import com.kc.battery.housekeeper.bean.HKUpdateRequest
import com.kc.battery.housekeeper.bean.base.HKResultData
import com.kc.battery.housekeeper.repository.datasource.HKRemoteDataSource

class HKMainRepository(private val mainDatasource: HKRemoteDataSource) {

    /**
     * Calls the data source's getUpdateStatus and returns its HKResultData directly,
     * without caching.
     */
    suspend fun getUpdate(request: HKUpdateRequest): HKResultData<HKUpdateBean> =
        mainDatasource.getUpdateStatus(request)
}
