/*
 * Checks that MMKVUtils stores each value type by key, that getInstance returns one object per
 * name with a blank name giving the default instance, and that remove, clear and commit act on one
 * named store only.
 */
package com.galmelix.baselibrary.utils

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MMKVUtilsTest {
    private fun all(u: MMKVUtils) = listOf(u.getString("s"), u.getInt("i"), u.getLong("l"), u.getFloat("f"), u.getBoolean("b"), u.getStringSet("set"))

    @Test
    fun storesKeepEachTypeByNameWithDefaultsForMissingKeys() {
        val u = MMKVUtils.getInstance(" ")
        val o = MMKVUtils.getInstance("o")
        assertSame(u, MMKVUtils.instance); assertSame(o, MMKVUtils.getInstance("o"))
        u.clear(); o.clear()
        u.put("s", "v"); u.put("i", 3); u.put("l", 4L); u.put("f", 1.5f); u.put("b", false); u.put("set", setOf("a"))
        assertEquals(listOf("v", 3, 4L, 1.5f, false, setOf("a")), all(u))
        // An empty store returns these defaults: "", -1, -1L, -1f, true and an empty set.
        assertEquals(listOf("", -1, -1L, -1f, true, emptySet<String>()), all(o))
        assertEquals(true, o.commit("x", setOf("q")))
        assertEquals(setOf("q"), o.getStringSet("x"))
        u.remove("s")
        // Five of the six keys remain after removing "s".
        assertEquals(false, u.contains("s")); assertEquals(5, u.all!!.size)
        u.clear()
        // Clearing u leaves o's keys in place.
        assertEquals(0, u.all!!.size); assertEquals(true, o.contains("x"))
    }
}
