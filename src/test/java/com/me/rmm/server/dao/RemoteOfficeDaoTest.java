/*
 * Tests RemoteOfficeDao against rows inserted once through SQL: three customers, two offices under
 * customer 7101, a "Local Office" that is 7102's default, and user 7190 mapped to 7101 and 7102.
 * One test adds product mappings, reads them back and deletes them; the other checks office
 * counts, managed offices and customers without a default office.
 */
package com.me.rmm.server.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.rmm.ApiTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteOfficeDao's calls on rows loaded here (product 1 is RMM itself, 2 DC, 3 OpManager). */
class RemoteOfficeDaoTest extends ApiTestBase {

    private final RemoteOfficeDao dao = new RemoteOfficeDao();

    @BeforeAll
    static void loadRows() throws Exception {
        sql("INSERT INTO CustomerInfo (CUSTOMER_ID, CUSTOMER_NAME) VALUES (7101, 'DaoOne'), (7102, 'DaoTwo'), (7103, 'DaoThree')");
        sql("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_ID, BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_MASTERAGENT) VALUES"
                + " (7111, 'DaoA', 7101, FALSE), (7112, 'DaoB', 7101, TRUE), (7113, 'Local Office', 7102, TRUE)");
        sql("INSERT INTO DefaultBranchOffice VALUES (7102, 7113)");
        sql("INSERT INTO LoginUserCustomerMapping VALUES (7190, 7101), (7190, 7102), (7191, 7103)");
    }

    /** Per product: whether each of offices 7111 and 7112 is mapped. */
    static List<Boolean> mapped(DataObject data) {
        List<Object> ids = new ArrayList<>();
        // Ids are kept as read, so the Long literals below match only if the column comes back as
        // Long; an Integer 7111 would make contains return false.
        data.getRows("RmmRemoteOfficeProductMapping").forEachRemaining(row -> ids.add(((Row) row).get("REMOTE_OFFICE_ID")));
        return List.of(ids.contains(7111L), ids.contains(7112L));
    }

    @Test
    void mappingsForAllProductsAreCountedListedAndDeleted() throws Exception {
        dao.addOrUpdateRemoteOfficeForAllProducts(7111L);
        // Adding the same office a second time must not add a second mapping: product 2 then
        // counts 7111 and 7112 as 2, where a duplicate would give 3.
        dao.addOrUpdateRemoteOfficeForAllProducts(7111L);
        dao.addOrUpdateRemoteOfficeForProduct(2L, 7112L);
        // Set before the counts so that the check after them shows the count calls leave this
        // thread-local flag as they found it.
        CustomerInfoThreadLocal.setSkipCustomerFilter("false");
        assertEquals(2, dao.getProductWiseRemoteOfficeCountMap(2L).get(7101L));
        assertEquals(1, dao.getProductWiseRemoteOfficeCountMap(3L).get(7101L));
        // There is no count under product 1 although 7111 was added for all products, so that call
        // maps products 2 and 3 only.
        assertEquals(null, dao.getProductWiseRemoteOfficeCountMap(1L).get(7101L));
        assertEquals("false", CustomerInfoThreadLocal.getSkipCustomerFilter());
        assertEquals(List.of(true, true), mapped(dao.getAllRemoteOffices()));
        assertEquals(List.of(true, false), mapped(dao.getRemoteOfficesWithProbe()));

        // This removes every mapping of 7111 but keeps the product 2 mapping of 7112, as the next
        // two checks show.
        dao.deleteRemoteOfficeForAllProducts(7111L);
        assertEquals(List.of(false, true), mapped(dao.getAllRemoteOffices()));
        assertEquals(List.of(false, false), mapped(dao.getRemoteOfficesWithProbe()));
    }

    @Test
    void officeCountManagedOfficesAndCustomersWithoutDefaultOffice() throws Exception {
        Column customer = Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID");
        // Customer 7101 has offices 7111 and 7112, more than one, while 7102 has only 7113.
        assertEquals(true, dao.isMoreThanOneROForCustomer(new Criteria(customer, 7101L, 0)));
        assertEquals(false, dao.isMoreThanOneROForCustomer(new Criteria(customer, 7102L, 0)));

        // Each office misses one condition: the master agent, status 22, or a name other than "Local Office".
        sql("INSERT INTO DisServerDetails VALUES (7121, 7111, 22), (7122, 7112, 21), (7123, 7113, 22)");
        // The finally removes the server rows even when an assertion fails.
        try {
            assertEquals(false, dao.isManagedRemoteOffices());
            // With the master agent set, 7111 meets all three conditions (status 22, name DaoA),
            // and that is enough to make the check true.
            sql("UPDATE BranchOfficeDetails SET HAS_MASTERAGENT = TRUE WHERE BRANCH_OFFICE_ID = 7111");
            assertEquals(true, dao.isManagedRemoteOffices());
        } finally {
            sql("DELETE FROM DisServerDetails WHERE RESOURCE_ID IN (7121, 7122, 7123)");
        }

        // User 7190 maps to customers 7101 and 7102, but 7102 has default office 7113, so only
        // 7101 is returned.
        assertEquals(List.of(Map.of("CUSTOMER_ID", 7101L, "CUSTOMER_NAME", "DaoOne")), dao.getCustomersWithoutDefaultRO(7190L));
    }
}
