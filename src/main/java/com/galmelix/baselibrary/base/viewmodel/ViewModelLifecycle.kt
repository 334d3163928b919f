/*
 * Marker letting a ViewModel receive owner lifecycle callbacks as a DefaultLifecycleObserver.
 */
package com.galmelix.baselibrary.base.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver

interface ViewModelLifecycle : DefaultLifecycleObserver {

}
