// Stand-in for the monitoring product's (tag "OpManager") REST API: its probes, devices, NCM devices and
// managed endpoints, kept in the stand-in tables OpmProbe and OpmDevice.
package standin.opm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import standin.HostSettings;
import standin.StandInJdbc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("opm")
public class OpmApi {

    private static final List<String> COLS = List.of("DEVICE_ID", "DEVICE_NAME", "DISPLAY_NAME", "IP_ADDRESS", "DEVICE_TYPE",
            "PROBE_NAME", "CUSTOMER_ID", "CUSTOMER_NAME", "MANAGED", "NCM_MODEL", "NCM_TEMPLATE");
    // Answer keys of each column (null leaves the column out).
    private static final List<String> DEVICE = Arrays.asList("deviceID", "deviceName", "displayName", "ipAddress", "type",
            "probeName", "customerID", "customerName", null, null, null);
    private static final List<String> ENDPOINT = Arrays.asList("endpointID", "endpointName", "endpointDisplayName", "ipAddress",
            "endpointTypeID", "remoteOfficeName", "customerID", "customerName", null, null, null);
    private static final List<String> NCM = Arrays.asList("id", "RESOURCENAME", null, null, null, "PROBE_NAME", null,
            "CUSTOMER_NAME", "MANAGED", null, null);
    private static final Map<String, String> NCM_FIELDS = Map.of("NCMDevices__RESOURCENAME", "DEVICE_NAME",
            "NCMDeviceTemplate__DISPLAYNAME", "NCM_TEMPLATE", "NCMResource__MODEL", "NCM_MODEL", "ManagedStateHolder__MANAGED", "MANAGED");

