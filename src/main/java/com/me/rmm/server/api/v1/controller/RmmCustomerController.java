/*
 * Handles customer creation and update from multipart forms and returns a per-customer summary,
 * delegating each task to RmmCustomerService. Create and update share the same input step: every
 * uploaded file item, keyed as getAllUploadedFileItem returns it, plus every form field copied
 * into a Properties object.
 */
package com.me.rmm.server.api.v1.controller;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.rmm.server.api.v1.service.RmmCustomerService;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.SecurityContext;

@Path("rmmCustomer")
public class RmmCustomerController {

	private RmmCustomerService rmmCustomerService = new RmmCustomerService();
	/**
	 * Injected from the request header; only getCustomerSummary reads it.
	 */
	@HeaderParam("X-Customer")
	private String customerIdStr;
	
	@POST
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces({ "application/customerCreatedStatus.v1+json" })
	public Map createCustomer(@Context SecurityContext securityContext, @Context HttpServletRequest request) throws Exception {
				
		
		// All uploaded parts are fetched in one map, instead of by a single field name as the
		// rebrand upload does.
		Map<String, UploadedFileItem> uploadedFileMap = WebclientAPIFactoryProvider.getFormFileAPI().getAllUploadedFileItem(request);
		
		Enumeration<String> enums = request.getParameterNames();
		Properties props = new Properties();
		// A repeated field keeps only its first value, because getParameter returns one value per
		// name.
		while(enums.hasMoreElements()) {
			String key = enums.nextElement();
			props.put(key, request.getParameter(key));
		}
		
		
		return rmmCustomerService.createCustomer(uploadedFileMap, props);
	}
	

	@PUT
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces({ "application/customerUpdatedStatus.v1+json" })
	public Map updateCustomer(@Context SecurityContext securityContext, @Context HttpServletRequest request) throws Exception {
				
	
		Map<String, UploadedFileItem> uploadedFileMap = WebclientAPIFactoryProvider.getFormFileAPI().getAllUploadedFileItem(request);
		
		Enumeration<String> enums = request.getParameterNames();
		Properties props = new Properties();
		while(enums.hasMoreElements()) {
			String key = enums.nextElement();
			props.put(key, request.getParameter(key));
		}
		
		// Takes the same inputs as create; only the HTTP method and the service call tell an
		// update apart from a create.
		return rmmCustomerService.updateCustomer(uploadedFileMap, props);
	}
	
	 @GET
	    @CustomerSegmented(requireCustomerID = true)
	    @Consumes({ "application/json" })
	    @Produces({ "application/json" })
	    @RolesAllowed({ "Settings_Write", "CA_Write" })
	    @Path("summary")
	    public Map getCustomerSummary() throws DCAPIException {
	        // The null check covers a header that resolves to no customer. In that case the
	        // request ends with the missing-header error for X-Customer, and the service is never
	        // called.
	        Long customerID = SoMUtil.getRequestCustomerId(customerIdStr);
	        if (customerID == null) {
	            throw new WebApplicationException(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
	        } else {
	            return rmmCustomerService.getCustomerSummary(customerID);
	        }
	    }
	
	
	
}
