// Stand-in for the host's remote office (WAN) handler: finds an office of a customer by name.
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class WANHandler {

    private static final WANHandler INSTANCE = new WANHandler();

    public static WANHandler getInstance() {
        return INSTANCE;
    }

    /** The id of the customer's office with this name (trimmed, any case), or null when there is none. */
    public Long getBranchID(String branchOfficeName, Long customerId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchOfficeName.trim(), 0, false)
                .and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, 0));
        Row row = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria).getRow("BranchOfficeDetails");
        return row == null ? null : (Long) row.get("BRANCH_OFFICE_ID");
    }
}
