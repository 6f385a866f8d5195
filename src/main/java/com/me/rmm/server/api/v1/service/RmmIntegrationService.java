/*
 * Relays integration settings between callers and a remote REST API addressed by the parent
 * product ID, and keeps the OPM half of the feature settings in local OPM_SDP_SETTINGS. Each write
 * copies the posted map into request Properties, calls one named API, validates the reply with
 * checkResponse and syncs the database with subscribers in finally. The read combines the remote
 * feature reply with the stored OPM map. Errors reach callers as DCAPIException, and unexpected
 * ones become a 500 connection-failure error.
 */
package com.me.rmm.server.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.util.RmmDbSyncUtil;
import com.me.rmm.ads.RmmApiErrorHandling;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.dc.DcApiErrorHandling;
import com.me.rmm.util.settings.RMMSettingsUtil;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class RmmIntegrationService {

	private static Logger logger = Logger.getLogger("RmmLogger");

	public Map<String, Object> updateApplicationSettings(Map postData) throws DCAPIException {
    	try {
    		Long parentProdId = AdsCommonUtilExtn.getParentProductId();
    		Properties reqParams = new Properties();
    		// Properties is a Hashtable, so a null key or value in postData throws
    		// NullPointerException. The generic catch turns that into a 500 error.
    		reqParams.putAll(postData);
    		RestAPI apiObject = new RestAPI();
    		
    		Long apiId = RestAPIUtil.getAPIId(parentProdId, "VALIDATE_SDP_MSP");
    		Properties headers = RestAPIUtil.getAPIHeaders(apiId);
    		Object resObj = apiObject.execute(parentProdId, apiId, reqParams, headers, true);
    		// checkResponse throws for every non-JSON reply, so the cast below only ever meets a
    		// JSONObject.
    		checkResponse(resObj);
    		return ((JSONObject) resObj).toMap();		
    	}catch (DCAPIException ex) {
            logger.log(Level.SEVERE, "Error updating UEM-SDP integration application settings", ex);
            throw ex;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error updating UEM-SDP integration application settings", e);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                                      DCAPIErrorCodes.CONNECTION_FAILURE,
                                      "dc.rest.api_internal_error", new String[]{});
        }finally {
    		RmmDbSyncUtil.dbSyncWithSubscribers();
    	}
    }
	
	public JSONObject getAppFeatureSettings() throws DCAPIException{
    	try {
    		JSONObject response = new JSONObject();
    		Long parentProdId = AdsCommonUtilExtn.getParentProductId();
        	RestAPI apiObject = new RestAPI();
            Long apiId = RestAPIUtil.getAPIId(parentProdId, "GET_SDP_FEATURES");
        	// Sends empty Properties for both the parameters and the headers, unlike the write
        	// methods, which load headers through getAPIHeaders.
        	Object uemResponse = apiObject.execute(parentProdId, apiId, new Properties(), new Properties());
        	
        	String result = RmmApiErrorHandling.apiResponseCheck(parentProdId, uemResponse);
            if (result != "Success") {
                logger.log(Level.SEVERE, ((JSONObject) uemResponse).getString("errorMsg"));
                DcApiErrorHandling.throwAPIException(uemResponse);
            }
            // uemFeatures holds the raw remote reply and opmFeatures the locally stored map. One
            // response thus carries both halves, which updateAppFeatureSettings later splits apart
            // again.
            response.put("uemFeatures", uemResponse);
            response.put("opmFeatures", RMMSettingsUtil.getSettingsAsMap("OPM_SDP_SETTINGS"));
            return response;
    	}catch (DCAPIException e) {
			throw e;
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Error getting application features", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
									DCAPIErrorCodes.CONNECTION_FAILURE,
									"dc.rest.api_internal_error", new String[]{});
		}
    }

    public String updateAppFeatureSettings(Map postData) throws DCAPIException{
    	try {
    		// templateEnabled=false is written into the caller's own nested uemFeatures map before
    		// it is copied, so the change is also visible in postData afterwards. A missing
    		// uemFeatures key throws NullPointerException, which is reported as a 500.
    		Map params = (Map) postData.get("uemFeatures");
        	params.put("templateEnabled", false);
        	Long parentProdId = AdsCommonUtilExtn.getParentProductId();
    		Properties reqParams = new Properties();
    		reqParams.putAll(params);
    		
    		RestAPI apiObject = new RestAPI();
    		Long apiId = RestAPIUtil.getAPIId(parentProdId, "SAVE_SDP_FEATURES");
    		Properties headers = RestAPIUtil.getAPIHeaders(apiId);
    		// The reply is turned into text first, so checkResponse always takes its non-JSON
    		// branch. An empty reply is the only success, and any other text throws.
    		String response = apiObject.execute(parentProdId, apiId, reqParams, headers, true).toString();
    		if (!response.isEmpty())
    			checkResponse(response);
    		
    		// Local OPM settings are saved only after the remote call succeeds, so a rejected
    		// remote update leaves them unchanged.
    		RMMSettingsUtil.addOrUpdateSettings("OPM_SDP_SETTINGS", (Map)postData.get("opmFeatures"));
    		return response;
		} catch (DCAPIException e) {
			throw e;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getLocalizedMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.CONNECTION_FAILURE,
					"Internal Error occurred, please refer logs", new String[] {});
		} finally {
			RmmDbSyncUtil.dbSyncWithSubscribers();
		}
    }
    
    public String resetAppSettings(Map postData) throws DCAPIException{
    	String response = null;
    	try {
    		Long parentProdId = AdsCommonUtilExtn.getParentProductId();
    		Properties reqParams = new Properties();
    		reqParams.putAll(postData);
    		
    		RestAPI apiObject = new RestAPI();
    		Long apiId = RestAPIUtil.getAPIId(parentProdId, "RESET_SDP_SETTINGS");
    		Properties headers = RestAPIUtil.getAPIHeaders(apiId);
    		response = apiObject.execute(parentProdId, apiId, reqParams, headers, true).toString();
    		// Same rule as in updateAppFeatureSettings: only an empty reply is returned, and any
    		// other text makes checkResponse throw.
    		if (!response.isEmpty())
                checkResponse(response);
        	return response;
        } catch (DCAPIException e) {
            logger.log(Level.SEVERE, "Error resetting integration settings", e);
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error resetting integration settings", e.getLocalizedMessage());
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
                                      DCAPIErrorCodes.CONNECTION_FAILURE,
                                      "Internal Error occurred, please refer logs", new String[]{});
        }finally {
    		RmmDbSyncUtil.dbSyncWithSubscribers();
    	}
    }
    
    /**
     * A JSONObject counts as an error only when it has both errorCode and errorMsg; one key alone
     * passes. Any other object is compared with ConnectionTimedOut, which gives 504
     * GATEWAY_TIMEOUT; everything else gives 500. A null response throws NullPointerException from
     * equals.
     */
    private void checkResponse(Object response) throws Exception {
    	if (response instanceof JSONObject) {
    		if (((JSONObject) response).has("errorCode") && ((JSONObject) response).has("errorMsg")) {
    			logger.log(Level.SEVERE, ((JSONObject) response).getString("errorMsg"));
    			DcApiErrorHandling.throwAPIException(response);
    		}
    	}else {
    		if (response.equals("ConnectionTimedOut")) {
    			logger.log(Level.SEVERE, "Error updating Application settings, Timed out exception");
                throw new DCAPIException(Response.Status.GATEWAY_TIMEOUT, DCAPIErrorCodes.CONNECTION_FAILURE,
                        "desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_MSP", new String[]{});
    		}else {
    			logger.log(Level.SEVERE, "Error updating Application settings");
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_SERVER_ERROR,
                		"dc.rest.api_internal_error", new String[]{});
    		}
    	}
    }
}
