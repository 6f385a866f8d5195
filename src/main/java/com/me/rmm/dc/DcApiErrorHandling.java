/*
 * Turns a failed answer of the parent product's REST API into a DCAPIException, and throws for any
 * input.
 */
package com.me.rmm.dc;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Raises a failed response of the parent product's REST API as a DCAPIException.
 */
public class DcApiErrorHandling {

    public static void throwAPIException(Object response) throws DCAPIException {
        if (response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            if (json.has("errorCode") && json.has("errorMsg")) {
                // Needs both keys; the product's own code and message are kept, under a
                // bad-request status.
                throw new DCAPIException(Response.Status.BAD_REQUEST, String.valueOf(json.get("errorCode")), String.valueOf(json.get("errorMsg")));
            }
        }
        if ("ConnectionTimedOut".equals(response)) {
            // The marker RestAPI gives when a call times out.
            throw new DCAPIException(Response.Status.GATEWAY_TIMEOUT, DCAPIErrorCodes.CONNECTION_FAILURE, "Connection to the product timed out");
        }
        // Anything else ends here: null, HTTP status text, or a JSON object with only one of the
        // two keys.
        throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "dc.rest.api_internal_error", new String[0]);
    }
}
