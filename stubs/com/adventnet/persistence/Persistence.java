// Stand-in for the host persistence layer: reads and writes of DataObjects.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

public interface Persistence {

    DataObject get(SelectQuery selectQuery) throws DataAccessException;

    DataObject get(String tableName, Criteria criteria) throws DataAccessException;

    void add(DataObject dataObject) throws DataAccessException;

    void update(DataObject dataObject) throws DataAccessException;

    void delete(Criteria criteria) throws DataAccessException;
}
