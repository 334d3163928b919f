/*
 * Holds lazily built live-data events for UI commands: finishing, back press, and starting a
 * Fragment, a container Activity or an Intent Activity. The two Void events are built to allow
 * null, since Void has no values. The other events carry a parameter map or an Intent.
 */
package com.galmelix.baselibrary.operate

import android.content.Intent
import com.galmelix.baselibrary.base.callback.livedata.SingleLiveEvent
import com.kunminx.architecture.ui.callback.UnPeekLiveData

class UIControlChange {

    /**
     * Each key string equals its property name; since the properties are var, reassigning one
     * changes it for every reader.
     */
    object ParameterField {
        var CLASS = "CLASS"
        var CANONICAL_NAME = "CANONICAL_NAME"
        var BUNDLE = "BUNDLE"
        var REQUESTCODE = "REQUESTCODE"
    }

    /** 结束当前 Activity */
    val finishEvent: UnPeekLiveData<Void> by lazy { UnPeekLiveData.Builder<Void>().setAllowNullValue(true).create() }

    /** 执行返回事件 */
    val onBackPressedEvent: UnPeekLiveData<Void> by lazy { UnPeekLiveData.Builder<Void>().setAllowNullValue(true).create() }

    /** 启动 Fragment */
    val startFragmentEvent: SingleLiveEvent<Map<String, Any?>> by lazy { SingleLiveEvent() }

    /** 启动 Fragment 请求响应结果 */
    val startFragmentForResultEvent: SingleLiveEvent<Map<String, Any?>> by lazy { SingleLiveEvent() }

    /** 启动容器类型的 Activity */
    val startContainerActivityEvent: SingleLiveEvent<Map<String, Any?>> by lazy { SingleLiveEvent() }

    /** 启动带 Intent 的 Activity */
    val startIntentActivityEvent: SingleLiveEvent<Intent> by lazy { SingleLiveEvent() }

}
