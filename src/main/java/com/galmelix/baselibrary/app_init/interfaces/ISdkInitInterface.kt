/*
 * Contract each SDK wrapper implements so it can be set up and torn down.
 */
package com.galmelix.baselibrary.app_init.interfaces

import android.app.Application

interface ISdkInitInterface {
    fun init(baseApp: Application)

    fun unInit()
}
