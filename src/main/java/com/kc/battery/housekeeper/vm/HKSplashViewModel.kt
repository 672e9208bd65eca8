/*
 * A view model that holds a SplashRepository and adds nothing else to BaseViewModel.
 */
package com.kc.battery.housekeeper.vm

import com.kc.battery.housekeeper.repository.SplashRepository
import com.kc.battery.housekeeper.vm.base.BaseViewModel

class HKSplashViewModel(private val splashRepository: SplashRepository) : BaseViewModel()
