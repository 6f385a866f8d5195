/*
 * Drives customer creation, update and summary and the web-console rebrand over HTTP, then checks
 * the outcome directly in the tables with value. multipart builds form bodies with the fixed
 * boundary b0, and value reads one cell back as text. All tests share one database for the JVM, so
 * each test works on a customer name of its own or seeds the rows it reads with MERGE.
 */
package com.me.rmm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.me.rmm.server.api.v1.service.RmmCustomerService;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Customers and the web-console rebrand, through the parent product's stand-in. */
class CustomerRebrandTest extends ApiTestBase {

    /**
     * Turns fields into name, value form parts in order. When logoField is given it adds a file
     * part named l.png whose content is LOGO, and the body ends with the closing boundary --b0--.
     * An odd number of fields fails on fields[i + 1].
     */
    static Reply multipart(String method, String path, String logoField, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append("--b0\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
        }
        if (logoField != null) {
            body.append("--b0\r\nContent-Disposition: form-data; name=\"" + logoField + "\"; filename=\"l.png\"\r\n\r\nLOGO\r\n");
        }
        return call(method, path, body.append("--b0--\r\n").toString(), "Content-Type", "multipart/form-data; boundary=b0");
    }

    /** First column of the first row, as text; null when none. */
    static String value(String query, Object... params) throws Exception {
        // Closing the statement also closes the result set. getString turns numbers into text, so
        // counts compare as strings such as 2.
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void createCustomerWithLogoAddsRowDefaultOfficeAndMappings() throws Exception {
        // Creating with a logo must store the email under the exact name, write the uploaded bytes
        // to the file in LOGO_PATH, and map the customer's default office to two products.
        Reply reply = multipart("POST", "/api/rmmCustomer", "customerLogo", "customerName", "Alpha & Co", "customerEmail", "a@alpha.test");
        long id = reply.json().getLong("customerID");
        assertEquals("a@alpha.test", value("SELECT CUSTOMER_EMAIL FROM CustomerInfo WHERE CUSTOMER_ID = ? AND CUSTOMER_NAME = ?", id, "Alpha & Co"));
        assertEquals("LOGO", Files.readString(Path.of(value("SELECT LOGO_PATH FROM CustomerInfo WHERE CUSTOMER_ID = ?", id))));
        assertEquals("2", value("SELECT COUNT(*) FROM RmmRemoteOfficeProductMapping m JOIN DefaultBranchOffice d"
                + " ON m.REMOTE_OFFICE_ID = d.BRANCH_OFFICE_ID WHERE d.CUSTOMER_ID = ?", id));
        // No uploaded .png may remain in ../temp, relative to the working directory; list gives
        // null when that folder is missing, and that counts as none.
        String[] left = new File("../temp").list((dir, name) -> name.endsWith(".png"));
        assertEquals(0, left == null ? 0 : left.length);

        // The leading space and different case still clash with Alpha & Co: the name is trimmed
        // and compared ignoring case, and the message quotes the trimmed input.
        reply = multipart("POST", "/api/rmmCustomer", null, "customerName", " ALPHA & co");
        assertEquals(400, reply.status());
        assertEquals("Customer name 'ALPHA & co' already exists", reply.json().getString("errorMsg"));
    }

    @Test
    void updateCustomerChangesItsRow() throws Exception {
        long id = multipart("POST", "/api/rmmCustomer", null, "customerName", "Beta").json().getLong("customerID");
        // another call's logo entry for the same name stays
        RmmCustomerService.customerFileMapping.put("Beta 2", "other.png");
        Reply reply = multipart("PUT", "/api/rmmCustomer", null, "customerID", "" + id, "customerName", "Beta 2", "timezone", "UTC");
        assertEquals("Beta 2", reply.json().getString("customerName"));
        assertEquals("UTC", value("SELECT TIMEZONE FROM CustomerInfo WHERE CUSTOMER_ID = ? AND CUSTOMER_NAME = 'Beta 2'", id));
        assertEquals("other.png", RmmCustomerService.customerFileMapping.remove("Beta 2"));
        // Without customerID the update is refused with 400.
        assertEquals(400, multipart("PUT", "/api/rmmCustomer", null, "customerName", "No Such").status());
    }

    @Test
    void summaryShowsCustomerOfficesAndCounts() throws Exception {
        long id = multipart("POST", "/api/rmmCustomer", null, "customerName", "Gamma", "customerEmail", "g@gamma.test",
                "timezone", "UTC").json().getLong("customerID");
        // Adding 900000 to the id keeps this resource id away from other tests' rows. With one
        // computer whose ManagedComputer value is 22, the summary counts 1 computer and 1 managed
        // device.
        sql("INSERT INTO Resource VALUES (?, 'pc1', 1, ?)", 900000 + id, id);
        sql("INSERT INTO ManagedComputer VALUES (?, 22)", 900000 + id);
        JSONObject summary = get("/api/rmmCustomer/summary", "X-Customer", "" + id).json();
        assertEquals("g@gamma.test", summary.getString("customerEmail"));
        assertEquals("Local Office", summary.getJSONArray("remoteOfficeDetails").getJSONObject(0).getString("remoteOfficeName"));
        assertEquals(1, summary.getInt("computerDevices"));
        assertEquals(1, summary.getInt("managedDevices"));
        // The customer comes from the X-Customer header. No header gives 400, and an id with no
        // customer row gives the generic error message.
        assertEquals(400, get("/api/rmmCustomer/summary").status());
        assertEquals("Error in getting customer summary", get("/api/rmmCustomer/summary", "X-Customer", "999999").json().getString("errorMsg"));
    }

    @Test
    void rebrandWithLogoSetsLogoRebranded() throws Exception {
        // MERGE seeds the row whatever earlier tests left. After a PUT with a logo the stored
        // value is replaced whole, so restoreDefault is gone and only logoRebranded remains.
        sql("MERGE INTO RMMSettings KEY (SETTINGS_NAME) VALUES ('REBRAND_SETTINGS', '{\"restoreDefault\":true}')");
        assertEquals(200, multipart("PUT", "/api/rebrand/rmmWebConsole", "dcLogo", "title", "My Console").status());
        assertEquals("{\"logoRebranded\":true}", value("SELECT SETTINGS_VALUE FROM RMMSettings WHERE SETTINGS_NAME = 'REBRAND_SETTINGS'"));
        // The form fields, here the title, are kept under fields in the REBRAND row of
        // StandInDcSettings.
        JSONObject kept = new JSONObject(value("SELECT SETTINGS_VALUE FROM StandInDcSettings WHERE SETTINGS_NAME = 'REBRAND'"));
        assertEquals("My Console", kept.getJSONObject("fields").getString("title"));
        // A PUT with no fields and no logo answers 304.
        assertEquals(304, multipart("PUT", "/api/rebrand/rmmWebConsole", null).status());
    }

    @Test
    void resetRebrandKeepsOnlyRestoreDefault() throws Exception {
        // Rebranding first gives the reset something to clear. The DELETE then leaves only
        // restoreDefault in RMMSettings and removes the REBRAND row.
        multipart("PUT", "/api/rebrand/rmmWebConsole", null, "title", "T");
        assertEquals(200, call("DELETE", "/api/rebrand/rmmWebConsole", null).status());
        assertEquals("{\"restoreDefault\":true}", value("SELECT SETTINGS_VALUE FROM RMMSettings WHERE SETTINGS_NAME = 'REBRAND_SETTINGS'"));
        assertEquals("0", value("SELECT COUNT(*) FROM StandInDcSettings WHERE SETTINGS_NAME = 'REBRAND'"));
    }
}
