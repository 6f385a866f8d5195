/*
 * Exposes PUT and DELETE on rebrand/rmmWebConsole. PUT collects the multipart form fields and the
 * dcLogo upload and hands them to RebrandService, and DELETE asks the service to restore the
 * default branding.
 */
package com.me.rmm.server.api.v1.controller;

import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.rmm.server.api.v1.service.RebrandService;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("rebrand/rmmWebConsole")
public class RebrandController {

	private RebrandService rebrandService = new RebrandService();

	@PUT
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    public Response saveRebrandDetails(@Context HttpServletRequest request) throws Exception {
		// Each parameter name keeps only one value, because getParameter returns the first value
		// of a repeated field.
		Enumeration<String> enums = request.getParameterNames();
		Properties props = new Properties();
		String fileParamName = "dcLogo";
		while(enums.hasMoreElements()) {
			String key = enums.nextElement();
			props.put(key, request.getParameter(key));
		}
        // The logo is read from the dcLogo part, and the service receives whatever this call
        // returns, including when no file was sent.
        File uploadedFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, fileParamName);
        return rebrandService.saveRebrandDetails(uploadedFile, props);
    }

	@DELETE
	public Response resetRebrand() throws Exception {
		return rebrandService.resetDefault();
	}
}
