package com.galmelix.baselibrary.base.callback.livedata

import androidx.lifecycle.MutableLiveData

/**
 * LiveData of a String, starting with the given value.
 */
class StringLiveData(value: String) : MutableLiveData<String>(value)
