/*
 * String constants grouped in nested objects; each value is the same as the constant's own name.
 */
package com.galmelix.boe_screen_cast.constants

object BoeConstants {
    const val SCREEN_TAG = "SCREEN_TAG"
    object SP {
        const val BITERATE = "BITERATE"
    }

    object GOTO {
        const val SCREEN_NEED_OPEN = "SCREEN_NEED_OPEN"
    }
}
