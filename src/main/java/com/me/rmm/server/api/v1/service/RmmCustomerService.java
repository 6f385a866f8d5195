/*
 * Creates, updates and summarizes customers. createCustomer and updateCustomer copy uploaded logos
 * to temp files and record the logo's temp name in the shared customerFileMapping under the
 * customer name. They then send encoded form fields and files to a remote REST API as multipart
 * data. In finally they sync the database with subscribers, drop their mapping entry and delete
 * the temp files. Remote error replies and unexpected exceptions both reach callers as
 * DCAPIException. getCustomerSummary gathers local customer info, branch offices with their policy
 * and distribution-server rows, and endpoint counts into one map.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.license.core.RMMManagedEndpoints;
import com.me.rmm.util.RmmUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RmmCustomerService {

	private static Logger logger = Logger.getLogger("RmmLogger");

	/**
	 * Static, so it is shared by every request. It maps a customer name to its temp logo file
	 * name. An entry exists only while a create or update call for that name is running, because
	 * finally removes the entry that the call put.
	 */
	public static Map<String, String> customerFileMapping = new ConcurrentHashMap<>();

	/**
	 * Everything before the try runs outside the finally block. A missing customerName property
	 * throws a NullPointerException here, before any mapping entry, sync or temp-file cleanup.
	 */
	public Map createCustomer(Map<String, UploadedFileItem> customerLogoMap, Properties properties) throws Exception {
		Long prodId = AdsCommonUtilExtn.getProductId();
		RestAPI apiObject = new RestAPI();
		String boundary = RmmUtil.getParamBoundary();
		Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "ADD_CUSTOMER");
		Properties headers = RestAPIUtil.getAPIHeaders(apiId);
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		String customerName = properties.get("customerName").toString();
		HashMap<String, File> customerDetails = getInputFileMap(customerLogoMap);
		try {
			if (customerDetails.containsKey("customerLogo")) {
				// The name is recorded only when an upload arrived under the field name
				// customerLogo. Files under other field names are still sent but not recorded.
				customerFileMapping.put(customerName, customerDetails.get("customerLogo").getName());
			}
			properties = RmmUtil.encodeProperties(properties);
			Object resObj = apiObject.execute(prodId, apiId, properties, headers, customerDetails, boundary);
			// apiResponseCheck reduces the reply to a status string, and only the exact text
			// Success takes the success branch.
			boolean result = RmmApiErrorHandling.apiResponseCheck(prodId, resObj).equals("Success");
			if (result) {
				JSONObject jsonResObj = (JSONObject) resObj;
				// The remote reply carries the new customerID. Its default branch office ID is
				// looked up locally and passed with an empty map to
				// addOrDeleteRemoteOfficesForProducts before the reply is returned as a map.
				long customerId = jsonResObj.getLong("customerID");
				Long defaultRemoteOfficeId = (Long) DBUtil.getValueFromDB("DefaultBranchOffice", "CUSTOMER_ID",
						customerId, "BRANCH_OFFICE_ID");
				RemoteOfficeService remoteOfficeService = new RemoteOfficeService();
				remoteOfficeService.addOrDeleteRemoteOfficesForProducts (defaultRemoteOfficeId,
						new HashMap<>());
				return jsonResObj.toMap();
			} else {
				// If throwAPIException returns instead of throwing, control passes through finally
				// to the empty map returned at the end.
				DcApiErrorHandling.throwAPIException(resObj);
			}
		} catch (Exception exception) {
			// A DCAPIException, including one from throwAPIException, passes through unchanged.
			// Every other exception is logged and replaced by a generic internal-server-error
			// DCAPIException, so callers never see the raw cause.
			if (exception instanceof DCAPIException) {
				throw exception;
			}
			logger.log(Level.WARNING, "Error creating new customer - {0}", customerName);
			logger.log(Level.WARNING, "Exception occurred in creating customer - ", exception);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Error creating new customer",
					new String[0]);
		} finally {
			RmmDbSyncUtil.dbSyncWithSubscribers();
			// The two-argument remove deletes the entry only if it still holds this call's file
			// name. A concurrent call for the same customer that overwrote the entry therefore
			// keeps it. Without a logo the expected value is "", which put never stores here, so
			// nothing is removed.
			customerFileMapping.remove(customerName, customerDetails.containsKey("customerLogo") ? customerDetails.get("customerLogo").getName() : "");
			RmmUtil.deleteFiles(customerDetails);
		}
		return new HashMap<>();
	}

	/**
	 * Same flow as createCustomer but against the UPDATE_CUSTOMER API, and the success reply is
	 * returned directly with no branch-office step.
	 */
	public Map updateCustomer(Map<String, UploadedFileItem> customerLogoMap, Properties properties) throws Exception {
		Long prodId = AdsCommonUtilExtn.getProductId();
		RestAPI apiObject = new RestAPI();
		String boundary = RmmUtil.getParamBoundary();
		Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "UPDATE_CUSTOMER");
		Properties headers = RestAPIUtil.getAPIHeaders(apiId);
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		String customerName = properties.get("customerName").toString();
		HashMap<String, File> customerDetails = getInputFileMap(customerLogoMap);
		try {
			if (customerDetails.containsKey("customerLogo")) {
				customerFileMapping.put(customerName, customerDetails.get("customerLogo").getName());
			}
			properties = RmmUtil.encodeProperties(properties);
			Object resObj = apiObject.execute(prodId, apiId, properties, headers, customerDetails, boundary);
			boolean result = RmmApiErrorHandling.apiResponseCheck(prodId, resObj).equals("Success");
			if (result) {
				return ((JSONObject) resObj).toMap();
			} else {
				DcApiErrorHandling.throwAPIException(resObj);
			}
		} catch (Exception exception) {
			if (exception instanceof DCAPIException) {
				throw exception;
			}
			logger.log(Level.WARNING, "Error updating customer - {0}", customerName);
			logger.log(Level.WARNING, "Exception occurred in updating customer - ", exception);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Error updating customer details",
					new String[0]);
		} finally {
			RmmDbSyncUtil.dbSyncWithSubscribers();
			// Same conditional removal as in createCustomer, so only this call's own entry is
			// dropped.
			customerFileMapping.remove(customerName, customerDetails.containsKey("customerLogo") ? customerDetails.get("customerLogo").getName() : "");
			RmmUtil.deleteFiles(customerDetails);
		}
		return new HashMap<>();
	}

	/**
	 * Copies each upload to ../temp and keys the copy by its form field name. The name is the
	 * current millisecond count, a random UUID and ".png", e.g. "12345-<uuid>.png". An empty input map
	 * gives an empty result.
	 */
	private HashMap<String, File> getInputFileMap(Map<String, UploadedFileItem> customerLogoMap) throws Exception {
		HashMap<String, File> customerDetails = new HashMap<String, File>();
		for (Map.Entry<String, UploadedFileItem> entry : customerLogoMap.entrySet()) {
			UploadedFileItem uploadedFileItem = entry.getValue();
			// The millisecond prefix plus a random UUID keeps concurrent uploads from picking the
			// same name. Every copy gets .png whatever the uploaded type was.
			String fileUniqueName = System.currentTimeMillis() + "-" + UUID.randomUUID() + ".png";
			File tempFile = new File(".." + File.separator + "temp" + File.separator + fileUniqueName);
			ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(uploadedFileItem.getUploadedFile().getAbsolutePath(),
					tempFile.getAbsolutePath());
			// Keyed by the item's own field name, not by the input map key. If two items share a
			// field name, only the later copy stays in the map and is later sent and deleted.
			customerDetails.put(uploadedFileItem.getFieldName(), tempFile);
		}
		return customerDetails;
	}

	/**
	 * Get customer details.
	 */
	public Map getCustomerSummary(Long customerID) throws DCAPIException {
		Map returnMap = new HashMap<>();
		List roList = new ArrayList<>();
		String customerName = null;
		try {
			Properties customerDetails = CustomerInfoUtil.getInstance().getCustomerInfo(customerID);

			// Empty Properties means no customer info was found. The DCAPIException thrown here is
			// caught by the generic catch below and replaced by one with the same code but the
			// summary error message.
			if (customerDetails.size() == 0) {
				throw new DCAPIException(1113000L, "Empty customer info.", new String[0]);
			}
			customerName = (String) customerDetails.get("CUSTOMER_NAME");
			String timezone = (String) customerDetails.get("TIMEZONE");
			String email = (String) customerDetails.get("CUSTOMER_EMAIL");
			returnMap.put("customerID", customerID);
			returnMap.put("customerName", customerName);
			returnMap.put("customerEmail", email);
			// A null timezone is shown as "--" instead of being formatted.
			returnMap.put("timezone", timezone != null ? SyMUtil.getFormattedTimeZone(timezone) : "--");
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccessException in getting customer summary for customerid - " + customerID,
					e);
			throw new DCAPIException(1113000L, "Error in getting customer summary", new String[0]);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting customer summary for customerid - " + customerID, e);
			throw new DCAPIException(1113000L, "Error in getting customer summary", new String[0]);
		}
		try {
			// Selects every column for this customer's offices with both joins. One DataObject
			// then holds the BranchOfficeDetails rows plus any matching PolicyToBranchOfficeRel
			// and DisServerDetails rows, which are searched per office below.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("BranchOfficeDetails"));
			Criteria cc = new Criteria(new Column("BranchOfficeDetails", "CUSTOMER_ID"), customerID, 0);
			Join policyROJoin = new Join("BranchOfficeDetails", "PolicyToBranchOfficeRel",
					new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1);
			Join disROJoin = new Join("BranchOfficeDetails", "DisServerDetails",
					new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, 1);
			selectQuery.addSelectColumn(Column.getColumn(null, "*"));
			selectQuery.addJoin(policyROJoin);
			selectQuery.addJoin(disROJoin);
			selectQuery.setCriteria(cc);

			DataObject branchDO = SyMUtil.getPersistence().get(selectQuery);
			// The count is written even when it is zero; the office list then stays empty.
			returnMap.put("remoteOfficeCount", branchDO.size("BranchOfficeDetails"));
			if (branchDO != null && branchDO.size("BranchOfficeDetails") > 0) {
				Iterator branchItr = branchDO.getRows("BranchOfficeDetails");
				while (branchItr.hasNext()) {
					Map map = new HashMap<>();
					Row branchRow = (Row) branchItr.next();
					Long branchID = (Long) branchRow.get("BRANCH_OFFICE_ID");
					String branchName = (String) branchRow.get("BRANCH_OFFICE_NAME");
					map.put("remoteOfficeID", branchID);
					map.put("remoteOfficeName", branchName);
					// Finds this office's policy row inside the fetched DataObject without another
					// query. If there is no such row, replicationPolicyID is absent from the
					// office map.
					Row policyRelRow = branchDO.getRow("PolicyToBranchOfficeRel",
							new Criteria(Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID"), branchID, 0));
					if (policyRelRow != null) {
						Long policyID = (Long) policyRelRow.get("POLICY_ID");
						map.put("replicationPolicyID", policyID);
					}
					// disResourceID is set to null when the office has no master agent. It is left
					// out entirely when the office has one but no DisServerDetails row matches.
					if ((boolean) branchRow.get("HAS_MASTERAGENT")) {
						Row dsRow = branchDO.getRow("DisServerDetails",
								new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchID, 0));
						if (dsRow != null) {
							map.put("disResourceID", dsRow.get("RESOURCE_ID"));
						}
					} else {
						map.put("disResourceID", null);
					}
					roList.add(map);
				}
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "DataAccessException in getting branch office details", e);
			throw new DCAPIException(1114001L, "Error in getting branch office details", new String[0]);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in getting branch office details", e);
			throw new DCAPIException(1114001L, "Error in getting branch office details by customer", new String[0]);
		}
		// customerName is null only when CUSTOMER_NAME was missing from the customer info. In that
		// case the endpoint counts and remoteOfficeDetails are skipped, though remoteOfficeCount
		// is still returned.
		if (customerName != null) {
			RMMManagedEndpoints rmmManagedEndpoints = RMMManagedEndpoints.getInstance();
			Long totalEndPoints = rmmManagedEndpoints.getTotalEndpoints(customerName);
			Long dcEndPoints = rmmManagedEndpoints.getTotalDcEndpoints(customerName);
			Long mdmEndPoints = rmmManagedEndpoints.getTotalMdmEndpoints(customerName);
			Long opmEndPoints = rmmManagedEndpoints.getTotalOpmEndpoints(customerName);

			returnMap.put("managedDevices", totalEndPoints);
			returnMap.put("computerDevices", dcEndPoints);
			returnMap.put("mobileDevices", mdmEndPoints);
			returnMap.put("monitoringDevices", opmEndPoints);
			returnMap.put("remoteOfficeDetails", roList);
		}
		return returnMap;
	}
}
