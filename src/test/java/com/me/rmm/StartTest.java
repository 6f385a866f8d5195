/*
 * Checks the remote office name check, the probe download link and role enforcement; roles are set
 * through withSettings on rmm.roles.
 */
package com.me.rmm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class StartTest extends ApiTestBase {

    private static final String OFFICES = "/api/rmmRemoteOffices/";

    @Test
    void nameCheckTrimsAndIgnoresCaseAndProbeLinkComesFromOwnSettings() throws Exception {
        // %20Main%20 decodes to " Main ". After trimming it clashes with MAIN ignoring case, and
        // the row is removed in finally so other tests see the name as free.
        String path = OFFICES + "isRemoteOfficeNameAvailable?remoteOfficeName=%20Main%20";
        assertEquals("{\"isRONameAvailable\":true}", get(path).body());
        sql("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME) VALUES (?)", "MAIN");
        try {
            assertEquals(false, get(path).json().get("isRONameAvailable"));
        } finally {
            sql("DELETE FROM BranchOfficeDetails WHERE BRANCH_OFFICE_NAME = ?", "MAIN");
        }
        // The expected link is read from the rmm-product.properties resource on the class path.
        Properties own = new Properties();
        own.load(getClass().getResourceAsStream("/rmm-product.properties"));
        assertEquals(own.getProperty("probe_exe_download_link"),
                get(OFFICES + "getProbeExeDownloadInfo").json().getString("downloadLink"));
    }

    @Test
    void rolesAllowedIsEnforced() throws Exception {
        String path = OFFICES + "getProbeExeDownloadInfo";
        // SOM_Admin alone gives 403; adding CA_Write to the comma list lets the call through.
        assertEquals(403, withSettings(() -> get(path), "rmm.roles", "SOM_Admin").status());
        assertEquals(200, withSettings(() -> get(path), "rmm.roles", "SOM_Admin, CA_Write").status());
    }
}
