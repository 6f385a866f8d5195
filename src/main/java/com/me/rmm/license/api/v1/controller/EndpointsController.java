package com.me.rmm.license.api.v1.controller;

import com.me.rmm.license.api.v1.service.EndpointsService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path("rmm")
public class EndpointsController {
    
	/**
	 * Each controller instance holds its own service.
	 */
	private EndpointsService endpointsService = new EndpointsService();

    @Context
    private SecurityContext securityContext;
    @Context
    ContainerRequestContext requestContext;

    /**
     * get opman and addon managed endpoints count
     * @return Map (containing managed endpoints count for the addons along with total opman endpoints count)
     * @throws Exception
     */
    @GET
	@Path("managedEndpoints")
	@RolesAllowed({"Settings_Write", "CA_Write"})
	@Produces("application/licenseUsageStatus.v1+json")
    public Map updateEndpointsCountDetails() throws Exception {
       return endpointsService.updateEndpointsCountDetails();
    } 

    /**
     * get all endpoints that are opman managed
     * @param pageNo
     * @param pageSize
     * @param endpointTypeID
     * @param customerID
     * @param endpointDisplayName
     * @param sortOrder
     * @return List (of list of endpoints with all the data)
     * @throws Exception  
     */
    @GET
    @Path("opManager/endpoints")
    @Produces("application/endpointsList.v1+json")
    public List getManagedEndpointsDetails(@QueryParam("pageNo") int pageNo,@QueryParam("pageSize") int pageSize, @QueryParam("endpointTypeID") String endpointTypeID, @QueryParam("customerID") String customerID,@QueryParam("endpointDisplayName") String endpointDisplayName, @QueryParam("sortOrder") String sortOrder) throws Exception {
        // int query parameters become 0 when absent, and 0 is passed on as is.
        return endpointsService.getOPMManagedEndpointsDetails(pageNo, pageSize, endpointTypeID, customerID, endpointDisplayName, sortOrder);
    } 

    /**
     * get all the endpoints managed by an addon 
     * @param addonName
     * @param pageNo
     * @param pageSize
     * @param templateName
     * @param sortOrder
     * @param modelName
     * @param deviceName
     * @return List (of list of endpoints with all the data)
     * @throws Exception
     */
    @GET
    @Path("addons/endpoints")
    @Produces("application/addonEndpointsList.v1+json") 
    public List getAddonManagedEndpointsDetails(@QueryParam("addonName") String addonName,@QueryParam("pageNo") int pageNo, @QueryParam("pageSize") int pageSize, @QueryParam("templateName") String templateName,@QueryParam("sortOrder") String sortOrder, @QueryParam("modelName") String modelName, @QueryParam("deviceName") String deviceName) throws Exception {
        // An absent pageNo or pageSize arrives as 0, which the NCM addon treats as not set.
        return endpointsService.getAddonManagedEndpointsDetails(addonName, pageNo, pageSize, templateName, sortOrder, modelName, deviceName);
    }

    /**
     * delete the given managed endpoints
     * @param inverseDelete
     * @param isDeleteAll
     * @param deleteMgmtEndpoints
     * @param deleteMonitoringEndpoints
     * @param deleteMap
     * @return Map (containing delete status)
     * @throws Exception
     */
    @DELETE
    @Path("endpoints")
    @RolesAllowed({"SOM_Admin","CA_Write","Settings_Write"})
    @Consumes("application/endpointsList.v1+json")
    @Produces("application/deleteStatus.v1+json")
    public Map deleteManagedEndpoints(@DefaultValue("false") @QueryParam("inverseDelete") Boolean inverseDelete, @DefaultValue("true") @QueryParam("isDeleteAll") Boolean isDeleteAll, @DefaultValue("false") @QueryParam("deleteMgmtEndpoints") Boolean deleteMgmtEndpoints, @DefaultValue("false") @QueryParam("deleteMonitoringEndpoints") Boolean deleteMonitoringEndpoints, Map deleteMap) throws Exception {
       // The query flags overwrite any same-named keys sent in the request body. A request with no
       // body leaves the map null, and this line then throws NullPointerException.
       deleteMap.put("isDeleteAll",isDeleteAll);
       deleteMap.put("deleteMgmtEndpoints",deleteMgmtEndpoints);
       deleteMap.put("deleteMonitoringEndpoints",deleteMonitoringEndpoints);
       // inverseDelete is passed on its own and is not put into the map.
       return endpointsService.deleteManagedEndpointsDetails(inverseDelete, deleteMap);
    }

    /**
     * delete the endpoints managed by an addon
     * @param addonName name of the addon to delete
     * @param inverseDelete flag to delete addon endpoints inversely
     * @param deleteMap endpoint details to delete
     * @return Map (containing key:value of delete status)
     * @throws Exception
     */
    @DELETE
    @Path("addons/endpoints")
    @RolesAllowed({"SOM_Admin","CA_Write","Settings_Write"})
    @Consumes("application/addonEndpointsList.v1+json")
    @Produces("application/addonDeleteStatus.v1+json")
    public Map deleteAddonManagedEndpoints(@QueryParam("addonName") String addonName,@DefaultValue("false") @QueryParam("inverseDelete") Boolean inverseDelete,Map deleteMap) throws Exception {
      // inverseDelete defaults to false, so only the listed endpoints are targeted unless the
      // caller asks for the inverse.
      return endpointsService.deleteAddonManagedEndpoints(addonName, inverseDelete, deleteMap);
    }
}
