/*
 * Exercises the remote office endpoints over HTTP: create, read, update and delete, name clashes,
 * the customer header, the office summary, probe details and the monitoring device list. loadRows
 * seeds one customer, two offices, and monitoring probes and devices with 7000-range ids, once for
 * the class. send adds the customer header and the office media type, products lists an office's
 * product mappings, and names pulls device names out of a list reply. Several results are gathered
 * with List.of so that one assertion compares them all.
 */
package com.me.rmm;

import static com.me.rmm.CustomerRebrandTest.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The remote office jobs over HTTP, through the parent and monitoring products' stand-ins. */
class RemoteOfficeTest extends ApiTestBase {

    private static final String RO = "/api/rmmRemoteOffices";
    /**
     * Header name and value, spread into the varargs of get.
     */
    private static final String[] CUSTOMER = { "X-Customer", "7001" };

    @BeforeAll
    static void loadRows() throws Exception {
        // The offices RoProbe and Ro A&B=C share their names with OpmProbe rows, and that link is
        // how probe details and device lists find them. The probe rows for OpManager customer 7601
        // have severity 7 and the row for 7602 has severity 5. Device ro-c sits on another probe.
        sql("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (7001, 'RoCust')");
        sql("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID) VALUES (7202, 'RoProbe', 7001)");
        sql("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID) VALUES (7203, 'Ro A&B=C', 7001)");
        sql("INSERT INTO OpmProbe (PROBE_NAME, CUSTOMER_ID, PROBE_ZIP_LINK, SEVERITY) VALUES ('RoProbe', 7601, 'z', '7'), ('RoProbe', 7602, 'z', '5'),"
                + " ('Ro A&B=C', 7601, 'z', '7')");
        sql("INSERT INTO OpmDevice (DEVICE_ID, DEVICE_NAME, CUSTOMER_ID, PROBE_NAME) VALUES (7701, 'ro-a', 7601, 'RoProbe'),"
                + " (7702, 'ro-b', 7601, 'RoProbe'), (7703, 'ro-c', 7601, 'RoOther')");
    }

    static Reply send(String method, String path, String body) throws Exception {
        return call(method, RO + path, body, "X-Customer", "7001", "Content-Type", "application/remoteOfficeDetails.v1+json");
    }

    /** The products the office is mapped to, e.g. "2,3"; null when none. */
    static String products(long office) throws Exception {
        // LISTAGG orders the ids, giving for example 2,3. With no rows it yields a single NULL,
        // which value returns as null.
        return value("SELECT LISTAGG(PRODUCT_ID, ',') WITHIN GROUP (ORDER BY PRODUCT_ID) FROM RmmRemoteOfficeProductMapping"
                + " WHERE REMOTE_OFFICE_ID = ?", office);
    }

    @Test
    void createMapsToDcAndToOpManagerUnlessProbeDisabledAndTakenNameGivesParentError() throws Exception {
        // Without isProbeServerEnabled the office reports true and is mapped to products 2 and 3;
        // false maps it to 2 only.
        JSONObject east = send("POST", "", "{\"remoteOfficeName\":\"RoEast\",\"description\":\"e\"}").json();
        assertEquals(List.of("RoEast", "e", true), List.of(east.get("remoteOfficeName"), east.get("description"), east.get("isProbeServerEnabled")));
        assertEquals("2,3", products(east.getLong("remoteOfficeID")));
        JSONObject west = send("POST", "", "{\"remoteOfficeName\":\"RoWest\",\"isProbeServerEnabled\":false}").json();
        assertEquals(false, west.get("isProbeServerEnabled"));
        assertEquals("2", products(west.getLong("remoteOfficeID")));
        // The name is trimmed and compared ignoring case, and the error quotes the trimmed form.
        Reply taken = send("POST", "", "{\"remoteOfficeName\":\" roeast\"}");
        assertEquals(List.of(400, "Remote office name 'roeast' already exists"), List.of(taken.status(), taken.json().get("errorMsg")));
    }

    @Test
    void customerScopedCallWithoutCustomerHeaderIsRefused() throws Exception {
        // A missing X-Customer header gives errorCode INSUFFICIENT_DATA, and an empty header value
        // is refused too.
        Reply create = call("POST", RO, "{\"remoteOfficeName\":\"RoNoHeader\"}", "Content-Type", "application/remoteOfficeDetails.v1+json");
        assertEquals(List.of(400, "INSUFFICIENT_DATA"), List.of(create.status(), create.json().get("errorCode")));
        assertEquals(400, get(RO + "/7202", "X-Customer", "").status());
    }

    @Test
    void readDropsEmptyProxyUsernameAndUpdateMakesMappingsFollowProbeFlag() throws Exception {
        long id = send("POST", "", "{\"remoteOfficeName\":\"RoNorth\",\"isProbeServerEnabled\":false,"
                + "\"proxyDetails\":{\"proxyUsername\":\"\",\"proxyServer\":\"px\"}}").json().getLong("remoteOfficeID");
        // The empty proxyUsername is left out of the proxy details read back, while proxyServer
        // stays.
        JSONObject read = send("GET", "/" + id, null).json();
        assertEquals(Map.of("proxyServer", "px"), read.getJSONObject("proxyDetails").toMap());
        assertEquals(List.of("RoNorth", false), List.of(read.get("remoteOfficeName"), read.get("isProbeServerEnabled")));
        // A text flag of TRUE turns the probe on and adds product 3. The text yes counts as false
        // and drops product 3 again, so the mappings follow the flag on each update.
        JSONObject updated = send("PUT", "/" + id, "{\"description\":\"d2\",\"isProbeServerEnabled\":\"TRUE\"}").json();
        assertEquals(List.of("d2", true), List.of(updated.get("description"), updated.get("isProbeServerEnabled")));
        assertEquals("2,3", products(id));
        assertEquals(false, send("PUT", "/" + id, "{\"isProbeServerEnabled\":\"yes\"}").json().get("isProbeServerEnabled"));
        assertEquals("2", products(id));
    }

