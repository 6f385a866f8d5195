/*
 * Manages remote offices by forwarding create, read, update and delete calls to the parent
 * product's REST API and then keeping a local record of which products each office belongs to.
 * Each remote call sends the customer in an X-Customer header, checks the reply with
 * RmmApiErrorHandling.apiResponseCheck, and turns a JSONObject reply into a Map. The
 * isProbeServerEnabled flag is taken out of outgoing requests and kept only in the local OpManager
 * mapping held by remoteOfficeDao, the one piece of state the methods share. The summary,
 * name-check, probe and endpoint methods read the BranchOfficeDetails table directly, and the
 * probe and endpoint methods then query the OpManager product. Create and update finish with a
 * database sync to subscribers.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.common.RmmProductLoader;
import com.me.rmm.common.api.v1.response.RMMErrorCodes;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.server.dao.RemoteOfficeDao;
import com.me.rmm.util.CommonUtil;
import com.me.rmm.util.DBUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteOfficeService {

    /**
     * Shared by every instance; log messages go to the "RmmLogger" logger.
     */
    private static Logger logger = Logger.getLogger("RmmLogger");
    /**
     * Reads and writes the per-product remote office rows that back isProbeServerEnabled; each
     * service instance creates its own DAO.
     */
    private RemoteOfficeDao remoteOfficeDao = new RemoteOfficeDao();

    /**
     * Fetches one office from the parent product, with the office id as a path parameter and an
     * empty request body. isProbeServerEnabled in the result comes from the local OpManager
     * mapping, not from the remote reply.
     */
    public Map getRemoteOfficeDetails(Long remoteOfficeID, Long dcCustomerID) throws DCAPIException {
        // Resolved before the try block so both catch blocks can name the product in their log
        // lines.
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties pathParams = new Properties();
            pathParams.put("remoteOfficeID", remoteOfficeID);
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "GET_REMOTE_OFFICE");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            // A null dcCustomerID fails here with a NullPointerException, which the generic catch
            // turns into a 500 DCAPIException.
            headerProps.put("X-Customer", dcCustomerID.toString());
            Object responseJSON = restAPI.execute(parentProductId, apiId, pathParams, new Properties(), headerProps, false);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            // A null check result and "Failed" are both treated as failure, and the raw response
            // is logged before DcApiErrorHandling builds an error from it.
            if (responseCheck == null || responseCheck.equals("Failed")) {
                logger.log(Level.INFO, "Remote Office Details ::: API Response - {0}", responseJSON);
                DcApiErrorHandling.throwAPIException(responseJSON);
            }
            // A successful reply must be a JSONObject; any other type raises ClassCastException,
            // which ends as a 500 error.
            Map<String, Object> returnMap = ((JSONObject) responseJSON).toMap();
            if (returnMap.containsKey("proxyDetails")) {
                Map proxyDetails = (Map) returnMap.get("proxyDetails");
                String proxyUsername = (String) proxyDetails.get("proxyUsername");
                // An empty proxyUsername is dropped from the reply, so {"proxyUsername":""} yields
                // proxyDetails without that key; a null or absent value is left alone.
                if (proxyUsername != null && proxyUsername.isEmpty()) {
                    proxyDetails.remove("proxyUsername");
                }
            }
            Boolean isProbeServerEnabled = this.isRemoteOfficeAvailableForProduct("OpManager", remoteOfficeID);
            returnMap.put("isProbeServerEnabled", isProbeServerEnabled);
            return returnMap;
        }
        catch (DCAPIException dce) {
            logger.log(Level.SEVERE, "Error in getting remote office details for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), dce);
            throw dce;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Internal Error in getting remote office details for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR,"Error in getting remote office details");
        }
    }

    /**
     * Creates the office remotely, looks up its new id by name, records the product mappings, and
     * returns the remote reply with isProbeServerEnabled added.
     */
    public Map createRemoteOffice(Long dcCustomerID, Map remoteOfficeDetails) throws DCAPIException {
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties reqParams = new Properties();
            // Properties is a Hashtable, so a null value in remoteOfficeDetails throws here and
            // becomes a 500 error.
            reqParams.putAll(remoteOfficeDetails);
            // isProbeServerEnabled is only used by the local mapping and is never sent to the
            // parent product.
            reqParams.remove("isProbeServerEnabled");
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "ADD_REMOTE_OFFICE");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            headerProps.put("X-Customer", dcCustomerID.toString());
            Object responseJSON = restAPI.execute(parentProductId, apiId, reqParams, headerProps, true);
            logger.log(Level.INFO, "Create Remote Office ::: API Response - {0}", responseJSON);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            if (responseCheck == null || responseCheck.equals("Failed")) {
                DcApiErrorHandling.throwAPIException(responseJSON);
            }
            // The id is not taken from the create reply but looked up by remoteOfficeName for this
            // customer; a missing name key throws, and a lookup that returns null skips the
            // product mappings.
            Long remoteOfficeID = WANHandler.getInstance().getBranchID(remoteOfficeDetails.get("remoteOfficeName").toString(),dcCustomerID);
            if (remoteOfficeID != null) {
                // Uses the original details, which still hold isProbeServerEnabled, so the
                // OpManager mapping follows the requested flag.
                this.addOrDeleteRemoteOfficesForProducts(remoteOfficeID, remoteOfficeDetails);
            }
            Map<String, Object> returnMap = ((JSONObject) responseJSON).toMap();
            // The flag is read back from the DAO after the mapping change, so it reports what was
            // actually stored.
            returnMap.put("isProbeServerEnabled", this.isRemoteOfficeAvailableForProduct("OpManager",remoteOfficeID));
            // Reached only after the remote call and the local mapping both succeed.
            RmmDbSyncUtil.dbSyncWithSubscribers();
            return returnMap;
        }
        catch (DCAPIException dce) {
            logger.log(Level.SEVERE, "Error in creating remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), dce);
            throw dce;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Internal Error in creating remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR,
                    "Error in creating remote office");
        }
    }

    /**
     * Always adds or updates the DC mapping first, then adds or removes the OpManager mapping. The
     * flag defaults to true when the map is null or lacks the key. Boolean.parseBoolean accepts
     * "true" in any case, so "TRUE" enables it while "yes" or "0" disables it. A key that is
     * present with a null value throws on toString.
     */
    public void addOrDeleteRemoteOfficesForProducts(Long remoteOfficeID, Map remoteOfficeDetails) throws Exception {
        Long dcProductID = AdsCommonUtilExtn.getProductIdByTagName("DC");
        this.remoteOfficeDao.addOrUpdateRemoteOfficeForProduct(dcProductID, remoteOfficeID);
        Boolean isProbeServerEnabled = true;
        if (remoteOfficeDetails != null && remoteOfficeDetails.containsKey("isProbeServerEnabled")) {
            isProbeServerEnabled = Boolean.parseBoolean(remoteOfficeDetails.get("isProbeServerEnabled").toString());
        }
        logger.log(Level.INFO, ":::: Remote Office - {0}, isProbeServerEnabled - {1} ::::", new Object[] { remoteOfficeID, isProbeServerEnabled });
        Long opmProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        if (isProbeServerEnabled) {
            this.remoteOfficeDao.addOrUpdateRemoteOfficeForProduct(opmProductID, remoteOfficeID);
        }
        else {
            this.remoteOfficeDao.deleteRemoteOfficeForProduct(opmProductID, remoteOfficeID);
        }
    }

    /**
     * True when the DAO returns a non-empty DataObject for the product with this tag and the given
     * office.
     */
    public Boolean isRemoteOfficeAvailableForProduct(final String productTag, final Long remoteOfficeID) throws Exception {
        final Long productID = AdsCommonUtilExtn.getProductIdByTagName(productTag);
        return !this.remoteOfficeDao.getRemoteOfficeDOForProduct(productID, remoteOfficeID).isEmpty();
    }

    /**
     * Same flow as create, but the office id is sent as a path parameter and the mapping uses the
     * given id instead of a name lookup.
     */
    public Map updateRemoteOffice(Long dcCustomerID, Long remoteOfficeID, Map remoteOfficeDetails) throws DCAPIException {
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties pathParams = new Properties();
            pathParams.put("remoteOfficeID", remoteOfficeID);
            Properties reqParams = new Properties();
            reqParams.putAll(remoteOfficeDetails);
            reqParams.remove("isProbeServerEnabled");
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "UPDATE_REMOTE_OFFICE");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            headerProps.put("X-Customer", dcCustomerID.toString());
            Object responseJSON = restAPI.execute(parentProductId, apiId, pathParams, reqParams, headerProps, true);
            logger.log(Level.INFO, "Update Remote Office Details ::: API Response - {0}", responseJSON);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            if (responseCheck == null || responseCheck.equals("Failed")) {
                DcApiErrorHandling.throwAPIException(responseJSON);
            }
            Map<String, Object> returnMap = ((JSONObject) responseJSON).toMap();
            // An update request without isProbeServerEnabled falls back to true, so it adds the
            // OpManager mapping even if it was removed before.
            this.addOrDeleteRemoteOfficesForProducts(remoteOfficeID, remoteOfficeDetails);
            returnMap.put("isProbeServerEnabled", this.isRemoteOfficeAvailableForProduct("OpManager",remoteOfficeID));
            RmmDbSyncUtil.dbSyncWithSubscribers();
            return returnMap;
        }
        catch (DCAPIException dce) {
            logger.log(Level.SEVERE, "Error in updating remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), dce);
            throw dce;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Internal Error in updating remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR,"Error in updating remote office");
        }
    }

    /**
     * Only deletes the office remotely; it changes no local product mapping and triggers no
     * database sync.
     */
    public Map deleteRemoteOffice(Long dcCustomerID, Long remoteOfficeID) throws DCAPIException {
        Long parentProductId = AdsCommonUtilExtn.getParentProductId();
        try {
            RestAPI restAPI = new RestAPI();
            Properties pathParams = new Properties();
            pathParams.put("remoteOfficeID", remoteOfficeID);
            Long apiId = RestAPIUtil.getAPIId(parentProductId, "DELETE_REMOTE_OFFICE");
            Properties headerProps = RestAPIUtil.getAPIHeaders(apiId);
            headerProps.put("X-Customer", dcCustomerID.toString());
            Object responseJSON = restAPI.execute(parentProductId, apiId, pathParams, new Properties(), headerProps, false);
            logger.log(Level.INFO, "Delete Remote Office ::: API Response - {0}", responseJSON);
            String responseCheck = RmmApiErrorHandling.apiResponseCheck(parentProductId, responseJSON);
            if (responseCheck == null || responseCheck.equals("Failed")) {
                DcApiErrorHandling.throwAPIException(responseJSON);
            }
            return ((JSONObject) responseJSON).toMap();
        }
        catch (DCAPIException dce) {
            logger.log(Level.SEVERE, "Error in deleting remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), dce);
            throw dce;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Internal Error in deleting remote office for product :: " + AdsCommonUtilExtn.getProductName(parentProductId), e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR,"Error in deleting remote office");
        }
    }

    /**
     * Builds a summary from local tables. customerID and customerName are always present, while
     * the office fields appear only when an office row matches both the office id and the
     * customer.
     */
    public Map getRemoteOfficeSummary(Long remoteOfficeID, Long customerID) throws DCAPIException {
        Map returnMap = new HashMap<>();
        try {
            Properties customerInfo = CustomerInfoUtil.getInstance().getCustomerInfo(customerID);
            // An empty customer record gives BAD_REQUEST with RO_CUST_ID_ERROR, which the first
            // catch passes on unchanged.
            if (customerInfo.size() == 0) {
                logger.log(Level.SEVERE, "Customer Info is empty");
                throw new DCAPIException(Response.Status.BAD_REQUEST, RMMErrorCodes.RO_CUST_ID_ERROR,I18N.getMsg("rmm.admin.remoteoffice.error_in_getting_ro_by_cust_id"));
            }
            String customerName = (String) customerInfo.get("CUSTOMER_NAME");
            returnMap.put("customerID", customerID);
            returnMap.put("customerName", customerName);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BranchOfficeDetails"));
            Criteria customerCriteria = new Criteria(new Column("BranchOfficeDetails", "CUSTOMER_ID"), customerID, 0);
            Criteria remoteOfficeCriteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, 0);
            // Both joins are on BRANCH_OFFICE_ID, so one query loads the office, its policy
            // relation and its distribution server rows into the same DataObject.
            Join policyROJoin = new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1);
            Join disROJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1);
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.addJoin(policyROJoin);
            selectQuery.addJoin(disROJoin);
            selectQuery.setCriteria(remoteOfficeCriteria.and(customerCriteria));
            DataObject branchDO = SyMUtil.getPersistence().get(selectQuery);
            if (branchDO != null && branchDO.size("BranchOfficeDetails") > 0) {
                Iterator branchItr = branchDO.getRows("BranchOfficeDetails");
                // Only the first matching office row is used.
                if (branchItr.hasNext()) {
                    Row branchRow = (Row) branchItr.next();
                    Long branchID = (Long) branchRow.get("BRANCH_OFFICE_ID");
                    String branchName = (String) branchRow.get("BRANCH_OFFICE_NAME");
                    returnMap.put("remoteOfficeID", branchID);
                    returnMap.put("remoteOfficeName", branchName);
                    // The policy row is picked from the already loaded DataObject;
                    // replicationPolicyID is left out when there is none.
                    Row policyRelRow = branchDO.getRow("PolicyToBranchOfficeRel", new Criteria(Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID"), branchID, 0));
                    if (policyRelRow != null) {
                        Long policyID = (Long) policyRelRow.get("POLICY_ID");
                        returnMap.put("replicationPolicyID", policyID);
                    }
                    // When HAS_MASTERAGENT is true but no DisServerDetails row exists,
                    // disResourceID is absent; when it is false, the key is present with null.
                    if ((Boolean) branchRow.get("HAS_MASTERAGENT")) {
                        Row dsRow = branchDO.getRow("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchID, 0));
                        if (dsRow != null) {
                            returnMap.put("disResourceID", dsRow.get("RESOURCE_ID"));
                        }
                    }
                    else {
                        returnMap.put("disResourceID", null);
                    }
                    AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                    // The cached Linux setting is compared as the string "true", so any other
                    // value gives false.
                    boolean islinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true");
                    returnMap.put("islinuxEnabled", islinuxEnabled);
                    // Uses the remoteOfficeID parameter, which equals branchID because the query
                    // filtered on it.
                    Boolean isProbeServerEnabled = this.isRemoteOfficeAvailableForProduct("OpManager", remoteOfficeID);
                    returnMap.put("isProbeServerEnabled", isProbeServerEnabled);
                    if (branchName != null) {
                        Join branchResourceJoin = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2);
                        Criteria branchOfficeCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), remoteOfficeID, 0);
                        // The count is limited to resources joined to BranchMemberResourceRel for
                        // this office.
                        Integer dcEndpoints = SoMUtil.getInstance().getManagedComputersCount(null, 22, branchOfficeCriteria, branchResourceJoin);
                        returnMap.put("computerDevices", dcEndpoints);
                    }
                }
            }
            return returnMap;
        }
        catch (DCAPIException dce) {
            throw dce;
        }
        catch (Exception e) {
            // Any other failure, such as a null HAS_MASTERAGENT being unboxed, is logged and
            // reported as a 500 with RO_NAME_ERROR.
            logger.log(Level.SEVERE, "Error in getting branch office details", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, RMMErrorCodes.RO_NAME_ERROR,I18N.getMsg("rmm.admin.remoteoffice.error_in_getting_ro_by_cust_id"));
        }
    }

    /**
     * The name is trimmed before matching, and a null name throws before the try block. Only
     * DataAccessException is turned into a DCAPIException.
     */
    public Map isRemoteOfficeNameAvailable(final String remoteOfficeName) throws DCAPIException {
        final Criteria nameCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOfficeName.trim(), 0, false);
        final Map<String, Boolean> result = new HashMap<String, Boolean>();
        try {
            // Set before the DAO call and reset to "false" in finally, so the setting is cleared
            // even when the lookup throws.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            result.put("isRONameAvailable", this.remoteOfficeDao.isRemoteOfficeNameAvailable(nameCriteria));
            return result;
        }
        catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error in checking whether remote office name is available", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, RMMErrorCodes.RO_NAME_ERROR,I18N.getMsg("rmm.admin.remoteoffice.error_in_getting_ro_by_cust_id"));
        }
        finally {
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        }
    }

    /**
     * Looks up the office name for the DC customer, returns an empty map if none is found, then
     * asks OpManager for the probe with that name under opmCustomerID. It adds a probe key
     * download URL and a numeric endpointsCount to the PRIMARY section of the reply.
     */
    public Map getProbeDetails(final String scheme, final Long remoteOfficeID, final Long dcCustomerID, final Long opmCustomerID) throws DCAPIException {
        final Map returnMap = new HashMap();
        String remoteOfficeName = null;
        try {
            Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, 0);
            criteria = criteria.and(new Criteria(new Column("BranchOfficeDetails", "CUSTOMER_ID"), dcCustomerID, 0));
            final DataObject dataObject = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
            if (dataObject != null && !dataObject.isEmpty()) {
                remoteOfficeName = (String)dataObject.getRow("BranchOfficeDetails").get("BRANCH_OFFICE_NAME");
            }
        }
        catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Error in getting remote office name for remoteofficeid - " + remoteOfficeID + ", customerid - " + dcCustomerID, e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, RMMErrorCodes.RO_NAME_ERROR,I18N.getMsg("rmm.admin.remoteoffice.error_in_getting_ro_name"));
        }
        // Returns an empty map when the office does not exist for this customer.
        if (remoteOfficeName == null) {
            return new HashMap();
        }
        final Map<Long, Object> productIdTagNames = AdsCommonUtilExtn.getAllIntegratedProductIdTagName();
        final Set<Long> productIds = productIdTagNames.keySet();
        productIds.remove(AdsCommonUtilExtn.getParentProductId());
        RestAPI restAPI = new RestAPI();
        Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        // Returns an empty map when no OpManager product is registered.
        if (productId == null) {
            logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
            return new HashMap();
        }
        try {
            final Properties params = new Properties();
            // The name is URL-encoded because it travels as a query parameter, so "Branch A" is
            // sent as "Branch+A".
            params.put("probeName", URLEncoder.encode(remoteOfficeName));
            params.put("selCustomerID", opmCustomerID);
            final Object responseJSON = restAPI.execute(productId, "GET_REMOTE_OFFICE", params, new Properties());
            if (responseJSON instanceof JSONObject) {
                final Map map = CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
                Map primaryMap = null;
                if (map.containsKey("PRIMARY")) {
                    primaryMap = (Map)map.get("PRIMARY");
                }
                else {
                    // A fresh map when PRIMARY is absent lets the checks below run without null
                    // tests.
                    primaryMap = new HashMap();
                }
                // A URL is built only when probeZipLink exists and severity equals the string "7".
                // A present but empty link gets neither a URL nor "--"; every other case gets
                // "--".
                if (primaryMap.containsKey("probeZipLink") && primaryMap.containsKey("severity") && primaryMap.get("severity").equals("7")) {
                    final String probeZipLink = (String)primaryMap.get("probeZipLink");
                    if (probeZipLink != null && !probeZipLink.isEmpty()) {
                        String productURL = this.getProbeKeyURL(scheme, productId);
                        productURL = productURL.concat("?").concat("probeName").concat("=").concat(URLEncoder.encode(remoteOfficeName));
                        productURL = productURL.concat("&").concat("selCustomerID").concat("=").concat(opmCustomerID.toString());
                        productURL = productURL.concat("&").concat("regionID").concat("=").concat("-1");
                        primaryMap.put("downloadProbeKeyUrl", productURL);
                    }
                }
                else {
                    primaryMap.put("downloadProbeKeyUrl", "--");
                }
                if (primaryMap.containsKey("endpointsCount")) {
                    // Turns the value into an int, so "12" becomes 12; non-numeric text throws
                    // NumberFormatException, which the catch below logs.
                    final int endpointsCount = Integer.parseInt(primaryMap.get("endpointsCount").toString());
                    primaryMap.put("endpointsCount", endpointsCount);
                }
                // Copied only at the end, so any exception earlier in this block leaves the
                // returned map empty.
                returnMap.putAll(map);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting remote office details for productid - " + AdsCommonUtilExtn.getProductName(productId), e);
        }
        return returnMap;
    }
    
    /**
     * Returns a one-entry map whose link comes from the product loader's "probe_exe_download_link"
     * value.
     */
    public Map getProbeExeDownloadInfo() {
    	Map map = new HashMap();
    	map.put("downloadLink", RmmProductLoader.getInstance().getValue("probe_exe_download_link"));
    	return map;
    }

    /**
     * Queries OpManager's MONITORING_DEVICE_API and returns a List for an array reply or a Map for
     * an object reply. Any other reply, and every exception, including the DCAPIException raised
     * below, results in an empty list.
     */
    public Object getMonitoringEndpointList(List searchKeyList, List searchValueList, String sortColumn, String sortOrder, Integer pageNo, Integer pageSize, long selCustomerID, final Long dcCustomerID, final Long remoteOfficeID) {
        List returnList = new ArrayList();
        try {
            // The lists must hold Strings; ["name","ip"] joins to "name,ip".
            String searchKey = (String) searchKeyList.stream().collect(Collectors.joining(","));
            String searchValue = (String) searchValueList.stream().collect(Collectors.joining(","));
            searchKey = (searchKeyList.isEmpty() ? "" : searchKey);
            searchValue = ((searchValueList == null) ? "" : searchValue);
            sortColumn = ((sortColumn == null) ? "" : sortColumn);
            sortOrder = ((sortOrder == null) ? "" : sortOrder);
            // Paging defaults to page 1 with 10 rows when not given.
            pageNo = ((pageNo == null) ? 1 : pageNo);
            pageSize = ((pageSize == null) ? 10 : pageSize);
            final Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            if (productId == null) {
                logger.log(Level.SEVERE, "ProductID is null for tagname - OpManager");
                return returnList;
            }
            final RestAPI restAPI = new RestAPI();
            final Properties params = new Properties();
            params.put("searchKey", searchKey);
            params.put("searchValue", searchValue);
            params.put("sortColumn", sortColumn);
            params.put("sortOrder", sortOrder.toLowerCase());
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            // The probeName filter is added only when an office is given, and that office must
            // exist for dcCustomerID.
            if (remoteOfficeID != null) {
                Criteria criteria = new Criteria(new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID"), remoteOfficeID, 0);
                criteria = criteria.and(new Criteria(new Column("BranchOfficeDetails", "CUSTOMER_ID"), dcCustomerID, 0));
                final DataObject dataObject = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
                if (dataObject == null || dataObject.isEmpty()) {
                    logger.log(Level.SEVERE, "Could not get remote office name for remoteofficeid - " + remoteOfficeID + ", customerid - " + dcCustomerID);
                    throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, RMMErrorCodes.RO_NAME_ERROR,I18N.getMsg("rmm.admin.remoteoffice.error_in_getting_ro_name"));
                }
                final String remoteOfficeName = (String) dataObject.getRow("BranchOfficeDetails").get("BRANCH_OFFICE_NAME");
                params.put("probeName", URLEncoder.encode(remoteOfficeName));
            }
            // The same customer id is sent under both parameter names.
            params.put("CustomerID", selCustomerID);
            params.put("selCustomerID", selCustomerID);
            final Object responseJSON = restAPI.execute(productId, "MONITORING_DEVICE_API", params, new Properties());
            if (responseJSON instanceof JSONArray) {
                return CommonUtil.jsonArrayToList((JSONArray)responseJSON);
            }
            if (responseJSON instanceof JSONObject) {
                return CommonUtil.jsonObjectToMap((JSONObject)responseJSON);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting monitoring endpoint device API", e);
        }
        return returnList;
    }

    /**
     * Builds the probe key download URL from the product's stored host, port and protocol,
     * followed by the PROBEZIP_DOWNLOAD API path, which is looked up by API name alone.
     */
    private String getProbeKeyURL(String scheme, Long productId) throws Exception {
        RestAPI restAPI = new RestAPI();
        Criteria productCriteria = new Criteria(new Column("ADSProductDetails", "PRODUCT_ID"), productId, 0);
        Integer port = (Integer)DBUtil.getColumnValue("ADSProductDetails", "PORT", productCriteria);
        String host = (String)DBUtil.getColumnValue("ADSProductDetails", "HOST", productCriteria);
        String protocol = (String)DBUtil.getColumnValue("ADSProductDetails", "PROTOCOL", productCriteria);
        // When the caller uses https but the product is stored as http, the product is asked for
        // its HTTPS port; if that call fails, the stored http values are kept.
        if (scheme.equals("https") && protocol.equals("http")) {
            final Long apiID = RestAPIUtil.getAPIId(productId, "GET_WEB_SERVER_PORT");
            try {
                restAPI.execute(apiID, new Properties());
                JSONObject resp = (JSONObject) restAPI.getResponseObject();
                // A reply of {"httpsPort":"8443"} switches the URL to https on port 8443.
                port = Integer.valueOf(resp.get("httpsPort").toString());
                protocol = "https";
			} catch (Exception exception) {
				logger.log(Level.WARNING, "Error getting web server port from product Monitoring Central", exception);
			}
        }
        Criteria criteria = new Criteria(Column.getColumn("ADSProductAPIs", "API_NAME"), "PROBEZIP_DOWNLOAD", 0);
        String apiURL = (String)DBUtil.getColumnValue("ADSProductAPIs", "API_URL", criteria);
        return AdsCommonUtilExtn.constructURL(protocol, host, port, null, apiURL);
    }
}
