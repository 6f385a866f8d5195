// Stand-in for the host's REST API error responses.
package com.me.dc.common.api.response;

import com.adventnet.i18n.I18N;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class DCAPIResponse {

    public static Response missingHeaderErrorResponse(String header) {
        JSONObject body = new JSONObject();
        body.put("errorCode", DCAPIErrorCodes.INSUFFICIENT_DATA);
        body.put("errorMsg", I18N.getMsg("dc.rest.api_header_missing", header));
        return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(body.toString()).build();
    }
}
