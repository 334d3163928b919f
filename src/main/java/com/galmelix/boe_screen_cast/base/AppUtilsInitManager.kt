/*
 * Hands the Application to the utilcode library's Utils setup through the SDK init interface;
 * unInit does nothing.
 */
package com.galmelix.boe_screen_cast.base

import android.app.Application

import com.blankj.utilcode.util.Utils
import com.galmelix.baselibrary.app_init.interfaces.ISdkInitInterface

class AppUtilsInitManager : ISdkInitInterface {
    override fun init(baseApp: Application) {
        Utils.init(baseApp)
    }

    override fun unInit() {
    }
}