    @Test
    void deleteRemovesTheOffice() throws Exception {
        long id = send("POST", "", "{\"remoteOfficeName\":\"RoSouth\"}").json().getLong("remoteOfficeID");
        assertEquals(200, send("DELETE", "/" + id, null).status());
        // value returns COUNT as text.
        assertEquals("0", value("SELECT COUNT(*) FROM BranchOfficeDetails WHERE BRANCH_OFFICE_ID = ?", id));
    }

    @Test
    void summaryReadsLocalTablesAndNeedsACustomerRow() throws Exception {
        // The summary is assembled from these rows: policy 7301, DisServerDetails row 7401, the
        // linux setting of customer 7001, and the product 3 mapping behind isProbeServerEnabled.
        // Of the two member resources, only 7501, whose ManagedComputer value is 22, is counted.
        sql("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) VALUES (7201, 'RoSum', 7001, TRUE)");
        sql("INSERT INTO PolicyToBranchOfficeRel VALUES (7301, 7201)");
        sql("INSERT INTO DisServerDetails VALUES (7401, 7201, 21)");
        sql("INSERT INTO LinuxAgentSettings VALUES (7001, TRUE)");
        sql("INSERT INTO RmmRemoteOfficeProductMapping VALUES (7201, 3)");
        sql("INSERT INTO Resource (RESOURCE_ID) VALUES (7501), (7502)");
        sql("INSERT INTO BranchMemberResourceRel VALUES (7501, 7201), (7502, 7201)");
        sql("INSERT INTO ManagedComputer VALUES (7501, 22), (7502, 23)");
        String path = RO + "/summary?remoteOfficeID=7201";
        // Comparing whole maps also proves the reply carries no keys beyond these.
        assertEquals(new JSONObject("{customerID:7001, customerName:RoCust, remoteOfficeID:7201, remoteOfficeName:RoSum, replicationPolicyID:7301,"
                + " disResourceID:7401, islinuxEnabled:true, isProbeServerEnabled:true, computerDevices:1}").toMap(), get(path, CUSTOMER).json().toMap());
        // Customer 7999 has no CustomerInfo row, so the summary is refused.
        assertEquals(400, get(path, "X-Customer", "7999").status());
    }

    @Test
    void probeKeyUrlComesFromOpManagerRowOnlyForSeveritySeven() throws Exception {
        String path = RO + "/probeDetails?remoteOfficeID=7202&opmCustomerID=";
        // Office 7202 is named RoProbe, and its probe row for 7601 has severity 7. So the key URL
        // is built from product 3's protocol, host and port plus the download path. endpointsCount
        // 2 counts ro-a and ro-b but not ro-c, which is on RoOther. Customer 7602's row has
        // severity 5, which gives --.
        JSONObject probe = get(path + "7601", CUSTOMER).json().getJSONObject("PRIMARY");
        assertEquals(value("SELECT CONCAT(PROTOCOL, '://', HOST, ':', PORT) FROM ADSProductDetails WHERE PRODUCT_ID = 3")
                + "/standin/opm/probes/download?probeName=RoProbe&selCustomerID=7601&regionID=-1", probe.get("downloadProbeKeyUrl"));
        assertEquals(2, probe.get("endpointsCount"));
        assertEquals("--", get(path + "7602", CUSTOMER).json().getJSONObject("PRIMARY").get("downloadProbeKeyUrl"));
        String named = get(RO + "/probeDetails?remoteOfficeID=7203&opmCustomerID=7601", CUSTOMER).json().getJSONObject("PRIMARY").getString("downloadProbeKeyUrl");
        // The probe name is form-encoded in the query: the space becomes +, & becomes %26 and =
        // becomes %3D.
        assertEquals("?probeName=Ro+A%26B%3DC&selCustomerID=7601&regionID=-1", named.substring(named.indexOf('?')));
    }

    @Test
    void deviceListIsNarrowedToOfficeProbeSearchedSortedPagedAndNeedsACustomer() throws Exception {
        String path = RO + "/getMonitoringEndpointList?opmCustomerID=7601&sortColumn=deviceName&sortOrder=DESC";
        // Without remoteOfficeID, all three devices of customer 7601 come back, sorted by name in
        // descending order.
        assertEquals(List.of("ro-c", "ro-b", "ro-a"), names(get(path, CUSTOMER)));
        // Office 7202 narrows the list to RoProbe's ro-b and ro-a. Pages count from 1, so page 2
        // of size 1 holds ro-a.
        assertEquals(List.of("ro-a"), names(get(path + "&remoteOfficeID=7202&pageNo=2&pageSize=1", CUSTOMER)));
        // searchKey[] and searchValue[] are sent URL-encoded, and the value -b matches inside
        // ro-b.
        assertEquals(List.of("ro-b"), names(get(path + "&searchKey%5B%5D=deviceName&searchValue%5B%5D=-b", CUSTOMER)));
        assertEquals(400, get(path).status());
        // A missing header and the value all are both refused.
        assertEquals(400, get(path, "X-Customer", "all").status());
    }

    static List<?> names(Reply reply) {
        // The body is a JSON array of device objects, and their deviceName values keep the reply
        // order.
        return new JSONArray(reply.body()).toList().stream().map(device -> ((Map<?, ?>) device).get("deviceName")).toList();
    }
}
