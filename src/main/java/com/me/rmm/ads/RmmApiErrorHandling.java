package com.me.rmm.ads;

import org.json.JSONObject;

/**
 * Classifies a response of an integrated product's REST API.
 */
public class RmmApiErrorHandling {

    /**
     * null for no response; "Failed" for a JSON error answer (one with errorCode) or a non-empty
     * answer that is not JSON (such as "ConnectionTimedOut"); otherwise "Success".
     */
    public static String apiResponseCheck(Long productId, Object response) {
        if (response == null) {
            return null;
        }
        if (response instanceof JSONObject) {
            return ((JSONObject) response).has("errorCode") ? "Failed" : "Success";
        }
        if (response instanceof String && !((String) response).isEmpty()) {
            return "Failed";
        }
        return "Success";
    }
}