    @GET
    @Path("probes")
    public Response getProbe(@QueryParam("probeName") String probeName, @QueryParam("selCustomerID") Long customerId) {
        return answer(() -> {
            JSONObject answer = new JSONObject();
            Query probe = new Query("SELECT PROBE_ZIP_LINK, SEVERITY FROM OpmProbe").eq("PROBE_NAME", probeName).eq("CUSTOMER_ID", customerId);
            try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = probe.prepare(con, "");
                    ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    long count = new Query(null).eq("PROBE_NAME", probeName).eq("CUSTOMER_ID", customerId).count(con);
                    answer.put("PRIMARY", new JSONObject().put("probeName", probeName).put("probeZipLink", rs.getString(1))
                            .put("severity", rs.getString(2)).put("endpointsCount", count));
                }
            }
            return answer;
        });
    }

    @GET
    @Path("webServerPort")
    public Response getWebServerPort() {
        return answer(() -> new JSONObject().put("httpsPort", Integer.parseInt(HostSettings.get("rmm.standin.httpsPort"))));
    }

    /**
     * searchKey and searchValue are parallel comma-joined lists; each value is matched as a part of
     * its key's column, in any case.
     */
    @GET
    @Path("devices")
    public Response getDevices(@QueryParam("searchKey") String searchKey, @QueryParam("searchValue") String searchValue,
            @QueryParam("sortColumn") String sortColumn, @QueryParam("sortOrder") String sortOrder, @QueryParam("pageNo") int pageNo,
            @QueryParam("pageSize") int pageSize, @QueryParam("selCustomerID") Long customerId, @QueryParam("probeName") String probeName) {
        return answer(() -> {
            Query query = new Query(null).eq("CUSTOMER_ID", customerId).eq("PROBE_NAME", probeName);
            if (searchKey != null && !searchKey.isEmpty()) {
                String[] keys = searchKey.split(",");
                String[] values = String.valueOf(searchValue).split(",", -1);
                if (keys.length != values.length) {
                    throw new IllegalArgumentException("searchKey and searchValue differ in length");
                }
                for (int i = 0; i < keys.length; i++) {
                    query.contains(column(DEVICE, keys[i]), values[i]);
                }
            }
            String order = (sortColumn == null || sortColumn.isEmpty()) ? "DEVICE_ID" : column(DEVICE, sortColumn) + direction(sortOrder);
            return query.list(DEVICE, order, pageNo, pageSize);
        });
    }

    /**
     * advancedFilters holds column to accepted values; filters holds "cn" (contains) rules.
     */
    @GET
    @Path("ncm/devices")
    public Response getNcmDevices(@QueryParam("advancedFilters") String advancedFilters, @QueryParam("filters") String filters,
            @QueryParam("page") int page, @QueryParam("rows") int rows, @QueryParam("sord") String sord, @QueryParam("sidx") String sidx) {
        return answer(() -> {
            Query query = new Query(null).eq("NCM_MANAGED", true);
            JSONObject advanced = advancedFilters == null ? new JSONObject() : new JSONObject(advancedFilters);
            for (String field : advanced.keySet()) {
                query.in(ncmColumn(field), advanced.getJSONArray(field));
            }
            if (filters != null) {
                JSONObject group = new JSONObject(filters);
                Query rules = new Query(null);
                for (Object item : group.getJSONArray("rules")) {
                    JSONObject rule = (JSONObject) item;
                    if (!"cn".equals(rule.getString("op"))) {
                        throw new IllegalArgumentException("Unsupported op " + rule.getString("op"));
                    }
                    rules.contains(ncmColumn(rule.getString("field")), rule.getString("data"));
                }
                query.group(rules, "OR".equalsIgnoreCase(group.optString("groupOp")) ? " OR " : " AND ");
            }
            String order = sidx == null ? "DEVICE_ID" : ncmColumn(sidx) + direction(sord);
            return new JSONObject().put("rows", query.list(NCM, order, page, rows));
        });
    }

    /**
     * DEVICE_IDS is a list's text, for example [12, 15]; those devices stop being NCM managed.
     */
    @DELETE
    @Path("ncm/devices")
    public Response deleteNcmDevices(@QueryParam("DEVICE_IDS") String deviceIds) {
        return answer(() -> new JSONObject().put("isSuccess",
                StandInJdbc.update("UPDATE OpmDevice SET NCM_MANAGED = FALSE WHERE NCM_MANAGED AND DEVICE_ID = ANY(?)", (Object) ids(new JSONArray(deviceIds))) > 0));
    }

    @GET
    @Path("endpoints")
    public Response getEndpoints(@QueryParam("pageNo") int pageNo, @QueryParam("pageSize") int pageSize,
            @QueryParam("endpointTypeID") String typeId, @QueryParam("customerID") String customerId,
            @QueryParam("customerName") String customerName, @QueryParam("endpointDisplayName") String displayName,
            @QueryParam("sortOrder") String sortOrder) {
        return answer(() -> {
            Query query = new Query(null).eq("MANAGED", true).eq("DEVICE_TYPE", typeId)
                    .eq("CUSTOMER_ID", customerId == null ? null : Long.valueOf(customerId)).eq("CUSTOMER_NAME", customerName);
            if (displayName != null) {
                query.contains("DISPLAY_NAME", displayName);
            }
            String order = sortOrder == null ? "DEVICE_ID" : "DISPLAY_NAME" + direction(sortOrder);
            return query.list(ENDPOINT, order, pageNo, pageSize);
        });
    }

    /**
     * Deletes the managed devices of endpointIDs, or all the other managed ones with inverseDelete.
     */
    @DELETE
    @Path("endpoints")
    public Response deleteEndpoints(String body) {
        return answer(() -> {
            JSONObject request = new JSONObject(body);
            String match = request.optBoolean("inverseDelete") ? "NOT (DEVICE_ID = ANY(?))" : "DEVICE_ID = ANY(?)";
            int deleted = StandInJdbc.update("DELETE FROM OpmDevice WHERE MANAGED AND " + match, (Object) ids(request.getJSONArray("endpointIDs")));
            return new JSONObject().put("deleteStatus", deleted > 0).put("deletedCount", deleted);
        });
    }

    private static Response answer(Callable<Object> job) {
        try {
            return Response.ok(job.call().toString(), MediaType.APPLICATION_JSON).build();
        } catch (IllegalArgumentException | JSONException e) {
            return StandInJdbc.error(400, "INVALID_INPUT", e.getMessage());
        } catch (Exception e) {
            return StandInJdbc.error(500, "INTERNAL_SERVER_ERROR", String.valueOf(e.getMessage()));
        }
    }

    private static String column(List<String> keys, String key) {
        int index = keys.indexOf(key);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown column " + key);
        }
        return COLS.get(index);
    }

    private static String ncmColumn(String field) {
        String column = NCM_FIELDS.get(field);
        if (column == null) {
            throw new IllegalArgumentException("Unknown field " + field);
        }
        return column;
    }

    private static String direction(String order) {
        return "desc".equalsIgnoreCase(order) ? " DESC" : " ASC";
    }

    private static Long[] ids(JSONArray array) {
        Long[] ids = new Long[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getLong(i);
        }
        return ids;
    }

    /**
     * A query on OpmDevice (or the given select) whose conditions take their values as parameters.
     */
    private static class Query {
        private final String select;
        private final List<String> conditions = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        Query(String select) {
            this.select = select == null ? "SELECT " + String.join(", ", COLS) + " FROM OpmDevice" : select;
        }

        Query eq(String column, Object value) {
            if (value != null && !"".equals(value)) {
                conditions.add(column + " = ?");
                values.add(value);
            }
            return this;
        }

        Query contains(String column, String value) {
            if (!value.isEmpty()) {
                conditions.add("LOCATE(LOWER(?), LOWER(" + column + ")) > 0");
                values.add(value);
            }
            return this;
        }

        Query in(String column, JSONArray accepted) {
            conditions.add(column + " = ANY(?)");
            values.add(accepted.toList().toArray());
            return this;
        }

        Query group(Query rules, String operator) {
            if (!rules.conditions.isEmpty()) {
                conditions.add("(" + String.join(operator, rules.conditions) + ")");
                values.addAll(rules.values);
            }
            return this;
        }

        PreparedStatement prepare(Connection con, String tail, Object... tailValues) throws SQLException {
            String where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
            PreparedStatement ps = con.prepareStatement(select + where + tail);
            List<Object> all = new ArrayList<>(values);
            all.addAll(Arrays.asList(tailValues));
            for (int i = 0; i < all.size(); i++) {
                ps.setObject(i + 1, all.get(i));
            }
            return ps;
        }

        long count(Connection con) throws SQLException {
            Query counter = new Query("SELECT COUNT(*) FROM OpmDevice");
            counter.conditions.addAll(conditions);
            counter.values.addAll(values);
            try (PreparedStatement ps = counter.prepare(con, ""); ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }

        /**
         * The rows in that order, as objects with the given keys; page 0 is the first, size 0 all.
         */
        JSONArray list(List<String> keys, String order, int page, int size) throws SQLException {
            Object[] paging = size > 0 ? new Object[] { size, (long) (Math.max(page, 1) - 1) * size } : new Object[0];
            JSONArray rows = new JSONArray();
            try (Connection con = RelationalAPI.getInstance().getConnection();
                    PreparedStatement ps = prepare(con, " ORDER BY " + order + (size > 0 ? " LIMIT ? OFFSET ?" : ""), paging);
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < keys.size(); i++) {
                        if (keys.get(i) != null) {
                            row.put(keys.get(i), rs.getObject(i + 1));
                        }
                    }
                    rows.put(row);
                }
            }
            return rows;
        }
    }
}
