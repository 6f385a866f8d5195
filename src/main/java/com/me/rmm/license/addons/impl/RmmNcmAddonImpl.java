/*
 * Supplies the NCM add-on's license and endpoint hooks on top of RmmAddonImpl. Purchased counts
 * come either from the NCM component properties in the OpManager license file or, for type "R",
 * from a REST call to the OpManager connector. Listing and deleting endpoints both call REST APIs
 * looked up under the OpManager product id. Listing turns the caller's options into URL-encoded
 * filter parameters and flattens each returned row into a map. Deleting sends the collected
 * endpointID values. Inverse delete reuses the listing method and rewrites the caller's list in
 * place before those IDs are collected.
 */
package com.me.rmm.license.addons.impl;

import com.adventnet.tools.prevalent.Details;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.license.addons.core.RmmAddonImpl;
import com.me.rmm.license.core.RMMLicenseProvider;
import com.me.rmm.license.core.RMMManagedEndpoints;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NCM add-on hooks that the add-on core calls; the class keeps no per-instance state, and every
 * REST call builds its own RestAPI.
 */
public class RmmNcmAddonImpl extends RmmAddonImpl {
    
    public static final String NCM_COMPONENT = "NCM";
    public static final String NCM_DETAILS_URL = "ncmAddonDetailsUrl";
    /**
     * Evaluated once when the class initialises, so the base URL read from ProductUrlLoader is
     * fixed from then on.
     */
    public static final String NCM_DOC_LINK = ProductUrlLoader.getInstance().getValue("dcUrl") + "/network-configuration-management.html";

    @Override
    public int getPurchasedEndpointsCount(Map<String, Details> componentLicenseFileDetails) throws Exception {
       
        // If the map has no "OpManager" entry, this is null and the next call throws
        // NullPointerException, which is logged and rethrown below.
        Details opmLicenseFileDetails = componentLicenseFileDetails.get("OpManager");
        String propertyKey = "NumberOfDevices";

        int purchasedEndpointsCount = 0;

        try {
            Properties ncmProps = opmLicenseFileDetails.getComponentProperties(NCM_COMPONENT);
            
            // A license file without an NCM component is counted as the free edition, currently 0
            // endpoints.
            if(ncmProps == null) {
                purchasedEndpointsCount = getFreeEditionEndpointsCount();
            }
            else {
                purchasedEndpointsCount = parseCountToInt(ncmProps.getProperty(propertyKey));
            }
        } 
        catch(Exception e) {
            // Logged and rethrown unchanged, so callers never receive a default count after a
            // failure.
            licenseLogger.log(Level.SEVERE, "RMMLicense : Exception in gettingPurchasedEndpoint for " + NCM_COMPONENT, e);
            throw e;
        }

        return purchasedEndpointsCount;
    }

    @Override
    public int getPurchasedEndpointsCount() throws Exception {
        
        int purchasedEndpointsCount = 0;
        try{
            String licenseType = RMMLicenseProvider.getGeneralLicenseAPI().getLicenseType();
            // "T" yields -1, "F" the free count and "R" a live REST lookup; a null or any other
            // type leaves the count at 0.
            if(licenseType != null) {
                if (licenseType.equalsIgnoreCase("T")) {
                    purchasedEndpointsCount = -1;
                } 
                else if (licenseType.equalsIgnoreCase("F")) {
                    purchasedEndpointsCount = getFreeEditionEndpointsCount();
                } 
                else if (licenseType.equalsIgnoreCase("R")) {
                    Long opmProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
                    RestAPI restAPI = new RestAPI();

                    // A response that is not a JSONObject fails the cast, and a missing
                    // NCMLicensedDeviceCount key makes getString throw; both reach the catch
                    // below.
                    Object response = restAPI.execute(opmProductID, "GET_LICENSE_DETAILS", new Properties(), new Properties());
                    JSONObject responseJSON = (JSONObject) response;

                    String ncmPurchasedCountStr = responseJSON.getString("NCMLicensedDeviceCount");
                    purchasedEndpointsCount = parseCountToInt(ncmPurchasedCountStr);
                }
            }
            return purchasedEndpointsCount;
        } 
        catch (Exception e) {
            logger.log(Level.SEVERE, "RMMLicense : Exception in gettingPurchasedEndpoint for " + NCM_COMPONENT, e);
            throw e;
        }
    }

