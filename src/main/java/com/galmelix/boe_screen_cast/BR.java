package com.galmelix.boe_screen_cast;

/**
 * Generated-glue stand-in: the binding variable ids of this module's layouts.
 */
public class BR {
    public static final int _all = 0;

    public static final int vm = 1;
}
