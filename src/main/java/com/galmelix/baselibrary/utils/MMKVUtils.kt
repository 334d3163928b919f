package com.galmelix.baselibrary.utils

import com.tencent.mmkv.MMKV

class MMKVUtils private constructor(spName: String) {
    private var mmkv: MMKV? = null

    init {
        try {
            // If opening the store throws, mmkv stays null; every write then does nothing and
            // every getter returns null instead of its default.
            mmkv = MMKV.mmkvWithID(spName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun put(key: String?, value: String?) {
        mmkv?.encode(key, value)
    }

    /**
     * Same write as put, but returns whether encoding succeeded, or null when no store is open.
     */
    fun commit(key: String?, value: String?): Boolean? {
        return mmkv?.encode(key, value)
    }

    fun getString(key: String?): String? {
        return getString(key, "")
    }

    fun getString(key: String?, defaultValue: String?): String? {
        return mmkv?.decodeString(key, defaultValue)
    }

    fun put(key: String?, value: Int) {
        mmkv?.encode(key, value)
    }

    fun commit(key: String?, value: Int): Boolean? {
        return mmkv?.encode(key, value)
    }

    fun getInt(key: String?): Int? {
        // A stored -1 cannot be told apart from a missing key here; use contains() when that
        // matters.
        return getInt(key, -1)
    }

    /**
     * @param key          The key of the value.
     * @param defaultValue The default value.
     * @return the int value if the key exists or the default value if the key doesn't exist
     */
    fun getInt(key: String?, defaultValue: Int): Int? {
        return mmkv?.getInt(key, defaultValue)
    }

    /**
     * Put the long value in `sp`.
     *
     * @param key   The key of the value.
     * @param value The value of the sp.
     */
    fun put(key: String?, value: Long) {
        mmkv?.encode(key, value)
    }

    fun commit(key: String?, value: Long): Boolean? {
        return mmkv?.encode(key, value)
    }

    fun getLong(key: String?): Long? {
        return getLong(key, -1L)
    }

    /**
     * @param key          The key of the value.
     * @param defaultValue The default value.
     * @return the long value if the key exists or the default value if the key doesn't exist
     */
    fun getLong(key: String?, defaultValue: Long): Long? {
        return mmkv?.decodeLong(key, defaultValue)
    }

    /**
     * Put the float value in `sp`.
     *
     * @param key   The key of the value.
     * @param value The value of the sp.
     */
    fun put(key: String?, value: Float) {
        mmkv?.encode(key, value)
    }

    fun commit(key: String?, value: Float): Boolean? {
        return mmkv?.encode(key, value)
    }

    fun getFloat(key: String?): Float? {
        return getFloat(key, -1f)
    }

    /**
     * @param key          The key of the value.
     * @param defaultValue The default value.
     * @return the float value if the key exists or the default value if the key doesn't exist
     */
    fun getFloat(key: String?, defaultValue: Float): Float? {
        return mmkv?.decodeFloat(key, defaultValue)
    }

    /**
     * Put the boolean value in `sp`.
     *
     * @param key   The key of the value.
     * @param value The value of the sp.
     */
    fun put(key: String?, value: Boolean) {
        mmkv?.encode(key, value)
    }

    fun commit(key: String?, value: Boolean): Boolean? {
        return mmkv?.encode(key, value)
    }

    fun getBoolean(key: String?): Boolean? {
        // Defaults to true, unlike the -1 defaults of the numeric getters.
        return getBoolean(key, true)
    }

    /**
     * @param key          The key of the value.
     * @param defaultValue The default value.
     * @return the boolean value if the key exists or the default value if the key doesn't exist
     */
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean? {
        return mmkv?.decodeBool(key, defaultValue)
    }

    fun put(key: String?, values: Set<String>?) {
        mmkv?.encode(key, values)
    }

    fun commit(key: String?, values: Set<String>?): Boolean? {
        // Unlike the other commits, this one writes through the SharedPreferences editor and
        // returns that commit's result.
        return mmkv?.edit()?.putStringSet(key, values)?.commit()
    }

    fun getStringSet(key: String?): Set<String>? {
        // A missing key yields an empty set, not null, as long as the store is open.
        return getStringSet(key, emptySet())
    }

    /**
     * @param key          The key of the value.
     * @param defaultValue The default value.
     * @return the string set if the key exists or the default value if the key doesn't exist
     */
    fun getStringSet(key: String?, defaultValue: Set<String>?): Set<String>? {
        return mmkv?.getStringSet(key, defaultValue)
    }

    val all: Map<String, *>?
        /**
         * @return all of the sp items
         */
        get() = mmkv?.all


    /**
     * @param key The key of the value.
     * @return `true`: yes<br></br>`false`: no
     */
    fun contains(key: String?): Boolean? {
        return mmkv?.contains(key)
    }

    /**
     * @param key The key of the value.
     */
    fun remove(key: String?) {
        mmkv?.remove(key)
    }

    fun clear() {
        // Removes every key in this named store only; stores with other names are untouched.
        mmkv?.clearAll()
    }

    companion object {
        /**
         * Holds one instance per store name, so later calls with the same name reuse it.
         */
        private val instances: MutableMap<String, MMKVUtils> = HashMap()
        val instance: MMKVUtils get() = getInstance("")
        fun getInstance(spName: String): MMKVUtils {
            var storeName = spName
            // Null, empty or whitespace-only names all map to the shared "mmkvUtils" store, which
            // is also what instance returns.
            if (storeName.isSpace())
                storeName = "mmkvUtils"
            var mmkvUtils: MMKVUtils? = instances[storeName]
            if (mmkvUtils == null) {
                mmkvUtils = MMKVUtils(storeName)
                instances.put(storeName, mmkvUtils)
            }
            return mmkvUtils
        }

        /**
         * 判断字符串是否为 null 或全为空白字符
         *
         * @return `true`: null 或全空白字符<br></br>`false`: 不为 null 且不全空白字符
         */
        private fun String?.isSpace(): Boolean {
            if (this == null) {
                return true
            }
            var i = 0
            val len = this.length
            while (i < len) {
                if (!Character.isWhitespace(this[i])) {
                    return false
                }
                ++i
            }
            return true
        }
    }
}