    @Override
    public int getFreeEditionEndpointsCount() {
        return 0; //Free edition count
    }

    @Override
    public int getManagedEndpointsCount() {
        // The add-on total is converted through its string form, so a null total throws
        // NullPointerException and a non-numeric one throws NumberFormatException.
        return Integer.parseInt(RMMManagedEndpoints.getInstance().getTotalAddonEndpoints("ncmAddon").toString());
    }

    @Override
    public List getManagedEndpointsDetails(Map params) throws Exception {

        List responseList = new ArrayList();
        try {
            //get OPM connector productId
            String productTag = "OpManager";
            Long productId = AdsCommonUtilExtn.getProductIdByTagName(productTag);

            Properties reqParams = new Properties();
            // Every option is optional; performInverseOperation passes an empty map, leaving all
            // of them null. A value of the wrong type fails the cast.
            Integer pageNo = (Integer) params.get("pageNo");
            Integer pageSize = (Integer) params.get("pageSize");
            String templateName = (String) params.get("templateName");
            String sortOrder = (String) params.get("sortOrder");
            String modelName = (String) params.get("modelName");
            String deviceName = (String) params.get("deviceName");

            //creating advance filter query
            String advancedFilters = "\"ManagedStateHolder__MANAGED\":[true]"; // Global filter 
            // With modelName C2960 the fragment becomes
            // "ManagedStateHolder__MANAGED":[true],"NCMResource__MODEL":["C2960"].
            // JSONObject.quote adds the quotes and escapes any inside the name.
            if(modelName != null && !modelName.isEmpty()) {
                advancedFilters += ",\"NCMResource__MODEL\":[" + JSONObject.quote(modelName) + "]";
            }

            // The braces turn the comma-joined fragments into one JSON object before it is
            // URL-encoded.
            reqParams.put("advancedFilters",URLEncoder.encode("{" + advancedFilters + "}"));

            JSONObject filters = new JSONObject();
            JSONArray filterRules = new JSONArray();
            
            // With "AND", a device must match both the template rule and the device-name rule when
            // both are given.
            filters.put( "groupOp", "AND" );
            boolean isFilters = false;

            //setting template name 
            if(templateName != null && !templateName.isEmpty()) {
                JSONObject rule = new JSONObject();
                rule.put("field","NCMDeviceTemplate__DISPLAYNAME");
                rule.put("op","cn");
                rule.put("data",templateName);
                filterRules.put( rule);
                isFilters = true;
            }
            //setting device name
            if(deviceName != null && !deviceName.isEmpty()) {
                JSONObject rule = new JSONObject();
                rule.put("field","NCMDevices__RESOURCENAME");
                rule.put("op","cn");
                rule.put("data",deviceName);
                filterRules.put( rule);
                isFilters = true;
            }
            //only if isfilters is true add below value
            if(isFilters) {
                filters.put( "rules", filterRules);
                reqParams.put("filters",URLEncoder.encode(String.valueOf(filters)));
            }
            //mandatory request params for NCM OPM DC API
            reqParams.put("jqgridLoad","true");
            reqParams.put("jqgrid_id","Devices");
            reqParams.put("skipMarkedDevices","true");

            //setting optional params if available
            if(pageNo != null && pageNo != 0) {
                reqParams.put("page",pageNo);
            }
            if(pageSize != null && pageSize != 0) {
                reqParams.put("rows",pageSize);
            }
            if(sortOrder != null && !sortOrder.isEmpty()) {
                // Only the sort direction is configurable; the sort column is always the resource
                // name.
                reqParams.put("sord",sortOrder);
                //default column name for NCM to set in sort order
                reqParams.put("sidx","NCMDevices__RESOURCENAME");
            }

            RestAPI restAPI = new RestAPI();
            // The API id is resolved by name for the OpManager product on every call.
            Long apiId = RestAPIUtil.getAPIId(productId, "GET_NCM_ENDPOINTS");
            Object responseJSON = restAPI.execute(productId, apiId, reqParams, new Properties());

            // A null or empty response, or one without rows, yields an empty list.
            if(responseJSON != null && !responseJSON.toString().isEmpty()) {
                if (responseJSON instanceof JSONObject) {

                    // optJSONArray falls back to an empty array, so a response without "rows"
                    // yields an empty list. A response that is not a JSONObject is skipped the
                    // same way.
                    JSONArray ncmDevicesList = ((JSONObject) responseJSON).optJSONArray("rows", new JSONArray());

                    for(Object ncmDevice : ncmDevicesList) {
                        // A row that is not a JSON object makes this cast throw, and the whole
                        // call fails through the catch.
                        JSONObject ncmDeviceJson = (JSONObject) ncmDevice;
                        Map ncmDeviceMap = new HashMap();

                        // optString returns "" for missing keys, so every map has all five keys as
                        // strings. The row's "id" becomes endpointID, which the delete path
                        // matches on.
                        ncmDeviceMap.put("deviceName",ncmDeviceJson.optString("RESOURCENAME"));
                        ncmDeviceMap.put("endpointID",ncmDeviceJson.optString("id"));
                        ncmDeviceMap.put("remoteOfficeName",ncmDeviceJson.optString("PROBE_NAME"));
                        ncmDeviceMap.put("customerName",ncmDeviceJson.optString("CUSTOMER_NAME"));
                        ncmDeviceMap.put("isManaged",ncmDeviceJson.optString("MANAGED"));

                        responseList.add(ncmDeviceMap);
                    }

                }
            }
            return responseList;
        } 
        catch (Exception e) {
            logger.log(Level.INFO, "Exception in getting NCM endpoints ", e);
            throw e;
        }
    }

