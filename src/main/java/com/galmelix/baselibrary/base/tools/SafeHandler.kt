package com.galmelix.baselibrary.base.tools

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * Main-thread handler that holds its container weakly, so a pending message does not keep a
 * finished screen alive; messages arriving after the container is gone are dropped.
 */
class SafeHandler<T : SafeHandler.HandlerContainer>(container: T) : Handler(Looper.getMainLooper()) {

    interface HandlerContainer {
        fun handleMessage(message: Message)
    }

    private val mContainer = WeakReference(container)

    override fun handleMessage(msg: Message) {
        mContainer.get()?.handleMessage(msg)
    }
}
