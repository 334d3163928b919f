/*
 * An open view model that adds nothing to BaseViewModel, so other view models can extend it.
 */
package com.galmelix.boe_screen_cast.base

import com.galmelix.baselibrary.base.viewmodel.BaseViewModel

open class BaseCmsViewModel : BaseViewModel()
