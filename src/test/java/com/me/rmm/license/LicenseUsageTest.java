/*
 * Checks license listings and counts for the monitoring product and the NCM add-on against a fixed
 * set of OpmDevice rows. It also checks how the NCM purchased count is read and the per-customer
 * totals from RMMManagedEndpoints. devices resets the six rows before every test, so deletes in
 * one test never reach the next, and clear empties the table when the class ends. ids reduces a
 * list reply to its endpoint ids in reply order.
 */
package com.me.rmm.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.tools.prevalent.Details;
import com.me.rmm.ApiTestBase;
import com.me.rmm.license.addons.impl.RmmNcmAddonImpl;
import com.me.rmm.license.core.RMMManagedEndpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LicenseUsageTest extends ApiTestBase {

    private static final String RMM = "/api/rmm/", NCM = RMM + "addons/endpoints?addonName=ncmAddon";
    private static final String TYPE = "Content-Type", OPM_BODY = "application/endpointsList.v1+json",
            NCM_BODY = "application/addonEndpointsList.v1+json";

    @BeforeEach
    void devices() throws Exception {
        sql("DELETE FROM OpmDevice");
        // Device 14 is unmanaged and 16 is managed but not NCM-managed. So the monitoring product
        // sees 11, 12, 13, 15 and 16, and NCM sees 11, 12, 13 and 15. Devices 11 to 14 belong to
        // LicAcme and 15 and 16 to LicGlobex.
        sql("INSERT INTO OpmDevice (DEVICE_ID, DEVICE_NAME, DISPLAY_NAME, DEVICE_TYPE, CUSTOMER_ID, CUSTOMER_NAME, MANAGED,"
                + " NCM_MANAGED, NCM_MODEL, NCM_TEMPLATE) VALUES (11, 'core-sw1', 'Core Switch 1', 'Switch', 7, 'LicAcme', TRUE, TRUE,"
                + " 'C9300', 'Cisco IOS'), (12, 'core-sw2', 'Core Switch 2', 'Switch', 7, 'LicAcme', TRUE, TRUE, 'C9300', 'Cisco IOS'),"
                + " (13, 'edge-fw', 'Edge Firewall', 'Firewall', 7, 'LicAcme', TRUE, TRUE, 'SRX300', 'Juniper JunOS'),"
                + " (14, 'printer', 'Printer', 'Printer', 7, 'LicAcme', FALSE, FALSE, NULL, NULL),"
                + " (15, 'gx-router', 'Globex Router', 'Router', 8, 'LicGlobex', TRUE, TRUE, 'SRX300', 'Juniper JunOS'),"
                + " (16, 'gx-server', 'Globex Server', 'Server', 8, 'LicGlobex', TRUE, FALSE, NULL, NULL)");
    }

    @AfterAll
    static void clear() throws Exception {
        sql("DELETE FROM OpmDevice");
    }

    private static String ids(String path) throws Exception {
        List<String> ids = new ArrayList<>();
        // The body is a JSON array. Each endpointID is turned to text, so numeric and string ids
        // join alike.
        for (Object row : new JSONArray(get(path).body())) {
            ids.add(((JSONObject) row).get("endpointID").toString());
        }
        return String.join(",", ids);
    }

    @Test
    void managedEndpointsCountsMonitoringProductAndNcm() throws Exception {
        JSONObject counts = get(RMM + "managedEndpoints").json();
        // Five managed devices and four NCM-managed ones.
        assertEquals(List.of(5, 4), List.of(counts.get("opManagerEndpointsCount"), counts.get("ncmAddon")));
    }

    @Test
    void monitoringEndpointsAreNarrowedSortedAndPaged() throws Exception {
        // Page 0 with size 0 returns the whole managed list in ascending id order.
        assertEquals("11,12,13,15,16", ids(RMM + "opManager/endpoints?pageNo=0&pageSize=0"));
        // Customer 7, type Switch and a display name matched ignoring case leave 11 and 12,
        // reversed by desc.
        assertEquals("12,11", ids(RMM + "opManager/endpoints?customerID=7&endpointTypeID=Switch&endpointDisplayName=core%20SWITCH&sortOrder=desc"));
        // Descending order is 16, 15, 13, 12, 11. Pages count from 1, so page 2 of size 2 is 13,
        // 12.
        assertEquals("13,12", ids(RMM + "opManager/endpoints?pageNo=2&pageSize=2&sortOrder=desc"));
    }

    @Test
    void ncmListSendsTheFiltersSortAndPagingTheAddonBuilds() throws Exception {
        assertEquals("11,12,13,15", ids(NCM));
        // Model C9300 leaves 11 and 12.
        assertEquals("12,11", ids(NCM + "&modelName=C9300&sortOrder=desc"));
        // templateName junos matches Juniper JunOS ignoring case, and deviceName GX keeps
        // gx-router but drops edge-fw.
        assertEquals("15", ids(NCM + "&templateName=junos&deviceName=GX"));
        // Ascending NCM order is 11, 12, 13, 15, so page 2 of size 2 is 13, 15.
        assertEquals("13,15", ids(NCM + "&pageNo=2&pageSize=2&sortOrder=asc"));
        // An unknown addonName is refused.
        assertEquals(400, get(RMM + "addons/endpoints?addonName=none").status());
    }

    @Test
    void monitoringDeleteRemovesTheListedOrAllOthers() throws Exception {
        // Deleting 16 reports success and one deleted row.
        JSONObject answer = call("DELETE", RMM + "endpoints", "{\"endpoints\":[{\"endpointID\":16}]}", TYPE, OPM_BODY).json();
        assertEquals(List.of(true, 1), List.of(answer.get("deleteStatus"), answer.get("deletedCount")));
        // inverseDelete removes the managed devices that are not listed, leaving only 11 and 13.
        call("DELETE", RMM + "endpoints?inverseDelete=true", "{\"endpoints\":[{\"endpointID\":11},{\"endpointID\":13}]}", TYPE, OPM_BODY);
        assertEquals("11,13", ids(RMM + "opManager/endpoints"));
        // A missing body gives 500.
        assertEquals(500, call("DELETE", RMM + "endpoints", null, TYPE, OPM_BODY).status());
    }

    @Test
    void ncmDeleteSendsTheIdsAndInverseKeepsOnlyTheListed() throws Exception {
        String status = "ncmEndpointsDeleteStatus";
        // The known ids 12 and 15 give true, and the unknown 99 gives false.
        assertEquals(true, call("DELETE", NCM, "{\"endpoints\":[{\"endpointID\":12},{\"endpointID\":15}]}", TYPE, NCM_BODY).json().get(status));
        assertEquals(false, call("DELETE", NCM, "{\"endpoints\":[{\"endpointID\":99}]}", TYPE, NCM_BODY).json().get(status));
        // The id may be sent as a string; the inverse delete leaves 11 as the only NCM endpoint.
        call("DELETE", NCM + "&inverseDelete=true", "{\"endpoints\":[{\"endpointID\":\"11\"}]}", TYPE, NCM_BODY);
        assertEquals("11", ids(NCM));
        assertEquals(400, call("DELETE", RMM + "addons/endpoints?addonName=none", "{}", TYPE, NCM_BODY).status());
    }

    @Test
    void ncmLicenseCountsFollowTheFreeEditionAndTheNcmSection() throws Exception {
        RmmNcmAddonImpl ncm = new RmmNcmAddonImpl();
        // No license details, and details without an NCM section, both give 0.
        assertEquals(0, ncm.getPurchasedEndpointsCount());
        assertEquals(0, ncm.getPurchasedEndpointsCount(Map.of("OpManager", new Details())));
        // Only the NCM section carries NumberOfDevices, 25, and that becomes the purchased count.
        Details withNcm = new Details() {
            @Override
            public Properties getComponentProperties(String component) {
                Properties section = new Properties();
                section.setProperty("NumberOfDevices", "25");
                return "NCM".equals(component) ? section : null;
            }
        };
        assertEquals(25, ncm.getPurchasedEndpointsCount(Map.of("OpManager", withNcm)));
        // The managed count comes from the four NCM-managed rows set up by devices.
        assertEquals(4, ncm.getManagedEndpointsCount());
    }

    @Test
    void customerCountsCoverComputersMobilesAndMonitoringDevices() throws Exception {
        // Totals are looked up by customer name. For LicAcme, ManagedComputer rows 9101 and 9102
        // with 22 count and 9103 with 23 does not, giving 2. ManagedDevice 9201 with 2 counts and
        // 9202 with 5 does not, giving 1. Managed OpmDevice rows 11 to 13 give 3, for a sum of 6.
        // For LicGlobex, 9104 plus devices 15 and 16 give 3.
        sql("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (9001, 'LicAcme'), (9002, 'LicGlobex')");
        sql("INSERT INTO Resource (RESOURCE_ID, CUSTOMER_ID) VALUES (9101, 9001), (9102, 9001), (9103, 9001), (9104, 9002), (9201, 9001), (9202, 9001)");
        sql("INSERT INTO ManagedComputer VALUES (9101, 22), (9102, 22), (9103, 23), (9104, 22)");
        sql("INSERT INTO ManagedDevice VALUES (9201, 2), (9202, 5)");
        try {
            RMMManagedEndpoints counts = RMMManagedEndpoints.getInstance();
            assertEquals(List.of(2L, 1L, 3L, 6L), List.of(counts.getTotalDcEndpoints("LicAcme"), counts.getTotalMdmEndpoints("LicAcme"),
                    counts.getTotalOpmEndpoints("LicAcme"), counts.getTotalEndpoints("LicAcme")));
            assertEquals(3L, counts.getTotalEndpoints("LicGlobex"));
        } finally {
            // Rows above 9000 are removed in the reverse order of insertion, even when an
            // assertion fails.
            sql("DELETE FROM ManagedComputer WHERE RESOURCE_ID > 9000");
            sql("DELETE FROM ManagedDevice WHERE RESOURCE_ID > 9000");
            sql("DELETE FROM Resource WHERE RESOURCE_ID > 9000");
            sql("DELETE FROM CustomerInfo WHERE CUSTOMER_ID > 9000");
        }
    }
}
