/*
 * Application-wide ViewModel that inherits all its behaviour from BaseCmsViewModel unchanged.
 */
package com.galmelix.boe_screen_cast.viewmodel.app

import com.galmelix.boe_screen_cast.base.BaseCmsViewModel

class AppViewModel : BaseCmsViewModel()
