// Stand-in for the host persistence layer's static read call.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class DataAccess {

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return JdbcPersistence.INSTANCE.get(tableName, criteria);
    }
}
