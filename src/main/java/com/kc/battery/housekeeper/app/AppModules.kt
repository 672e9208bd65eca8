/*
 * Sets up Koin dependency wiring. Each get() fills a constructor argument by its type. View models
 * come from Koin's viewModel DSL, tied to Android view model lifecycles. The data source and
 * repositories are single instances shared app-wide.
 */
package com.kc.battery.housekeeper.app

import com.kc.battery.housekeeper.repository.HKFeedbackRepository
import com.kc.battery.housekeeper.repository.HKMainRepository
import com.kc.battery.housekeeper.repository.SplashRepository
import com.kc.battery.housekeeper.repository.datasource.HKRemoteDataSource
import com.kc.battery.housekeeper.vm.HKFeedbackViewModel
import com.kc.battery.housekeeper.vm.HKMainViewModel
import com.kc.battery.housekeeper.vm.HKSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val viewModelModule = module {
    viewModel { HKFeedbackViewModel(get()) }
    viewModel { HKSplashViewModel(get()) }
    viewModel { HKMainViewModel(get()) }
}

private val coreModule = module {
    single { HKRemoteDataSource() }
    single { HKFeedbackRepository(get()) }
    single { SplashRepository(get()) }
    single { HKMainRepository(get()) }
}

/**
 * Exposes both private modules as one list to load together. Koin resolves get() across all loaded
 * modules, so their order here does not matter.
 */
val modules = listOf(viewModelModule, coreModule)
