/*
 * Base Application that publishes itself through the static instance and serves as the app-wide
 * ViewModelStoreOwner. onCreate sets instance and the store, then configures logging and MMKV;
 * getAppViewModelProvider pairs that store with a cached AndroidViewModelFactory, so ViewModels
 * obtained from it outlive single screens.
 */
package com.galmelix.baselibrary.base

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import com.galmelix.baselibrary.utils.LogConfiguration
import com.tencent.mmkv.MMKV

import org.apache.log4j.Logger

abstract class IBaseApp : Application(), ViewModelStoreOwner {
    companion object {
        var token = ""

        @SuppressLint("StaticFieldLeak")
        lateinit var instance: IBaseApp

        var viewModelId = 0
    }

    protected val mLogger: Logger by lazy { Logger.getLogger(this.javaClass.name) }

    private lateinit var mAppViewModelStore: ViewModelStore

    private var mFactory: ViewModelProvider.Factory? = null

    /**
     * instance and mAppViewModelStore are lateinit, so reading them before this runs throws.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        mAppViewModelStore = ViewModelStore()
        LogConfiguration.obtainDefault(LogConfiguration.DEFAULT_LOG_PATH).configure()
        val d = MMKV.initialize(this)
        mLogger.debug("mmkv = $d")
    }


    fun getAppViewModelProvider(): ViewModelProvider {
        return ViewModelProvider(this, getAppFactory())
    }

    /**
     * Created on the first request and reused by every later provider.
     */
    private fun getAppFactory(): ViewModelProvider.Factory {
        if (mFactory == null) {
            mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return mFactory!!
    }

    override fun getViewModelStore(): ViewModelStore {
        return mAppViewModelStore
    }

}
