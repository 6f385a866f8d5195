/*
 * Checks the help-desk integration endpoints under BASE. Settings are validated and echoed back,
 * and supported features are merged from two settings rows. Saved features read back, and a reset
 * clears the SDP_FEATURES row. Non-JSON or missing answers from the parent product, found through
 * the PRODUCT_ID 2 row of ADSProductDetails, become 500 and 504. Requests carry vendor media types
 * such as application/applicationDetails.v1+json.
 */
package com.me.rmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Help-desk integration settings relayed to the parent product's stand-in. */
class HelpdeskIntegrationTest extends ApiTestBase {

    private static final String BASE = "/api/rmmIntegrations/application/helpdesk";

    @Test
    void settingsAreValidatedKeptAndAnswered() throws Exception {
        String type = "application/applicationDetails.v1+json";
        Reply reply = call("POST", BASE + "/settings", "{\"serverURL\":\"http://localhost:1\",\"apiKey\":\"k\"}", "Content-Type", type);
        assertEquals("k", reply.json().getString("apiKey"));
        // Leaving out apiKey gives 400 with a message naming the field.
        reply = call("POST", BASE + "/settings", "{\"serverURL\":\"http://localhost:1\"}", "Content-Type", type);
        assertEquals(400, reply.status());
        assertEquals("apiKey is required", reply.json().getString("errorMsg"));
    }

    @Test
    void featuresReadFromParentAndOwnSettings() throws Exception {
        // uemFeatures are read from the SDP_FEATURES row of StandInDcSettings and opmFeatures from
        // the OPM_SDP_SETTINGS row of RMMSettings. MERGE makes the seed independent of what ran
        // before.
        sql("MERGE INTO StandInDcSettings KEY (SETTINGS_NAME) VALUES ('SDP_FEATURES', '{\"assetSync\":true}')");
        sql("MERGE INTO RMMSettings KEY (SETTINGS_NAME) VALUES ('OPM_SDP_SETTINGS', '{\"alarms\":false}')");
        JSONObject features = get(BASE + "/supportedFeatures").json();
        assertEquals(true, features.getJSONObject("uemFeatures").get("assetSync"));
        assertEquals(false, features.getJSONObject("opmFeatures").get("alarms"));
    }

    @Test
    void savedFeaturesReadBackWithTemplateDisabled() throws Exception {
        // Saving answers with an empty body. templateEnabled is sent as true yet reads back false,
        // while the other keys come back as sent.
        Reply reply = call("POST", BASE + "/supportedFeatures", "{\"uemFeatures\":{\"templateEnabled\":true,\"x\":1},\"opmFeatures\":{\"y\":2}}",
                "Content-Type", "application/supportedFeaturesDetails.v1+json");
        assertEquals("", reply.body());
        JSONObject features = get(BASE + "/supportedFeatures").json();
        assertEquals(false, features.getJSONObject("uemFeatures").get("templateEnabled"));
        assertEquals(1, features.getJSONObject("uemFeatures").get("x"));
        assertEquals(2, features.getJSONObject("opmFeatures").get("y"));
    }

    @Test
    void resetClearsWhatTheParentKept() throws Exception {
        sql("MERGE INTO StandInDcSettings KEY (SETTINGS_NAME) VALUES ('SDP_FEATURES', '{\"a\":1}')");
        // value returns null only when no row matches, so the assertion needs the row deleted, not
        // just emptied.
        assertEquals(200, call("DELETE", BASE, "{}", "Content-Type", "application/json").status());
        assertNull(CustomerRebrandTest.value("SELECT SETTINGS_VALUE FROM StandInDcSettings WHERE SETTINGS_NAME = 'SDP_FEATURES'"));
    }

    @Test
    void nonJsonAnswersOfTheParentAreServerErrors() throws Exception {
        String type = "application/applicationDetails.v1+json";
        // The port of product 2 is saved so that finally can point the row back.
        Object port = CustomerRebrandTest.value("SELECT PORT FROM ADSProductDetails WHERE PRODUCT_ID = 2");
        // ServerSocket(0) takes a free local port. Pointing the PORT of product 2 at it sends the
        // relayed request to this socket.
        try (ServerSocket parent = new ServerSocket(0)) {
            sql("UPDATE ADSProductDetails SET PORT = ? WHERE PRODUCT_ID = 2", parent.getLocalPort());
            // Reads one byte at a time until the headers end and the {} body follows. It then
            // answers 200 with the four-byte text busy, which is not JSON and so leads to 500.
            Thread textAnswer = new Thread(() -> {
                try (Socket socket = parent.accept()) {
                    String request = "";
                    while (!request.endsWith("\r\n\r\n{}")) {
                        request += (char) socket.getInputStream().read();
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nbusy".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            textAnswer.start();
            // The thread accepts only this first connection.
            assertEquals(500, call("POST", BASE + "/settings", "{}", "Content-Type", type).status());
            // Nothing accepts the next call, so it times out.
            assertEquals(504, call("POST", BASE + "/settings", "{}", "Content-Type", type).status());
        } finally {
            // The port is restored even when an assertion fails, since later tests reach the
            // parent through this row.
            sql("UPDATE ADSProductDetails SET PORT = ? WHERE PRODUCT_ID = 2", port);
        }
    }
}
