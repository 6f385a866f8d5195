/*
 * Looks up rows of the product table, which holds this product (tag "RMM") and the products
 * integrated with it. Single-value lookups go through DBUtil.getColumnValue, which gives the named
 * column of the first matching row. Any failure is logged on "RmmLogger" and answered with null,
 * or with the map built so far for the product list, so callers never see the exception.
 * constructURL joins a product's protocol, host and port columns into a base address, which
 * RestAPI uses for each call.
 */
package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.rmm.util.DBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lookups on the product table (ADSProductDetails). Errors are logged and give null.
 */
public class AdsCommonUtilExtn {

    private static Logger logger = Logger.getLogger("RmmLogger");
    private static final String TABLE = "ADSProductDetails";

    /**
     * Shared by the id lookups; null both when no row matches and when the lookup throws.
     */
    private static Long getProductId(Criteria criteria) {
        try {
            return (Long) DBUtil.getColumnValue(TABLE, "PRODUCT_ID", criteria);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting product id", e);
            return null;
        }
    }

    /**
     * This product's own id.
     */
    public static Long getProductId() {
        // Works only while this product's row carries the tag "RMM", the same tag the
        // integrated-product list leaves out.
        return getProductIdByTagName("RMM");
    }

    public static Long getParentProductId() {
        // With more than one row flagged IS_PARENT, the first row the lookup gives wins.
        return getProductId(new Criteria(Column.getColumn(TABLE, "IS_PARENT"), Boolean.TRUE, 0));
    }

    public static Long getProductIdByTagName(String tagName) {
        return getProductId(new Criteria(Column.getColumn(TABLE, "TAG_NAME"), tagName, 0));
    }

    public static String getProductName(Long productId) {
        try {
            return (String) DBUtil.getColumnValue(TABLE, "PRODUCT_NAME", new Criteria(Column.getColumn(TABLE, "PRODUCT_ID"), productId, 0));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting product name", e);
            return null;
        }
    }

    /**
     * A new map of product id to tag name for every product but this one.
     */
    public static Map<Long, Object> getAllIntegratedProductIdTagName() {
        Map<Long, Object> productIdTagNames = new HashMap<>();
        try {
            // The comparison here differs from the 0 that the exact-match lookups in this class
            // use, and is what leaves this product's own "RMM" row out.
            DataObject dataObject = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "TAG_NAME"), "RMM", 1));
            Iterator rows = dataObject.getRows(TABLE);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // Rows added before a failure stay in the map, so an error can give a partial map
                // rather than an empty one.
                productIdTagNames.put((Long) row.get("PRODUCT_ID"), row.get("TAG_NAME"));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting integrated products", e);
        }
        return productIdTagNames;
    }

    public static String constructURL(String protocol, String host, int port, Object ignored, String path) {
        return protocol + "://" + host + ":" + port + (path == null ? "" : path);
    }
}
