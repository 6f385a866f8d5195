// Stand-in for the parent product's (tag "DC") REST API: its remote office and customer calls. It keeps
// what it is sent in the host tables that the parent product owns (BranchOfficeDetails, CustomerInfo,
// DefaultBranchOffice).
package standin.dc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import standin.StandInJdbc;

import org.json.JSONObject;

@javax.ws.rs.Path("dc")
public class DcHostTablesAPI {

    private static final String OFFICE_SQL = "SELECT * FROM BranchOfficeDetails WHERE BRANCH_OFFICE_ID = ? AND CUSTOMER_ID = ?";

    // Remote offices; X-Customer is the parent product's customer id.

    @POST
    @javax.ws.rs.Path("remoteoffices")
    public Response addRemoteOffice(@HeaderParam("X-Customer") String customer, String body) throws SQLException {
        JSONObject office = new JSONObject(body);
        String name = office.optString("remoteOfficeName").trim();
        if (name.isEmpty()) {
            return StandInJdbc.error(400, "RO_NAME_REQUIRED", "Remote office name is required");
        }
        if (StandInJdbc.one("SELECT BRANCH_OFFICE_ID FROM BranchOfficeDetails WHERE LOWER(TRIM(BRANCH_OFFICE_NAME)) = LOWER(?)", name) != null) {
            return StandInJdbc.error(400, "RO_NAME_EXISTS", "Remote office name '" + name + "' already exists");
        }
        JSONObject proxy = office.optJSONObject("proxyDetails");
        long id = StandInJdbc.insert("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, DESCRIPTION, PROXY_DETAILS) VALUES (?, ?, ?, ?)",
                name, customerId(customer), office.optString("description", null), proxy == null ? null : proxy.toString());
        return office(id, customer);
    }

    @GET
    @javax.ws.rs.Path("remoteoffices/{remoteOfficeID}")
    public Response getRemoteOffice(@HeaderParam("X-Customer") String customer, @PathParam("remoteOfficeID") long id) throws SQLException {
        return office(id, customer);
    }

    @PUT
    @javax.ws.rs.Path("remoteoffices/{remoteOfficeID}")
    public Response updateRemoteOffice(@HeaderParam("X-Customer") String customer, @PathParam("remoteOfficeID") long id, String body)
            throws SQLException {
        if (StandInJdbc.one(OFFICE_SQL, id, customerId(customer)) == null) {
            return officeNotFound(id);
        }
        JSONObject office = new JSONObject(body);
        if (office.has("remoteOfficeName")) {
            StandInJdbc.update("UPDATE BranchOfficeDetails SET BRANCH_OFFICE_NAME = ? WHERE BRANCH_OFFICE_ID = ?", office.getString("remoteOfficeName").trim(), id);
        }
        if (office.has("description")) {
            StandInJdbc.update("UPDATE BranchOfficeDetails SET DESCRIPTION = ? WHERE BRANCH_OFFICE_ID = ?", office.optString("description", null), id);
        }
        if (office.has("proxyDetails")) {
            JSONObject proxy = office.optJSONObject("proxyDetails");
            StandInJdbc.update("UPDATE BranchOfficeDetails SET PROXY_DETAILS = ? WHERE BRANCH_OFFICE_ID = ?", proxy == null ? null : proxy.toString(), id);
        }
        return office(id, customer);
    }

    @DELETE
    @javax.ws.rs.Path("remoteoffices/{remoteOfficeID}")
    public Response deleteRemoteOffice(@HeaderParam("X-Customer") String customer, @PathParam("remoteOfficeID") long id) throws SQLException {
        if (StandInJdbc.one(OFFICE_SQL, id, customerId(customer)) == null) {
            return officeNotFound(id);
        }
        StandInJdbc.update("DELETE FROM DefaultBranchOffice WHERE BRANCH_OFFICE_ID = ?", id);
        StandInJdbc.update("DELETE FROM BranchOfficeDetails WHERE BRANCH_OFFICE_ID = ?", id);
        return StandInJdbc.json(new JSONObject().put("remoteOfficeID", id).put("status", "deleted"));
    }

    private static Response office(long id, String customer) throws SQLException {
        Map<String, Object> row = StandInJdbc.one(OFFICE_SQL, id, customerId(customer));
        if (row == null) {
            return officeNotFound(id);
        }
        JSONObject office = new JSONObject().put("remoteOfficeID", id).put("remoteOfficeName", row.get("BRANCH_OFFICE_NAME"));
        office.put("description", row.get("DESCRIPTION") == null ? JSONObject.NULL : row.get("DESCRIPTION"));
        if (row.get("PROXY_DETAILS") != null) {
            office.put("proxyDetails", new JSONObject((String) row.get("PROXY_DETAILS")));
        }
        return StandInJdbc.json(office);
    }

