package com.me.rmm.common.api.v1.response;

/**
 * Error codes of this product's own REST API errors.
 */
public class RMMErrorCodes {

    public static final String RO_CUST_ID_ERROR = "RMM100001";
    public static final String RO_NAME_ERROR = "RMM100002";
}
