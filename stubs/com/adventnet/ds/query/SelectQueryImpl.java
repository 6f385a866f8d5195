// Stand-in for the host persistence layer's query API: the select query that the code builds.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectQueryImpl implements SelectQuery {

    private final Table baseTable;
    private final List<Column> selectColumns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupByClause;

    public SelectQueryImpl(Table baseTable) {
        this.baseTable = baseTable;
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }

    public List<String> getTableNames() {
        List<String> tableNames = new ArrayList<>();
        tableNames.add(baseTable.getTableName());
        joins.forEach(join -> tableNames.add(join.getReferencedTable()));
        return tableNames;
    }

    public String toSql(List<Object> params) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(selectColumns.isEmpty() ? "*" : selectColumns.stream().map(Column::toSelectSql).collect(Collectors.joining(", ")));
        sql.append(" FROM ").append(baseTable.getTableName());
        joins.forEach(join -> sql.append(join.toSql()));
        if (criteria != null) {
            sql.append(" WHERE ").append(criteria.toSql(params));
        }
        if (groupByClause != null) {
            sql.append(groupByClause.toSql());
        }
        return sql.toString();
    }
}