    @Override
    public Map deleteManagedEndpoints(Boolean inverseDelete, List<Map> deleteList) throws Exception {
        Map responseMap = new HashMap();
        Boolean deleteStatus = false;
        try {
            // The list is replaced in place before IDs are collected, so the rest of the method
            // sees the inverted set.
            if(inverseDelete != null && inverseDelete == true) {
                performInverseOperation(deleteList);
            }

            String productTag = "OpManager";  //Endpoints are stored under OpManager for NCM
            Long productId = AdsCommonUtilExtn.getProductIdByTagName(productTag);
            List endpointsIDs = new ArrayList();

            // Entries without endpointID contribute null, which appears as "null" in the joined
            // string.
            for(Map endpoint: deleteList) {
               endpointsIDs.add(endpoint.get("endpointID")); 
            }                

            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            Long apiId = RestAPIUtil.getAPIId(productId, "DELETE_NCM_ENDPOINTS");

            // List.toString joins the IDs, so IDs 12 and 15 are sent as "[12, 15]".
            reqParams.put("DEVICE_IDS",endpointsIDs.toString());
            Object responseJSON = restAPI.execute(productId, apiId,reqParams, new Properties());

            if(responseJSON != null && !responseJSON.toString().isEmpty()) {
                logger.log(Level.INFO, "RmmLicense : NCM Delete API response " + responseJSON );
                if (responseJSON instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) responseJSON;
                    // Check if "isSuccess" key exists
                    if(jsonObject.has("isSuccess")) {
                        // A non-boolean isSuccess makes getBoolean throw. Any response without
                        // isSuccess set to true leaves the status false.
                        Boolean isSuccess = jsonObject.getBoolean("isSuccess");
                        if(isSuccess) {
                            deleteStatus = true;
                        }
                    }
                }
            }
            // The result always holds exactly this one key, true or false.
            responseMap.put("ncmEndpointsDeleteStatus",deleteStatus);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in deleting NCM endpoints ", e);
            throw e;
        }

        return responseMap;
        
    }

    private void performInverseOperation(List<Map> deleteList) throws Exception {
        try {
            
            // An empty option map lists managed devices with no template, model or name filter and
            // the API's default paging. Example: listed IDs 1, 2, 3 with deleteList holding 2
            // leaves 1 and 3. A caller entry lacking endpointID makes toString throw.
            List<Map> allNCMEndpoints = getManagedEndpointsDetails(new HashMap<>());
            List<Map> inversedDeleteList = allNCMEndpoints.stream().filter( x -> 
            deleteList.stream().noneMatch( y -> x.get("endpointID").toString().equals(y.get("endpointID").toString())))
            .collect(Collectors.toList());
            
            // The caller's own list is mutated, so it must be modifiable; an unmodifiable list
            // throws UnsupportedOperationException here.
            deleteList.clear();
            deleteList.addAll(inversedDeleteList);
        } 
        catch(Exception e) {
            logger.log(Level.INFO, "Exception in NCM - performInverseOperation ", e);
            throw e;
        }
    }
}
