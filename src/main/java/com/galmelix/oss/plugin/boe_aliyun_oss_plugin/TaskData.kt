/*
 * Pairs an upload uuid with its resumable-upload async task in one mutable record.
 */
package com.galmelix.oss.plugin.boe_aliyun_oss_plugin

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ResumableUploadResult

class TaskData(
        var uuid:String?,
        var task: OSSAsyncTask<ResumableUploadResult>
)
