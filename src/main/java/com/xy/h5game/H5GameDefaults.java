/*
 * Holds a single shared constant, the Long value zero.
 */
package com.xy.h5game;

public final class H5GameDefaults {

    public static final Long zero = 0L;

}
