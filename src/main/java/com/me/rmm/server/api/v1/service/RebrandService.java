/*
 * Pushes rebranding changes to a remote REST API and mirrors the outcome into local
 * REBRAND_SETTINGS. saveRebrandDetails uploads form parameters and an optional logo as multipart
 * data. On success it marks the logo as rebranded and drops any restoreDefault flag. resetDefault
 * calls the reset API and on success stores restoreDefault. Both count only an empty reply as
 * success, and both sync the database with subscribers whether they succeed or throw.
 */
package com.me.rmm.server.api.v1.service;

import com.adventnet.persistence.DataAccessException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmUtil;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class RebrandService {
	
	private static Logger logger = Logger.getLogger("RmmLogger");
	
	public Response saveRebrandDetails(File dcLogo, Properties reqParams) throws Exception {
		String key = "dcLogo";
		// A null logo means only text parameters are sent, and the settings are left untouched
		// even on success.
		boolean isLogoRebranded = (dcLogo != null);
		HashMap<String, File> fileDetails = new HashMap<>();
		try {
			RestAPI apiObject = new RestAPI();
			Long prodId = AdsCommonUtilExtn.getProductId();
			Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "REBRAND");
			Properties headers = RestAPIUtil.getAPIHeaders(apiId);
			String boundary = RmmUtil.getParamBoundary();
			headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (isLogoRebranded) {
				// The logo is copied to the single fixed name ../temp/rebrandedLogo.gif, so the
				// upload and the finally cleanup work on this copy and not on the caller's file.
				// Two saves running at the same time would share this path.
				File tempFile = new File(
						".." + File.separator + "temp" + File.separator + "rebrandedLogo" + ".gif");
				ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(dcLogo.getAbsolutePath(),
						tempFile.getAbsolutePath());
				fileDetails.put(key, tempFile);
			}
			reqParams = RmmUtil.encodeProperties(reqParams);
			Object resObj = apiObject.execute(prodId, apiId, reqParams, headers, fileDetails, boundary);
			// String.valueOf turns a null reply into "null", so only a reply whose text is exactly
			// empty counts as success. Any other reply gives 304 Not Modified and no exception.
			if (String.valueOf(resObj).equals("")) {
				if(isLogoRebranded) {
					updateRMMSettingsForLogoChange();
				}
				return Response.ok().build();
			} else {
				logger.log(Level.WARNING, "Error in updating Rebrand details");
				return Response.notModified().build();
			}
		} finally {
			// Runs on success, on failure and on exception. With no logo the map is empty because
			// nothing was copied.
			RmmUtil.deleteFiles(fileDetails);
			RmmDbSyncUtil.dbSyncWithSubscribers();
		}

	}
	
	/**
	 * Reads the whole stored settings map, sets logoRebranded, removes the restoreDefault flag
	 * that resetDefault writes, and then writes the edited map back.
	 */
	private void updateRMMSettingsForLogoChange() throws DataAccessException {
		Map<String, Object> settings = RMMSettingsUtil.getSettingsAsMap("REBRAND_SETTINGS");
		settings.put("logoRebranded", true);
		settings.remove("restoreDefault");
		RMMSettingsUtil.addOrUpdateSettings("REBRAND_SETTINGS", settings);
	}

	public Response resetDefault() throws Exception {
		try {
			RestAPI apiObject = new RestAPI();
			Long prodId = AdsCommonUtilExtn.getProductId();
			Long apiId = RestAPIUtil.getAPIId(AdsCommonUtilExtn.getParentProductId(), "RESET_REBRAND");
			Properties headers = RestAPIUtil.getAPIHeaders(apiId);
			Object resObj = apiObject.execute(prodId, apiId, new Properties(), headers);
			if (String.valueOf(resObj).equals("")) {
				// Unlike updateRMMSettingsForLogoChange, this writes a fresh map holding only
				// restoreDefault instead of reading and editing the stored one.
				Map<String, Object> settings = new HashMap<>();
				settings.put("restoreDefault", true);
				RMMSettingsUtil.addOrUpdateSettings("REBRAND_SETTINGS", settings);
				return Response.ok().build();
			}else {
				logger.log(Level.WARNING, "Error in Resetting Rebrand details");
				return Response.notModified().build();
			} 
		} finally {
			RmmDbSyncUtil.dbSyncWithSubscribers();
		}
	}

}
