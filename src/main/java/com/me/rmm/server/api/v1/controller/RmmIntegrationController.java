/*
 * Routes the helpdesk integration endpoints under rmmIntegrations/application/helpdesk to
 * RmmIntegrationService. These endpoints save application settings, read and update supported
 * features, and turn the integration off.
 */
package com.me.rmm.server.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.server.api.v1.service.RmmIntegrationService;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("rmmIntegrations")
public class RmmIntegrationController {
    RmmIntegrationService service = new RmmIntegrationService();

    @POST
    @Path("application/helpdesk/settings")
    @Produces({"application/applicationSettings.v1+json"})
    @Consumes({"application/applicationDetails.v1+json"})
    public Map<String, Object> updateApplicationSettings(Map postData) throws DCAPIException {
        return this.service.updateApplicationSettings(postData);
    }

    @GET
    @Path("application/helpdesk/supportedFeatures")
    @Produces({"application/supportedFeatureDetails.v1+json"})
    public Map getFeatureSettings() throws DCAPIException {
        // The service returns an object that toMap turns into a Map here before the response is
        // serialised.
        return this.service.getAppFeatureSettings().toMap();
    }

    @POST
    @Path("application/helpdesk/supportedFeatures")
    @Consumes({"application/supportedFeaturesDetails.v1+json"})
    public String updateAppFeatureSettings(Map postData) throws DCAPIException {
        return this.service.updateAppFeatureSettings(postData);
    }

    @DELETE
    @Path("application/helpdesk")
    public String disableIntegration(Map postData) throws DCAPIException {
        return this.service.resetAppSettings(postData);
    }
}
