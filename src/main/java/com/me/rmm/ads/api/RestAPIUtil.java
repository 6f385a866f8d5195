package com.me.rmm.ads.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.rmm.util.DBUtil;

import java.util.Properties;

/**
 * Lookups on the API table (ADSProductAPIs).
 */
public class RestAPIUtil {

    /**
     * The id of the product's API of this name, or null when there is none.
     */
    public static Long getAPIId(Long productId, String apiName) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ADSProductAPIs", "PRODUCT_ID"), productId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("ADSProductAPIs", "API_NAME"), apiName, 0));
        return (Long) DBUtil.getColumnValue("ADSProductAPIs", "API_ID", criteria);
    }

    /**
     * A new Properties with the API's Content-Type and Accept headers, each when the row has one.
     */
    public static Properties getAPIHeaders(Long apiId) throws DataAccessException {
        Properties headers = new Properties();
        Row row = DataAccess.get("ADSProductAPIs", new Criteria(Column.getColumn("ADSProductAPIs", "API_ID"), apiId, 0)).getRow("ADSProductAPIs");
        if (row != null) {
            if (row.get("CONTENT_TYPE") != null) {
                headers.put("Content-Type", row.get("CONTENT_TYPE"));
            }
            if (row.get("ACCEPT") != null) {
                headers.put("Accept", row.get("ACCEPT"));
            }
        }
        return headers;
    }
}
