package com.me.rmm.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Single-value lookups on the project's tables.
 */
public class DBUtil {

    /**
     * Returns the column's value in the first row that matches the criteria, or null when no row
     * matches.
     */
    public static Object getColumnValue(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        DataObject dataObject = DataAccess.get(tableName, criteria);
        Row row = dataObject.getRow(tableName);
        return row == null ? null : row.get(columnName);
    }
}
