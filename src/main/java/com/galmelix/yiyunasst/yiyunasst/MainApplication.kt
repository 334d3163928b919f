package com.galmelix.yiyunasst.yiyunasst

import com.galmelix.baselibrary.app_init.AllSdkManager
import com.galmelix.baselibrary.base.IBaseApp
import com.galmelix.boe_screen_cast.BR
import com.galmelix.boe_screen_cast.base.AppUtilsInitManager

/**
 * The app's Application: IBaseApp sets up logging and MMKV, then the SDK initialisers run.
 */
class MainApplication : IBaseApp() {
    override fun onCreate() {
        super.onCreate()
        viewModelId = BR.vm
        AllSdkManager.instance.add(AppUtilsInitManager()).init(this)
    }
}
