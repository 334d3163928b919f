package com.galmelix.baselibrary.app_init

import android.app.Application

import com.galmelix.baselibrary.app_init.interfaces.ISdkInitInterface
import com.kyle.rxutil2.rxjava.DisposablePool
import com.kyle.rxutil2.rxjava.RxJavaUtils
import com.kyle.rxutil2.rxjava.task.RxIOTask

import io.reactivex.disposables.Disposable

class AllSdkManager private constructor() {
    lateinit var mSdkMap: java.util.ArrayList<ISdkInitInterface>
    lateinit var mAsyncSdkMap: java.util.ArrayList<ISdkInitInterface>

    companion object {
        private const val TAG = "AllSdkManager"
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AllSdkManager()
        }
    }

    init {
        mSdkMap = ArrayList()
        mAsyncSdkMap = ArrayList()
    }

    fun add(sdkInit: ISdkInitInterface): AllSdkManager {
        mSdkMap.add(sdkInit)
        return this
    }

    fun addAsync(sdkInit: ISdkInitInterface): AllSdkManager {
        mAsyncSdkMap.add(sdkInit)
        return this
    }

    fun init(baseApp: Application) {
        // Synchronous SDKs run on the caller's thread, in registration order, before the async
        // batch is scheduled.
        mSdkMap.forEach { it.init(baseApp) }
        // SDKs registered with addAsync are initialised on the IO thread
        val disposable: Disposable = RxJavaUtils.doInIOThread(object : RxIOTask<Any>("") {
            override fun doInIOThread(t: Any?): Void? {
                mAsyncSdkMap.forEach { it.init(baseApp) }
                return null
            }
        })
        // Kept under TAG so unInit can remove it from the pool.
        DisposablePool.get().add(TAG, disposable)
    }

    fun unInit() {
        // Async SDKs get unInit even if their IO-thread init has not run yet.
        mSdkMap.forEach { it.unInit() }
        mAsyncSdkMap.forEach { it.unInit() }
        // After clearing, a later init starts nothing until SDKs are added again.
        mSdkMap.clear()
        mAsyncSdkMap.clear()
        DisposablePool.get().remove(TAG)
    }

}
