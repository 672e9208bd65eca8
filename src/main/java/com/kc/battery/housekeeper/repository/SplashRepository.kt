/*
 * Keeps a remote data source reference and declares no methods.
 */
package com.kc.battery.housekeeper.repository

import com.kc.battery.housekeeper.repository.datasource.HKRemoteDataSource

class SplashRepository(private val remoteDataSource: HKRemoteDataSource) {

}
