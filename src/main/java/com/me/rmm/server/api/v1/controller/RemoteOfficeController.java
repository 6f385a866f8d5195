/*
 * REST resource for the remote offices of one customer. It reads the X-Customer header into a
 * field, turns it into a customer ID and passes that, with the path, query or body values, to
 * RemoteOfficeService, whose result becomes the response. The methods read the header in three
 * ways: some go through SoMUtil.getRequestCustomerId, others call Long.parseLong directly, and one
 * checks the value explicitly first. Besides create, read, update and delete, it serves a summary,
 * a name check, probe details, probe download info and a paged list of monitoring endpoints.
 */
package com.me.rmm.server.api.v1.controller;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.dc.common.api.annotations.AllowEntityFilter;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.server.api.v1.service.RemoteOfficeService;

import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("rmmRemoteOffices")
public class RemoteOfficeController {

    private RemoteOfficeService remoteOfficeService = new RemoteOfficeService();

    /**
     * Filled from the request header before a resource method runs, and null when the header is
     * absent.
     */
    @HeaderParam("X-Customer")
    private String customerIdStr;

    @GET
    @AllowEntityFilter
    @Path("/{remoteOfficeID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({ "application/remoteOfficeDetails.v1+json" })
    public Map getRemoteOfficeDetails(@PathParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        Long dcCustomerID = SoMUtil.getRequestCustomerId(customerIdStr);
        return remoteOfficeService.getRemoteOfficeDetails(remoteOfficeID, dcCustomerID);
    }

    @POST
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({ "application/remoteOfficeDetails.v1+json" })
    @Produces({ "application/remoteOfficeAddedStatus.v1+json" })
    public Map createRemoteOffice(Map remoteOfficeDetails) throws Exception {
        // Long.parseLong throws NumberFormatException for a missing header or a value such as all,
        // so the methods that call it need a numeric X-Customer.
        Long dcCustomerID = Long.parseLong(customerIdStr);
        return remoteOfficeService.createRemoteOffice(dcCustomerID, remoteOfficeDetails);
    }

    @PUT
    @Path("/{remoteOfficeID}")
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({ "application/remoteOfficeDetails.v1+json" })
    @Produces({ "application/remoteOfficeUpdateStatus.v1+json" })
    public Map updateRemoteOffice(Map remoteOfficeDetails, @PathParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        Long dcCustomerID = Long.parseLong(customerIdStr);
        return remoteOfficeService.updateRemoteOffice(dcCustomerID, remoteOfficeID, remoteOfficeDetails);
    }

    @DELETE
    @Path("/{remoteOfficeID}")
    @CustomerSegmented(requireCustomerID = true)
    @Produces({ "application/remoteOfficeDeletedStatus.v1+json" })
    public Map deleteRemoteOffice(@PathParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        Long dcCustomerID = Long.parseLong(customerIdStr);
        return remoteOfficeService.deleteRemoteOffice(dcCustomerID, remoteOfficeID);
    }

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RolesAllowed({ "Settings_Write", "CA_Write" })
    @Path("summary")
    public Map getRemoteOfficeSummary(@QueryParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        Long customerID = Long.parseLong(customerIdStr);
        return remoteOfficeService.getRemoteOfficeSummary(remoteOfficeID, customerID);
    }

    @GET
    @CustomerSegmented(hasCustomerScope = false)
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Path("isRemoteOfficeNameAvailable")
    public Map isRemoteOfficeNameAvailable(@QueryParam("remoteOfficeName") String remoteOfficeName) throws Exception {
        return remoteOfficeService.isRemoteOfficeNameAvailable(remoteOfficeName);
    }

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RolesAllowed({ "Settings_Write", "CA_Write" })
    @Path("probeDetails")
    public Map getProbeDetails(@Context HttpServletRequest request, @QueryParam("remoteOfficeID") Long remoteOfficeID, @QueryParam("opmCustomerID") Long opmCustomerID) throws Exception {
        Long dcCustomerID = SoMUtil.getRequestCustomerId(customerIdStr);
        return remoteOfficeService.getProbeDetails(request.getScheme(), remoteOfficeID, dcCustomerID, opmCustomerID);
    }

    @GET
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Path("getProbeExeDownloadInfo")
    @RolesAllowed({ "Settings_Write", "CA_Write" })
    public Map getProbeExeDownloadInfo() throws Exception {
        return remoteOfficeService.getProbeExeDownloadInfo();
    }

    @GET
    @CustomerSegmented(requireCustomerID = true)
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @Path("getMonitoringEndpointList")
    @RolesAllowed({ "Settings_Write", "CA_Write" })
    public Object getMonitoringEndpointList(@QueryParam("searchKey[]") List searchKey, @QueryParam("searchValue[]") List searchValue,
                                            @QueryParam("sortColumn") String sortColumn, @QueryParam("sortOrder") String sortOrder,
                                            @QueryParam("pageNo") Integer pageNo, @QueryParam("pageSize") Integer pageSize, @QueryParam("opmCustomerID") Long opmCustomerID,
                                            @QueryParam("remoteOfficeID") Long remoteOfficeID) throws Exception {
        // A null, empty or all (in any case) header is rejected with 400 and INSUFFICIENT_DATA
        // naming X-Customer, instead of letting parseLong fail. For example, all gives 400, while
        // 42 gives customer 42.
        if (customerIdStr != null && !customerIdStr.isEmpty() && !customerIdStr.equalsIgnoreCase("all")) {
            Long dcCustomerID = Long.parseLong(customerIdStr);
            return remoteOfficeService.getMonitoringEndpointList(searchKey, searchValue, sortColumn, sortOrder, pageNo, pageSize, opmCustomerID, dcCustomerID, remoteOfficeID);
        } else {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INSUFFICIENT_DATA, "dc.rest.api_header_missing", new String[] { "X-Customer" });
        }
    }
}
