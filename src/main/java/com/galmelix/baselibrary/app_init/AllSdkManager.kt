/*
 * Holds a process-wide registry of SDK initialisers. init first runs those registered with add, in
 * order, on the calling thread, then hands those registered with addAsync to one IO-thread task
 * whose Disposable is pooled under TAG; unInit tears both groups down, empties them and drops that
 * pool entry.
 */
package com.galmelix.baselibrary.app_init

import android.app.Application

import com.galmelix.baselibrary.app_init.interfaces.ISdkInitInterface
import com.kyle.rxutil2.rxjava.DisposablePool
import com.kyle.rxutil2.rxjava.RxJavaUtils
import com.kyle.rxutil2.rxjava.task.RxIOTask

import io.reactivex.disposables.Disposable

class AllSdkManager private constructor() {
    lateinit var mSdkList: ArrayList<ISdkInitInterface>
    lateinit var mAsyncSdkList: ArrayList<ISdkInitInterface>

    companion object {
        private const val TAG = "AllSdkManager"
        // Built on first access under a lock, so every caller shares the same two lists.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AllSdkManager()
        }
    }

    init {
        mSdkList = ArrayList()
        mAsyncSdkList = ArrayList()
    }

    /**
     * The list keeps duplicates, so an object added twice has init called twice; returning this
     * lets registrations chain.
     */
    fun add(sdkInit: ISdkInitInterface): AllSdkManager {
        mSdkList.add(sdkInit)
        return this
    }

    fun addAsync(sdkInit: ISdkInitInterface): AllSdkManager {
        mAsyncSdkList.add(sdkInit)
        return this
    }

    fun init(baseApp: Application) {
        mSdkList.forEach { it.init(baseApp) }
        // SDKs registered with addAsync are initialised on the IO thread
        val disposable: Disposable = RxJavaUtils.doInIOThread(object : RxIOTask<Any>("") {
            override fun doInIOThread(t: Any?): Void? {
                mAsyncSdkList.forEach { it.init(baseApp) }
                return null
            }
        })
        DisposablePool.get().add(TAG, disposable)
    }

    fun unInit() {
        mSdkList.forEach { it.unInit() }
        mAsyncSdkList.forEach { it.unInit() }
        mSdkList.clear()
        mAsyncSdkList.clear()
        DisposablePool.get().remove(TAG)
    }

}
