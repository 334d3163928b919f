/*
 * Open ViewModel holding the observable device name shown on the main cast screen.
 */
package com.galmelix.boe_screen_cast.viewmodel.state

import com.galmelix.baselibrary.base.callback.livedata.StringLiveData
import com.galmelix.boe_screen_cast.base.BaseCmsViewModel

/**
 * 可以观察状态和数据变化的 ViewModel
 */
open class ActivityMainCastViewModel : BaseCmsViewModel() {
    /**
     * Starts at 未知设备 ("unknown device"); as a var, the LiveData object itself can be replaced.
     */
    var showDeviceName: StringLiveData = StringLiveData("未知设备")
}
