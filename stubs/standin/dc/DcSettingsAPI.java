// Stand-in for the parent product's (tag "DC") REST API: its web-console rebrand and help-desk (SDP)
// integration calls. It keeps what it is sent as JSON text in the stand-in table StandInDcSettings.
package standin.dc;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import standin.StandInJdbc;

import org.json.JSONObject;

@Path("dc")
public class DcSettingsAPI {

    /** Fields that the help-desk settings must carry, non-empty. */
    private static final String[] SDP_REQUIRED_FIELDS = { "serverURL", "apiKey" };

    /** Multipart text fields (URL-encoded by the caller) and an optional file part "dcLogo"; answers an empty body. */
    @POST
    @Path("rebrand")
    public Response rebrand(@Context HttpServletRequest request) throws Exception {
        JSONObject fields = new JSONObject();
        for (String name : Collections.list(request.getParameterNames())) {
            fields.put(name, URLDecoder.decode(request.getParameter(name), StandardCharsets.UTF_8));
        }
        boolean logo = request.getPart("dcLogo") != null;
        if (fields.isEmpty() && !logo) {
            return StandInJdbc.error(400, "REBRAND_NO_DATA", "No rebrand field or logo was sent");
        }
        save("REBRAND", new JSONObject().put("fields", fields).put("logo", logo));
        return Response.ok().build();
    }

    @DELETE
    @Path("rebrand")
    public Response resetRebrand() throws SQLException {
        StandInJdbc.update("DELETE FROM StandInDcSettings WHERE SETTINGS_NAME = ?", "REBRAND");
        return Response.ok().build();
    }

    /** Validates the help-desk settings, keeps them and answers them. */
    @POST
    @Path("sdp/settings")
    public Response validateSdpSettings(String body) throws SQLException {
        JSONObject settings = new JSONObject(body);
        for (String field : SDP_REQUIRED_FIELDS) {
            if (settings.optString(field).trim().isEmpty()) {
                return StandInJdbc.error(400, "SDP_FIELD_REQUIRED", field + " is required");
            }
        }
        save("SDP_SETTINGS", settings);
        return StandInJdbc.json(settings);
    }

    @GET
    @Path("sdp/features")
    public Response getSdpFeatures() throws SQLException {
        Map<String, Object> row = StandInJdbc.one("SELECT SETTINGS_VALUE FROM StandInDcSettings WHERE SETTINGS_NAME = ?", "SDP_FEATURES");
        return StandInJdbc.json(row == null ? new JSONObject() : new JSONObject((String) row.get("SETTINGS_VALUE")));
    }

    @POST
    @Path("sdp/features")
    public Response saveSdpFeatures(String body) throws SQLException {
        save("SDP_FEATURES", new JSONObject(body));
        return Response.ok().build();
    }

    /** Clears the kept help-desk settings and features; the body sent is not needed. */
    @DELETE
    @Path("sdp")
    public Response resetSdpSettings() throws SQLException {
        StandInJdbc.update("DELETE FROM StandInDcSettings WHERE SETTINGS_NAME IN (?, ?)", "SDP_SETTINGS", "SDP_FEATURES");
        return Response.ok().build();
    }

    private static void save(String name, JSONObject value) throws SQLException {
        StandInJdbc.update("MERGE INTO StandInDcSettings (SETTINGS_NAME, SETTINGS_VALUE) KEY (SETTINGS_NAME) VALUES (?, ?)", name, value.toString());
    }
}
