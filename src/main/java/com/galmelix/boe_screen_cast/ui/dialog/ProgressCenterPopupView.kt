/*
 * Shows a centered XPopup dialog whose content is inflated from the xpopup_progress layout;
 * onCreate adds nothing beyond the base setup.
 */
package com.galmelix.boe_screen_cast.ui.dialog

import android.content.Context

import com.galmelix.boe_screen_cast.R
import com.lxj.xpopup.core.CenterPopupView

class ProgressCenterPopupView(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.xpopup_progress
    }
    override fun onCreate() {
        super.onCreate()
    }
}
