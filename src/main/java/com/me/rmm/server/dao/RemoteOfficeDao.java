/*
 * Manages the RmmRemoteOfficeProductMapping rows that link remote offices to products, and runs
 * read-only checks against BranchOfficeDetails and related tables. Writes go through a lookup on
 * both product and office ids, which decides between adding and updating a mapping row; the
 * all-products variant repeats this once per entry in RmmUtil's product list. Most methods only
 * test whether a result is empty or count its rows. The only state is the shared static logger,
 * apart from the count query, which changes the thread's customer-filter flag and puts it back
 * before returning.
 */
package com.me.rmm.server.dao;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.me.rmm.util.RmmUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteOfficeDao {

    private static Logger logger = Logger.getLogger("RmmLogger");

    /**
     * Each product's PRODUCT_ID is passed to the per-product method in list order; the loop stops
     * at the first product whose write throws, so later products are not mapped.
     */
    public void addOrUpdateRemoteOfficeForAllProducts(Long remoteOfficeId) throws DataAccessException {
        JSONArray productList = RmmUtil.getProductList();
        for (int i = 0; i < productList.length(); i++) {
            JSONObject productDetails = productList.getJSONObject(i);
            Long productId = productDetails.getLong("PRODUCT_ID");
            addOrUpdateRemoteOfficeForProduct(productId, remoteOfficeId);
        }
    }

    /**
     * The lookup on both ids decides the path: no matching row means insert, otherwise the
     * existing mapping is updated with a row carrying the same two keys. The returned row is the
     * one built here, not one read back from the database.
     */
    public Row addOrUpdateRemoteOfficeForProduct(Long productID, Long remoteOfficeId) throws DataAccessException {
        DataObject productRemoteOfficesDO = getRemoteOfficeDOForProduct(productID, remoteOfficeId);
        Row row = new Row("RmmRemoteOfficeProductMapping");
        row.set("REMOTE_OFFICE_ID", remoteOfficeId);
        row.set("PRODUCT_ID", productID);
        Persistence persistence = SyMUtil.getPersistence();
        if (productRemoteOfficesDO.isEmpty()) {
            productRemoteOfficesDO.addRow(row);
            persistence.add(productRemoteOfficesDO);
        } else {
            productRemoteOfficesDO.updateRow(row);
            persistence.update(productRemoteOfficesDO);
        }
        return row;
    }

    /**
     * Returns customer ID to remote office count, counted across all customers. A null productID
     * drops the product filter, and each customer's counts for its products are summed. Any
     * exception is logged, not thrown, and the map returned holds only the rows read before the
     * failure.
     */
    public Map getProductWiseRemoteOfficeCountMap(Long productID) {
        Map remoteOfficesCountMap = new HashMap<>();
        DataSet dataSet = null;
        Connection connection = null;
        // Saves the thread's current skip-filter value so the finally block can restore exactly
        // what the caller had.
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        try {
            // Turns customer filtering off for this thread so the query counts offices belonging
            // to every customer, not only the current one.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            Column customerIDCol = Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID");
            Column productIDCol = Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID");
            Column remoteOfficeIDCol = Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID");
            Column remoteOfficeCountCol = remoteOfficeIDCol.count();
            remoteOfficeCountCol.setColumnAlias("REMOTE_OFFICE_COUNT");
            selectQuery.addSelectColumn(customerIDCol);
            selectQuery.addSelectColumn(productIDCol);
            selectQuery.addSelectColumn(remoteOfficeCountCol);
            // Links each branch office to its mapping rows by matching BRANCH_OFFICE_ID to
            // REMOTE_OFFICE_ID.
            selectQuery.addJoin(new Join("BranchOfficeDetails", "RmmRemoteOfficeProductMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"REMOTE_OFFICE_ID"}, 1));
            if (productID != null) {
                Criteria productCriteria = new Criteria(productIDCol, productID, 0);
                selectQuery.setCriteria(productCriteria);
            }
            List columns = new ArrayList();
            columns.add(customerIDCol);
            columns.add(productIDCol);
            // Grouping by customer and product gives one count row per pair; the loop below folds
            // those rows into one total per customer.
            GroupByClause groupByClause = new GroupByClause(columns);
            selectQuery.setGroupByClause(groupByClause);
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                Long customerID = (Long) dataSet.getValue("CUSTOMER_ID");
                // Example: customer 7 with rows for two products counting 3 and 2 ends with 7
                // mapped to 5; the first row inserts 3 and merge adds the 2.
                int count = (int) dataSet.getValue("REMOTE_OFFICE_COUNT");
                remoteOfficesCountMap.merge(customerID, count, (sum, more) -> (int) sum + (int) more);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception when executing productwise remote office count query", e);
        } finally {
            // Restoring the flag here also runs when the query fails, so a failure never leaves
            // filtering off for the rest of the thread's work.
            CustomerInfoThreadLocal.setSkipCustomerFilter(skipCustomerFilter);
            RmmUtil.closeConnection(connection, dataSet);
        }
        return remoteOfficesCountMap;
    }

    /**
     * Returns mapping rows, not BranchOfficeDetails rows, for the product whose tag name is "DC".
     */
    public DataObject getAllRemoteOffices() throws DataAccessException {
        Long dcProductID = AdsCommonUtilExtn.getProductIdByTagName("DC");
        return getRemoteOfficeDOForProduct(dcProductID);
    }

    /**
     * Same as the method above but for the product tagged "OpManager"; only offices mapped to that
     * product are returned.
     */
    public DataObject getRemoteOfficesWithProbe() throws DataAccessException {
        Long opmProductID = AdsCommonUtilExtn.getProductIdByTagName("OpManager");
        return getRemoteOfficeDOForProduct(opmProductID);
    }

    /**
     * Returns every mapping row for the product, whatever the office; an empty DataObject means
     * none are mapped.
     */
    public DataObject getRemoteOfficeDOForProduct(Long productID) throws DataAccessException {
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, 0);
        return DataAccess.get("RmmRemoteOfficeProductMapping", productCriteria);
    }

    /**
     * Removes the office's mapping rows for every product; nothing in BranchOfficeDetails is
     * deleted here.
     */
    public void deleteRemoteOfficeForAllProducts(Long remoteOfficeID) throws DataAccessException {
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, 0);
        SyMUtil.getPersistence().delete(roCriteria);
    }

    /**
     * Both criteria are combined with and, so only the single product and office pairing is
     * removed and the office's other product mappings stay.
     */
    public void deleteRemoteOfficeForProduct(Long productID, Long remoteOfficeID) throws DataAccessException {
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, 0);
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, 0);
        SyMUtil.getPersistence().delete(productCriteria.and(roCriteria));
    }

    /**
     * Also serves as the existence check for the add-or-update method: an empty result there leads
     * to an insert.
     */
    public DataObject getRemoteOfficeDOForProduct(Long productID, Long remoteOfficeID) throws DataAccessException {
        Criteria productCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "PRODUCT_ID"), productID, 0);
        Criteria roCriteria = new Criteria(Column.getColumn("RmmRemoteOfficeProductMapping", "REMOTE_OFFICE_ID"), remoteOfficeID, 0);
        return DataAccess.get("RmmRemoteOfficeProductMapping", productCriteria.and(roCriteria));
    }

    /**
     * Returns true when no office matches nameCriteria, that is when the name is free to use. The
     * caller supplies the whole filter.
     */
    public Boolean isRemoteOfficeNameAvailable(Criteria nameCriteria) throws DataAccessException {
        // Only the id column is selected because the answer depends solely on whether any row
        // matches.
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        selectQuery.setCriteria(nameCriteria);
        Persistence persistence = SyMUtil.getPersistence();
        DataObject dataObject = persistence.get(selectQuery);
        return dataObject.isEmpty();
    }

    /**
     * Despite the parameter name, the caller's criteria form the whole filter. Returns true only
     * when two or more rows match, so one match gives false and two give true.
     */
    public Boolean isMoreThanOneROForCustomer(Criteria nameCriteria) throws DataAccessException {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        selectQuery.setCriteria(nameCriteria);
        Persistence persistence = SyMUtil.getPersistence();
        DataObject dataObject = persistence.get(selectQuery);
        return !dataObject.isEmpty() && dataObject.size("BranchOfficeDetails") > 1;
    }

    /**
     * Checks whether any remote office other than the Local Office has a
     * master agent and a distribution server with status 22.
     *
     * @return boolean
     */
    public boolean isManagedRemoteOffices() throws DataAccessException {
        // Three conditions are joined with and: the office name compared against "Local Office",
        // the distribution server status compared against 22, and HAS_MASTERAGENT compared against
        // true.
        Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", 1);
        criteria = criteria.and(new Criteria(Column.getColumn("DisServerDetails", "DS_STATUS"), 22, 0));
        criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), true, 0));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        // The join pulls in DisServerDetails so the status condition can be tested on the office's
        // distribution server row.
        Join masterAgentJoin = new Join("BranchOfficeDetails", "DisServerDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2);
        // All columns are selected, though the result is only used to test whether it is empty.
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(criteria);
        selectQuery.addJoin(masterAgentJoin);
        DataObject data = SyMUtil.getPersistence().get(selectQuery);
        if (!data.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the customers mapped to the given user that have no default RO
     */
    public List getCustomersWithoutDefaultRO(Long userID) throws Exception {
        // Each list entry is a map with just the CUSTOMER_ID and CUSTOMER_NAME keys.
        List<Map> customers = new ArrayList<Map>();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
        Column customerIDcol = Column.getColumn("CustomerInfo", "CUSTOMER_ID");
        selectQuery.addSelectColumn(customerIDcol);
        selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"));
        // Joining LoginUserCustomerMapping lets the user id criteria restrict customers to those
        // mapped to this user.
        Join userCustomerMapping = new Join("CustomerInfo", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2);
        selectQuery.addJoin(userCustomerMapping);
        // The subquery lists the customer ids that appear in DefaultBranchOffice; it is wrapped as
        // a derived column so it can be compared against CustomerInfo.CUSTOMER_ID.
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("DefaultBranchOffice"));
        subQuery.addSelectColumn(Column.getColumn("DefaultBranchOffice", "CUSTOMER_ID"));
        DerivedColumn derivedColumn = new DerivedColumn("derived_column", subQuery);
        Criteria userIDCriteria = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, 0);
        Criteria noDefaultRO = new Criteria(customerIDcol, derivedColumn, 9);
        Criteria criteria = noDefaultRO.and(userIDCriteria);
        selectQuery.setCriteria(criteria);
        // When nothing matches, the empty list created above is returned rather than null.
        DataObject customerDO = SyMUtil.getPersistence().get(selectQuery);
        if (!customerDO.isEmpty()) {
            Iterator itr = customerDO.getRows("CustomerInfo");
            while (itr.hasNext()) {
                Row custRow = (Row) itr.next();
                Map customerMap = new HashMap();
                customerMap.put("CUSTOMER_ID", custRow.get("CUSTOMER_ID"));
                customerMap.put("CUSTOMER_NAME", custRow.get("CUSTOMER_NAME"));
                customers.add(customerMap);
            }
        }
        return customers;
    }
}
