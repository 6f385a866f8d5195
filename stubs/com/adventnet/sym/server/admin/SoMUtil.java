// Stand-in for the host's scope-of-management utilities: the request's customer and the managed computers count.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class SoMUtil {

    private static final SoMUtil INSTANCE = new SoMUtil();

    public static SoMUtil getInstance() {
        return INSTANCE;
    }

    /** The X-Customer header as a customer id; null when the header is absent or "all". */
    public static Long getRequestCustomerId(String customerIdStr) {
        if (customerIdStr == null || customerIdStr.isEmpty() || customerIdStr.equalsIgnoreCase("all")) {
            return null;
        }
        return Long.parseLong(customerIdStr);
    }

    /**
     * Counts the computers in the given managed status that match the criteria, the join bringing in the table
     * that the criteria names. The domain name is not kept by this stand-in, so it is not filtered on.
     */
    public Integer getManagedComputersCount(String domainName, int managedStatus, Criteria criteria, Join join) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
        selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        selectQuery.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        selectQuery.addJoin(join);
        selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), managedStatus, 0).and(criteria));
        return SyMUtil.getPersistence().get(selectQuery).size("Resource");
    }
}
