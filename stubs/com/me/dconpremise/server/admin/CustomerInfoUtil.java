// Stand-in for the host's customer utilities: a customer's CustomerInfo row.
package com.me.dconpremise.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;

public class CustomerInfoUtil {

    private static final CustomerInfoUtil INSTANCE = new CustomerInfoUtil();

    public static CustomerInfoUtil getInstance() {
        return INSTANCE;
    }

    /** The customer's columns that hold a value; empty when there is no such customer. */
    public Properties getCustomerInfo(Long customerId) throws DataAccessException {
        Properties customerInfo = new Properties();
        Criteria criteria = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerId, 0);
        Row row = SyMUtil.getPersistence().get("CustomerInfo", criteria).getRow("CustomerInfo");
        if (row != null) {
            for (String column : new String[] { "CUSTOMER_ID", "CUSTOMER_NAME", "CUSTOMER_EMAIL", "TIMEZONE" }) {
                if (row.get(column) != null) {
                    customerInfo.put(column, row.get(column));
                }
            }
        }
        return customerInfo;
    }
}
