package com.galmelix.boe_screen_cast.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The casting module's settings, all in one SharedPreferences file.
 */
class SharedPreUtils private constructor(context: Context) {
    private val sp: SharedPreferences =
        context.getSharedPreferences("boe_screen_cast", Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean) = sp.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int) = sp.getInt(key, defValue)

    companion object {
        // The context keeps each file's SharedPreferences, so a new wrapper per call is cheap and
        // always reads the current application's file.
        fun getInstance(context: Context) = SharedPreUtils(context.applicationContext)
    }
}
