/*
 * Open ViewModel for camera casting, adding nothing to BaseCmsViewModel; subclasses extend it.
 */
package com.galmelix.boe_screen_cast.viewmodel.state

import com.galmelix.boe_screen_cast.base.BaseCmsViewModel

open class ActivityCameraCastViewModel : BaseCmsViewModel()
