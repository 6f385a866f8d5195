// Stand-in for the host's database utilities: one value of the first row whose column equals a value.
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class DBUtil {

    public static Object getValueFromDB(String tableName, String criteriaColumn, Object value, String returnColumn) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn(tableName, criteriaColumn), value, 0);
        Row row = SyMUtil.getPersistence().get(tableName, criteria).getRow(tableName);
        return row == null ? null : row.get(returnColumn);
    }
}
