/*
 * Serves the license pages' endpoint counts, lists and deletions. Monitoring endpoints come from
 * that product's REST API: its id is looked up by the tag "OpManager", RestAPI calls the named
 * API, and an answer of the wrong shape or carrying errorCode is thrown as a DCAPIException
 * through DcApiErrorHandling. Addon endpoints go to the RmmAddonImpl the caller names, and an
 * unknown name gives a bad-request error. Counting takes the length of the full monitoring list
 * and asks each known addon.
 */
package com.me.rmm.license.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.license.addons.core.RmmAddonImpl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Managed endpoints for the license usage: those of the monitoring product through its REST API,
 * and those of each addon through the addon.
 */
public class EndpointsService {

    public Map updateEndpointsCountDetails() throws Exception {
        Map countMap = new HashMap();
        // Paging 0 and no filters send no query parameters, so the count is the length of the
        // single list the API answers.
        countMap.put("opManagerEndpointsCount", getOPMManagedEndpointsDetails(0, 0, null, null, null, null).size());
        for (String addonName : RmmAddonImpl.ADDON_NAMES) {
            // Every name in ADDON_NAMES is served by getAddon, so the addon here is not null; each
            // count goes under its own name, e.g. "ncmAddon".
            countMap.put(addonName, RmmAddonImpl.getAddon(addonName).getManagedEndpointsCount());
        }
        return countMap;
    }

    /**
     * Paging 0 and empty values are not sent.
     */
    public List getOPMManagedEndpointsDetails(int pageNo, int pageSize, String endpointTypeID, String customerID, String endpointDisplayName, String sortOrder) throws Exception {
        Properties params = new Properties();
        if (pageNo != 0) {
            params.put("pageNo", pageNo);
        }
        if (pageSize != 0) {
            params.put("pageSize", pageSize);
        }
        String[] names = { "endpointTypeID", "customerID", "endpointDisplayName", "sortOrder" };
        String[] values = { endpointTypeID, customerID, endpointDisplayName, sortOrder };
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                // Encoded here because RestAPI.escape leaves '%' and reserved characters such as
                // '&' and '=' as given; e.g. "a&b c" goes out as "a%26b+c".
                params.put(names[i], URLEncoder.encode(values[i], StandardCharsets.UTF_8));
            }
        }
        Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        Object response = new RestAPI().execute(productId, "GET_MANAGED_ENDPOINTS", params, new Properties());
        // Only a JSON array is a list; throwAPIException throws on every path, so the cast below
        // only ever sees a JSONArray.
        if (!(response instanceof JSONArray)) {
            DcApiErrorHandling.throwAPIException(response);
        }
        // Nested JSON objects and arrays become maps and lists.
        return ((JSONArray) response).toList();
    }

    public List getAddonManagedEndpointsDetails(String addonName, int pageNo, int pageSize, String templateName, String sortOrder, String modelName, String deviceName) throws Exception {
        Map params = new HashMap();
        // Unlike the monitoring call, every value goes to the addon as given, 0 and null included;
        // the addon decides what they mean.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("templateName", templateName);
        params.put("sortOrder", sortOrder);
        params.put("modelName", modelName);
        params.put("deviceName", deviceName);
        return getAddon(addonName).getManagedEndpointsDetails(params);
    }

    /**
     * Deletes the body's "endpoints" (each with "endpointID"), or all the others with
     * inverseDelete, forwarding the flags the controller put into the map.
     */
    public Map deleteManagedEndpointsDetails(Boolean inverseDelete, Map deleteMap) throws Exception {
        JSONArray endpointIDs = new JSONArray();
        // Only the ids go to the monitoring product; the other keys of each endpoint map are
        // dropped.
        for (Map endpoint : getEndpoints(deleteMap)) {
            endpointIDs.put(endpoint.get("endpointID"));
        }
        Properties params = new Properties();
        // RestAPI with jsonBody true puts each value into a JSONObject, so the ids go out as a
        // nested JSON array, not as text.
        params.put("endpointIDs", endpointIDs);
        params.put("inverseDelete", inverseDelete);
        for (String flag : new String[] { "isDeleteAll", "deleteMgmtEndpoints", "deleteMonitoringEndpoints" }) {
            // Copied from the map the controller filled, under the same names.
            params.put(flag, deleteMap.get(flag));
        }
        Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        Long apiId = RestAPIUtil.getAPIId(productId, "DELETE_MANAGED_ENDPOINTS");
        // Sent as a JSON body, with the Content-Type and Accept headers from the API's own row.
        Object response = new RestAPI().execute(productId, apiId, params, RestAPIUtil.getAPIHeaders(apiId), true);
        // An object carrying errorCode is a failure even though it parses as JSON; since
        // throwAPIException always throws, toMap runs only on a success object.
        if (!(response instanceof JSONObject) || ((JSONObject) response).has("errorCode")) {
            DcApiErrorHandling.throwAPIException(response);
        }
        return ((JSONObject) response).toMap();
    }

    public Map deleteAddonManagedEndpoints(String addonName, Boolean inverseDelete, Map deleteMap) throws Exception {
        // Addons get the endpoint maps whole, not only their ids.
        return getAddon(addonName).deleteManagedEndpoints(inverseDelete, getEndpoints(deleteMap));
    }

    /**
     * A mutable copy of the body's endpoint list, empty when the body has none.
     */
    private List<Map> getEndpoints(Map deleteMap) {
        Object endpoints = deleteMap.get("endpoints");
        // Copied so the addon may change the list without touching the caller's map; a value that
        // is not a List fails the cast.
        return endpoints == null ? new ArrayList<>() : new ArrayList<>((List<Map>) endpoints);
    }

    private RmmAddonImpl getAddon(String addonName) throws DCAPIException {
        RmmAddonImpl addon = RmmAddonImpl.getAddon(addonName);
        if (addon == null) {
            // Reported as a bad request with the INSUFFICIENT_DATA code.
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "No addon named " + addonName);
        }
        return addon;
    }
}
