// Stand-in for the host persistence layer's query API: the GROUP BY columns of a query.
package com.adventnet.ds.query;

import java.util.List;
import java.util.stream.Collectors;

public class GroupByClause {

    private final List<Column> columns;

    public GroupByClause(List columns) {
        this.columns = columns;
    }

    String toSql() {
        return " GROUP BY " + columns.stream().map(Column::toSql).collect(Collectors.joining(", "));
    }
}
