// Stand-in for the host's REST API error codes (only the ones this code uses).
package com.me.dc.common.api.response;

public class DCAPIErrorCodes {

    public static final String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
    public static final String CONNECTION_FAILURE = "CONNECTION_FAILURE";
    public static final String INSUFFICIENT_DATA = "INSUFFICIENT_DATA";
}
