/*
 * Integer result codes: 1 means success, and negative values mark unknown, I/O and parameter
 * errors.
 */
package com.fenvalio.maps.status;

public class MapStatusCode {
    public static final int CODE_OK = 1;
    public static final int CODE_ERROR_UNKNOWN = -10;
    public static final int CODE_ERROR_IO = -2;
    public static final int CODE_ERROR_PARAM = -3;
}
