// Stand-in for the host persistence layer's query API: a column whose values come from a sub-query.
package com.adventnet.ds.query;

public class DerivedColumn extends Column {

    private final SelectQuery subQuery;

    public DerivedColumn(String columnName, SelectQuery subQuery) {
        super(null, columnName);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return subQuery;
    }
}