    private static Response officeNotFound(long id) {
        return StandInJdbc.error(404, "RO_NOT_FOUND", "No remote office with id " + id + " for this customer");
    }

    private static Long customerId(String header) {
        return header == null ? null : Long.valueOf(header.trim());
    }

    // Customers: multipart forms whose text fields the caller URL-encoded; optional file part "customerLogo".

    @POST
    @javax.ws.rs.Path("customers")
    public Response addCustomer(@Context HttpServletRequest request) throws Exception {
        String name = field(request, "customerName");
        if (name == null || name.trim().isEmpty()) {
            return StandInJdbc.error(400, "CUSTOMER_NAME_REQUIRED", "Customer name is required");
        }
        name = name.trim();
        if (StandInJdbc.one("SELECT CUSTOMER_ID FROM CustomerInfo WHERE LOWER(TRIM(CUSTOMER_NAME)) = LOWER(?)", name) != null) {
            return StandInJdbc.error(400, "CUSTOMER_NAME_EXISTS", "Customer name '" + name + "' already exists");
        }
        long id = StandInJdbc.insert("INSERT INTO CustomerInfo (CUSTOMER_NAME, CUSTOMER_EMAIL, TIMEZONE, DESCRIPTION, LOGO_PATH) VALUES (?, ?, ?, ?, ?)",
                name, field(request, "customerEmail"), field(request, "timezone"), field(request, "description"), saveLogo(request));
        long officeId = StandInJdbc.insert("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID) VALUES (?, ?)", "Local Office", id);
        StandInJdbc.update("INSERT INTO DefaultBranchOffice (CUSTOMER_ID, BRANCH_OFFICE_ID) VALUES (?, ?)", id, officeId);
        return StandInJdbc.json(new JSONObject().put("customerID", id).put("customerName", name));
    }

    /** Finds the customer by the customerID field, or by customerName when no id is sent, and updates the fields sent. */
    @PUT
    @javax.ws.rs.Path("customers")
    public Response updateCustomer(@Context HttpServletRequest request) throws Exception {
        String idText = field(request, "customerID");
        String name = field(request, "customerName");
        Map<String, Object> row = idText != null
                ? StandInJdbc.one("SELECT * FROM CustomerInfo WHERE CUSTOMER_ID = ?", Long.valueOf(idText.trim()))
                : StandInJdbc.one("SELECT * FROM CustomerInfo WHERE LOWER(TRIM(CUSTOMER_NAME)) = LOWER(?)", name == null ? null : name.trim());
        if (row == null) {
            return StandInJdbc.error(404, "CUSTOMER_NOT_FOUND", "No customer " + (idText != null ? "with id " + idText : "named '" + name + "'"));
        }
        Long id = (Long) row.get("CUSTOMER_ID");
        if (idText != null && name != null) {
            StandInJdbc.update("UPDATE CustomerInfo SET CUSTOMER_NAME = ? WHERE CUSTOMER_ID = ?", name.trim(), id);
        }
        String[][] fieldColumns = { { "customerEmail", "CUSTOMER_EMAIL" }, { "timezone", "TIMEZONE" }, { "description", "DESCRIPTION" } };
        for (String[] fieldColumn : fieldColumns) {
            String value = field(request, fieldColumn[0]);
            if (value != null) {
                StandInJdbc.update("UPDATE CustomerInfo SET " + fieldColumn[1] + " = ? WHERE CUSTOMER_ID = ?", value, id);
            }
        }
        String logoPath = saveLogo(request);
        if (logoPath != null) {
            StandInJdbc.update("UPDATE CustomerInfo SET LOGO_PATH = ? WHERE CUSTOMER_ID = ?", logoPath, id);
        }
        String newName = (String) StandInJdbc.one("SELECT CUSTOMER_NAME FROM CustomerInfo WHERE CUSTOMER_ID = ?", id).get("CUSTOMER_NAME");
        return StandInJdbc.json(new JSONObject().put("customerID", id).put("customerName", newName));
    }

    /** A text field of the multipart form, URL-decoded; null when not sent. */
    private static String field(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Saves the received logo in a folder under java.io.tmpdir and gives its path; null when none was sent. */
    private static String saveLogo(HttpServletRequest request) throws IOException, ServletException {
        Part logo = request.getPart("customerLogo");
        if (logo == null) {
            return null;
        }
        Path folder = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "standin-dc-logos"));
        Path file = Files.createTempFile(folder, "customerLogo", ".png");
        try (InputStream in = logo.getInputStream()) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        return file.toString();
    }
}
