// Stand-in for the host persistence layer's query API: a select query built from tables, columns, joins and criteria.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    void setGroupByClause(GroupByClause groupByClause);

    /** The tables the query reads: the base table, then each joined one. */
    List<String> getTableNames();

    /** The query as SQL with ? for each value, the values appended to params in order. */
    String toSql(List<Object> params);
}
