/*
 * Stateless helpers used around RestAPI calls: a random boundary for its multipart execute, value
 * encoding for query parameters, deletion of the files sent, a JSON list of the integrated product
 * rows, and quiet closing of a connection and data set. Failures while deleting or closing are
 * logged on "RmmLogger" and never propagate to the caller.
 */
package com.me.rmm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the services: multipart boundaries, parameter encoding, temp file cleanup,
 * the integrated product list and closing of query resources.
 */
public class RmmUtil {

    private static Logger logger = Logger.getLogger("RmmLogger");

    private static final String[] PRODUCT_COLUMNS = { "PRODUCT_ID", "PRODUCT_NAME", "TAG_NAME", "PROTOCOL", "HOST", "PORT", "IS_PARENT" };

    public static String getParamBoundary() {
        // The fixed prefix is followed by a UUID with its four hyphens removed, 32 hex digits, so
        // the boundary is unlikely to occur inside any part's content.
        return "----RmmBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Returns a new Properties with every value URL-encoded (UTF-8). Keys are kept as they are.
     */
    public static Properties encodeProperties(Properties properties) {
        Properties encoded = new Properties();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            // Values are encoded from their String.valueOf text, e.g. the Integer 5 as "5" and "a
            // b" as "a+b".
            encoded.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        return encoded;
    }

    public static void deleteFiles(HashMap<String, File> files) {
        for (File file : files.values()) {
            // Null and missing files are skipped silently; only a file that exists but will not
            // delete is logged, and the loop goes on to the rest.
            if (file != null && file.exists() && !file.delete()) {
                logger.log(Level.WARNING, "Could not delete file {0}", file.getAbsolutePath());
            }
        }
    }

    /**
     * One JSON object per integrated product (every product row but this product's own), keyed by
     * column name.
     */
    public static JSONArray getProductList() throws DataAccessException {
        // Same selection as AdsCommonUtilExtn.getAllIntegratedProductIdTagName: every row but the
        // one tagged "RMM".
        Criteria criteria = new Criteria(Column.getColumn("ADSProductDetails", "TAG_NAME"), "RMM", 1);
        DataObject dataObject = DataAccess.get("ADSProductDetails", criteria);
        JSONArray productList = new JSONArray();
        Iterator rows = dataObject.getRows("ADSProductDetails");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            JSONObject product = new JSONObject();
            for (String column : PRODUCT_COLUMNS) {
                // A null column value leaves its key out of the object, since JSONObject.put with
                // null removes the key.
                product.put(column, row.get(column));
            }
            productList.put(product);
        }
        return productList;
    }

    public static void closeConnection(Connection connection, DataSet dataSet) {
        try {
            if (dataSet != null) {
                // Each close has its own try, so a failing data set close does not keep the
                // connection open.
                dataSet.close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in closing data set", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in closing connection", e);
        }
    }
}
