/*
 * Counts a customer's managed endpoints for licensing: computers and mobile devices by querying
 * local tables, monitoring devices by calling that product's GET_MANAGED_ENDPOINTS API, and the
 * three are summed. Addon counts come from the length of the addon's own endpoint list. Each count
 * method catches its failures, logs them and answers 0, so a product that cannot be reached lowers
 * the total rather than failing it. One eagerly created instance, which holds no state, is shared
 * through getInstance.
 */
package com.me.rmm.license.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.license.addons.core.RmmAddonImpl;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Counts the managed endpoints of a customer in each product, and those of an addon. A count that
 * cannot be read is logged and given as 0.
 */
public class RMMManagedEndpoints {

    private static Logger logger = Logger.getLogger("RmmLogger");
    private static RMMManagedEndpoints instance = new RMMManagedEndpoints();

    public static RMMManagedEndpoints getInstance() {
        return instance;
    }

    public Long getTotalEndpoints(String customerName) {
        // Never null, since each part falls back to 0; e.g. 10 computers, 3 devices and an
        // unreachable monitoring product give 13.
        return getTotalDcEndpoints(customerName) + getTotalMdmEndpoints(customerName) + getTotalOpmEndpoints(customerName);
    }

    /**
     * Managed computers (status 22) of the customer.
     */
    public Long getTotalDcEndpoints(String customerName) {
        return getManagedCount(customerName, "ManagedComputer", 22);
    }

    /**
     * Managed mobile devices (status 2) of the customer.
     */
    public Long getTotalMdmEndpoints(String customerName) {
        return getManagedCount(customerName, "ManagedDevice", 2);
    }

    /**
     * The customer's managed devices in the monitoring product.
     */
    public Long getTotalOpmEndpoints(String customerName) {
        try {
            Long productId = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
            Properties params = new Properties();
            // Encoded because RestAPI.escape leaves reserved characters as given; a null name
            // makes encode throw, which the catch turns into 0.
            params.put("customerName", URLEncoder.encode(customerName, StandardCharsets.UTF_8));
            Object response = new RestAPI().execute(productId, "GET_MANAGED_ENDPOINTS", params, new Properties());
            if (response instanceof JSONArray) {
                // The length of the single list answered, as no paging parameters are sent.
                return (long) ((JSONArray) response).length();
            }
            // Error objects, timeouts and HTTP status texts land here and count as 0.
            logger.log(Level.WARNING, "RMMLicense : Unexpected managed endpoints answer " + response);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RMMLicense : Exception in getting monitoring endpoints of " + customerName, e);
        }
        return 0L;
    }

    /**
     * How many endpoints the addon manages; 0 for an unknown addon.
     */
    public Integer getTotalAddonEndpoints(String addonName) {
        RmmAddonImpl addon = RmmAddonImpl.getAddon(addonName);
        try {
            // Counts by listing with an empty parameter map, whereas EndpointsService asks the
            // addon's getManagedEndpointsCount.
            return addon == null ? 0 : addon.getManagedEndpointsDetails(new HashMap()).size();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "RMMLicense : Exception in getting endpoints of " + addonName, e);
            return 0;
        }
    }

    private Long getManagedCount(String customerName, String managedTable, int managedStatus) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("Resource"));
            // Together with the criteria below on customer name and managed status, these joins
            // limit the result to this customer's resources with that status in the managed table.
            query.addJoin(new Join("Resource", "CustomerInfo", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
            query.addJoin(new Join("Resource", managedTable, new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
            query.addSelectColumn(Column.getColumn((String) null, "*"));
            Criteria criteria = new Criteria(new Column("CustomerInfo", "CUSTOMER_NAME"), customerName, 0);
            query.setCriteria(criteria.and(new Criteria(new Column(managedTable, "MANAGED_STATUS"), managedStatus, 0)));
            // One row of the managed table per matched resource, so its row count is the endpoint
            // count.
            return (long) SyMUtil.getPersistence().get(query).size(managedTable);
        } catch (Exception e) {
            // Any failure, a missing table included, gives 0 rather than an exception.
            logger.log(Level.SEVERE, "RMMLicense : Exception in counting " + managedTable + " of " + customerName, e);
            return 0L;
        }
    }
}
